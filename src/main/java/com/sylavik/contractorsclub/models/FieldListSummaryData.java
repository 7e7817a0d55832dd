/*
 * Describes one field trip as eleven strings: job id, start and end places and times, distance,
 * time taken, purpose, amount, and meeting start and end. Instances are built directly through the
 * constructor or rebuilt from a Parcel via CREATOR. For the round trip to restore each value to
 * its own field, writeToParcel and the Parcel constructor must list the fields in the same order.
 * Getters and setters pass values through unchanged.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldListSummaryData implements Parcelable {

    /**
     * All values, including distance, durations and amount, stay as text; this class does no unit
     * conversion or arithmetic.
     */
    private String mJobId, mStartPlace, mEndPlace;
    private String mStartTime, mEndTime, mDistanceTravelled, mTimeTaken, mPurpose;
    private String mAmount, mMeetingStart, mMeetingEnd;

    /**
     * Eleven positional String parameters of the same type, so the compiler cannot catch swapped
     * arguments such as start and end time. Callers must match this order.
     */
    public FieldListSummaryData(String mJobId, String mStartPlace, String mEndPlace, String mStartTime,
                                String mEndTime, String mDistanceTravelled, String mTimeTaken,
                                String mPurpose, String mAmount, String mMeetingStart, String mMeetingEnd) {
        this.mJobId = mJobId;
        this.mStartPlace = mStartPlace;
        this.mEndPlace = mEndPlace;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
        this.mDistanceTravelled = mDistanceTravelled;
        this.mTimeTaken = mTimeTaken;
        this.mPurpose = mPurpose;
        this.mAmount = mAmount;
        this.mMeetingStart = mMeetingStart;
        this.mMeetingEnd = mMeetingEnd;
    }


    /**
     * Reads eleven strings in exactly the order writeToParcel writes them, job id first and
     * meeting end last. Adding a field means adding it at the same position in both methods.
     */
    protected FieldListSummaryData(Parcel in) {
        mJobId = in.readString();
        mStartPlace = in.readString();
        mEndPlace = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mDistanceTravelled = in.readString();
        mTimeTaken = in.readString();
        mPurpose = in.readString();
        mAmount = in.readString();
        mMeetingStart = in.readString();
        mMeetingEnd = in.readString();
    }

    public static final Creator<FieldListSummaryData> CREATOR = new Creator<FieldListSummaryData>() {
        @Override
        public FieldListSummaryData createFromParcel(Parcel in) {
            return new FieldListSummaryData(in);
        }

        @Override
        public FieldListSummaryData[] newArray(int size) {
            return new FieldListSummaryData[size];
        }
    };


    public String getJobId() {
        return mJobId;
    }

    public void setJobId(String mJobId) {
        this.mJobId = mJobId;
    }

    public String getStartPlace() {
        return mStartPlace;
    }

    public void setStartPlace(String mStartPlace) {
        this.mStartPlace = mStartPlace;
    }

    public String getEndPlace() {
        return mEndPlace;
    }

    public void setEndPlace(String mEndPlace) {
        this.mEndPlace = mEndPlace;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getDistanceTravelled() {
        return mDistanceTravelled;
    }

    public void setDistanceTravelled(String mDistanceTravelled) {
        this.mDistanceTravelled = mDistanceTravelled;
    }

    public String getTimeTaken() {
        return mTimeTaken;
    }

    public void setTimeTaken(String mTimeTaken) {
        this.mTimeTaken = mTimeTaken;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public void setPurpose(String mPurpose) {
        this.mPurpose = mPurpose;
    }

    /**
     * Amount is returned as the raw string; any currency formatting or summing is left to callers.
     */
    public String getAmount() {
        return mAmount;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getMeetingStart() {
        return mMeetingStart;
    }

    public void setMeetingStart(String mMeetingStart) {
        this.mMeetingStart = mMeetingStart;
    }

    public String getMeetingEnd() {
        return mMeetingEnd;
    }

    public void setMeetingEnd(String mMeetingEnd) {
        this.mMeetingEnd = mMeetingEnd;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in constructor order; this sequence is the contract the Parcel constructor
     * reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mJobId);
        parcel.writeString(mStartPlace);
        parcel.writeString(mEndPlace);
        parcel.writeString(mStartTime);
        parcel.writeString(mEndTime);
        parcel.writeString(mDistanceTravelled);
        parcel.writeString(mTimeTaken);
        parcel.writeString(mPurpose);
        parcel.writeString(mAmount);
        parcel.writeString(mMeetingStart);
        parcel.writeString(mMeetingEnd);
    }
}
