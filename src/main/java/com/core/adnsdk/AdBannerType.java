/*
 * Lists the banner kinds a caller can pass to AdBannerView's constructor.
 */
package com.core.adnsdk;

public enum AdBannerType {
    BANNER,
    BANNER_VIDEO
}
