/*
 * Banner ad view that passes its placement, key and a view type to AdView. It exposes AdView's
 * rotation and reload settings, and each override hands the call to the superclass unchanged.
 */
package com.core.adnsdk;

import android.content.Context;
import android.support.annotation.NonNull;

public class AdBannerView extends AdView {

    private static final AdViewType defaultType = AdViewType.BANNER_VIDEO;

    /**
     * Passes defaultType directly, so this gives the same view type as the four-argument form.
     */
    public AdBannerView(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey) {
        super(context, placementId, secretKey, defaultType);
    }

    public AdBannerView(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey,
                        @NonNull AdBannerType adBannerType) {
        super(context, placementId, secretKey, toViewType(adBannerType));
    }

    /**
     * Both banner kinds map to BANNER_VIDEO. A null falls through to defaultType, which is also
     * BANNER_VIDEO, so every call here yields the same view type.
     */
    private static AdViewType toViewType(AdBannerType adBannerType) {
        if (adBannerType == AdBannerType.BANNER || adBannerType == AdBannerType.BANNER_VIDEO) {
            return AdViewType.BANNER_VIDEO;
        }
        return defaultType;
    }

    @Override
    public void setRotationTimeUnit(TimeUnit unit) {
        super.setRotationTimeUnit(unit);
    }

    @Override
    public TimeUnit getRotationTimeUnit() {
        return super.getRotationTimeUnit();
    }

    @Override
    public void setRotation(boolean flag) {
        super.setRotation(flag);
    }

    @Override
    public boolean isRotation() {
        return super.isRotation();
    }

    @Override
    public void setReloadAd(boolean reloadAd) {
        super.setReloadAd(reloadAd);
    }

    @Override
    public boolean isReloadAd() {
        return super.isReloadAd();
    }

}
