/*
 * Carries the requested width and height for an interstitial layout as an AdBaseSpec.
 */
package com.core.adnsdk;

public class AdInterstitialSpec extends AdBaseSpec {
    private int reqWidth;
    private int reqHeight;

    public AdInterstitialSpec(int w, int h) {
        this.reqWidth = w;
        this.reqHeight = h;
    }

    public int getReqWidth() {
        return this.reqWidth;
    }

    public int getReqHeight() {
        return this.reqHeight;
    }
}
