/*
 * Gson target bundling start and end location lists with the available travel modes.
 */
package com.sylavik.contractorsclub.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FieldVisitLatestData {

    /**
     * JSON arrays startLocation and endLocation map to these lists, and each element is parsed as
     * a FieldListUrlData.
     */
    @SerializedName("startLocation")
    private List<FieldListUrlData> startListData;

    @SerializedName("endLocation")
    private List<FieldListUrlData> endListData;

    @SerializedName("travelModes")
    private List<String> travelModes;

    /**
     * Lists stay null when their JSON keys are absent, so callers should check before iterating.
     */
    public FieldVisitLatestData() {
    }

    public List<FieldListUrlData> getStartListData() {
        return startListData;
    }

    public void setStartListData(List<FieldListUrlData> startListData) {
        this.startListData = startListData;
    }

    public List<FieldListUrlData> getEndListData() {
        return endListData;
    }

    public void setEndListData(List<FieldListUrlData> endListData) {
        this.endListData = endListData;
    }

    public List<String> getTravelModes() {
        return travelModes;
    }

    public void setTravelModes(List<String> travelModes) {
        this.travelModes = travelModes;
    }
}
