/*
 * Describes what an ad does when acted on: an action type string, a JSON parameter object and a
 * target URL. The trigger can be flattened into a Parcel and rebuilt, with the parameters carried
 * as JSON text and parsed again on the way in.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.Logger;

@SuppressWarnings("unused")
public class Trigger implements Parcelable {
	public static final String ACTIONTYPE_VIDEO = "video";
	private String actionType;
	private JSONObject actionParams;
	private String actionUrl;

	public String getActionType() {
		return actionType;
	}

	public String getActionUrl() {
		String url = actionUrl;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}

	public JSONObject getActionParams() {
		return actionParams;
	}

	public Trigger(String actionType, JSONObject actionParams, String actionUrl) {
		this.actionType = actionType;
		this.actionUrl = actionUrl;

		// A null parameter object becomes an empty one, so writeToParcel can always call toString
		// on it.
		this.actionParams = actionParams;
		if (this.actionParams == null)
			this.actionParams = new JSONObject();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(actionType);
		out.writeString(actionParams.toString());
		out.writeString(actionUrl);
	}


	/**
	 * If the JSON text fails to parse, the error is logged, and any field not yet assigned at that
	 * point keeps its default null.
	 */
	public Trigger(Parcel in) {
		try {
			actionType = in.readString();
			actionParams = new JSONObject(in.readString());
			actionUrl = in.readString();
		} catch (Exception e) {
			Logger.error("Trigger", "JSONObject can't not parcel correctly");
		}
	}

	public static final Creator<Trigger> CREATOR = new Creator<Trigger>() {
		@Override
		public Trigger createFromParcel(Parcel parcel) {
			return new Trigger(parcel);
		}

		@Override
		public Trigger[] newArray(int size) {
			return new Trigger[size];
		}
	};
}
