/*
 * Parcelable settings for impression checking. The duration defaults to 1000 and is the only value
 * that can change after construction. The check interval is fixed at 100, and the mode defaults to
 * DEFAULT. writeToParcel writes the duration, the interval and then the mode, and the Parcel
 * constructor reads them back in that order.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ImpressionCondition implements Parcelable {
	private long duration = 1000;
	private final ImpressionMode mode;

	private final long checkInterval;

	private final static ImpressionMode defaultMode = ImpressionMode.DEFAULT;

	public ImpressionCondition() {
		checkInterval = 100;
		mode = defaultMode;
	}

	public ImpressionCondition(ImpressionMode mode) {
		checkInterval = 100;
		this.mode = mode;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	public long getCheckInterval() {
		return checkInterval;
	}

	public ImpressionMode getMode() {
		return mode;
	}

	/**
	 * The mode is parcelled by its ordinal, and reading it indexes values(). The constant order
	 * must therefore be the same on the writing and reading sides; an out-of-range index throws.
	 */
	public enum ImpressionMode implements Parcelable {
		DEFAULT,
		AUTO_PLAY;

		public static final Creator<ImpressionMode> CREATOR = new Creator<ImpressionMode>() {
			public ImpressionMode createFromParcelImpl(Parcel in) {
				return ImpressionMode.values()[in.readInt()];
			}

			@Override
			public ImpressionMode createFromParcel(Parcel source) {
				return createFromParcelImpl(source);
			}

			public ImpressionMode[] newArrayImpl(int size) {
				return new ImpressionMode[size];
			}

			@Override
			public ImpressionMode[] newArray(int size) {
				return newArrayImpl(size);
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(duration);
		dest.writeLong(checkInterval);
		// The mode is written as a nested parcelable and read back with ImpressionMode's class
		// loader.
		dest.writeParcelable(mode, flags);
	}

	public static final Creator<ImpressionCondition> CREATOR = new Creator<ImpressionCondition>() {
		public ImpressionCondition createFromParcelImpl(Parcel in) {
			return new ImpressionCondition(in);
		}

		@Override
		public ImpressionCondition createFromParcel(Parcel source) {
			return createFromParcelImpl(source);
		}

		public ImpressionCondition[] newArrayImpl(int size) {
			return new ImpressionCondition[size];
		}

		@Override
		public ImpressionCondition[] newArray(int size) {
			return newArrayImpl(size);
		}
	};

	/**
	 * The read order must match writeToParcel: duration, interval, mode.
	 */
	public ImpressionCondition(Parcel in) {
		duration = in.readLong();
		checkInterval = in.readLong();
		mode = in.readParcelable(ImpressionMode.class.getClassLoader());
	}
}
