/*
 * Holds one scanned product entry as ten strings and carries it between Android components through
 * a Parcel. Instances are built either from explicit values or, through CREATOR, from a Parcel.
 * writeToParcel and the Parcel constructor agree on one field order, which is not the order of the
 * value constructor's arguments. The fields have package access, so classes in the same package
 * can change them without calling the setters.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PainterQrModel implements Parcelable {

    /**
     * These fields have no access modifier, so other classes in this package can read and assign
     * them directly.
     */
    String itemNameId;
    String groupName;
    String itemName;
    String packSizeId;
    String batchNo;
    String productCode;
    String itemGroupId;
    String quantity;
    String itemId;
    String points;

    /**
     * The last three arguments are quantity, points and itemId, in that order, while the parcel
     * stores itemId before points. Both paths assign by name, so the difference is harmless, but a
     * caller must follow this argument order, because swapping the two Strings compiles without
     * complaint.
     */
    public PainterQrModel(String itemNameId, String groupName, String itemName, String packSizeId, String batchNo, String productCode, String itemGroupId, String quantity, String points, String itemId) {
        this.itemNameId = itemNameId;
        this.groupName = groupName;
        this.itemName = itemName;
        this.packSizeId = packSizeId;
        this.batchNo = batchNo;
        this.productCode = productCode;
        this.itemGroupId = itemGroupId;
        this.quantity = quantity;
        this.points = points;
        this.itemId = itemId;
    }

    public String getItemNameId() {
        return itemNameId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPackSizeId() {
        return packSizeId;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getItemGroupId() {
        return itemGroupId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPoints() {
        return points;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemNameId(String itemNameId) {
        this.itemNameId = itemNameId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setPackSizeId(String packSizeId) {
        this.packSizeId = packSizeId;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setItemGroupId(String itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ten fields with quantity, itemId and points last. The Parcel constructor reads
     * them in the same sequence, so a round trip restores each value to its own field. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(itemNameId);
        parcel.writeString(groupName);
        parcel.writeString(itemName);
        parcel.writeString(packSizeId);
        parcel.writeString(batchNo);
        parcel.writeString(productCode);
        parcel.writeString(itemGroupId);
        parcel.writeString(quantity);
        parcel.writeString(itemId);
        parcel.writeString(points);
    }

    /**
     * Android finds this CREATOR field to rebuild instances, and createFromParcel delegates to the
     * public Parcel constructor. newArray returns an array of the requested size filled with
     * nulls.
     */
    public static final Creator<PainterQrModel> CREATOR =
            new Creator<PainterQrModel>() {

                @Override
                public PainterQrModel createFromParcel(Parcel in) {
                    return new PainterQrModel(in);
                }

                @Override
                public PainterQrModel[] newArray(int size) {
                    return new PainterQrModel[size];
                }
            };

    /**
     * Must read fields in exactly the order writeToParcel writes them. For example, reading points
     * before itemId here would swap those two values on every round trip, without any error.
     */
    public PainterQrModel(Parcel in) {
        this.itemNameId = in.readString();
        this.groupName = in.readString();
        this.itemName = in.readString();
        this.packSizeId = in.readString();
        this.batchNo = in.readString();
        this.productCode = in.readString();
        this.itemGroupId = in.readString();
        this.quantity = in.readString();
        this.itemId = in.readString();
        this.points = in.readString();
    }
}
