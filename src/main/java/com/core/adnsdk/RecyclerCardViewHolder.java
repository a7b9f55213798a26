/*
 * Caches the views of one inflated card ad layout, found by the ids in a RecyclerCardViewBinder,
 * in public fields that RecyclerCardAdRenderer reads and may fill in. Instances come only from
 * createFromBinder, because the constructor is private. Each field is looked up once, ids not
 * present in the layout give null fields, and the renderer null-checks most of them before use.
 */
package com.core.adnsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.Logger;

public class RecyclerCardViewHolder extends RecyclerBaseViewHolder {
    /**
     * Not final: the renderer fills this with a generated placeholder image when the layout has
     * none.
     */
    public ImageView loadingImageView;
    public ImageView mainImageView;
    public ImageView iconImageView;
    public TextView titleTextView;
    public TextView subTitleTextView;
    public TextView descriptionTextView;
    public TextView callToActionTextView;
    public VideoPlayer videoPlayer;
    public TextView countDownTextView;
    public ViewGroup expandLayoutView;
    public ImageView expandImageView;

    private RecyclerCardViewHolder(final View layoutView) {
        super(layoutView);
    }

    public static RecyclerCardViewHolder createFromBinder(final View layoutView, final RecyclerCardViewBinder binder) {
        RecyclerCardViewHolder cardViewHolder = new RecyclerCardViewHolder(layoutView);
        try {
            if (layoutView.findViewById(binder.loadingId) != null) {
                cardViewHolder.loadingImageView = (ImageView) layoutView.findViewById(binder.loadingId);
            }
            cardViewHolder.mainImageView = (ImageView) layoutView.findViewById(binder.mainImageId);
            cardViewHolder.iconImageView = (ImageView) layoutView.findViewById(binder.iconImageId);
            cardViewHolder.titleTextView = (TextView) layoutView.findViewById(binder.titleId);
            cardViewHolder.subTitleTextView = (TextView) layoutView.findViewById(binder.subTitleId);
            cardViewHolder.descriptionTextView = (TextView) layoutView.findViewById(binder.descriptionId);
            cardViewHolder.callToActionTextView = (TextView) layoutView.findViewById(binder.callToActionId);
            cardViewHolder.videoPlayer = (VideoPlayer) layoutView.findViewById(binder.videoPlayerId);
            cardViewHolder.countDownTextView = (TextView) layoutView.findViewById(binder.countDownId);
            cardViewHolder.expandLayoutView = (ViewGroup) layoutView.findViewById(binder.expandLayoutId);
            cardViewHolder.expandImageView = (ImageView) layoutView.findViewById(binder.expandId);
        } catch (ClassCastException exception) {
            Logger.d("RecyclerCardViewHolder", "Can not cast view from view binder");
        }

        return cardViewHolder;
    }
}
