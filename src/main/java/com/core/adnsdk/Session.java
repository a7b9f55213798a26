/*
 * Fans each logging call out to five FundamentalAnalytics instances, all built from the same API
 * key and session ID. It writes them to a Parcel in a fixed order, and the Parcel constructor
 * reads them back in that same order.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AdInfo;

public class Session implements Parcelable {
    private final String sessionId;

    private final FundamentalAnalytics primaryAnalytics;
    private final FundamentalAnalytics secondaryAnalytics;
    private final FundamentalAnalytics tertiaryAnalytics;
    private final FundamentalAnalytics quaternaryAnalytics;
    private final FundamentalAnalytics quinaryAnalytics;

    public Session(String apiKey, String sessionId) {
        this.primaryAnalytics = new FundamentalAnalytics(apiKey);
        this.secondaryAnalytics = new FundamentalAnalytics(apiKey);
        this.tertiaryAnalytics = new FundamentalAnalytics(apiKey);
        this.quaternaryAnalytics = new FundamentalAnalytics(apiKey);
        this.quinaryAnalytics = new FundamentalAnalytics(apiKey);

        // Each session ID is set before the parameters below read it back from the quaternary
        // instance. Reversing the order would store whatever that instance held before.
        this.primaryAnalytics.setSessionId(sessionId);
        this.secondaryAnalytics.setSessionId(sessionId);
        this.tertiaryAnalytics.setSessionId(sessionId);
        this.quaternaryAnalytics.setSessionId(sessionId);
        this.quinaryAnalytics.setSessionId(sessionId);

        // Every instance gets "adn_cta_sid" set to the session ID reported by the quaternary
        // instance.
        this.primaryAnalytics.setParameter("adn_cta_sid", this.quaternaryAnalytics.getSessionId());
        this.secondaryAnalytics.setParameter("adn_cta_sid", this.quaternaryAnalytics.getSessionId());
        this.tertiaryAnalytics.setParameter("adn_cta_sid", this.quaternaryAnalytics.getSessionId());
        this.quaternaryAnalytics.setParameter("adn_cta_sid", this.quaternaryAnalytics.getSessionId());
        this.quinaryAnalytics.setParameter("adn_cta_sid", this.quaternaryAnalytics.getSessionId());
        // Keeps the constructor's argument unchanged, independent of what the analytics instances
        // report.
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public FundamentalAnalytics getPrimaryAnalytics() {
        return this.primaryAnalytics;
    }

    public FundamentalAnalytics getSecondaryAnalytics() {
        return this.secondaryAnalytics;
    }

    public FundamentalAnalytics getTertiaryAnalytics() {
        return this.tertiaryAnalytics;
    }

    public FundamentalAnalytics getQuaternaryAnalytics() {
        return this.quaternaryAnalytics;
    }

    public FundamentalAnalytics getQuinaryAnalytics() {
        return this.quinaryAnalytics;
    }

    /**
     * Log an event.
     *
     * @param eventCategory The category of event that occurred.
     * @param eventAction The action associated with the event.
     * @param eventLabel The label associated with the event.
     */
    public void logEvent(String eventCategory, String eventAction, String eventLabel) {
        // Calls run in the fixed order primary to quinary with no catch, so an exception in one
        // skips the instances after it.
        this.primaryAnalytics.logEvent(eventCategory, eventAction, eventLabel);
        this.secondaryAnalytics.logEvent(eventCategory, eventAction, eventLabel);
        this.tertiaryAnalytics.logEvent(eventCategory, eventAction, eventLabel);
        this.quaternaryAnalytics.logEvent(eventCategory, eventAction, eventLabel);
        this.quinaryAnalytics.logEvent(eventCategory, eventAction, eventLabel);
    }

    /**
     * Log an event together with the given ad info.
     *
     * @param eventCategory The category of event that occurred.
     * @param eventAction The action associated with the event.
     * @param eventLabel The label associated with the event.
     * @param adInfo The ad info to get params from.
     */
    public void logEventWithCallback(String eventCategory, String eventAction, String eventLabel,
                                     AdInfo adInfo) {
        // Passes the same AdInfo object to all five instances, in the same fixed order.
        this.primaryAnalytics.logEventWithCallback(eventCategory, eventAction, eventLabel, adInfo);
        this.secondaryAnalytics.logEventWithCallback(eventCategory, eventAction, eventLabel, adInfo);
        this.tertiaryAnalytics.logEventWithCallback(eventCategory, eventAction, eventLabel, adInfo);
        this.quaternaryAnalytics.logEventWithCallback(eventCategory, eventAction, eventLabel, adInfo);
        this.quinaryAnalytics.logEventWithCallback(eventCategory, eventAction, eventLabel, adInfo);
    }

    /**
     * Log an ad.
     *
     * @param adObject The AdObject to get parameters from.
     */
    public void logAd(AdObject adObject) {
        // Passes the same AdObject to all five instances, in the same fixed order.
        this.primaryAnalytics.logAd(adObject);
        this.secondaryAnalytics.logAd(adObject);
        this.tertiaryAnalytics.logAd(adObject);
        this.quaternaryAnalytics.logAd(adObject);
        this.quinaryAnalytics.logAd(adObject);
    }

    /**
     * The Parcelable framework uses this creator to rebuild a Session through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order, five analytics instances and then the session ID, has to match the reads in
     * Session(Parcel) exactly.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.primaryAnalytics, flags);
        out.writeParcelable(this.secondaryAnalytics, flags);
        out.writeParcelable(this.tertiaryAnalytics, flags);
        out.writeParcelable(this.quaternaryAnalytics, flags);
        out.writeParcelable(this.quinaryAnalytics, flags);
        out.writeString(this.sessionId);
    }

    public Session(Parcel in) {
        // Uses FundamentalAnalytics' class loader so the framework can find its creator. Each read
        // follows the write order.
        this.primaryAnalytics = in.readParcelable(FundamentalAnalytics.class.getClassLoader());
        this.secondaryAnalytics = in.readParcelable(FundamentalAnalytics.class.getClassLoader());
        this.tertiaryAnalytics = in.readParcelable(FundamentalAnalytics.class.getClassLoader());
        this.quaternaryAnalytics = in.readParcelable(FundamentalAnalytics.class.getClassLoader());
        this.quinaryAnalytics = in.readParcelable(FundamentalAnalytics.class.getClassLoader());
        this.sessionId = in.readString();
    }
}
