/*
 * No-op AdListener so apps override only the callbacks they need; onAdWatched returns false, so by
 * default no reload is requested.
 */
package com.core.adnsdk;

public abstract class AdListenerAdapter implements AdListener {
    @Override
    public void onAdLoaded(AdObject ad) {}

    @Override
    public void onError(ErrorMessage errCode) {}

    @Override
    public void onAdClicked() {}

    @Override
    public void onAdFinished() {}

    @Override
    public void onAdReleased() {}

    @Override
    public boolean onAdWatched() { return false; }

    @Override
    public void onAdImpressed() {}
}
