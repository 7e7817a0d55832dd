/*
 * A fixed latitude-longitude pair in degrees; nothing checks the range, so any double is kept as
 * given.
 */
package com.sylavik.contractorsclub.service;

/**
 * A position in degrees, for the distance calculations of IHaversineCalculator.
 */
public class Point {
    private double latitude;
    private double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Prints as "lat,lng" with no space, e.g. 12.98,77.6 for a point built from 12.98 and
        // 77.60.
        return latitude + "," + longitude;
    }
}
