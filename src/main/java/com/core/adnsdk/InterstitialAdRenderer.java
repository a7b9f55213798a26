/*
 * Renders interstitial ads into a layout described by an InterstitialViewBinder. createAdView
 * inflates the layout, binds an InterstitialViewHolder and stores it as the view's tag.
 * loadingAdView, renderAdView and cleanAdView fetch the holder back from the tag and do nothing
 * when it is null. A view goes from showing the loading image, to being filled with the ad's
 * image, video and call-to-action, and back to the loading state on clean. init and release do
 * nothing.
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

public class InterstitialAdRenderer implements AdRenderer {
    private final InterstitialViewBinder viewBinder;

    public InterstitialAdRenderer(InterstitialViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public View createAdView(Context context, ViewGroup continer, AdBaseSpec adSpec) {
        // Inflated against the container to get its layout params, but not attached; the caller
        // adds the view.
        final View view = LayoutInflater.from(context).inflate(viewBinder.layoutId, continer, false);
        final InterstitialViewHolder interstitialViewHolder = InterstitialViewHolder.bind(view, viewBinder);
        view.setTag(interstitialViewHolder);
        if(interstitialViewHolder.videoPlayer != null){
            final AdInterstitialSpec interstitialSpec = (AdInterstitialSpec)adSpec;
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) interstitialViewHolder.videoPlayer.getLayoutParams();
            // The video's top margin is two fifths of the requested width in integer math: a width
            // of 1080 gives 1080 * 2 / 5 = 432. The casts need an AdInterstitialSpec and a video
            // player whose parent is a RelativeLayout.
            params.setMargins(params.leftMargin, interstitialSpec.getReqWidth() * 2 / 5, params.rightMargin, params.bottomMargin);
        }
        if(interstitialViewHolder.callToActionTextView != null){
            // INVISIBLE keeps the button's space in the layout. renderAdView makes it visible only
            // when the ad has call-to-action text.
            interstitialViewHolder.callToActionTextView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void loadingAdView(View view, AdObject adObject) {
        final InterstitialViewHolder interstitialViewHolder = (InterstitialViewHolder) view.getTag();
        if(interstitialViewHolder != null){
            if(interstitialViewHolder.loadingImageView != null){
                interstitialViewHolder.loadingImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the bound views from the ad and the bitmaps map, which is keyed "main" for the main
     * image and "video" for the video's image. A bound main image view is always added to views,
     * even when it is cleared. The call-to-action view is added only when it gets text. The
     * loading image is hidden last.
     */
    @Override
    public void renderAdView(View view, AdObject adObject, ArrayList<View> views, HashMap<String, Bitmap> bitmaps) {
        final InterstitialViewHolder interstitialViewHolder = (InterstitialViewHolder) view.getTag();
        if(interstitialViewHolder != null){
            final ImageView mainImageView = interstitialViewHolder.mainImageView;
            final VideoPlayer videoPlayer = interstitialViewHolder.videoPlayer;
            final TextView callToActionTextView = interstitialViewHolder.callToActionTextView;
            if(mainImageView != null){
                if(adObject.getAdImageResource() != null){
                    mainImageView.setImageBitmap(bitmaps.get("main"));
                }else{
                    mainImageView.setImageDrawable(null);
                }
                views.add(mainImageView);
            }
            if(videoPlayer != null){
                if(adObject.getAdVideoResource() != null){
                    videoPlayer.setup(adObject, bitmaps.get("video"));
                    // The count-down view is handed to the player only when a video is set up.
                    videoPlayer.setCountDownTextView(interstitialViewHolder.countDownTextView);
                }
            }
            if(callToActionTextView != null){
                if(adObject.getAdCtaText() != null){
                    callToActionTextView.setText(adObject.getAdCtaText());
                    callToActionTextView.setVisibility(View.VISIBLE);
                    views.add(callToActionTextView);
                }
            }
            if(interstitialViewHolder.loadingImageView != null){
                interstitialViewHolder.loadingImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes renderAdView so the view can be reused: the image and text are cleared, the video
     * player is cleaned, the call-to-action is hidden and the loading image is shown again.
     */
    @Override
    public void cleanAdView(View view, AdObject adObject) {
        final InterstitialViewHolder interstitialViewHolder = (InterstitialViewHolder) view.getTag();
        if(interstitialViewHolder != null) {
            final ImageView mainImageView = interstitialViewHolder.mainImageView;
            final VideoPlayer videoPlayer = interstitialViewHolder.videoPlayer;
            final TextView callToActionTextView = interstitialViewHolder.callToActionTextView;
            if(mainImageView != null){
                mainImageView.setImageDrawable(null);
            }
            if(videoPlayer != null){
                videoPlayer.clean();
            }
            if(callToActionTextView != null){
                callToActionTextView.setText(null);
                callToActionTextView.setVisibility(View.INVISIBLE);
            }
            if(interstitialViewHolder.loadingImageView != null){
                interstitialViewHolder.loadingImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void release() {

    }
}
