/*
 * Image asset type that adds no fields to AdResource. Construction, parceling and unparceling all
 * defer to the superclass, and JSON parsing goes to a caller-supplied JsonParser.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdImage extends AdResource {

    public AdImage(String name, String type, String format, int width, int height, long size, String md5, String url) {
        super(name, type, format, width, height, size, md5, url);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public AdImage(Parcel source) {
        super(source);
    }

    /**
     * Returns whatever the parser builds, so the parser decides how missing or malformed fields
     * are handled.
     */
    public static AdImage get(JsonParser parser, JSONObject object) {
        return parser.fromJson(object);
    }

    /**
     * Lets Android rebuild AdImage instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<AdImage> CREATOR =
            new Parcelable.Creator<AdImage>() {
                @Override
                public AdImage createFromParcel(Parcel source) {
                    return new AdImage(source);
                }

                @Override
                public AdImage[] newArray(int size) {
                    return new AdImage[size];
                }
            };

    public interface JsonParser {
        AdImage fromJson(JSONObject object);

    }

}
