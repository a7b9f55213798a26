/*
 * Carries the display settings for one interstitial together with its ad and renderer, and passes
 * them between components as a Parcelable. The Builder records the ad's id from CentralManager and
 * registers the renderer there under the ad's place id. Only the id and the plain settings are
 * written to a parcel. Reading one looks the ad and renderer up again in CentralManager, so both
 * are null if the ad is no longer registered there.
 */
package com.core.adnsdk;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

class InterstitialConfig implements Parcelable {
    long delay;
    boolean muted;
    boolean closeable;
    int orientation;
    String extra;
    AdObject adObject;
    private int adObjectId;
    AdRenderer renderer;

    InterstitialConfig(Builder builder){
        adObject = builder.adObject;
        adObjectId = builder.adObjectId;
        renderer = builder.renderer;
        delay = builder.delay;
        closeable = builder.closeable;
        orientation = builder.orientation;
        extra = builder.extra;
        muted = builder.muted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order id, delay, closeable, orientation, extra, muted, and the Parcel
        // constructor must read in exactly this order. Booleans are written as 1 or 0.
        dest.writeInt(adObjectId);
        dest.writeLong(delay);
        dest.writeInt(closeable ? 1 : 0);
        dest.writeInt(orientation);
        dest.writeString(extra);
        dest.writeInt(muted ? 1 : 0);
    }

    public static final Parcelable.Creator<InterstitialConfig> CREATOR
            = new Parcelable.Creator<InterstitialConfig>() {
        public InterstitialConfig createFromParcel(Parcel in) {
            return new InterstitialConfig(in);
        }

        public InterstitialConfig[] newArray(int size) {
            return new InterstitialConfig[size];
        }
    };

    public InterstitialConfig(Parcel in) {
        adObjectId = in.readInt();
        adObject = CentralManager.getInstance().getAd(adObjectId);
        if(adObject != null){
            // The renderer stays null when no ad is found for the id.
            renderer = CentralManager.getInstance().getRenderer(adObject.getPlaceId());
        }
        delay = in.readLong();
        // Any value other than 1 reads back as false.
        closeable = in.readInt() == 1;
        orientation = in.readInt();
        extra = in.readString();
        muted = in.readInt() == 1;
    }

    static final class Builder {
        long delay;
        boolean muted;
        boolean closeable;
        int orientation;
        String extra;
        AdObject adObject;
        int adObjectId;
        AdRenderer renderer;

        /**
         * Builds with defaults: no delay, not closeable, portrait, no countdown format, and
         * muted. adObject must not be null.
         */
        Builder(AdObject adObject, AdRenderer adRenderer){
            this.adObject = adObject;
            this.adObjectId = CentralManager.getInstance().getAdId(adObject);
            this.renderer = adRenderer;
            // The renderer is registered as soon as a Builder is made, whether or not build is
            // ever called.
            CentralManager.getInstance().setRenderer(adObject.getPlaceId(), adRenderer);
            this.delay = 0;
            this.closeable = false;
            this.orientation = Configuration.ORIENTATION_PORTRAIT;
            this.extra = null;
            this.muted = true;
        }

        final Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        final Builder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        final Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        final Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        final Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        InterstitialConfig build() {
            return new InterstitialConfig(this);
        }
    }
}
