package com.core.adnsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Renders ad content into views; the create, loading, clean and render calls act on the same
 * container view.
 */
public interface RecyclerAdRenderer {
    void init(Context appCtx);

    /**
     * Pairs with init and frees what init set up.
     */
    void release();

    // 初始化广告容器
    View createAdView(Context context, ViewGroup parent, AdBaseSpec adBaseSpec);

    // 广告位加载中展示内容
    void loadingAdView(View adView, AdObject adSpec);

    // 清空广告容器
    void cleanAdView(View adView, AdObject adSpec);

    /**
     * 将广告绑定在试图上
     *
     * @param nativeAdView   广告父视图
     * @param adSpec         广告内容
     * @param clickableViews 可点击视图
     * @param bitmaps        广告图片
     */
    void renderAdView(View nativeAdView, AdObject adSpec,
                      ArrayList<View> clickableViews, HashMap<String, Bitmap> bitmaps);
}
