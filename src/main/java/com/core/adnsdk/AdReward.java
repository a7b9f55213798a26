/*
 * Wraps one rewarded ad placement for the host app. The constructor registers a request with
 * CentralManager, which returns adId, and attaches a CentralListener for it. loadAd starts a
 * fetch. The listener's onAdReady stores the returned AdObject, notifies the app's
 * AdRewardListener, and completes any showAd call that came in before the ad was ready. showAd
 * opens RewardActivity with a parcelable RewardConfig that carries the ad, the renderer and the
 * listener. The loading, shown and showPending flags are shared between the outer class and
 * CentralListener. onDestroy and onAdReleased reset them.
 */
package com.core.adnsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.AdLayoutType;
import unnamed.ErrorUtils;
import unnamed.Logger;
import unnamed.RewardRenderer;

public class AdReward {

	/**
	 * Layout used by the three-argument constructor.
	 */
	private final static AdRewardType defaultType = AdRewardType.REWARD_VIDEO;

	private Context context;
	private AdRewardListener listener = null;
	private CentralManager centralManager;
	private AdObject adObject = null;
	private AdRenderer renderer;
	private final String adId;
	private final AdLayoutType adType;
	private boolean shown;
	private boolean showPending;
	private boolean loading;
	private boolean destroying;
	/**
	 * Passed to RewardConfig.setShowCloseButton when the ad is shown. The constructor sets it to
	 * true; setStuck2VideoBorder changes it.
	 */
	private boolean stuck2VideoBorder;

	public AdReward(@NonNull Context context, @NonNull String appID, @NonNull String adUnitId) {
		this(context, appID, adUnitId, defaultType);
	}

	/**
	 * Maps REWARD to the REWARD layout and every other type to REWARD_VIDEO. It then requests a
	 * placement at priority 1, binds a CentralListener to the returned adId, installs the default
	 * renderer and turns test mode off. CentralManager is obtained with the application context.
	 */
	public AdReward(@NonNull Context context, @NonNull String appID, @NonNull String adUnitId, @NonNull AdRewardType type) {
		this.context = context;
		centralManager = CentralManager.getInstance(this.context.getApplicationContext());
		switch (type) {
			case REWARD:
				adType = AdLayoutType.REWARD;
				break;
			case REWARD_VIDEO:
				adType = AdLayoutType.REWARD_VIDEO;
				break;
			default:
				adType = AdLayoutType.REWARD_VIDEO;
				break;
		}
		adId = centralManager.requestAdWithPriority(this.context, appID, adUnitId, adType, 1);
		centralManager.setPlacementFlag(adId, false);
		centralManager.setListener(adId, new CentralListener());
		setAdRenderer(createRenderer(adType));
		setTestMode(false);
		stuck2VideoBorder = true;
	}

	public void setTestMode(boolean on) {
		centralManager.setTestMode(adId, on);
	}

	public void setAdListener(@Nullable AdRewardListener iAdRewardListener) {
		this.listener = iAdRewardListener;
	}

	/**
	 * Returns a new RewardRenderer for either layout type.
	 */
	private AdRenderer createRenderer(AdLayoutType type) {
		return new RewardRenderer();
	}

	/**
	 * A null argument is ignored, and the current renderer stays in place.
	 */
	public void setAdRenderer(@NonNull AdRenderer adRenderer) {
		if (adRenderer != null) {
			renderer = adRenderer;
		}
	}

	/**
	 * Call this method when Host app calls Activity.onResume().
	 */
	public void onResume() {
	}

	/**
	 * Call this method when Host app calls Activity.onPause().
	 */
	public void onPause() {
	}

	/**
	 * Call this method when Host app calls Activity.onDestroy(). After calling this methods, most method calls are no longer valid. Recreate the Ad
	 * if you really need to call following methods.
	 */
	public void onDestroy() {
		// destroying blocks re-entry while teardown runs and is cleared at the end. Because
		// centralManager is null afterwards, a second call skips the manager work.
		if (!destroying) {
			destroying = true;
			if (centralManager != null) {
				// If the ad was never displayed, the ad object, the placement resources and the
				// renderer are all released. Once it has been shown, only resumePlacement is
				// called.
				if (!shown) {
					centralManager.destroyAd(adObject);
					centralManager.releaseResources(adId);
					renderer.release();
				} else {
					centralManager.resumePlacement(adId);
				}
				centralManager = null;
			}
			destroying = false;
			shown = false;
			showPending = false;
			loading = false;
			adObject = null;
			listener = null;
			context = null;
		}
	}

