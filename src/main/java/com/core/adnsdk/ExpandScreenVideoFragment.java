/*
 * Shows an expand-screen ad video as a full-screen dialog fragment, with the same lifecycle duties
 * as the activity version. newInstance puts the config in the arguments; onCreateView reads it
 * back, makes a parcel copy of the ad and builds the view through ViewCreator using the host
 * activity's requested orientation. Resume and pause drive impression tracking on the copy, and
 * pause hands the copy's state back to the original ad; onDestroyView cleans the video view and
 * unregisters the copy.
 */
package com.core.adnsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import unnamed.AdEvent;
import unnamed.AdEventType;
import unnamed.Logger;
import unnamed.ExpandScreenViewHolder;

public class ExpandScreenVideoFragment extends DialogFragment {

    // region Private Properties
    private ExpandScreenVideoConfig config;
    private ExpandScreenViewHolder viewHolder;
    private AdObject adObject, trackedAd;
    // endregion

    // region Private Methods
    private ExpandScreenVideoConfig getConfigArgument() {
        // Expects the arguments set by newInstance; the key must match the one used there.
        return getArguments().getParcelable("expand_screen_video_config");
    }
    // endregion

    // region Static Methods
    public static ExpandScreenVideoFragment newInstance(ExpandScreenVideoConfig config) {
        ExpandScreenVideoFragment expandScreenVideoFragment = new ExpandScreenVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("expand_screen_video_config", config);
        expandScreenVideoFragment.setArguments(args);
        return expandScreenVideoFragment;
    }
    // endregion

    /**
     * onCreate lifecycle method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent theme with no title bar; the dialog window itself is sized and coloured in
        // onCreateView.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = inflater.getContext();
        config = getConfigArgument();
        // On a missing config or ad the dialog is dismissed and no view is returned, leaving
        // viewHolder, adObject and trackedAd null.
        if (config == null) {
            Logger.d("ExpandScreenVideoFragment", "no expandScreenVideoConfig object");
            dismiss();
            return null;
        }

        AdObject ad = config.adObject;
        if (context == null || ad == null) {
            Logger.d("ExpandScreenVideoFragment", "no ad object");
            dismiss();
            return null;
        }
        adObject = ad;
        trackedAd = adObject.copyViaParcel();
        // Unlike the activity, which sets its own lock, the fragment takes the requested
        // orientation of its hosting activity.
        viewHolder = ViewCreator.createExpandScreenView(context, new ViewCreator.ExpandParams.ExpandParamsBuilder(trackedAd)
                        .setOrientation(getActivity().getRequestedOrientation())
                        .setStuckToBorder(config.muted)
                        .setCloseAction(new Runnable() {
                            @Override
                            public void run() {
                                // The close button reports leaving full screen for the tracked
                                // copy, then dismisses the dialog.
                                CentralManager.getInstance().onAdEvent(trackedAd, new AdEvent(AdEventType.EVENT_LEAVE_FULLSCREEN));
                                dismiss();
                            }
                        })
                        .build()
        );
        // getDialog is null when the fragment is not shown as a dialog, so the window settings
        // apply only in dialog mode.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Opaque black, where the activities use 75 percent black.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        }
        return viewHolder.layoutView;
    }

    @Override
    public void onDestroyView() {
        if (viewHolder != null && viewHolder.videoView != null) {
            viewHolder.videoView.clean();
            viewHolder.videoView = null;
        }
        CentralManager.getInstance().unregisterView(trackedAd);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        CentralManager.getInstance().resumeImpression(trackedAd);
        super.onResume();
    }

    @Override
    public void onPause() {
        CentralManager.getInstance().pauseImpression(trackedAd);
        if (viewHolder != null && viewHolder.videoView != null) {
            viewHolder.videoView.pausePlayback();
        }
        // adObject stays null if onCreateView returned early, so the state copy is skipped in that
        // case.
        if (adObject != null) {
            adObject.copyStateFrom(trackedAd);
        }
        super.onPause();
    }
}
