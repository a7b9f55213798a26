/*
 * Holds the layout id and the view ids that InterstitialViewHolder.bind looks up in an inflated
 * interstitial layout. InterstitialAdRenderer inflates the layout that layoutId names. The nested
 * Builder's values are copied into final fields, so a binder does not change after build.
 */
package com.core.adnsdk;

public class InterstitialViewBinder {
    public final int layoutId;
    public final int loadingId;
    public final int titleId;
    public final int subTitleId;
    public final int descriptionId;
    public final int videoPlayerId;
    public final int iconImageId;
    public final int mainImageId;
    public final int callToActionId;
    public final int countDownId;

    /**
     * Private, so instances come only from Builder.build.
     */
    private InterstitialViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.loadingId = builder.loadingId;
        this.titleId = builder.titleId;
        this.subTitleId = builder.subTitleId;
        this.descriptionId = builder.descriptionId;
        this.videoPlayerId = builder.videoPlayerId;
        this.iconImageId = builder.iconImageId;
        this.mainImageId = builder.mainImageId;
        this.callToActionId = builder.callToActionId;
        this.countDownId = builder.countDownId;
    }

    /**
     * Only the layout id is required, and it is passed to the constructor. Any view id whose
     * setter is not called stays 0. Setters return the builder for chaining, and a repeated call
     * overwrites the earlier value.
     */
    public static final class Builder {
        private final int layoutId;
        private int loadingId;
        private int titleId;
        private int subTitleId;
        private int descriptionId;
        private int videoPlayerId;
        private int iconImageId;
        private int mainImageId;
        private int callToActionId;
        private int countDownId;

        public Builder (int id){
            layoutId = id;
        }

        public final Builder loadingId(int loadingImageId) {
            this.loadingId = loadingImageId;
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
         * Each call makes a new binder from the builder's current values, so the builder can be
         * changed and built again.
         */
        public InterstitialViewBinder build(){
            return new InterstitialViewBinder(this);
        }
    }
}
