/*
 * Base for one downloadable ad asset, holding its metadata, a file name derived from the URL, and
 * a local path set once a storage folder is known. It is Parcelable so assets can travel in
 * bundles and Intents. Because the class is abstract, a concrete subclass needs its own CREATOR
 * that calls the Parcel constructor.
 */
package com.core.adnsdk;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ErrorUtils;

public abstract class AdResource implements Parcelable {
    protected String mName;
    protected String mType;
    protected String mFormat;
    protected int mWidth;
    protected int mHeight;
    protected long mSize;
    protected String mMd5;
    protected String mUrl;
    protected String mFileName; // 從mUrl截出來的
    protected String mContentPath; // 本地存取路徑

    public AdResource(String name, String type, String format, int w, int h, long size, String md5, String url) {
        this.mName = name;
        this.mType = type;
        this.mFormat = format;
        this.mWidth = w;
        this.mHeight = h;
        this.mSize = size;
        this.mMd5 = md5;
        this.mUrl = url;
        this.mFileName = extractFileName(this.mUrl);
        // Stays empty until updateContentPath is called.
        this.mContentPath = "";
    }

    /**
     * Takes the text after the last '/' and drops the last extension, so "dir/clip.v2.mp4" gives
     * "clip.v2". With no '/', the whole string is used, and a trailing '/' gives an empty name. A
     * name whose only dot comes first, such as ".mp4", keeps that dot. A null url throws.
     */
    private String extractFileName(String url) {
        String fileName = "";
        int beginIdx = url.lastIndexOf('/') + 1;
        int endIdx = url.length();
        if (endIdx > beginIdx)
            fileName = url.substring(beginIdx, endIdx);
        if (fileName.lastIndexOf('.') > 0)
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        return fileName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return this.mName;
    }

    public String getType() {
        return this.mType;
    }

    public String getFormat() {
        return this.mFormat;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public int getHeight() {
        return this.mHeight;
    }

    public long getSize() {
        return this.mSize;
    }

    public String getMd5() {
        return this.mMd5;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public String getContentPath() {
        return this.mContentPath;
    }

    /**
     * Recomputed from mFileName on each call, so calling it with another folder replaces the path.
     */
    public void updateContentPath(String baseFolder) {
        this.mContentPath = ErrorUtils.joinPath(new String[]{baseFolder, this.mFileName});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, because Parcel data is read back
     * by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeString(this.mType);
        dest.writeString(this.mFormat);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
        dest.writeLong(this.mSize);
        dest.writeString(this.mMd5);
        dest.writeString(this.mUrl);
        dest.writeString(this.mFileName);
        dest.writeString(this.mContentPath);
    }

    /**
     * Reads fields back in writeToParcel order; mFileName is restored as written rather than
     * derived again from the URL.
     */
    public AdResource(Parcel in) {
        this.mName = in.readString();
        this.mType = in.readString();
        this.mFormat = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
        this.mSize = in.readLong();
        this.mMd5 = in.readString();
        this.mUrl = in.readString();
        this.mFileName = in.readString();
        this.mContentPath = in.readString();
    }
}
