/*
 * Shows an ad's video in a full-screen, translucent, title-less dialog fragment. newInstance
 * stores the config in the argument bundle, and onCreateView reads it back. If the config, context
 * or ad object is missing, onCreateView dismisses the dialog; otherwise it makes a parcel copy of
 * the ad object and builds the view through ViewCreator. The lifecycle callbacks hand that copy to
 * CentralManager to resume and pause impressions and to unregister it. onPause then writes the
 * copy's state back into the original ad object.
 */
package com.core.adnsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import unnamed.AdViewHolder;
import unnamed.Logger;

public class FullScreenVideoFragment extends DialogFragment {
	public FullScreenVideoFragment() {
	}

	/**
	 * Reads the config from the argument bundle, under the same key that newInstance stores it.
	 */
	private FullScreenVideoConfig getConfigArgument() {
		Bundle args = getArguments();
		return args.getParcelable("full_screen_video_config");
	}

	private FullScreenVideoConfig config;

	/**
	 * Original ad object taken from the config, which receives the copy's state in onPause.
	 */
	private AdObject adObject;

	private AdViewHolder viewContainer;

	/**
	 * Parcel copy of adObject, used to build the view and for all CentralManager calls.
	 */
	private AdObject adData;

	/**
	 * Carries the config through the fragment arguments.
	 */
	public static FullScreenVideoFragment newInstance(FullScreenVideoConfig fullScreenVideoConfig) {
		FullScreenVideoFragment fragment = new FullScreenVideoFragment();
		Bundle args = new Bundle();
		args.putParcelable("full_screen_video_config", fullScreenVideoConfig);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		Context context = inflater.getContext();
		// The config is read again each time the view is created.
		config = getConfigArgument();
		if (config == null) {
			Logger.d("FullScreenVideoFragment", "no fullScreenVideoConfig object");
			view = null;
			dismiss();
		} else {
			AdObject adObj = config.adObject;
			if (context == null || adObj == null) {
				Logger.d("FullScreenVideoFragment", "no ad object");
				view = null;
				dismiss();
			} else {
				adObject = adObj;
				// Work is done on a separate copy, and its state is merged back into adObject in
				// onPause.
				adData = adObject.copyViaParcel();
				// Orientation comes from the host activity's requested orientation, and
				// config.muted is passed as the stuck-to-border setting.
				viewContainer = ViewCreator.createFullScreenVideoView(context, new ViewCreator.FullScreenParams.FullScreenParamsBuilder(adData)
					.setOrientation(getActivity().getRequestedOrientation())
					.setStuckToBorder(config.muted).build());
				// Makes the dialog window fill the screen, with the fullscreen flag set and a
				// black background.
				Dialog dialog = getDialog();
				if (dialog != null) {
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					dialog.getWindow().setGravity(Gravity.CENTER);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
				}
				view = viewContainer.layoutView;
			}
		}
		// Returns null on both dismiss paths.
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleans the content view and drops the reference before the view is torn down.
		if (viewContainer != null && viewContainer.contentView != null) {
			viewContainer.contentView.clean();
			viewContainer.contentView = null;
		}
		CentralManager.getInstance().unregisterView(adData);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		CentralManager.getInstance().resumeImpression(adData);
		super.onResume();
	}

	@Override
	public void onPause() {
		// The impression is paused first, then the content view is paused, and then the copy's
		// state is synced back.
		CentralManager.getInstance().pauseImpression(adData);
		if (viewContainer != null && viewContainer.contentView != null) {
			viewContainer.contentView.pause();
		}
		// adObject is null when onCreateView took a dismiss path.
		if (adObject != null) {
			adObject.copyStateFrom(adData);
		}
		super.onPause();
	}
}
