/*
 * Carries the launch settings for RewardActivity across an Intent. The builder registers the
 * renderer and reward listener in CentralManager under the ad's place id and takes a numeric ad id
 * from it; writeToParcel writes only that id, the orientation and the close-button flag. The
 * Parcel constructor reads them back in the same order, looks the ad up by id and then the
 * renderer and listener by place id, so all must still be registered when the activity reads its
 * extras.
 */
package com.core.adnsdk;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable config class for the parameters for {@link RewardActivity}.
 * This class contains the ad object with its renderer and reward listener, the orientation
 * mode and the close button flag. Only the ad id and the settings are parceled; the ad object,
 * renderer and listener are looked up again from {@link CentralManager}.
 *
 */
class RewardConfig implements Parcelable {
    AdObject adObject;
    /**
     * Key into CentralManager's ad registry and the only link to the ad object after parcelling.
     */
    private int adId;
    int orientation;
    AdRenderer renderer;
    AdRewardListener rewardListener;
    boolean showCloseButton;

    RewardConfig(RewardConfigBuilder builder) {
        adObject = builder.adObject;
        adId = builder.adId;
        renderer = builder.renderer;
        rewardListener = builder.rewardListener;
        orientation = builder.orientation;
        showCloseButton = builder.showCloseButton;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in RewardConfig(Parcel): id, orientation, flag.
        dest.writeInt(adId);
        dest.writeInt(orientation);
        // Stored as 1 or 0; reading treats only 1 as true.
        dest.writeInt(showCloseButton ? 1 : 0);
    }

    public static final Parcelable.Creator<RewardConfig> CREATOR
            = new Parcelable.Creator<RewardConfig>() {
        public RewardConfig readConfig(Parcel parcel) {
            return new RewardConfig(parcel);
        }

        public RewardConfig[] newConfigArray(int size) {
            return new RewardConfig[size];
        }

        @Override
        public RewardConfig createFromParcel(Parcel source) {
            return readConfig(source);
        }

        @Override
        public RewardConfig[] newArray(int size) {
            return newConfigArray(size);
        }
    };

    public RewardConfig(Parcel in) {
        adId = in.readInt();
        adObject = CentralManager.getInstance().getAd(adId);
        // If the ad is no longer registered, renderer and listener stay null as well, and
        // RewardActivity finishes on the null ad.
        if (adObject != null) {
            renderer = CentralManager.getInstance().getRenderer(adObject.getPlaceId());
            rewardListener = CentralManager.getInstance().getRewardListener(adObject.getPlaceId());
        }
        orientation = in.readInt();
        showCloseButton = in.readInt() == 1;
    }

    static final class RewardConfigBuilder {
        AdObject adObject;
        int adId;
        int orientation;
        AdRenderer renderer;
        AdRewardListener rewardListener;
        boolean showCloseButton;

        RewardConfigBuilder(AdObject adObject, AdRenderer renderer, AdRewardListener rewardListener) {
            this.adObject = adObject;
            this.adId = CentralManager.getInstance().getAdId(adObject);
            this.renderer = renderer;
            CentralManager.getInstance().setRenderer(adObject.getPlaceId(), renderer);
            this.rewardListener = rewardListener;
            CentralManager.getInstance().setRewardListener(adObject.getPlaceId(), rewardListener);
            // Defaults are portrait and a shown close button, changeable through the setters
            // before build.
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            this.showCloseButton = true;
        }

        final RewardConfigBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        final RewardConfigBuilder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        RewardConfig build() {
            return new RewardConfig(this);
        }
    }
}
