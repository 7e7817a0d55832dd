/*
 * Parcelable wrapper around a single string, StartToDest, so it can be passed between Android
 * components.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldListData implements Parcelable {

    private String StartToDest;

    /**
     * Leaves StartToDest null until setStartToDest is called.
     */
    public FieldListData() {
    }

    /**
     * Reads the one string written by writeToParcel; with a single field there is no ordering to
     * keep in step.
     */
    protected FieldListData(Parcel in) {
        StartToDest = in.readString();
    }

    public static final Creator<FieldListData> CREATOR = new Creator<FieldListData>() {
        @Override
        public FieldListData createFromParcel(Parcel in) {
            return new FieldListData(in);
        }

        @Override
        public FieldListData[] newArray(int size) {
            return new FieldListData[size];
        }
    };

    public String getStartToDest() {
        return StartToDest;
    }

    public void setStartToDest(String startToDest) {
        StartToDest = startToDest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.StartToDest);

    }
}
