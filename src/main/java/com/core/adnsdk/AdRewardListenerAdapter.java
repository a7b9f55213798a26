/*
 * Gives empty implementations of every AdRewardListener callback so a subclass overrides only the
 * ones it needs. onAdWatched returns false and onAdRewarded returns null.
 */
package com.core.adnsdk;

public abstract class AdRewardListenerAdapter implements AdRewardListener {
	@Override
	public void onAdLoaded(AdObject ad) {

	}

	@Override
	public void onError(ErrorMessage message) {

	}

	@Override
	public void onAdClicked() {

	}

	@Override
	public void onAdFinished() {

	}

	@Override
	public void onAdReleased() {

	}

	@Override
	public boolean onAdWatched() {
		return false;
	}

	@Override
	public void onAdImpressed() {

	}

	@Override
	public String onAdRewarded(AdReward.RewardInfo rewardInfo) {
		return null;
	}

	@Override
	public void onAdReplayed() {

	}

	@Override
	public void onAdClosed() {

	}
}
