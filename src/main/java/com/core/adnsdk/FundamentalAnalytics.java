/*
 * Sends analytics events for one placement, tagged either "state" or "track". Each event carries
 * an "ad" JSON object kept in the logger's root JSON, holding campaign, group, creative, place,
 * type and form fields. The setters change adFields and mark it dirty. sendEvent puts the object
 * back into the root only when it is dirty, and it first refreshes the device field if the
 * placement's test mode has changed. Parcelling writes the placement id, the logger session token
 * and the ad fields. Reading them back finds the existing logger by its token and marks the fields
 * dirty, so the next event republishes them.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdEnvironment;
import unnamed.AdInfo;
import unnamed.ErrorUtils;
import unnamed.Logger;

public class FundamentalAnalytics extends Analytics {
	/**
	 * Rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<FundamentalAnalytics> CREATOR = new Parcelable.Creator() {
		public FundamentalAnalytics createFromParcelImpl(Parcel in) {
			return new FundamentalAnalytics(in);
		}

		@Override
		public FundamentalAnalytics createFromParcel(Parcel source) {
			return createFromParcelImpl(source);
		}

		public FundamentalAnalytics[] newArrayImpl(int size) {
			return new FundamentalAnalytics[size];
		}

		@Override
		public Object[] newArray(int size) {
			return newArrayImpl(size);
		}

	};

	/**
	 * Used for the test-mode lookup on every event, and written to the parcel.
	 */
	private String placementId;

	/**
	 * The "ad" object with eight keys: cmp_id, adgroup_id, ctv_id, place_id, place_name, ad_id,
	 * ad_type and ad_form.
	 */
	private JSONObject adFields;

	/**
	 * True when adFields has changed since it was last put into the logger root.
	 */
	private boolean adFieldsDirty;

	private FundamentalAnalytics() {

	}

	public FundamentalAnalytics(String pid) {
		placementId = pid;
		// A fresh logger is created here, whereas the Parcel constructor looks up an existing one.
		logger = AdEnvironment.getInstance().newLogger();
		// Must run after the logger is assigned, because setupAdFields writes into it.
		initialize(pid);
	}

	@Override
	protected void initialize(String pid) {
		super.initialize(pid);
		setupAdFields();
	}

	private void setupAdFields() {
		// Every key starts as JSON null, so all keys appear in the root before any setter runs.
		adFields = new JSONObject();
		try {
			adFields.put("cmp_id", JSONObject.NULL);
			adFields.put("adgroup_id", JSONObject.NULL);
			adFields.put("ctv_id", JSONObject.NULL);
			adFields.put("place_id", JSONObject.NULL);
			adFields.put("place_name", JSONObject.NULL);
			adFields.put("ad_id", JSONObject.NULL);
			adFields.put("ad_type", JSONObject.NULL);
			adFields.put("ad_form", JSONObject.NULL);
		} catch (Exception e) {
			Logger.d("FundamentalAnalytics", "setupAdField: error = " + ErrorUtils.toMessage(e));
		}
		logger.putIntoRootJSON("ad", adFields);
		// The object was just pushed, so nothing is pending.
		adFieldsDirty = false;
	}

	/*send state event*/
	public void sendStateEvent(Event event) {
		sendEvent("state", event.getName());
	}

	/*send state event with reason*/
	public void sendStateEventWithReason(Event event, String reason) {
		JSONObject data = new JSONObject();
		try {
			// A null or empty reason is sent as "none".
			data.put("reason", TextUtils.isEmpty(reason) ? "none" : reason);
		} catch (JSONException e) {
		}
		sendStateEventWithData(event, data);
	}

	/**
	 * Sends a state event whose data is {"count": count}.
	 */
	public void sendStateEventWithCount(Event event, int count) {
		JSONObject data = new JSONObject();
		try {
			data.put("count", count);
		} catch (JSONException e) {
		}
		sendStateEventWithData(event, data);
	}

	private void sendStateEventWithData(Event event, JSONObject data) {
		sendEvent("state", event.getName(), data);
	}

	/*send track event*/
	public void sendTrackEvent(Event event) {
		sendEvent("track", event.getName());
	}

	/**
	 * Sends a track event whose data is {"progress": progress}.
	 */
	public void sendTrackEventWithProgress(Event event, int progress) {
		JSONObject data = new JSONObject();
		try {
			data.put("progress", progress);
		} catch (Exception e) {
		}
		sendTrackEventWithData(event, data);
	}

	private void sendTrackEventWithData(Event event, JSONObject data) {
		sendEvent("track", event.getName(), data);
	}

	/**
	 * Sends the event with no content object.
	 */
	private void sendEvent(String name, String action) {
		sendEvent(name, action, null);
	}

	@Override
	protected void sendEvent(String name, String action, JSONObject content) {
		// Test mode is checked again on each event, and the device field is updated only when the
		// value differs.
		if (isTestMode() != SDKController.requireInstance().isTestMode(placementId)) {
			updateDeviceField(SDKController.requireInstance().isTestMode(placementId));
		}
		// Republishes adFields only after a setter or the Parcel constructor has changed it.
		if (adFieldsDirty) {
			logger.putIntoRootJSON("ad", adFields);
			adFieldsDirty = false;
		}
		super.sendEvent(name, action, content);
	}

	public void setPlaceInfo(String placeId, String placeName, String adForm) {
		setPlaceId(placeId);
		setPlaceName(placeName);
		setAdForm(adForm);
	}

	/**
	 * Takes the campaign, group, creative and action type from the AdInfo, and the place id, place
	 * name and form from the arguments. ad_id is not touched.
	 */
	public void setAdInfo(String placeId, String placeName, String adForm, AdInfo adData) {
		String cmpId = adData.getCampaignId();
		String adgroupId = adData.getGroupId();
		String ctvId = adData.getCreativeId();
		String adType = adData.getAdTrigger().getActionType();

		setCampaignId(cmpId);
		setGroupId(adgroupId);
		setCreativeId(ctvId);
		setPlaceId(placeId);
		setPlaceName(placeName);
		setAdType(adType);
		setAdForm(adForm);
	}


	/**
	 * Fills the same seven fields from the ad object and its session.
	 */
	public void setAdFieldsFrom(AdObject adObject) {
		setCampaignId(adObject.getCampaignId());
		setGroupId(adObject.getGroupId());
		setCreativeId(adObject.getCreativeId());
		setPlaceId(adObject.getPlaceId());
		setPlaceName(adObject.getPlaceName());
		setAdType(adObject.getAdTrigger().getActionType());
		setAdForm(adObject.getSession().getAdForm());
	}

	/**
	 * Each setter marks the object dirty, so the next sendEvent republishes it.
	 */
	public void setCampaignId(String cmpId) {
		putStringOrNull(adFields, "cmp_id", cmpId);
		adFieldsDirty = true;
	}

	public void setGroupId(String adgroupId) {
		putStringOrNull(adFields, "adgroup_id", adgroupId);
		adFieldsDirty = true;
	}

	public void setCreativeId(String ctvId) {
		putStringOrNull(adFields, "ctv_id", ctvId);
		adFieldsDirty = true;
	}

	public void setPlaceId(String placeId) {
		putStringOrNull(adFields, "place_id", placeId);
		adFieldsDirty = true;
	}

	public void setPlaceName(String placeName) {
		putStringOrNull(adFields, "place_name", placeName);
		adFieldsDirty = true;
	}

	public void setAdType(String adType) {
		putStringOrNull(adFields, "ad_type", adType);
		adFieldsDirty = true;
	}

	public void setAdForm(String adForm) {
		putStringOrNull(adFields, "ad_form", adForm);
		adFieldsDirty = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor: placement id, session token, then the ad
	 * fields as a JSON string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(placementId);
		dest.writeString(getSessionToken());
		dest.writeString(adFields.toString());
	}

	public FundamentalAnalytics(Parcel in) {
		placementId = in.readString();
		String loggerSessionToken = in.readString();
		// Reuses the logger registered under the parcelled session token.
		logger = AdEnvironment.getInstance().findLogger(loggerSessionToken);
		// initialize resets adFields to nulls and pushes them. The parsed fields then replace that
		// object. If parsing fails, the null-filled object stays in place.
		initialize(placementId);
		String fields = in.readString();
		try {
			adFields = new JSONObject(fields);
			adFieldsDirty = true;
		} catch (JSONException e) {
			Logger.d("FundamentalAnalytics", "FundamentalAnalytics: error = " + ErrorUtils.toMessage(e));
		}
	}

	/**
	 * Each constant's name is sent as the event action.
	 */
	public enum Event {
		LOAD("load"),
		LOAD_BAD_REQUEST("load_bad_request"),
		LOAD_IN_CACHE("load_in_cache"),
		LOAD_AD("load_ad"),
		LOAD_AD_FAIL("load_ad_fail"),
		LOAD_AD_SUCCESS("load_ad_success"),
		LOAD_RES("load_res"),
		LOAD_RES_FAIL("load_res_fail"),
		LOAD_RES_NO_WIFI_FAIL("load_res_no_wifi_fail"),
		LOAD_RES_SUCCESS("load_res_success"),
		LOAD_SUCCESS("load_success"),

		REGISTER("register"),
		REGISTER_FAIL("register_fail"),
		REGISTER_SUCCESS("register_success"),
		CTA("cta"),
		CTA_INVALID("cta_invalid"),
		CTA_SHOW_PROGRESS("cta_show_progress"),
		CTA_EXECUTE("cta_execute"),
		CTA_EXECUTE_FAIL("cta_execute_fail"),
		CTA_FINISH("cta_finish"),
		UNREGISTER("unregister"),
		UNREGISTER_FAIL("unregister_fail"),
		UNREGISTER_SUCCESS("unregister_success"),

		IMPRESSION("impression"),
		CLICK("click"),
		WATCH("video_watch"),
		VIEW("view"),

		TRIAL("trial"),
		CONVERT("convert");

		private final String name;

		Event(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Each constant carries the string returned by getName.
	 */
	public enum TrackingEvent {
		IMPRESSION("impression"),
		VIEW("view"),
		WATCH0("watch0"),
		WATCH25("watch25"),
		WATCH50("watch50"),
		WATCH75("watch75"),
		WATCH100("watch100"),
		CLICK("click");

		private final String name;

		TrackingEvent(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
