/*
 * Per-instance copy of the same design-to-screen scaling. Several canvases can coexist because
 * each object keeps its own sides, density and ratio from its own init. init must run on an object
 * before its conversions. getPX scales by the width ratio, getRPX by the smaller of the two axis
 * ratios, and the dp helpers round through the stored density.
 */
package com.jalridex.olislibrary_v3.tool;

import android.content.Context;

/**
 * 自適應不同大小螢幕X、Y的比率，讓Android寬高等比以方便與設計稿一致
 * 1.基本使用：將Context初始化後，呼叫getPX(size)將當前螢幕下該大小換算成以螢幕為基底的大小
 * 2.Width == 設計稿WIDTH，預設1242
 * 3.Height == 設計稿HEIGHT，預設2208
 */
public class OlisNumberObject {
    public float Width = 1242;//根據稿子寫改這個來符合比例
    public float Height = 2208;//根據稿子寫改這個來符合比例

    private Context context = null;

    private int shortSide = 0;
    private int longSide = 0;
    /**
     * Null until init runs on this object; px2dp, dp2px and getRatio unbox them and throw
     * NullPointerException before that.
     */
    private Float density = null;
    private Float scaledDensity = null;
    private Float ratio = null;
    private boolean portrait = true;

    /**
     * 以設計稿的寬高初始化，portrait為true時螢幕寬取短邊、高取長邊，否則相反
     */
    public void init(Context context, float Width, float Height, boolean portrait) {//先init
        this.portrait = portrait;
        init(context, Width, Height);
    }

    /**
     * Returns this so creation and setup can be chained in one expression; the other two overloads
     * return nothing.
     */
    public OlisNumberObject init(Context context, float Width, float Height) {//先init
        this.Width = Width;
        this.Height = Height;
        init(context);
        return this;
    }

    public void init(Context context) {
        this.context = context;
        int widthPX = this.context.getResources().getDisplayMetrics().widthPixels;
        int heightPX = this.context.getResources().getDisplayMetrics().heightPixels;
        shortSide = portrait ? Math.min(widthPX, heightPX) : Math.max(widthPX, heightPX);
        longSide = portrait ? Math.max(widthPX, heightPX) : Math.min(widthPX, heightPX);
        density = this.context.getResources().getDisplayMetrics().density;
        scaledDensity = this.context.getResources().getDisplayMetrics().scaledDensity;
        // On the default canvas, a 1080 × 1920 screen gives about 0.870 on both axes, while a
        // wider 1440 × 2208 screen gives 1.159 and 1.0, so ratio is 1.0.
        ratio = getWidthRatio() > getHeightRatio() ? getHeightRatio() : getWidthRatio();
    }

    public int px2dp(float f) {
        return (int) (f / density + 0.5f);
    }

    public int dp2px(float f) {
        return (int) (f * density + 0.5f);
    }

    private float getWidthRatio() {
        return ((float) getScreenWidth() / Width);
    }

    private float getHeightRatio() {
        return ((float) getScreenHeight() / Height);
    }

    public int getScreenWidth() {
        return shortSide;
    }

    public int getScreenHeight() {
        return longSide;
    }

    public float getRatio() {
        return ratio;
    }

    public int getPX(float size) {
        return (int) (size * getWidthRatio());
    }

    public int getRPX(float size) {
        return (int) (size * getRatio());
    }
}
