/*
 * Looks up the views of an inflated interstitial layout by the ids in an InterstitialViewBinder.
 * It keeps them in public fields that the renderer and the interstitial screens use directly.
 */
package com.core.adnsdk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.Logger;

public class InterstitialViewHolder extends BaseViewHolder {
    public ImageView loadingImageView;
    public TextView titleTextView;
    public TextView subTitleTextView;
    public TextView descriptionTextView;
    public VideoPlayer videoPlayer;
    public ImageView iconImageView;
    public ImageView mainImageView;
    public TextView callToActionTextView;
    public TextView countDownTextView;

    private InterstitialViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns a holder whose fields are null for ids not found in the layout. It returns null
     * instead when any found view is not of its field's type, because the cast then throws
     * ClassCastException.
     */
    public static InterstitialViewHolder bind(View itemView, InterstitialViewBinder binder) {

        InterstitialViewHolder interstitialViewHolder = new InterstitialViewHolder(itemView);

        try {
            // The loading view is looked up twice and assigned only when found. The other fields
            // take findViewById's result directly, null included.
            if(itemView.findViewById(binder.loadingId) != null) {
                interstitialViewHolder.loadingImageView = (ImageView) itemView.findViewById(binder.loadingId);
            }
            interstitialViewHolder.mainImageView = (ImageView) itemView.findViewById(binder.mainImageId);
            interstitialViewHolder.iconImageView = (ImageView) itemView.findViewById(binder.iconImageId);
            interstitialViewHolder.titleTextView = (TextView) itemView.findViewById(binder.titleId);
            interstitialViewHolder.subTitleTextView = (TextView) itemView.findViewById(binder.subTitleId);
            interstitialViewHolder.descriptionTextView = (TextView) itemView.findViewById(binder.descriptionId);
            interstitialViewHolder.callToActionTextView =(TextView) itemView.findViewById(binder.callToActionId);
            interstitialViewHolder.videoPlayer =(VideoPlayer) itemView.findViewById(binder.videoPlayerId);
            interstitialViewHolder.countDownTextView =(TextView) itemView.findViewById(binder.countDownId);
            return interstitialViewHolder;
        } catch (ClassCastException exception){
            // Making sure to set to null, just in case view partially parsed .
            interstitialViewHolder = null;
            Logger.d("InterstitialViewHolder", "Can not cast view from view binder");
        }

        // Reached only after the catch, so it returns null.
        return interstitialViewHolder;
    }
}
