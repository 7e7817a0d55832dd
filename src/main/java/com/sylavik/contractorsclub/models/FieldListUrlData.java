/*
 * Represents one field-visit location entry that Gson fills from JSON and that Android can pass
 * between components as a Parcelable. The SerializedName annotations map JSON keys such as job_id,
 * dealer_name and pincode onto the m-prefixed fields, while the constructor and setters allow
 * building entries by hand. Parceling writes all ten strings in declaration order, and the private
 * Parcel constructor reads them back in that same order.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FieldListUrlData implements Parcelable {

    /**
     * The JSON key job_id fills this field; the getter exposes it as getId.
     */
    @SerializedName("job_id")
    private String mId;

    /**
     * Despite the field name, the JSON source is dealer_name, so getUserName returns a dealer
     * name.
     */
    @SerializedName("dealer_name")
    private String mUserName;

    @SerializedName("dealerCode")
    private String mDealerCode;

    @SerializedName("field_date")
    private String mFieldDate;

    @SerializedName("status")
    private String mStatus;

    /**
     * Coordinates stay strings as received; callers must parse them before any numeric use.
     */
    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("longitude")
    private String mLongitude;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("pincode")
    private String mPinCode;

    /**
     * Has no SerializedName, so under Gson's default naming it is read from a key named
     * mContactNumber. If the JSON lacks that key, the field stays null.
     */
    private String mContactNumber;

    public FieldListUrlData(String mId, String mUserName, String mDealerCode, String
            mFieldDate, String mStatus, String mLatitude, String mLongitude, String mAddress,
                            String mPinCode, String mContactNumber) {
        this.mId = mId;
        this.mUserName = mUserName;
        this.mDealerCode = mDealerCode;
        this.mFieldDate = mFieldDate;
        this.mStatus = mStatus;
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
        this.mAddress = mAddress;
        this.mPinCode = mPinCode;
        this.mContactNumber = mContactNumber;
    }

    /**
     * Private, so external code rebuilds instances only through CREATOR. Reads the ten strings in
     * the order writeToParcel writes them.
     */
    private FieldListUrlData(Parcel in) {
        mId = in.readString();
        mUserName = in.readString();
        mDealerCode = in.readString();
        mFieldDate = in.readString();
        mStatus = in.readString();
        mLatitude = in.readString();
        mLongitude = in.readString();
        mAddress = in.readString();
        mPinCode = in.readString();
        mContactNumber = in.readString();
    }

    /**
     * Required by Parcelable; Android uses it to recreate single instances and typed arrays.
     */
    public static final Creator<FieldListUrlData> CREATOR = new Creator<FieldListUrlData>() {
        @Override
        public FieldListUrlData createFromParcel(Parcel in) {
            return new FieldListUrlData(in);
        }

        @Override
        public FieldListUrlData[] newArray(int size) {
            return new FieldListUrlData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must mirror the Parcel constructor, id first and contact number last, or values
     * land in the wrong fields on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mUserName);
        dest.writeString(this.mDealerCode);
        dest.writeString(this.mFieldDate);
        dest.writeString(this.mStatus);
        dest.writeString(this.mLatitude);
        dest.writeString(this.mLongitude);
        dest.writeString(this.mAddress);
        dest.writeString(this.mPinCode);
        dest.writeString(this.mContactNumber);
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getDealerCode() {
        return mDealerCode;
    }

    public void setDealerCode(String mDealerCode) {
        this.mDealerCode = mDealerCode;
    }

    public String getFieldDate() {
        return mFieldDate;
    }

    public void setFieldDate(String mFieldDate) {
        this.mFieldDate = mFieldDate;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getPinCode() {
        return mPinCode;
    }

    public void setPinCode(String mPinCode) {
        this.mPinCode = mPinCode;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public void setContactNumber(String mContactNumber) {
        this.mContactNumber = mContactNumber;
    }
}
