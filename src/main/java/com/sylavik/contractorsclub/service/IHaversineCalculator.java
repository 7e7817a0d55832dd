/*
 * Each distance comes in two forms, Point pairs or raw degree pairs, so a caller holding either
 * can ask both methods the same question.
 */
package com.sylavik.contractorsclub.service;

/**
 * Distances between two positions, in kilometres: the haversine formula (getDistance) or the
 * platform's Location.distanceTo (getSDKDistance).
 */
public interface IHaversineCalculator {

    double getDistance(Point point1, Point point2);

    double getDistance(double startLat, double startLng, double endLat, double endLng);

    double getSDKDistance(Point point1, Point point2);

    double getSDKDistance(double startLat, double startLng, double endLat, double endLng);
}
