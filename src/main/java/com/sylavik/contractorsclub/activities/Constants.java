/*
 * Keeps one static, mutable map shared by all callers and filled at run time; the class itself
 * cannot be instantiated.
 */
package com.sylavik.contractorsclub.activities;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * The places watched with geofences while a field visit runs, by name; DirectionActivity adds the
 * user's home under R.string.home_location.
 */
public final class Constants {

    public static final HashMap<String, LatLng> GEOFENCED_PLACES = new HashMap<>();

    private Constants() {
    }
}
