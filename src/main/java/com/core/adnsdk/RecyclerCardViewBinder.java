/*
 * Immutable set of resource ids for a card ad layout: the layout itself and up to eleven views
 * inside it. These are the loading image, title, subtitle, description, video player, icon, main
 * image, call to action, count-down, expand container and expand image. The Builder requires the
 * layout id and gathers the rest through chained setters, which may be called in any order and
 * more than once, with the last value winning. build() copies every value into the final fields of
 * a new binder, and ids whose setters are never called stay 0.
 */
package com.core.adnsdk;

public class RecyclerCardViewBinder {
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
     * RecyclerCardViewHolder casts the view found by expandLayoutId to ViewGroup and the one found
     * by expandId to ImageView, so the ids must name views of those kinds.
     */
    public final int expandLayoutId;
    public final int expandId;

    /**
     * The ints are copied, so a builder can be reused after build, and later setter calls do not
     * change binders already built.
     */
    private RecyclerCardViewBinder(final Builder builder) {
        layoutId = builder.layoutId;
        loadingId = builder.loadingId;
        titleId = builder.titleId;
        subTitleId = builder.subTitleId;
        descriptionId = builder.descriptionId;
        videoPlayerId = builder.videoPlayerId;
        iconImageId = builder.iconImageId;
        mainImageId = builder.mainImageId;
        callToActionId = builder.callToActionId;
        countDownId = builder.countDownId;
        expandLayoutId = builder.expandLayoutId;
        expandId = builder.expandId;
    }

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
        private int expandLayoutId;
        private int expandId;

        /**
         * The layout id is the only value fixed at construction; RecyclerCardAdRenderer inflates
         * it in createAdView.
         */
        public Builder(final int layoutId) {
            this.layoutId = layoutId;
        }

        public final Builder loadingId(final int loadingId) {
            this.loadingId = loadingId;
            return this;
        }

        public final Builder titleId(final int titleId) {
            this.titleId = titleId;
            return this;
        }

        public final Builder subTitleId(final int subTitleId) {
            this.subTitleId = subTitleId;
            return this;
        }

        public final Builder descriptionId(final int descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public final Builder videoPlayerId(final int videoPlayerId) {
            this.videoPlayerId = videoPlayerId;
            return this;
        }

        public final Builder iconImageId(final int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public final Builder mainImageId(final int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public final Builder callToActionId(final int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final Builder countDownId(final int countDownId) {
            this.countDownId = countDownId;
            return this;
        }

        public final Builder expandLayoutId(final int expandLayoutId) {
            this.expandLayoutId = expandLayoutId;
            return this;
        }

        public final Builder expandId(final int expandId) {
            this.expandId = expandId;
            return this;
        }

        /**
         * No check is made that any view id was set; a binder with only a layout id yields a
         * holder whose fields may all be null.
         */
        public RecyclerCardViewBinder build() {
            return new RecyclerCardViewBinder(this);
        }
    }
}
