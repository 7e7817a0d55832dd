/*
 * Parcelable pair of dealer code and name. The only constructor reads from a Parcel, so instances
 * come from CREATOR and are then changed through setters.
 */
package com.sylavik.contractorsclub.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DealerList implements Parcelable {

	private String dealerCode;

	private String dealerName;


	/**
	 * Reads code then name, the same order writeToParcel writes them; swapping either side would
	 * exchange the two fields.
	 */
	protected DealerList(Parcel in) {
		dealerCode = in.readString();
		dealerName = in.readString();
	}


       @Override
       public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(dealerCode);
		parcel.writeString(dealerName);
       }

       @Override
       public int describeContents() {
               return 0;
       }

	public static final Creator<DealerList> CREATOR = new Creator<DealerList>() {
		@Override
		public DealerList createFromParcel(Parcel in) {
			return new DealerList(in);
		}

		@Override
		public DealerList[] newArray(int size) {
			return new DealerList[size];
		}
	};

	public String getDealerCode ()
	{
		return dealerCode;
	}

	public void setDealerCode (String dealerCode)
	{
		this.dealerCode = dealerCode;
	}

	public String getDealerName ()
	{
		return dealerName;
	}

	public void setDealerName (String dealerName)
	{
		this.dealerName = dealerName;
	}

	@Override
	public String toString()
	{
		// Debug text only: code A1 and name X give "ClassPojo [dealerCode = A1, dealerName = X]".
		return "ClassPojo [dealerCode = "+dealerCode+", dealerName = "+dealerName+"]";
	}

}
