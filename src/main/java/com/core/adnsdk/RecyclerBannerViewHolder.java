/*
 * Wraps an inflated banner layout and caches the views that a RecyclerBannerViewBinder names, so
 * later code reads fields instead of searching the view tree. createFromBinder looks up each id
 * once. A lookup that finds nothing leaves its field null, and a view of the wrong type stops the
 * remaining lookups and is only logged.
 */
package com.core.adnsdk;

import android.view.View;
import android.widget.ImageView;

import unnamed.Logger;

public class RecyclerBannerViewHolder extends RecyclerBaseViewHolder {
    public ImageView loadingImageView;
    public ImageView mainImageView;
    public VideoPlayer videoPlayer;

    public RecyclerBannerViewHolder(final View layoutView) {
        super(layoutView);
    }

    public static RecyclerBannerViewHolder createFromBinder(final View layoutView, final RecyclerBannerViewBinder binder) {
        RecyclerBannerViewHolder bannerViewHolder = new RecyclerBannerViewHolder(layoutView);
        try {
            if (layoutView.findViewById(binder.loadingId) != null) {
                bannerViewHolder.loadingImageView = (ImageView) layoutView.findViewById(binder.loadingId);
            }
            bannerViewHolder.mainImageView = (ImageView) layoutView.findViewById(binder.mainImageId);
            bannerViewHolder.videoPlayer = (VideoPlayer) layoutView.findViewById(binder.videoPlayerId);
        } catch (ClassCastException exception) {
            Logger.d("RecyclerBannerViewHolder", "Can not cast view from view binder");
        }
        return bannerViewHolder;
    }
}
