/*
 * Callbacks an app implements to follow one ad placement; onAdWatched returns true to request a
 * replacement ad.
 */
package com.core.adnsdk;

public interface AdListener {
    void onAdLoaded(AdObject ad);

    void onError(ErrorMessage errCode);

    void onAdClicked();

    void onAdFinished();

    void onAdReleased();

    boolean onAdWatched();

    void onAdImpressed();
}
