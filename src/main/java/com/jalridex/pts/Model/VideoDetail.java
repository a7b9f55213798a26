/*
 * Holds one video's id, thumbnail URL, title and publish time, built either from JSON values or
 * from a parcel. init() rewrites publishedAt from a timestamp into a dotted date for display.
 */
package com.jalridex.pts.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoDetail implements Parcelable {
    public String id;
    public String image;
    public String title;
    public String publishedAt;

    public VideoDetail() {
    }

    public VideoDetail(String id, JSONObject image, String title, String publishedAt) {
        this.id = id;
        if (image != null) {
            // Takes the url string inside the "high" entry of the image object; a null image
            // object leaves an empty string.
            this.image = image.optJSONObject("high").optString("url");
        } else this.image = "";
        this.title = title;
        this.publishedAt = publishedAt;
    }

    public VideoDetail init() {
        // Expects year-month-day, optionally followed by "T" and a time; only the part before "T"
        // is kept. Month and day go through Integer.valueOf, so "07" becomes "7", and the parts
        // are joined with dots. Call once: the result has no dashes, so a second call fails at
        // index [1].
        publishedAt = publishedAt.split("T")[0];
        publishedAt = publishedAt.split("-")[0] + "." +
                Integer.valueOf(publishedAt.split("-")[1]) +
                "." + Integer.valueOf(publishedAt.split("-")[2]);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.publishedAt);
    }

    protected VideoDetail(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.title = in.readString();
        this.publishedAt = in.readString();
    }

    public static final Creator<VideoDetail> CREATOR = new Creator<VideoDetail>() {
        @Override
        public VideoDetail createFromParcel(Parcel source) {
            return new VideoDetail(source);
        }

        @Override
        public VideoDetail[] newArray(int size) {
            return new VideoDetail[size];
        }
    };
}
