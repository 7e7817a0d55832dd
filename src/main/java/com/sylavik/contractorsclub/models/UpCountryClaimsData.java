/*
 * Holds one claim's fields as strings and carries the claim between screens as a Parcelable. The
 * parcel holds nineteen strings in one fixed order: writeToParcel writes them and the private
 * constructor reads them back. The getters only return the stored values, and nothing else here
 * sets a field.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One up-country claim (new travel, local conveyance, food expense or lodging) as the claim lists
 * of new_travel.php return it; Gson fills the fields from the JSON keys of the same names.
 */
public class UpCountryClaimsData implements Parcelable {

    /**
     * The field names are the JSON keys, so renaming one breaks the parsing of that key unless the
     * field is annotated. Any absent key leaves its field null.
     */
    private String id;
    private String claim_type;
    private String status;
    private String travel_from;
    private String travel_to;
    private String destination;
    private String travel_mode;
    private String from_date;
    private String to_date;
    private String purpose_of_visit;
    private String approved_by;
    private String amount;
    private String file;
    private String meals;
    private String hotel_name;
    private String hotel_address;
    private String own_arrangement;
    private String updated_on;
    private String travelRequestId;

    /**
     * Private, so only CREATOR builds the object from a parcel. The reads must follow
     * writeToParcel's order exactly, because the strings carry no names and a single shift moves
     * every later value into the wrong field.
     */
    private UpCountryClaimsData(Parcel in) {
        this.id = in.readString();
        this.claim_type = in.readString();
        this.status = in.readString();
        this.travel_from = in.readString();
        this.travel_to = in.readString();
        this.destination = in.readString();
        this.travel_mode = in.readString();
        this.from_date = in.readString();
        this.to_date = in.readString();
        this.purpose_of_visit = in.readString();
        this.approved_by = in.readString();
        this.amount = in.readString();
        this.file = in.readString();
        this.meals = in.readString();
        this.hotel_name = in.readString();
        this.hotel_address = in.readString();
        this.own_arrangement = in.readString();
        this.updated_on = in.readString();
        this.travelRequestId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so absent fields are sent as null and come back as null.
        dest.writeString(this.id);
        dest.writeString(this.claim_type);
        dest.writeString(this.status);
        dest.writeString(this.travel_from);
        dest.writeString(this.travel_to);
        dest.writeString(this.destination);
        dest.writeString(this.travel_mode);
        dest.writeString(this.from_date);
        dest.writeString(this.to_date);
        dest.writeString(this.purpose_of_visit);
        dest.writeString(this.approved_by);
        dest.writeString(this.amount);
        dest.writeString(this.file);
        dest.writeString(this.meals);
        dest.writeString(this.hotel_name);
        dest.writeString(this.hotel_address);
        dest.writeString(this.own_arrangement);
        dest.writeString(this.updated_on);
        // A field added to the class needs a write here and a read at the same position in the
        // constructor.
        dest.writeString(this.travelRequestId);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling; newArray sizes
     * the typed array.
     */
    public static final Creator<UpCountryClaimsData> CREATOR = new Creator<UpCountryClaimsData>() {
        @Override
        public UpCountryClaimsData createFromParcel(Parcel in) {
            return new UpCountryClaimsData(in);
        }

        @Override
        public UpCountryClaimsData[] newArray(int size) {
            return new UpCountryClaimsData[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getClaim_type() {
        return claim_type;
    }

    public String getStatus() {
        return status;
    }

    public String getTravel_from() {
        return travel_from;
    }

    public String getTravel_to() {
        return travel_to;
    }

    public String getDestination() {
        return destination;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    /**
     * from_date and to_date are kept as the reply's text, and nothing here parses them.
     */
    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public String getPurpose_of_visit() {
        return purpose_of_visit;
    }

    public String getApproved_by() {
        return approved_by;
    }

    /**
     * The amount is the text as it was sent, so convert it before adding claims up.
     */
    public String getAmount() {
        return amount;
    }

    public String getFile() {
        return file;
    }

    public String getMeals() {
        return meals;
    }

    public String getHotel_name() {
        return hotel_name;
    }

    public String getHotel_address() {
        return hotel_address;
    }

    public String getOwn_arrangement() {
        return own_arrangement;
    }

    /**
     * The update time stays in the server's text form; CodeSnippets.getDateFormat turns a
     * yyyy-MM-dd HH:mm:ss value into the display form.
     */
    public String getUpdated_on() {
        return updated_on;
    }

    /**
     * The travel request a local conveyance claim was made against (JSON key travelRequestId).
     */
    public String getTravelId() {
        return travelRequestId;
    }
}
