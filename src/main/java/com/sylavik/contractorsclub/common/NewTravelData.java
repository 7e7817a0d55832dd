/*
 * Carries one travel request's details, all held as strings, between Android components by
 * implementing Parcelable. writeToParcel writes the nine fields in a fixed order, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * sequences must stay aligned, since a parcel stores no field names and a mismatch silently shifts
 * values into the wrong fields. The public no-argument constructor and the setters build an
 * instance by hand.
 */
package com.sylavik.contractorsclub.common;

import android.os.Parcel;
import android.os.Parcelable;

public class NewTravelData implements Parcelable {

    private String travelRequestId;
    private String travelFrom;
    private String cityName;
    private String CityClass;
    private String fromDate;
    private String toDate;
    private String userGrade;
    private String allowedCost;
    private String flatRate;


    public NewTravelData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same position in both.
     */
    private NewTravelData(Parcel in) {
        travelRequestId = in.readString();
        travelFrom = in.readString();
        cityName = in.readString();
        CityClass = in.readString();
        fromDate = in.readString();
        toDate = in.readString();
        userGrade = in.readString();
        allowedCost = in.readString();
        flatRate = in.readString();

    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<NewTravelData> CREATOR = new Creator<NewTravelData>() {
        @Override
        public NewTravelData createFromParcel(Parcel in) {
            return new NewTravelData(in);
        }

        @Override
        public NewTravelData[] newArray(int size) {
            return new NewTravelData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null marker and read back as null, so unset fields
        // round-trip unchanged.
        dest.writeString(travelRequestId);
        dest.writeString(travelFrom);
        dest.writeString(cityName);
        dest.writeString(CityClass);
        dest.writeString(fromDate);
        dest.writeString(toDate);
        dest.writeString(userGrade);
        dest.writeString(allowedCost);
        dest.writeString(flatRate);
    }

    /**
     * Zero, because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getTravelRequestId() {
        return travelRequestId;
    }

    public void setTravelRequestId(String travelRequestId) {
        this.travelRequestId = travelRequestId;
    }

    public String getTravelFrom() {
        return travelFrom;
    }

    public void setTravelFrom(String travelFrom) {
        this.travelFrom = travelFrom;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityClass() {
        return CityClass;
    }

    public void setCityClass(String cityClass) {
        CityClass = cityClass;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getUserGrade() {
        return userGrade;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public String getAllowedCost() {
        return allowedCost;
    }

    public void setAllowedCost(String allowedCost) {
        this.allowedCost = allowedCost;
    }

    public String getFlatRate() {
        return flatRate;
    }

    public void setFlatRate(String flatRate) {
        this.flatRate = flatRate;
    }
}
