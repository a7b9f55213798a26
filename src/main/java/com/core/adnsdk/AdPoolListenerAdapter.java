/*
 * No-op AdPoolListener so callers override only the callbacks they need.
 */
package com.core.adnsdk;

public abstract class AdPoolListenerAdapter implements AdPoolListener {
    @Override
    public void onAdLoaded(int placeIndex, AdObject ad) {}

    @Override
    public void onError(int placeIndex, ErrorMessage errCode) {}

    @Override
    public void onAdClicked(int placeIndex) {}

    @Override
    public void onAdFinished(int placeIndex) {}

    @Override
    public void onAdReleased(int placeIndex) {}

    /**
     * Returning false declines a replacement ad after an ad is watched.
     */
    @Override
    public boolean onAdWatched(int placeIndex) {
        return false;
    }

    @Override
    public void onAdImpressed(int placeIndex) {}
}
