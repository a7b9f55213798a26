/*
 * Ad placement that renders itself. The constructor maps the requested AdViewType to an
 * AdLayoutType, registers the placement with the shared CentralManager, installs a
 * CentralEventListener and builds an AdPresenter whose renderer matches the layout. Callers then
 * attach a parent ViewGroup, call loadAd, and forward onResume, onPause and onDestroy.
 * CentralManager events come back through the inner listener, which informs the optional
 * AdListener and binds each ready ad to the presenter. The resumed flag, written by the lifecycle
 * methods and read by the listener, decides whether a watched ad may trigger a reload.
 */
package com.core.adnsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import unnamed.AdLayoutType;
import unnamed.AdPresenter;
import unnamed.BannerAdRenderer;
import unnamed.CardAdRenderer;
import unnamed.Logger;

public class AdCustom {

    private static final AdViewType defaultType = AdViewType.CARD_VIDEO;
    /**
     * Handle returned by registerPlacement; every CentralManager call for this placement is keyed
     * by it.
     */
    private final String adId;
    private AdListener listener;
    private AdLayoutType adType;
    private Context context;
    private CentralManager centralManager;
    private AdPresenter adPresenter;
    /**
     * True between onResume and onPause; onAdWatched only reloads while it is set.
     */
    private boolean resumed;

    public AdCustom(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey) {
        this(context, placementId, secretKey, defaultType);
    }

    public AdCustom(@NonNull Context context, @NonNull String placementId, @NonNull String secretKey,
                    @NonNull AdViewType viewType) {
        this.context = context;
        this.centralManager = CentralManager.getInstance(context);

        // A null viewType makes this enum switch throw NullPointerException before any placement
        // is registered.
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

        // Registration comes before setListener and setTestMode because both need the adId it
        // returns.
        adId = centralManager.registerPlacement(context, placementId, secretKey, adType);
        centralManager.setListener(adId, new CentralEventListener());
        setTestMode(false);

        AdRenderer renderer = createRenderer(adType);
        adPresenter = new AdPresenter(context, new AdBaseSpec(), renderer, null, false);
    }

    public void setTestMode(boolean flag) {
        centralManager.setTestMode(adId, flag);
    }

    public void setAdListener(@Nullable AdListener listener) {
        this.listener = listener;
    }

    public void setViewParent(ViewGroup parent) {
        adPresenter.setViewParent(parent);
    }

    /**
     * Both banner layouts get BannerAdRenderer; CARD and CARD_VIDEO get CardAdRenderer.
     */
    private AdRenderer createRenderer(AdLayoutType adType) {
        if (adType == AdLayoutType.BANNER || adType == AdLayoutType.BANNER_VIDEO) {
            return new BannerAdRenderer();
        }
        return new CardAdRenderer();
    }

    /**
     * A null renderer is ignored, keeping the one chosen in the constructor.
     */
    public void setAdRenderer(@NonNull AdRenderer adRenderer) {
        if (adRenderer != null) {
            adPresenter.setAdRenderer(adRenderer);
        }
    }

    public void setCheckHardwareAccelerated(boolean flag) {
        centralManager.setPlacementFlag(adId, flag);
    }

    public void loadAd() {
        centralManager.fetchAd(adId);
    }

    public void onResume() {
        resumed = true;
        if (adPresenter != null) {
            adPresenter.resume();
        }
    }

    public void onPause() {
        resumed = false;
        if (adPresenter != null) {
            adPresenter.pause();
        }
    }

    /**
     * Releases the presenter and the placement and drops references. The null checks make a second
     * call do nothing, but setTestMode, loadAd and the other direct CentralManager calls must not
     * follow it.
     */
    public void onDestroy() {
        if (adPresenter != null) {
            adPresenter.destroy();
            adPresenter = null;
        }
        if (centralManager != null) {
            centralManager.releaseResources(adId);
            centralManager = null;
        }
        listener = null;
        context = null;
    }

    class CentralEventListener implements CentralManager.CentralManagerListener {
        @Override
        public void onVideoPaused(AdObject ad) {
            Logger.debug("AdCustom", "onVideoPaused(" + ad + ")");
        }

        @Override
        public void onVideoStarted(AdObject ad) {
            Logger.debug("AdCustom", "onVideoStarted(" + ad + ")");
        }

        @Override
        public void onVideoFinished(AdObject ad) {
            Logger.debug("AdCustom", "onVideoFinished(" + ad + ")");
        }

        @Override
        public void onVideoError(AdObject ad) {
            Logger.debug("AdCustom", "onVideoError(" + ad + ")");
        }

        /**
         * Notifies the listener before the ad is bound to the presenter. Both steps are skipped
         * once onDestroy has cleared the fields.
         */
        @Override
        public void onAdReady(AdObject ad) {
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (adPresenter != null) {
                adPresenter.bindAd(ad);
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
         * The reload decision comes from the listener if one is set; without one, only CARD_VIDEO
         * reloads. The fetch also needs the view resumed, the manager not released and isAdReady
         * true. Example: with no listener, CARD_VIDEO and a paused view, it returns true but
         * nothing is fetched.
         */
        @Override
        public boolean onAdWatched(AdObject ad) {
            boolean reloadAd = false;

            if (listener != null) {
                reloadAd = listener.onAdWatched();
            } else {
                if (adType == AdLayoutType.CARD_VIDEO) {
                    reloadAd = true;
                }
            }

            // Reload only while resumed
            if (reloadAd && resumed && centralManager != null && centralManager.isAdReady(adId)) {
                centralManager.fetchAd(adId);
                if (adPresenter != null) {
                    adPresenter.onReload();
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
