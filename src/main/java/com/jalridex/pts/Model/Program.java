/*
 * Plain data holder for one program entry, passed between Android components as a Parcelable.
 * writeToParcel and the parcel constructor handle the eleven string fields in the same order,
 * which is what lets the reader rebuild the object; a new field must go in at the same position in
 * both. PROGRAMORM's constructor copies these fields into its own camel-case ones.
 */
package com.jalridex.pts.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Program implements Parcelable {

    public String idx;
    public String program_id;
    public String category;
    public String title;
    public String sub_title;
    public String image;
    public String create_time;
    public String start_time;
    public String piidx;
    public String episode_num;
    public String replay;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idx);
        dest.writeString(this.program_id);
        dest.writeString(this.category);
        dest.writeString(this.title);
        dest.writeString(this.sub_title);
        dest.writeString(this.image);
        dest.writeString(this.create_time);
        dest.writeString(this.start_time);
        dest.writeString(this.piidx);
        dest.writeString(this.episode_num);
        dest.writeString(this.replay);
    }

    public Program() {
    }

    /**
     * Each read takes the next string from the parcel, so this sequence must mirror writeToParcel
     * exactly; a mismatch shifts values into the wrong fields without any error.
     */
    protected Program(Parcel in) {
        this.idx = in.readString();
        this.program_id = in.readString();
        this.category = in.readString();
        this.title = in.readString();
        this.sub_title = in.readString();
        this.image = in.readString();
        this.create_time = in.readString();
        this.start_time = in.readString();
        this.piidx = in.readString();
        this.episode_num = in.readString();
        this.replay = in.readString();
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
