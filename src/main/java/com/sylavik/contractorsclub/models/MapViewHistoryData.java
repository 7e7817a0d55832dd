/*
 * Gson-mapped container for two lists read from one JSON object: the "field_visit" array fills
 * dealersMarkerData and the "currentLocation" array fills currentLocationData.
 */
package com.sylavik.contractorsclub.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapViewHistoryData {

    /**
     * The JSON key comes from SerializedName, so renaming the Java field does not change which key
     * fills it. If a key is absent, the list stays null.
     */
    @SerializedName("field_visit")
    private List<DealersMarkerData> dealersMarkerData;

    @SerializedName("currentLocation")
    private List<CurrentLocationData> currentLocationData;

    public List<DealersMarkerData> getDealersMarkerData() {
        return dealersMarkerData;
    }

    public void setDealersMarkerData(List<DealersMarkerData> dealersMarkerData) {
        this.dealersMarkerData = dealersMarkerData;
    }

    public List<CurrentLocationData> getCurrentLocationData() {
        return currentLocationData;
    }

    public void setCurrentLocationData(List<CurrentLocationData> currentLocationData) {
        this.currentLocationData = currentLocationData;
    }

    /**
     * Labels the first list with its JSON key. Each list prints through its own toString, and a
     * missing list prints as "null".
     */
    @Override
    public String toString() {
        return "ClassPojo [field_visit = " + dealersMarkerData + ", currentLocationData = " + currentLocationData + "]";
    }
}
