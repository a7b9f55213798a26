package com.core.adnsdk;

/**
 * AdReward treats any value but REWARD as REWARD_VIDEO.
 */
public enum AdRewardType {

	/**
	 * A simple reward
	 */
	REWARD,

	/**
	 * A reward video
	 */
	REWARD_VIDEO,
}
