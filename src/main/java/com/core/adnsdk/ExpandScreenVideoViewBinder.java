/*
 * Immutable set of resource IDs naming a layout for the expand-screen video and the views inside
 * it: a collapsed layout, the video player, a countdown and a call-to-action. Builder takes the
 * main layout ID and lets the rest be set by chained calls; any ID not set stays 0.
 */
package com.core.adnsdk;

public class ExpandScreenVideoViewBinder {
    public final int layoutId;
    public final int collapseLayoutId;
    public final int videoPlayerId;
    public final int countDownId;
    public final int callToActionId;

    /**
     * Copies each ID out of the builder, so changing or reusing the builder later leaves a built
     * binder unchanged.
     */
    private ExpandScreenVideoViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        collapseLayoutId = builder.collapseLayoutId;
        videoPlayerId = builder.videoPlayerId;
        callToActionId = builder.callToActionId;
        countDownId = builder.countDownId;
    }

    public static final class Builder {
        private int layoutId;
        private int collapseLayoutId;
        private int videoPlayerId;
        private int callToActionId;
        private int countDownId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public final Builder collapseLayoutId(int collapseLayoutId) {
            this.collapseLayoutId = collapseLayoutId;
            return this;
        }

        public final Builder videoPlayerId(int viewId) {
            this.videoPlayerId = viewId;
            return this;
        }

        public final Builder callToActionId(int viewId) {
            this.callToActionId = viewId;
            return this;
        }

        public final Builder countDownId(int viewId) {
            this.countDownId = viewId;
            return this;
        }

        public ExpandScreenVideoViewBinder build() {
            return new ExpandScreenVideoViewBinder(this);
        }
    }
}
