/*
 * Public choice of interstitial kind, which the interstitial classes map to a layout type.
 */
package com.core.adnsdk;

public enum AdInterstitialType {
    INTERSTITIAL,
    INTERSTITIAL_VIDEO,
}
