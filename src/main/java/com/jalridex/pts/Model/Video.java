/*
 * Data holder for one video entry with six string fields, sent between Android components as a
 * Parcelable. The parcel constructor reads the strings in the same order writeToParcel writes
 * them, so both must change together when a field is added.
 */
package com.jalridex.pts.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable {

    public String idx;
    public String title;
    public String url;
    public String image;
    public String total;
    public String last_update;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idx);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.image);
        dest.writeString(this.total);
        dest.writeString(this.last_update);
    }

    public Video() {
    }

    protected Video(Parcel in) {
        this.idx = in.readString();
        this.title = in.readString();
        this.url = in.readString();
        this.image = in.readString();
        this.total = in.readString();
        this.last_update = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a Video from a parcel or to allocate
     * a typed array of them.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
