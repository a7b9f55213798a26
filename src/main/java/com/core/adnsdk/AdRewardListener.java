package com.core.adnsdk;

/**
 * Implementing this interface allows the client to receive reward video callbacks.
 */
public interface AdRewardListener {

	/**
	 * The reward data is loaded successfully.
	 * 
	 * @param ad
	 *			AdObject
	 */
	void onAdLoaded(AdObject ad);

	/**
	 * The reward data cannot be loaded.
	 * 
	 * @param message
	 *			ErrorMessage
	 */
	void onError(ErrorMessage message);

	/**
	 * Called when the ad is clicked.
	 */
	void onAdClicked();

	/**
	 * Called when the reward video ad has finished.
	 */
	void onAdFinished();

	/**
	 * Called when ad removed from memory.
	 */
	void onAdReleased();

	/**
	 * Called when the reward video ad has been watched.
	 */
	boolean onAdWatched();

	/**
	 * Reward video is shown.
	 */
	void onAdImpressed();

	/**
	 * Called when the user is rewarded.
	 */
	String onAdRewarded(AdReward.RewardInfo rewardInfo);

	/**
	 * repeat reward video after watching once.
	 */
	void onAdReplayed();

	/**
	 * called when reward video is closed.
	 */
	void onAdClosed();
}
