/*
 * Contract for turning an AdObject into a view: init prepares the renderer, createAdView builds a
 * view from a spec, renderAdView fills it, and cleanAdView followed by release undoes this.
 */
package com.core.adnsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public interface AdRenderer {

    void init(Context context);

    void loadingAdView(View adView, AdObject adObject);

    View createAdView(Context context, ViewGroup parent, AdBaseSpec spec);

    void renderAdView(View adView, AdObject adObject, ArrayList<View> params, HashMap<String, Bitmap> warehouse);

    void cleanAdView(View adView, AdObject adObject);

    void release();
}
