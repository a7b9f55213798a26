/*
 * Carries the ad, orientation and muted flag for an expand-screen video through a Bundle or
 * Intent. Only the ad's integer key travels in the parcel; reading it back looks the ad up again
 * in CentralManager, so the ad must be known there when the parcel is read. Builder takes the key
 * from the ad and defaults to portrait and muted.
 */
package com.core.adnsdk;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

class ExpandScreenVideoConfig implements Parcelable {

    AdObject adObject;
    int orientation;
    boolean muted;
    /**
     * Key from CentralManager.getAdId; writeToParcel sends it in place of the ad object.
     */
    private int adKey;

    ExpandScreenVideoConfig(Builder builder) {
        this.adObject = builder.adObject;
        this.adKey = builder.adKey;
        this.orientation = builder.orientation;
        this.muted = builder.muted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the reading constructor: key, orientation, then muted as
            // 1 or 0.
            dest.writeInt(adKey);
            dest.writeInt(orientation);
            dest.writeInt(this.muted ? 1 : 0);
    }

    public ExpandScreenVideoConfig(Parcel in) {
        adKey = in.readInt();
        // The ad is resolved by key rather than unparcelled, so it is whatever CentralManager
        // holds for that key at read time; the activity and fragment close when it comes back
        // null.
        adObject = CentralManager.getInstance().getAd(adKey);
        orientation = in.readInt();
        muted = in.readInt() == 1;
    }

    public static final Parcelable.Creator<ExpandScreenVideoConfig> CREATOR = new Parcelable.Creator<ExpandScreenVideoConfig>() {

        @Override
        public ExpandScreenVideoConfig createFromParcel(Parcel parcel) {
            return new ExpandScreenVideoConfig(parcel);
        }

        @Override
        public ExpandScreenVideoConfig[] newArray(int i) {
            return new ExpandScreenVideoConfig[i];
        }
    };

    final static class Builder {
        AdObject adObject;
        int orientation;
        boolean muted;
        int adKey;

        Builder(AdObject adObject) {
            this.adObject = adObject;
            this.adKey = CentralManager.getInstance().getAdId(adObject);
            // Defaults when the setters are not called: portrait orientation and muted.
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            this.muted = true;
        }

        final Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        final Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        ExpandScreenVideoConfig build() {
            return new ExpandScreenVideoConfig(this);
        }
    }
}
