/*
 * Holds the resource ids of a banner layout, filled through Builder and read by
 * BannerViewHolder.createFromBinder to find the loading image, main image and video player views.
 * Only the layout id is required; the other ids stay 0 unless their builder methods are called.
 */
package com.core.adnsdk;

public class BannerViewBinder {
    public final int layoutId;
    public final int loadingId;
    public final int mainImageId;
    public final int videoPlayerId;

    private BannerViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.loadingId = builder.loadingId;
        this.mainImageId = builder.mainImageId;
        this.videoPlayerId = builder.videoPlayerId;
    }

    public static final class Builder {
        private final int layoutId;
        private int loadingId;
        private int mainImageId;
        private int videoPlayerId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Each setter returns the same builder, so calls can be chained before build.
         */
        public final Builder loadingId(int id) {
            this.loadingId = id;
            return this;
        }

        public final Builder mainImageId(int id) {
            this.mainImageId = id;
            return this;
        }

        public final Builder videoPlayerId(int id) {
            this.videoPlayerId = id;
            return this;
        }

        public BannerViewBinder build() {
            return new BannerViewBinder(this);
        }
    }
}
