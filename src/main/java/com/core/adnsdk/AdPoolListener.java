/*
 * Same callbacks as AdListener, each tagged with the index of the placement that raised it, for
 * code that handles several placements.
 */
package com.core.adnsdk;

public interface AdPoolListener {
    void onAdLoaded(int placeIndex, AdObject ad);

    void onError(int placeIndex, ErrorMessage errCode);

    void onAdClicked(int placeIndex);

    void onAdFinished(int placeIndex);

    void onAdReleased(int placeIndex);

    boolean onAdWatched(int placeIndex);

    void onAdImpressed(int placeIndex);
}
