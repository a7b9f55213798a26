/*
 * Holds one news item and moves it between Android components as a Parcelable. init() tidies raw
 * fields after they are filled: it turns the HTML description into plain text and, when a video
 * link is present, extracts its id and marks the item as a video. getDate() and isAvailable() are
 * read-side helpers for display and filtering. Because the derived videoid and isVideo are
 * parcelled too, init() need not run again on the receiving side.
 */
package com.jalridex.pts.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalridex.olislibrary_v3.tool.GlobalTimeTool;
import com.jalridex.olislibrary_v3.tool.JAVATool;

public class News implements Parcelable {
    public String newsId = "";
    public String newsDate;    //日期
    public String program = "";    //節目名稱
    public String title;           //新聞標題
    public String category;        //新聞分類
    public String link = "";        //分享超連結
    public String description = "";    //內文
    public String image = "";    //圖片
    public String video;    //影片內容
    public String videoid;    //影片編號
    public boolean isVideo = false;    //是否為影片

    public News() {
    }

    protected News(Parcel in) {
        newsId = in.readString();
        newsDate = in.readString();
        program = in.readString();
        title = in.readString();
        category = in.readString();
        link = in.readString();
        description = in.readString();
        image = in.readString();
        // isVideo sits between image and video in the stream, not in declaration order; every read
        // here must keep the exact sequence writeToParcel uses.
        isVideo = in.readByte() != 0;
        video = in.readString();
        videoid = in.readString();
    }

    public News init() {
        if (!JAVATool.isStringEmpty(description))
            description = description.replace("<br>", "\n").replaceAll("\\<[^>]+>", "").replace("&#13;", "");

        if (!JAVATool.isStringEmpty(video)) {
            // Keeps everything after the first "embed/", e.g. ".../embed/abc123" gives "abc123".
            videoid = video.substring(video.indexOf("embed/") + 6);
            isVideo = true;
        }

        return this;
    }


    public String getDate() {
        String today = GlobalTimeTool.getGlobalTime_date(-1).replace("-", "");
        // newsDate is compared with the GlobalTimeTool date with its dashes removed, so only a
        // dash-free newsDate can match; an empty or matching date shows 今天 (today).
        if (JAVATool.isStringEmpty(newsDate) || newsDate.equals(today)) {
            return "今天";
        }
        return newsDate;
    }

    public boolean isAvailable() {
        return !(JAVATool.isStringEmpty(title) || JAVATool.isStringEmpty(category));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(newsDate);
        dest.writeString(program);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeString(video);
        dest.writeString(videoid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
