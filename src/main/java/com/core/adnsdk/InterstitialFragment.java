/*
 * Shows an interstitial inside a full-screen, translucent DialogFragment, following the same steps
 * as InterstitialActivity. newInstance stores the config in the arguments, and onCreateView reads
 * it back. onCreateView builds the ad view with ViewCreator into a new RelativeLayout and returns
 * that as the dialog's content. It dismisses instead when the activity, config, ad or renderer is
 * missing. The close action dismisses the dialog, and no delayed-close listener is passed, so
 * nothing here blocks the back key. Impression tracking pauses and resumes with the fragment, and
 * onDestroyView releases the ad and its placement.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import unnamed.Logger;

public class InterstitialFragment extends DialogFragment{
    private InterstitialConfig config;
    private RelativeLayout container;
    private AdObject adObject;
    private AdRenderer renderer;
    private InterstitialViewHolder viewHolder;

    /**
     * The config's ad and renderer fields are not written to a parcel. If the arguments are ever
     * parcelled, both are rebuilt from the ad id through CentralManager.
     */
    public static InterstitialFragment newInstance(InterstitialConfig config){
        final InterstitialFragment fragment = new InterstitialFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("interstitial_config", config);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void reset(int adObjectId){
        // The id goes into the arguments first because loadAdObject reads it back from there. The
        // old view is cleaned and the old ad destroyed before the new one is looked up. A missing
        // ad or renderer dismisses the dialog.
        getArguments().putInt("ad_object_id", adObjectId);

        if(renderer != null && container.getChildAt(0) != null){
            renderer.cleanAdView(container.getChildAt(0), adObject);
        }
        CentralManager.getInstance().destroyAd(adObject);
        adObject = loadAdObject();
        if(adObject == null){
            Logger.d("InterstitialFragment","no ad object");
            dismiss();
            return;
        }
        renderer = CentralManager.getInstance().getRenderer(adObject.getPlaceId());
        if(renderer == null){
            Logger.d("InterstitialFragment","no renderer");
            dismiss();
            return;
        }

        final ViewCreator.InterstitialParams interstitialParams = new ViewCreator.InterstitialParams.InterstitialParamsBuilder(null, adObject, renderer)
                .setCloseAction(dismissRunnable)
                .setCountDownFormat(config.extra)
                .setCountDownMillis(config.delay)
                .setListener(null)
                .build();
        viewHolder = ViewCreator.createInterstitialViewHolder(getActivity(), container, SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth(), SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight() - getStatusBarHeight(), interstitialParams);
    }

    private AdObject loadAdObject(){
        // getInt yields 0 when the key is absent.
        final int adId = getArguments().getInt("ad_object_id");
        return CentralManager.getInstance().getAd(adId);
    }

    private InterstitialConfig loadConfig(){
        return getArguments().getParcelable("interstitial_config");
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set here, before the dialog is created, so that the translucent theme
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state.
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sets config, adObject, renderer and container, which reset, onConfigurationChanged and
     * onDestroyView rely on. Each failed check dismisses and returns no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        config = loadConfig();
        if(config == null){
            Logger.d("InterstitialFragment","no adInterstitialConfig object");
            dismiss();
            return null;
        }
        adObject = config.adObject;
        if(activity == null || adObject == null){
            Logger.d("InterstitialFragment","no ad object");
            dismiss();
            return null;
        }
        // The impression condition's required duration is set to zero before showing.
        adObject.getImpressionCondition().setDuration(0L);
        renderer = config.renderer;
        if(renderer == null){
            Logger.d("InterstitialFragment","no renderer");
            dismiss();
            return null;
        }

        renderer.init(activity);

        this.container = new RelativeLayout(activity);

        final ViewCreator.InterstitialParams interstitialParams = new ViewCreator.InterstitialParams.InterstitialParamsBuilder(null, adObject, renderer)
                .setCloseAction(dismissRunnable)
                .setCountDownFormat(config.extra)
                .setCountDownMillis(config.delay)
                .setListener(null)
                .build();
        viewHolder = ViewCreator.createInterstitialViewHolder(activity, this.container, SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth(), SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight() - getStatusBarHeight(), interstitialParams);

        // getDialog is null when the fragment is shown as a plain fragment rather than as a
        // dialog. Requesting the no-title feature here works because the returned view becomes the
        // dialog's content only after this method returns. The background is black at alpha 0xC0,
        // as in the activity.
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xC0000000));
        }

        return this.container;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the rebuild runs after this callback returns. The holder it
        // returns is not stored, so viewHolder keeps the one from onCreateView or reset.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(config != null){
                    final ViewCreator.InterstitialParams interstitialParams = new ViewCreator.InterstitialParams.InterstitialParamsBuilder(adObject, adObject, renderer)
                            .setCloseAction(dismissRunnable)
                            .setCountDownFormat(config.extra)
                            .setCountDownMillis(config.delay)
                            .setListener(null)
                            .build();

                    ViewCreator.createInterstitialViewHolder(getActivity(), container, SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth(), SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight() - getStatusBarHeight(), interstitialParams);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unlike the activity, this releases the place id's resources and the renderer
        // unconditionally, and cancels no placement.
        String placeId = adObject != null ? adObject.getPlaceId() : null;
        if(renderer != null && container.getChildAt(0) != null){
            renderer.cleanAdView(container.getChildAt(0), adObject);
        }
        CentralManager.getInstance().destroyAd(adObject);
        CentralManager.getInstance().releaseResources(placeId);
        if(renderer != null){
            renderer.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The field holds the shown ad: the config's, or the one reset put in its place.
        CentralManager.getInstance().resumeImpression(adObject);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the impression of the same ad whose impression onResume resumed.
        CentralManager.getInstance().pauseImpression(adObject);
        super.onPause();
    }
}
