/*
 * Card ad view that hands placement, key and an optional card type to AdView, and exposes AdView's
 * reload setting through plain delegating overrides.
 */
package com.core.adnsdk;

import android.content.Context;
import android.support.annotation.NonNull;

public class AdCardView extends AdView {

    private static final AdViewType defaultType = AdViewType.CARD_VIDEO;

    /**
     * Leaves the view type to AdView's three-argument constructor rather than passing defaultType.
     */
    public AdCardView(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey) {
        super(context, placementId, secretKey);
    }

    public AdCardView(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey,
                      @NonNull AdCardType adCardType) {
        super(context, placementId, secretKey, toViewType(adCardType));
    }

    /**
     * Both card kinds, and a null, end as CARD_VIDEO.
     */
    private static AdViewType toViewType(AdCardType adCardType) {
        if (adCardType == AdCardType.CARD || adCardType == AdCardType.CARD_VIDEO) {
            return AdViewType.CARD_VIDEO;
        }
        return defaultType;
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
