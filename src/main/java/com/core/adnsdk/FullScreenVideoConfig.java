/*
 * Carries the ad, orientation and muted flag for a full-screen video through a Bundle or Intent.
 * The parcel holds only the ad's key, and the reading constructor fetches the ad from
 * CentralManager by that key, so the ad must still be registered there. Builder defaults to
 * portrait and muted.
 */
package com.core.adnsdk;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

class FullScreenVideoConfig implements Parcelable {

    AdObject adObject;
    int orientation;
    boolean muted;
    /**
     * Integer key from CentralManager.getAdId, written in place of the ad itself.
     */
    private int adKey;

    FullScreenVideoConfig(Builder builder) {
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
            // Write order must match the read order in the Parcel constructor: key, orientation,
            // muted as an int.
            dest.writeInt(adKey);
            dest.writeInt(orientation);
            dest.writeInt(this.muted ? 1 : 0);
    }

    public FullScreenVideoConfig(Parcel in) {
        adKey = in.readInt();
        // Resolves the ad from CentralManager at read time; a null result makes the activity
        // finish.
        adObject = CentralManager.getInstance().getAd(adKey);
        orientation = in.readInt();
        muted = in.readInt() == 1;
    }

    public static final Parcelable.Creator<FullScreenVideoConfig> CREATOR = new Parcelable.Creator<FullScreenVideoConfig>() {

        @Override
        public FullScreenVideoConfig createFromParcel(Parcel parcel) {
            return new FullScreenVideoConfig(parcel);
        }

        @Override
        public FullScreenVideoConfig[] newArray(int i) {
            return new FullScreenVideoConfig[i];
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
            // Used unless setOrientation or setMuted change them.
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

        FullScreenVideoConfig build() {
            return new FullScreenVideoConfig(this);
        }
    }
}
