/*
 * Holds the outcome of a field visit: estimated and travelled distance as doubles, and estimated
 * time, taken time, job id and travel mode as strings. It is filled through setters after the
 * no-argument constructor. It can be moved between components as a Parcelable, written and read
 * field by field in one fixed order.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldVisitCompletedData implements Parcelable {

    /**
     * Doubles default to 0.0 and strings to null until set, since the no-argument constructor
     * assigns nothing.
     */
    private double mEstimatedKm;

    public double getmEstimatedKm() {
        return mEstimatedKm;
    }

    public void setmEstimatedKm(double mEstimatedKm) {
        this.mEstimatedKm = mEstimatedKm;
    }

    public String getmEstimatedTime() {
        return mEstimatedTime;
    }

    public void setmEstimatedTime(String mEstimatedTime) {
        this.mEstimatedTime = mEstimatedTime;
    }

    public double getmTravelledKm() {
        return mTravelledKm;
    }

    public void setmTravelledKm(double mTravelledKm) {
        this.mTravelledKm = mTravelledKm;
    }

    public String getmTakenTime() {
        return mTakenTime;
    }

    public void setmTakenTime(String mTakenTime) {
        this.mTakenTime = mTakenTime;
    }

    public String getmJobId() {
        return mJobId;
    }

    public void setmJobId(String mJobId) {
        this.mJobId = mJobId;
    }

    public String getmMode() {
        return mMode;
    }

    public void setmMode(String mMode) {
        this.mMode = mMode;
    }

    /**
     * The remaining fields are declared below the accessors that use them, which Java permits for
     * fields.
     */
    private String mEstimatedTime;
    private double mTravelledKm;
    private String mTakenTime;
    private String mJobId;
    private String mMode;

    public FieldVisitCompletedData() {
    }

    /**
     * Reads a double, a string, a double, then three strings, mirroring writeToParcel. Each read
     * must use the matching type, since readDouble on a slot written with writeString would
     * misread every later value.
     */
    protected FieldVisitCompletedData(Parcel in) {
        mEstimatedKm = in.readDouble();
        mEstimatedTime = in.readString();
        mTravelledKm = in.readDouble();
        mTakenTime = in.readString();
        mJobId = in.readString();
        mMode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mEstimatedKm);
        dest.writeString(mEstimatedTime);
        dest.writeDouble(mTravelledKm);
        dest.writeString(mTakenTime);
        dest.writeString(mJobId);
        dest.writeString(mMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FieldVisitCompletedData> CREATOR = new Creator<FieldVisitCompletedData>() {
        @Override
        public FieldVisitCompletedData createFromParcel(Parcel in) {
            return new FieldVisitCompletedData(in);
        }

        @Override
        public FieldVisitCompletedData[] newArray(int size) {
            return new FieldVisitCompletedData[size];
        }
    };
}
