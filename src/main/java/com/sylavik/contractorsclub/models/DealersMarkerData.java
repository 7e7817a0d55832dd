/*
 * Read-only after parsing: each field comes from the JSON key named in its annotation, and all of
 * them are strings, coordinates included.
 */
package com.sylavik.contractorsclub.models;

import com.google.gson.annotations.SerializedName;

/**
 * One place on the map view (location_summary.php): a dealer near the user, or a visit of an
 * executive's history with its start and end times.
 */
public class DealersMarkerData {

    @SerializedName("dealer_name")
    private String dealerName;

    /**
     * Kept as the text that was sent, so it must be parsed to a double before building a map
     * position.
     */
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("signage")
    private String signage;

    @SerializedName("startTime")
    private String startTime;

    @SerializedName("endTime")
    private String endTime;

    public String getDealerName() {
        return dealerName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSignage() {
        return signage;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        // String concatenation prints an absent field as "null". For example, a dealer X at 12.9,
        // 77.6 with signage Y reads "X (12.9,77.6) Y".
        return dealerName + " (" + latitude + "," + longitude + ") " + signage;
    }
}
