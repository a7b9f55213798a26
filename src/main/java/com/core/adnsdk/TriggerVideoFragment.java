/*
 * Plays an ad's video full screen over the host Activity. newInstance stores only an integer id
 * from CentralManager, and each lifecycle callback looks the ad up again by that id. onCreateView
 * shows a spinner and loads resources on a parcel copy of the ad. VideoLoadListener then swaps the
 * spinner for the looping player, registers the layout and reports the ad as shown. onDestroyView
 * cancels the load, saves player progress, copies the copy's state back onto the original ad,
 * unregisters the ad and notifies the finish listener.
 */
package com.core.adnsdk;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class TriggerVideoFragment extends DialogFragment {

	private VideoPlayer videoPlayer;
	private TriggerVideoFinishListener finishListener;

	/**
	 * Only the id goes into the arguments; getAdObject maps it back to the ad through
	 * CentralManager.
	 */
	public static TriggerVideoFragment newInstance(AdObject object) {
		TriggerVideoFragment triggerVideoFragment = new TriggerVideoFragment();
		Bundle args = new Bundle();
		int adId = CentralManager.getInstance().getAdId(object);
		args.putInt("ad_object_id", adId);
		triggerVideoFragment.setArguments(args);
		return triggerVideoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private AdObject getAdObject() {
		int adId = getArguments().getInt("ad_object_id");
		return CentralManager.getInstance().getAd(adId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsFill = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		relativeLayout.setLayoutParams(paramsFill);
		// A clickable root consumes touches, so they do not fall through to views beneath the
		// fragment.
		relativeLayout.setClickable(true);
		videoPlayer = new VideoPlayer(context);
		ViewGroup.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		((RelativeLayout.LayoutParams) videoParams).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		relativeLayout.addView(videoPlayer, videoParams);
		// The player stays hidden behind the centred spinner until the load listener makes it
		// visible.
		videoPlayer.setVisibility(View.GONE);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsMath = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(paramsMath);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setVisibility(View.VISIBLE);
		ProgressBar progressBar = new ProgressBar(context);
		LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(paramsWrap);
		linearLayout.addView(progressBar);
		relativeLayout.addView(linearLayout);

		adObject = getAdObject();
		// Loading and playback run on a parcel copy, so their state builds up apart from the
		// original ad until onDestroyView copies it back. Any load already pending on the copy is
		// cancelled before the new one starts.
		videoObject = adObject.copyViaParcel();
		videoObject.cancelLoadResources(context);
		// The listener holds only weak references, so a load that finishes after the views are
		// gone keeps nothing alive and changes nothing.
		AdObject.LoadListener videoListener = new VideoLoadListener(progressBar, relativeLayout, videoPlayer);
		videoObject.loadResources(context, videoListener);
		return relativeLayout;
	}

	public void setFinishListener(TriggerVideoFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (videoPlayer != null) {
			// A load still running would register this destroyed layout; it was started with the
			// player's context.
			videoObject.cancelLoadResources(videoPlayer.getContext());
			videoPlayer.saveProgress();
			videoPlayer.clean();
			videoPlayer = null;
		}

		// The copy's state reaches the original before the ad is unregistered and before the
		// listener fires, so whatever handles finished sees the updated ad.
		adObject.copyStateFrom(videoObject);
		CentralManager.getInstance().unregisterView(getAdObject());
		if (finishListener != null) {
			finishListener.finished();
		}
	}

	@Override
	public void onResume() {
		// Impression timing is resumed and paused with the fragment, so it counts only while the
		// video screen is in the foreground.
		CentralManager.getInstance().resumeImpression(getAdObject());
		super.onResume();
	}

	@Override
	public void onPause() {
		CentralManager.getInstance().pauseImpression(getAdObject());
		super.onPause();
	}

	class VideoLoadListener implements AdObject.LoadListener {
		private final WeakReference<View> progressBarRef;
		private final WeakReference<View> layoutRef;
		private final WeakReference<View> playerRef;

		VideoLoadListener(View progressBar, View layout, View player) {
			progressBarRef = new WeakReference<View>(progressBar);
			layoutRef = new WeakReference<View>(layout);
			playerRef = new WeakReference<View>(player);
		}

		@Override
		public void onFinished(AdObject adObject, HashMap<String, Bitmap> data) {
			ProgressBar progressBar = (ProgressBar) progressBarRef.get();
			RelativeLayout layout = (RelativeLayout) layoutRef.get();
			VideoPlayer player = (VideoPlayer) playerRef.get();
			if (progressBar != null && layout != null && player != null) {
				progressBar.setVisibility(View.GONE);
				// The loaded bitmaps are keyed by name. The "video" entry goes to the player, and
				// a missing entry gives null.
				player.setup(adObject, data.get("video"));
				player.setVisibility(View.VISIBLE);
				player.setLooping(true);
				// The whole layout, not just the player, is registered as the ad's view, and only
				// after the player is visible; the ad is then reported as shown.
				CentralManager.getInstance().registerView(adObject, layout);
				CentralManager.getInstance().notifyAdShown(adObject);
			}
		}
	}


	public interface TriggerVideoFinishListener {
		void finished();
	}

	private AdObject adObject;
	private AdObject videoObject;

}