	/**
	 * Loads the reward data into memory. The result is reported through the AdRewardListener.
	 */
	public void loadAd() {
		// While a fetch is outstanding, repeat calls do nothing. Only onAdError (except NOTREADY)
		// and onAdReleased clear loading, not onAdReady, so after a successful load another loadAd
		// has no effect until release or an error.
		if (!loading) {
			// Clearing adObject makes isLoaded return false until the next onAdReady.
			adObject = null;
			centralManager.fetchAd(adId);
			loading = true;
		}
	}

	public boolean isLoaded() {
		return adObject != null;
	}

	public void showAd() {
		// Example: showAd is called before the ad arrives. showPending becomes true and no
		// activity starts. onAdReady then clears showPending and calls back in, which now opens
		// the activity and sets shown.
		if (!shown && !showPending) {
			showPending = true;
			if (adObject != null) {
				showPending = false;
				Intent intent = new Intent(context, RewardActivity.class);
				RewardConfig config = new RewardConfig.RewardConfigBuilder(adObject, renderer, listener)
					.setOrientation(SDKController.requireInstance().getDeviceInfo().getOrientation())
					.setShowCloseButton(stuck2VideoBorder).build();
				Bundle bundle = new Bundle();
				bundle.putParcelable("reward_config", config);
				intent.putExtra("bundle_config", bundle);
				// The context may not be an Activity, so the launch needs a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Logger.d("AdReward", "showAd: error = " + ErrorUtils.describe(e));
				}
				// shown is set after the try, so it is true even if startActivity threw. Only
				// onAdReleased or onDestroy clear it.
				shown = true;
			}
		}
	}

	public void setStuck2VideoBorder(boolean isStuck) {
		stuck2VideoBorder = isStuck;
	}

	/**
	 * Currency and amount pair given to AdRewardListener.onAdRewarded. Its constructor is
	 * package-private.
	 */
	public static class RewardInfo {
		private String currency;
		private double amount;

		RewardInfo(String currency, double amount) {
			this.currency = currency;
			this.amount = amount;
		}

		public String getCurrency() {
			return currency;
		}

		public double getAmount() {
			return amount;
		}

		@Override
		public String toString() {
			return "RewardInfo{" + "currency: " + currency + ", amount: " + amount + '}';
		}
	}

	/**
	 * Receives CentralManager callbacks for this adId and updates the outer instance's state.
	 */
	class CentralListener implements CentralManager.CentralManagerListener {

		private CentralListener() {
		}

		@Override
		public void onAdError(AdObject ad, ErrorMessage message) {
			// NOTREADY leaves loading set, so loadAd will not start another fetch.
			if (message != ErrorMessage.NOTREADY) {
				loading = false;
			}
			if (listener != null) {
				listener.onError(message);
			}
		}

		@Override
		public void onAdReady(AdObject ad) {
			adObject = ad;
			adObject.setMuted(false);
			// Without a cover resource, the ad is told not to show a cover image.
			if (adObject.getAdCoverResource() == null) {
				adObject.setNeedShowCoverImage(false);
			}
			if (listener != null) {
				listener.onAdLoaded(adObject);
			}
			// The flag is cleared first because showAd returns immediately while showPending is
			// true.
			if (showPending) {
				showPending = false;
				showAd();
			}
		}

		@Override
		public void onAdReleased(AdObject ad) {
			// Resets every flag so that both loadAd and showAd work again.
			loading = false;
			shown = false;
			showPending = false;
			adObject = null;
			if (listener != null) {
				listener.onAdReleased();
			}
		}

		@Override
		public void onAdShown(AdObject ad) {
		}

		@Override
		public boolean onAdWatched(AdObject ad) {
			if (listener != null) {
				listener.onAdWatched();
			}
			// Returns false whatever the app listener returns.
			return false;
		}

		@Override
		public void onAdFinished(AdObject ad) {

			if (listener != null) {
				listener.onAdFinished();
			}
		}

		@Override
		public void onAdImpressed(AdObject ad) {
			if (listener != null) {
				listener.onAdImpressed();
			}
		}

		@Override
		public void onAdClicked(AdObject ad) {
			if (listener != null) {
				listener.onAdClicked();
			}
		}

		@Override
		public void onVideoStarted(AdObject ad) {

		}

		@Override
		public void onVideoFinished(AdObject ad) {

		}

		@Override
		public void onVideoError(AdObject ad) {

		}

		@Override
		public void onVideoPaused(AdObject ad) {
		}

	}
}
