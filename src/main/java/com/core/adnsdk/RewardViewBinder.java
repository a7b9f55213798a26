/*
 * Holds the layout resource id and the ids of the views inside it that RewardViewHolder.bind looks
 * up. Only the nested Builder can construct it: the layout id is fixed in the Builder's
 * constructor, each other id is set through a chained setter, and build copies them all into
 * public final fields.
 */
package com.core.adnsdk;

/**
 * A view binder object for binding a layout xml resource with an ad object.
 * This class only contains the resource IDs for each {@link android.view.View} instances.
 *
 */
public class RewardViewBinder {
    /**
     * Inflated by RewardAdRenderer.createAdView.
     */
    public final int layoutId;
    /**
     * Any id not set on the Builder stays 0.
     */
    public final int loadingId;
    public final int titleId;
    public final int descriptionId;
    public final int subTitleId;
    public final int videoPlayerId;
    public final int mainImageId;
    public final int iconImageId;
    public final int callToActionId;
    public final int countDownId;

    private RewardViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        loadingId = builder.loadingId;
        titleId = builder.titleId;
        subTitleId = builder.subTitleId;
        descriptionId = builder.descriptionId;
        videoPlayerId = builder.videoPlayerId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        callToActionId = builder.callToActionId;
        countDownId = builder.countDownId;
    }

    public static final class Builder {
        private final int layoutId;
        private int loadingId;
        private int titleId;
        private int subTitleId;
        private int descriptionId;
        private int videoPlayerId;
        private int mainImageId;
        private int iconImageId;
        private int callToActionId;
        private int countDownId;

        /**
         * The layout id is the one required value, so it is the constructor's only argument and
         * cannot be changed later.
         */
        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Each setter returns the same builder so calls chain; calling one twice keeps the last
         * value.
         */
        public final Builder loadingId(int loadingId) {
            this.loadingId = loadingId;
            return this;
        }

        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public final Builder subTitleId(int subTitleId) {
            this.subTitleId = subTitleId;
            return this;
        }

        public final Builder descriptionId(int descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public final Builder videoPlayerId(int videoPlayerId) {
            this.videoPlayerId = videoPlayerId;
            return this;
        }


        public final Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public final Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public final Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final Builder countDownId(int countDownId) {
            this.countDownId = countDownId;
            return this;
        }


        /**
         * Each call makes a new binder from the values set so far, so the builder can be reused.
         */
        public RewardViewBinder build() {
            return new RewardViewBinder(this);
        }
    }
}
