/*
 * Finds a banner's child views in an inflated layout using the ids from a BannerViewBinder. Views
 * not found stay null, and a view of the wrong type makes the whole holder null.
 */
package com.core.adnsdk;

import android.view.View;
import android.widget.ImageView;

import unnamed.Logger;

public class BannerViewHolder extends BaseViewHolder {
    public ImageView loadingImageView;
    public ImageView mainImageView;
    public VideoPlayer videoPlayer;

    private BannerViewHolder(View view) {
        super(view);
    }

    public static BannerViewHolder createFromBinder(View view, BannerViewBinder binder) {
        BannerViewHolder bannerViewHolder = new BannerViewHolder(view);
        try {
            // The loading image is optional; it is assigned only when the id resolves.
            if (view.findViewById(binder.loadingId) != null)
                bannerViewHolder.loadingImageView = (ImageView) view.findViewById(binder.loadingId);
            bannerViewHolder.mainImageView = (ImageView) view.findViewById(binder.mainImageId);
            bannerViewHolder.videoPlayer = (VideoPlayer) view.findViewById(binder.videoPlayerId);
        } catch (ClassCastException e) {
            Logger.error("BannerViewHolder", "Can not cast view from view binder");
            // Callers must handle a null holder when any found view has the wrong type.
            bannerViewHolder = null;
        }
        return bannerViewHolder;
    }
}
