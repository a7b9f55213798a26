/*
 * Holds the resource ids that a banner ad layout uses: the layout to inflate, plus the loading
 * image, main image and video player views inside it. A nested builder takes the layout id up
 * front and the rest through chained setters. build() copies all four values into final fields, so
 * a built binder never changes.
 */
package com.core.adnsdk;

public class RecyclerBannerViewBinder {
    public final int layoutId;
    public final int loadingId;
    public final int mainImageId;
    public final int videoPlayerId;

    private RecyclerBannerViewBinder(final Builder builder) {
        layoutId = builder.layoutId;
        loadingId = builder.loadingId;
        mainImageId = builder.mainImageId;
        videoPlayerId = builder.videoPlayerId;
    }

    public static final class Builder {
        private final int layoutId;
        /**
         * Any id whose setter is never called stays at the int default of 0.
         */
        private int loadingId;
        private int mainImageId;
        private int videoPlayerId;

        public Builder(final int layoutId) {
            this.layoutId = layoutId;
        }

        public final Builder loadingId(final int loadingId) {
            this.loadingId = loadingId;
            return this;
        }

        public final Builder mainImageId(final int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public final Builder videoPlayerId(final int videoPlayerId) {
            this.videoPlayerId = videoPlayerId;
            return this;
        }

        public RecyclerBannerViewBinder build() {
            return new RecyclerBannerViewBinder(this);
        }
    }
}
