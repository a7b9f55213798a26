/*
 * Holds one news item as plain string fields and passes it between Android components through
 * Parcel. getDate turns the item's start time into a short display label.
 */
package com.jalridex.pts.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;

public class HeadNews implements Parcelable {


    public String idx;
    public String title;
    public String content;
    public String image;
    public String start_time;
    public String share_url;
    public String type;



    // Shows "today" for news starting on the current date, otherwise the date as year.month.day
    public String getDate() {
        String now = GlobalTimeTool.getGlobalTime_date(-1L);
        // Only the text before the first space of start_time is kept, so a value like YYYY-03-05
        // 10:00:00 becomes YYYY-03-05. A null start_time throws here.
        String date = start_time.split(" ")[0];
        if (now.equals(date))
            return  "今天";
        // Integer.valueOf drops leading zeros, so -03-05 becomes .3.5. A date part with fewer than
        // two dashes, or with non-numeric pieces, throws instead of returning.
        return date.split("-")[0] + "." + Integer.valueOf(date.split("-")[1]) + "." + Integer.valueOf(date.split("-")[2]);
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the same order the Parcel constructor reads them back, so adding or
     * moving a field means changing both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idx);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeString(this.start_time);
        dest.writeString(this.share_url);
        dest.writeString(this.type);
    }

    public HeadNews() {
    }

    protected HeadNews(Parcel in) {
        this.idx = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.image = in.readString();
        this.start_time = in.readString();
        this.share_url = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<HeadNews> CREATOR = new Parcelable.Creator<HeadNews>() {
        public HeadNews createFromParcel(Parcel source) {
            return new HeadNews(source);
        }

        public HeadNews[] newArray(int size) {
            return new HeadNews[size];
        }
    };
}
