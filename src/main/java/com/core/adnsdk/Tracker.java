/*
 * Holds an immutable key/value string pair that can travel between Android components as a
 * Parcelable: writeToParcel writes key then value, and the Parcel constructor reads them back in
 * that order.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Tracker implements Parcelable {
	private final String key;
	private final String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public Tracker(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(key);
		out.writeString(value);
	}


	/**
	 * Reads must follow the write order in writeToParcel, key before value, or the two strings
	 * come back swapped.
	 */
	public Tracker(Parcel in) {
		key = in.readString();
		value = in.readString();
	}

	public static final Creator<Tracker> CREATOR = new Creator<Tracker>() {
		@Override
		public Tracker createFromParcel(Parcel parcel) {
			return new Tracker(parcel);
		}

		@Override
		public Tracker[] newArray(int size) {
			return new Tracker[size];
		}
	};
}
