/*
 * Holds a requested width and height, fixed at construction.
 */
package com.core.adnsdk;

public class AdRewardSpec extends AdBaseSpec {
	private int reqWidth;
	private int reqHeight;


	public AdRewardSpec(int w, int h) {
		reqWidth = w;
		reqHeight = h;
	}

	public int getReqWidth() {
		return reqWidth;
	}

	public int getReqHeight() {
		return reqHeight;
	}
}
