/*
 * A video asset that adds length, a default-sound flag and a fullscreen flag to the AdResource
 * fields. It travels as a Parcelable. writeToParcel writes the superclass fields and then these
 * three. The parcel constructor reads them back in the same order, with each boolean stored as an
 * int 1 or 0. get hands JSON parsing to a caller-supplied AdVideoFactory.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdVideo extends AdResource {
	private final float length;
	private final boolean defaultSound;
	private final boolean fullscreenEnable;

	public interface AdVideoFactory {
		AdVideo create(JSONObject jo);
	}

	public AdVideo(String name, String type, String format, int width, int height, long size, String md5,
				   String url, float length, boolean defaultSound, boolean fullscreenEnable) {
		super(name, type, format, width, height, size, md5, url);
		this.length = length;
		this.defaultSound = defaultSound;
		this.fullscreenEnable = fullscreenEnable;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeFloat(length);
		parcel.writeInt(defaultSound ? 1 : 0);
		parcel.writeInt(fullscreenEnable ? 1 : 0);
	}

	public static final Parcelable.Creator<AdVideo> CREATOR = new Parcelable.Creator<AdVideo>() {
		@Override
		public AdVideo createFromParcel(Parcel parcel) {
			return new AdVideo(parcel);
		}

		@Override
		public AdVideo[] newArray(int i) {
			return new AdVideo[i];
		}
	};

	public AdVideo(Parcel parcel) {
		super(parcel);
		length = parcel.readFloat();
		// Any value other than 1 reads back as false.
		defaultSound = parcel.readInt() == 1;
		fullscreenEnable = parcel.readInt() == 1;
	}

	public float getLength() {
		return length;
	}

	public boolean isDefaultSound() {
		return defaultSound;
	}

	public boolean isFullscreenEnable() {
		return fullscreenEnable;
	}

	/**
	 * Returns whatever the factory builds from the JSON, including null if the factory returns
	 * null.
	 */
	public static AdVideo get(AdVideoFactory factory, JSONObject jo) {
		return factory.create(jo);
	}
}
