/*
 * A plain holder filled through its setters. Every field is a string and stays null until it is
 * set, and the city spinner reads only the name.
 */
package com.sylavik.contractorsclub.common;

/**
 * One city of the travel city list (upcountry_visit.php travelExpense/cityList) with its class.
 */
public class CityData {

    private String cityId;
    private String cityName;
    private String classType;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }
}
