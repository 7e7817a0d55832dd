/*
 * Holds one food and lodging expense entry as 26 text fields and carries it between Android
 * components through a Parcel. The only declared constructor is private and reads from a Parcel,
 * so in this code new instances come from CREATOR.createFromParcel, after which setters can
 * overwrite any field. writeToParcel and that constructor must handle the same fields in the same
 * order, because a Parcel stores values by position, not by name. Amounts and dates are kept as
 * strings, and nothing here parses or totals them.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FoodLodgingData implements Parcelable {


    /**
     * Every field is a String and may be null, since Parcel.writeString accepts null and
     * readString gives it back as null, so a null survives the round trip unchanged.
     */
    private String id;
    private String travelRequestId;
    private String userName;
    private String expense_date;
    private String own_arrangement;
    private String lodging_name;
    private String lodging_amount;
    private String lodging_bill;
    private String lodging_bill_no;
    private String breakfast_amount;
    /**
     * Each expense category has three fields: an amount, a bill and a bill number. Breakfast and
     * dinner declare two of theirs on one line, but their order in the parcel is set by
     * writeToParcel, not by the order of declarations.
     */
    private String breakfast_bill, breakfast_bill_no;
    private String lunch_amount;
    private String lunch_bill;
    private String lunch_bill_no;
    private String dinner_amount, dinner_bill;
    private String dinner_bill_no;
    private String other_amount;
    private String other_bill;
    private String other_bill_no;
    /**
     * today_amount is stored exactly as supplied; nothing here adds up the lodging, breakfast,
     * lunch, dinner and other amounts to produce it, so it can disagree with their sum.
     */
    private String today_amount;
    private String status;
    private String approved_by;
    private String updated_on;
    private String claim_type;


    /**
     * Reads the 26 strings in exactly the order writeToParcel writes them. If only one side is
     * reordered or gains a field, every later value shifts. For example, reading lunch_bill before
     * lunch_amount would put the lunch amount into lunch_bill and the bill into lunch_amount, and
     * no error would be raised.
     */
    private FoodLodgingData(Parcel in) {
        this.id = in.readString();
        this.travelRequestId = in.readString();
        this.userName = in.readString();
        this.expense_date = in.readString();
        this.own_arrangement = in.readString();
        this.lodging_name = in.readString();
        this.lodging_amount = in.readString();
        this.lodging_bill = in.readString();
        this.lodging_bill_no = in.readString();
        this.breakfast_amount = in.readString();
        this.breakfast_bill = in.readString();
        this.breakfast_bill_no = in.readString();
        this.lunch_amount = in.readString();
        this.lunch_bill = in.readString();
        this.lunch_bill_no = in.readString();
        this.dinner_amount = in.readString();
        this.dinner_bill = in.readString();
        this.dinner_bill_no = in.readString();
        this.other_amount = in.readString();
        this.other_bill = in.readString();
        this.other_bill_no = in.readString();
        this.today_amount = in.readString();
        this.status = in.readString();
        this.approved_by = in.readString();
        this.updated_on = in.readString();
        this.claim_type = in.readString();
    }

    /**
     * Writes all 26 fields as strings in a fixed sequence that the private constructor mirrors.
     * The flags argument is not used, so the output is the same whatever flags are passed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.travelRequestId);
        dest.writeString(this.userName);
        dest.writeString(this.expense_date);
        dest.writeString(this.own_arrangement);
        dest.writeString(this.lodging_name);
        dest.writeString(this.lodging_amount);
        dest.writeString(this.lodging_bill);
        dest.writeString(this.lodging_bill_no);
        dest.writeString(this.breakfast_amount);
        dest.writeString(this.breakfast_bill);
        dest.writeString(this.breakfast_bill_no);
        dest.writeString(this.lunch_amount);
        dest.writeString(this.lunch_bill);
        dest.writeString(this.lunch_bill_no);
        dest.writeString(this.dinner_amount);
        dest.writeString(this.dinner_bill);
        dest.writeString(this.dinner_bill_no);
        dest.writeString(this.other_amount);
        dest.writeString(this.other_bill);
        dest.writeString(this.other_bill_no);
        dest.writeString(this.today_amount);
        dest.writeString(this.status);
        dest.writeString(this.approved_by);
        dest.writeString(this.updated_on);
        dest.writeString(this.claim_type);
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR field to rebuild the object from a Parcel, and it
     * is the only path in this code to the private constructor. newArray returns an array of the
     * requested size filled with nulls.
     */
    public static final Creator<FoodLodgingData> CREATOR =
            new Creator<FoodLodgingData>() {

                @Override
                public FoodLodgingData createFromParcel(Parcel in) {
                    return new FoodLodgingData(in);
                }

                @Override
                public FoodLodgingData[] newArray(int size) {
                    return new FoodLodgingData[size];
                }
            };


    /**
     * The getters and setters below read and assign fields directly, with no validation, trimming
     * or null checks.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTravelRequestId() {
        return travelRequestId;
    }

    public void setTravelRequestId(String travelRequestId) {
        this.travelRequestId = travelRequestId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getExpense_date() {
        return expense_date;
    }

    public void setExpense_date(String expense_date) {
        this.expense_date = expense_date;
    }

    public String getOwn_arrangement() {
        return own_arrangement;
    }

    public void setOwn_arrangement(String own_arrangement) {
        this.own_arrangement = own_arrangement;
    }

    public String getLodging_name() {
        return lodging_name;
    }

    public void setLodging_name(String lodging_name) {
        this.lodging_name = lodging_name;
    }

    public String getLodging_amount() {
        return lodging_amount;
    }

    public void setLodging_amount(String lodging_amount) {
        this.lodging_amount = lodging_amount;
    }

    public String getLodging_bill() {
        return lodging_bill;
    }

    public void setLodging_bill(String lodging_bill) {
        this.lodging_bill = lodging_bill;
    }

    public String getBreakfast_amount() {
        return breakfast_amount;
    }

    public void setBreakfast_amount(String breakfast_amount) {
        this.breakfast_amount = breakfast_amount;
    }

    public String getBreakfast_bill() {
        return breakfast_bill;
    }

    public void setBreakfast_bill(String breakfast_bill) {
        this.breakfast_bill = breakfast_bill;
    }

    public String getLunch_amount() {
        return lunch_amount;
    }

    public void setLunch_amount(String lunch_amount) {
        this.lunch_amount = lunch_amount;
    }

    public String getLunch_bill() {
        return lunch_bill;
    }

    public void setLunch_bill(String lunch_bill) {
        this.lunch_bill = lunch_bill;
    }

    public String getDinner_amount() {
        return dinner_amount;
    }

    public void setDinner_amount(String dinner_amount) {
        this.dinner_amount = dinner_amount;
    }

    public String getDinner_bill() {
        return dinner_bill;
    }

    public void setDinner_bill(String dinner_bill) {
        this.dinner_bill = dinner_bill;
    }

    public String getOther_amount() {
        return other_amount;
    }

    public void setOther_amount(String other_amount) {
        this.other_amount = other_amount;
    }

    public String getOther_bill() {
        return other_bill;
    }

    public void setOther_bill(String other_bill) {
        this.other_bill = other_bill;
    }

    public String getToday_amount() {
        return today_amount;
    }

    public void setToday_amount(String today_amount) {
        this.today_amount = today_amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApproved_by() {
        return approved_by;
    }

    public void setApproved_by(String approved_by) {
        this.approved_by = approved_by;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public void setUpdated_on(String updated_on) {
        this.updated_on = updated_on;
    }

    public String getClaim_type() {
        return claim_type;
    }

    public void setClaim_type(String claim_type) {
        this.claim_type = claim_type;
    }

    /**
     * The bill-number accessors sit at the end of the class, but accessor order has no effect on
     * the parcel layout, which keeps each bill number right after its bill.
     */
    public String getLodging_bill_no() {
        return lodging_bill_no;
    }

    public void setLodging_bill_no(String lodging_bill_no) {
        this.lodging_bill_no = lodging_bill_no;
    }

    public String getBreakfast_bill_no() {
        return breakfast_bill_no;
    }

    public void setBreakfast_bill_no(String breakfast_bill_no) {
        this.breakfast_bill_no = breakfast_bill_no;
    }

    public String getLunch_bill_no() {
        return lunch_bill_no;
    }

    public void setLunch_bill_no(String lunch_bill_no) {
        this.lunch_bill_no = lunch_bill_no;
    }

    public String getDinner_bill_no() {
        return dinner_bill_no;
    }

    public void setDinner_bill_no(String dinner_bill_no) {
        this.dinner_bill_no = dinner_bill_no;
    }

    public String getOther_bill_no() {
        return other_bill_no;
    }

    public void setOther_bill_no(String other_bill_no) {
        this.other_bill_no = other_bill_no;
    }



}
