/*
 * Nulls are replaced with empty strings at construction, so the getters, toString and the parcel
 * never carry null. The parcel writes the code and then the name, and reads them back in that same
 * order.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A dealer offered for picking (code and name), passed between screens as a Parcelable.
 */
public class OtherDealerData implements Parcelable {

    private String dealerCode;

    private String dealerName;

    public OtherDealerData(String dealerCode, String dealerName) {
        // Both the parcel constructor and callers come through here, so a value read back from a
        // parcel gets the same null handling.
        this.dealerCode = dealerCode == null ? "" : dealerCode;
        this.dealerName = dealerName == null ? "" : dealerName;
    }

    protected OtherDealerData(Parcel in) {
        // Reads in the order writeToParcel wrote, code first; changing one order without the other
        // swaps the two fields.
        this(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(dealerCode);
        parcel.writeString(dealerName);
    }

    @Override
    public int describeContents() {
        // Zero, because the object carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by its name, CREATOR, to rebuild the object from a
     * parcel.
     */
    public static final Creator<OtherDealerData> CREATOR = new Creator<OtherDealerData>() {
        @Override
        public OtherDealerData createFromParcel(Parcel in) {
            return new OtherDealerData(in);
        }

        @Override
        public OtherDealerData[] newArray(int size) {
            return new OtherDealerData[size];
        }
    };

    public String getDealerCode() {
        return dealerCode;
    }

    public String getDealerName() {
        return dealerName;
    }

    /**
     * The text a list or spinner shows for this dealer.
     */
    @Override
    public String toString() {
        // For example, code "D1" with name "Shop" reads "Shop - D1", and an empty name gives " -
        // D1".
        return dealerName + " - " + dealerCode;
    }
}
