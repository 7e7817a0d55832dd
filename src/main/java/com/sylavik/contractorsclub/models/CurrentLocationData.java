/*
 * Has no constructor or setters, so its two fields hold only what parsing filled in. Both are
 * strings, which a caller must turn into numbers before using them as coordinates.
 */
package com.sylavik.contractorsclub.models;

/**
 * An executive's last reported position (location_summary.php dealerHistory), as the position
 * updates sent it.
 */
public class CurrentLocationData {

    private String current_lat;

    private String current_long;

    public String getCurrent_lat() {
        return current_lat;
    }

    public String getCurrent_long() {
        return current_long;
    }
}
