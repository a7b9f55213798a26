/*
 * Scales sizes drawn on a fixed design canvas to the current screen, holding all state in static
 * fields. init must run before any conversion. It reads the display size and density once, stores
 * the screen's short and long sides, and stores the smaller of the two axis ratios. getPX scales
 * by width alone, while getRPX uses that smaller ratio so a scaled box fits on both axes. The dp
 * helpers round through the stored density.
 */
package com.jalridex.olislibrary_v3.tool;

import android.content.Context;

/**
 * 自適應不同大小螢幕X、Y的比率，讓Android寬高等比以方便與設計稿一致
 * 1.基本使用：在Application中將Context初始化後，在任何地方都可以呼叫OlisNumber.getPX(size)將當前螢幕下該大小換算成以螢幕為基底的大小
 * 2.OlisNumber.Width == 設計稿WIDTH，預設1242
 * 3.OlisNumber.Height == 設計稿HEIGHT，預設2208
 */
public class OlisNumber {
    public static float Width = 1242;//根據稿子寫改這個來符合比例
    public static float Height = 2208;//根據稿子寫改這個來符合比例

    private static Context context = null;

    private static int shortSide = 0;
    private static int longSide = 0;
    /**
     * Null until init. px2dp, dp2px, getDP and getRatio unbox these values, so calling them
     * earlier throws NullPointerException.
     */
    private static Float density = null;
    private static Float scaledDensity = null;
    private static Float ratio = null;
    private static boolean portrait = true;

    /**
     * 以設計稿的寬高初始化，portrait為true時螢幕寬取短邊、高取長邊，否則相反
     */
    public static void init(Context context, float Width, float Height, boolean portrait) {//先init
        OlisNumber.portrait = portrait;
        init(context, Width, Height);
    }

    /**
     * Keeps whatever portrait flag an earlier four-argument call set, since only that overload
     * changes it.
     */
    public static void init(Context context, float Width, float Height) {//先init
        OlisNumber.Width = Width;
        OlisNumber.Height = Height;
        init(context);
    }

    public static void init(Context context) {
        OlisNumber.context = context;
        int widthPX = OlisNumber.context.getResources().getDisplayMetrics().widthPixels;
        int heightPX = OlisNumber.context.getResources().getDisplayMetrics().heightPixels;
        shortSide = portrait ? Math.min(widthPX, heightPX) : Math.max(widthPX, heightPX);
        longSide = portrait ? Math.max(widthPX, heightPX) : Math.min(widthPX, heightPX);
        density = OlisNumber.context.getResources().getDisplayMetrics().density;
        scaledDensity = OlisNumber.context.getResources().getDisplayMetrics().scaledDensity;
        // For a 1080 × 2400 portrait screen on the 1242 × 2208 canvas, the width ratio is about
        // 0.870 and the height ratio about 1.087, so ratio becomes 0.870.
        ratio = getWidthRatio() > getHeightRatio() ? getHeightRatio() : getWidthRatio();
    }

    public static int px2dp(float f) {
        // Adding 0.5 before the truncating cast rounds non-negative values to the nearest integer.
        // For example, 101 px at density 3 gives 33.67 + 0.5, which truncates to 34.
        return (int) (f / density + 0.5f);
    }

    public static int dp2px(float f) {
        return (int) (f * density + 0.5f);
    }

    private static float getWidthRatio() {
        return ((float) getScreenWidth() / Width);
    }

    private static float getHeightRatio() {
        return ((float) getScreenHeight() / Height);
    }

    public static int getScreenWidth() {
        return shortSide;
    }

    public static int getScreenHeight() {
        return longSide;
    }

    public static float getRatio() {
        return ratio;
    }

    public static int getPX(float size) {
        // Truncates toward zero. For example, size 100 on a 1080-wide screen with Width 1242 gives
        // 86.96, which becomes 86.
        return (int) (size * getWidthRatio());
    }

    public static int getDP(float size) {
        // Rounds twice: first truncated to screen pixels, then rounded to dp.
        return px2dp(getPX(size));
    }

    public static int getRPX(float size) {
        return (int) (size * getRatio());
    }
}
