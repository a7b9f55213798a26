/*
 * Builds and fills the reward video ad view from the layout and view ids in a RewardViewBinder.
 * createAdView inflates the layout, binds a RewardViewHolder and stores it as the view's tag;
 * loadingAdView, renderAdView and cleanAdView read that tag back and do nothing if it is null. The
 * cycle is create, show loading, render with the ad's bitmaps, then clean, which puts the view
 * back into its loading state for reuse.
 */
package com.core.adnsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An {@link AdRenderer} implementation for rendering {@link AdObject} as a Reward Video View.
 * </p> This class uses {@link RewardViewBinder} to inflate the ad view and bind the ad view
 * properties with the ad object content.
 */
public class RewardAdRenderer implements AdRenderer {
    /**
     * Supplies the layout id and every view id, shared by all views this renderer creates.
     */
    private final RewardViewBinder binder;

    public RewardAdRenderer(RewardViewBinder rewardViewBinder) {
        this.binder = rewardViewBinder;
    }

    @Override
    public void init(Context context) {

    }


    @Override
    public View createAdView(Context context, ViewGroup viewGroup, AdBaseSpec adSpec) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the parent for its layout params but not attached; the caller adds it.
        View adView = inflater.inflate(binder.layoutId, viewGroup, false);
        RewardViewHolder rewardViewHolder = RewardViewHolder.bind(adView, binder);
        // The tag is the only link from the view back to its holder for the later methods.
        adView.setTag(rewardViewHolder);

        // we will change the layout position
        if (rewardViewHolder.videoPlayer != null) {
            // The spec must be an AdRewardSpec and the player's params
            // RelativeLayout.LayoutParams, or the casts throw. The top margin becomes two fifths
            // of the requested width, e.g. 720 gives 288, pushing the player down while the other
            // margins are kept.
            AdRewardSpec adRewardSpec = (AdRewardSpec) adSpec;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rewardViewHolder.videoPlayer
                        .getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, adRewardSpec.getReqWidth() * 2 / 5, layoutParams
                        .rightMargin, layoutParams.bottomMargin);
        }

        // The call-to-action starts hidden; RewardActivity shows it when the video completes.
        if (rewardViewHolder.callToActionTextView != null) {
            rewardViewHolder.callToActionTextView.setVisibility(View.INVISIBLE);
        }

        return adView;
    }

    @Override
    public void loadingAdView(View adView, AdObject adObject) {
        RewardViewHolder rewardViewHolder = (RewardViewHolder) adView.getTag();
        if (rewardViewHolder != null && rewardViewHolder.loadingImageView != null) {
            rewardViewHolder.loadingImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void renderAdView(View adView, AdObject adObject, ArrayList<View> clickableViews, HashMap<String, Bitmap> allBitmapResources) {
        // Bitmaps are looked up under the keys main and video; a missing key yields null.
        RewardViewHolder rewardViewHolder = (RewardViewHolder) adView.getTag();
        if (rewardViewHolder != null) {
            ImageView mainImageView = rewardViewHolder.mainImageView;
            VideoPlayer videoPlayer = rewardViewHolder.videoPlayer;
            TextView callToActionTextView = rewardViewHolder.callToActionTextView;
            if (mainImageView != null) {
                // The image is cleared when the ad has no image resource, so a reused view keeps
                // no old picture.
                if (adObject.getAdImageResource() != null) {
                    mainImageView.setImageBitmap(allBitmapResources.get("main"));
                } else {
                    mainImageView.setImageDrawable(null);
                }
                // The main image is registered as clickable even when it was cleared.
                clickableViews.add(mainImageView);
            }
            if (videoPlayer != null && adObject.getAdVideoResource() != null) {
                // The player is set up only when the ad has a video resource; the count-down view
                // may be null.
                videoPlayer.setup(adObject, allBitmapResources.get("video"));
                videoPlayer.setCountDownTextView(rewardViewHolder.countDownTextView);
            }
            if (callToActionTextView != null && adObject.getAdCtaText() != null) {
                callToActionTextView.setText(adObject.getAdCtaText());
                clickableViews.add(callToActionTextView);
            }
            if (rewardViewHolder.loadingImageView != null) {
                // GONE rather than INVISIBLE, so the loading view stops taking space.
                rewardViewHolder.loadingImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void cleanAdView(View adView, AdObject adObject) {
        RewardViewHolder rewardViewHolder = (RewardViewHolder) adView.getTag();
        // Undoes renderAdView so the view can be reused: image and text cleared, player cleaned,
        // call-to-action hidden and the loading view shown again.
        if (rewardViewHolder != null) {
            ImageView mainImageView = rewardViewHolder.mainImageView;
            VideoPlayer videoPlayer = rewardViewHolder.videoPlayer;
            TextView callToActionTextView = rewardViewHolder.callToActionTextView;
            if (mainImageView != null) {
                mainImageView.setImageDrawable(null);
            }
            if (videoPlayer != null) {
                videoPlayer.clean();
            }
            if (callToActionTextView != null) {
                callToActionTextView.setText(null);
                callToActionTextView.setVisibility(View.INVISIBLE);
            }
            if (rewardViewHolder.loadingImageView != null) {
                rewardViewHolder.loadingImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void release() {

    }

}
