/*
 * Holds one module entry that Gson reads from JSON and that is passed between components through
 * Parcel. getImage_url keeps callers from seeing an empty image link.
 */
package com.jalridex.pts.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalridex.olislibrary_v3.tool.JAVATool;

public class Module implements Parcelable {

    public String idx;
    public String title;
    public String image;
    public String type;
    public String link;
    public String sort;
    /**
     * Gson fills this private field from the JSON key image_url, and outside code reads it only
     * through getImage_url.
     */
    @SerializedName("image_url")
    private String imageUrl;
    public String _module;

    public String getImage_url() {
        // Returns the empty string whenever JAVATool.isStringAllEmpty flags imageUrl; otherwise it
        // returns the stored value unchanged.
        if (JAVATool.isStringAllEmpty(imageUrl))
            return "";
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. imageUrl is written
        // as the raw field, so the getter's empty check plays no part in parcelling.
        dest.writeString(this.idx);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.type);
        dest.writeString(this.link);
        dest.writeString(this.sort);
        dest.writeString(this.imageUrl);
        dest.writeString(this._module);
    }

    public Module() {
    }

    protected Module(Parcel in) {
        this.idx = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.type = in.readString();
        this.link = in.readString();
        this.sort = in.readString();
        this.imageUrl = in.readString();
        this._module = in.readString();
    }

    public static final Parcelable.Creator<Module> CREATOR = new Parcelable.Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel source) {
            return new Module(source);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };
}
