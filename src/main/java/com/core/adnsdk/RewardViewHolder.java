package com.core.adnsdk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.Logger;

/**
 * A view holder class that holds the instances of the {@link View} for a {@link RewardViewBinder}.
 *
 *
 */
public class RewardViewHolder extends BaseViewHolder {
    public TextView titleTextView;
    public TextView descriptionTextView;
    public TextView subTitleTextView;
    public VideoPlayer videoPlayer;
    public ImageView mainImageView;
    public ImageView iconImageView;
    public TextView callToActionTextView;
    public TextView countDownTextView;

    public ImageView loadingImageView;
    // This constructor is private
    private RewardViewHolder(View view) {
        super(view);
    }

    /**
     * Create a static {@link RewardViewHolder} instance that binds the {@link View} with a
     * {@link RewardViewBinder}.
     *
     * @param adView           the ad view
     * @param binder View binder
     * @return {@link RewardViewHolder} or null
     */
    public static RewardViewHolder bind(View adView, RewardViewBinder binder) {
        final RewardViewHolder rewardViewHolder = new RewardViewHolder(adView);
        // An id that points to a view of the wrong type causes the whole bind to fail with null
        // instead of a partial holder.
        try {
            // loadingImageView stays null when the layout has no view with loadingId.
            if (adView.findViewById(binder.loadingId) != null) {
                rewardViewHolder.loadingImageView = (ImageView) adView
                        .findViewById(binder.loadingId);
            }
            rewardViewHolder.mainImageView = (ImageView) adView.findViewById(binder.mainImageId);
            rewardViewHolder.iconImageView = (ImageView) adView.findViewById(binder.iconImageId);
            rewardViewHolder.titleTextView = (TextView) adView.findViewById(binder.titleId);
            rewardViewHolder.subTitleTextView = (TextView) adView.findViewById(binder.subTitleId);
            rewardViewHolder.descriptionTextView = (TextView) adView
                    .findViewById(binder.descriptionId);
            rewardViewHolder.callToActionTextView = (TextView) adView
                    .findViewById(binder.callToActionId);
            rewardViewHolder.videoPlayer = (VideoPlayer) adView
                    .findViewById(binder.videoPlayerId);
            rewardViewHolder.countDownTextView = (TextView) adView.findViewById(binder.countDownId);

        } catch (ClassCastException exception) {
            Logger.d("RewardViewHolder", "Can not cast view from view binder");
            return null;
        }
        return rewardViewHolder;
    }
}
