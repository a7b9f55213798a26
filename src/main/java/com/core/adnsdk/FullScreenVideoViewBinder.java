/*
 * Holds a fixed set of resource ids for a full-screen video layout, filled in through Builder. The
 * layout id is required by the Builder constructor. The video player, call-to-action and countdown
 * ids stay 0 unless their setters are called.
 */
package com.core.adnsdk;

public class FullScreenVideoViewBinder {
	public final int layoutId;

	public final int videoPlayerId;

	public final int callToActionId;

	public final int countDownId;

	private FullScreenVideoViewBinder(Builder builder) {
		layoutId = builder.layoutId;
		videoPlayerId = builder.videoPlayerId;
		callToActionId = builder.callToActionId;
		countDownId = builder.countDownId;
	}

	public static final class Builder {
		private int layoutId;

		private int videoPlayerId;

		private int callToActionId;

		private int countDownId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public final Builder videoPlayerId(int videoPlayerId) {
			this.videoPlayerId = videoPlayerId;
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
		 * Copies the Builder's current values, so later setter calls do not change a binder that
		 * was already built.
		 */
		public FullScreenVideoViewBinder build() {
			return new FullScreenVideoViewBinder(this);
		}
	}
}
