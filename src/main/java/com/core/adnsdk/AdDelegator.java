/*
 * Ad placement that leaves rendering to the caller. Like AdCustom, it maps the AdViewType to an
 * AdLayoutType and registers the placement with CentralManager, but it builds no presenter. Its
 * DelegatorEventListener stores each ready ad in currentAd and forwards events to the optional
 * AdListener. The lifecycle methods then pause, resume and destroy impression tracking for
 * currentAd, and onDestroy releases the placement.
 */
package com.core.adnsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import unnamed.AdLayoutType;
import unnamed.Logger;

public class AdDelegator {

    private static final AdViewType defaultType = AdViewType.CARD_VIDEO;
    private final String adId;
    private AdListener listener;
    private AdLayoutType adType;
    private Context context;
    private CentralManager centralManager;
    /**
     * Latest ad delivered by onAdReady; null until then and after onDestroy, and passed to
     * CentralManager as is.
     */
    private AdObject currentAd;

    public AdDelegator(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey) {
        this(context, placementId, secretKey, defaultType);
    }

    public AdDelegator(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey,
                       @NonNull AdViewType viewType) {
        this.context = context;
        this.centralManager = CentralManager.getInstance(context);

        // Same mapping as AdCustom; a null viewType throws NullPointerException here.
        switch (viewType) {
            case BANNER:
                adType = AdLayoutType.BANNER;
                break;
            case BANNER_VIDEO:
                adType = AdLayoutType.BANNER_VIDEO;
                break;
            case CARD:
                adType = AdLayoutType.CARD;
                break;
            case CARD_VIDEO:
            default:
                adType = AdLayoutType.CARD_VIDEO;
                break;
        }

        // setListener and setTestMode both key on the adId returned here, so registration must
        // come first.
        adId = centralManager.registerPlacement(context, placementId, secretKey, adType);
        centralManager.setListener(adId, new DelegatorEventListener());
        setTestMode(false);
    }

    public void setTestMode(boolean flag) {
        centralManager.setTestMode(adId, flag);
    }

    public void setAdListener(@Nullable AdListener listener) {
        this.listener = listener;
    }

    public void setCheckHardwareAccelerated(boolean flag) {
        centralManager.setPlacementFlag(adId, flag);
    }

    public void loadAd() {
        centralManager.fetchAd(adId);
    }

    /**
     * Only the latest ad's impression is resumed; earlier ads already replaced in currentAd are
     * not touched here.
     */
    public void onResume() {
        if (centralManager != null) {
            centralManager.resumeImpression(currentAd);
        }

    }

    public void onPause() {
        if (centralManager != null) {
            centralManager.pauseImpression(currentAd);
        }
    }

    /**
     * Destroys the current ad before releasing the placement, then clears references. A second
     * call skips the manager work because centralManager is null, and loadAd or setTestMode after
     * it would dereference null.
     */
    public void onDestroy() {
        if (centralManager != null) {
            centralManager.destroyAd(currentAd);
            centralManager.releaseResources(adId);
            centralManager = null;
        }
        listener = null;
        currentAd = null;
        context = null;
    }

    class DelegatorEventListener implements CentralManager.CentralManagerListener {
        @Override
        public void onVideoPaused(AdObject ad) {
            Logger.debug("AdDelegator", "onVideoPaused(" + ad + ")");
        }

        @Override
        public void onVideoStarted(AdObject ad) {
            Logger.debug("AdDelegator", "onVideoStarted(" + ad + ")");
        }

        @Override
        public void onVideoFinished(AdObject ad) {
            Logger.debug("AdDelegator", "onVideoFinished(" + ad + ")");
        }

        @Override
        public void onVideoError(AdObject ad) {
            Logger.debug("AdDelegator", "onVideoError(" + ad + ")");
        }

        /**
         * Overwrites currentAd before notifying, so a listener that calls onPause or onDestroy
         * from onAdLoaded acts on this ad.
         */
        @Override
        public void onAdReady(AdObject ad) {
            currentAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdError(AdObject ad, ErrorMessage error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public void onAdShown(AdObject ad) {
        }

        @Override
        public void onAdClicked(AdObject ad) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdFinished(AdObject ad) {
            if (listener != null) {
                listener.onAdFinished();
            }
        }

        @Override
        public void onAdReleased(AdObject ad) {
            if (listener != null) {
                listener.onAdReleased();
            }
        }

        /**
         * Unlike AdCustom, a reload happens only when the listener asks for it, and there is no
         * resumed check. When it does, a new fetch starts and the view of the ad in currentAd is
         * unregistered. The return value reports the request even when isAdReady blocked the
         * fetch.
         */
        @Override
        public boolean onAdWatched(AdObject ad) {
            boolean reloadAd = false;

            if (listener != null) {
                reloadAd = listener.onAdWatched();
            }
            if (reloadAd) {
                if (centralManager != null && centralManager.isAdReady(adId)) {
                    centralManager.fetchAd(adId);
                    centralManager.unregisterView(currentAd);
                }
            }

            return reloadAd;
        }

        @Override
        public void onAdImpressed(AdObject ad) {
            if (listener != null) {
                listener.onAdImpressed();
            }
        }
    }

}
