/*
 * Public-field holder for one route's endpoints, addresses, distance, duration and the LatLng
 * points tracing it.
 */
package com.sylavik.contractorsclub.mapDirections;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    public Distance distance;
    public Duration duration;
    public String endAddress;
    public LatLng endLocation;
    public String startAddress;
    public LatLng startLocation;

    public List<LatLng> points;
}
