/*
 * Embeds an interstitial ad as a view inside the app's own layout instead of on a separate screen.
 * The constructor registers a placement with CentralManager and attaches a listener. loadAd
 * fetches an ad, and onAdReady forwards it to AdListener and renders it as a child of this
 * RelativeLayout. The renderer builds and tears down that child, so swapping renderers cleans the
 * old child first. The host must forward onResume, onPause and onDestroy, which drive impression
 * tracking and the release of the ad and placement.
 */
package com.core.adnsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import unnamed.AdLayoutType;
import unnamed.InterstitialRenderer;

public class AdInterstitialView extends RelativeLayout {
    /**
     * Used by the two-argument constructor, which also supplies a fixed placement name.
     */
    private final static AdInterstitialType DEFAULT_TYPE = AdInterstitialType.INTERSTITIAL_VIDEO;

    private final AdLayoutType infoType;
    private final String placementId;

    private AdListener adListener = null;
    private AdObject adObject = null;

    private CentralManager centralManager;
    private Context context;
    private AdRenderer renderer;

    private boolean loading; // request中

    public AdInterstitialView(@NonNull Context context, @NonNull String placeId) {
        this(context, placeId, "placement(default InterstitialView)", DEFAULT_TYPE);
    }

    /**
     * Unlike AdInterstitial, this does not set the placement flag; setCheckHardwareAccelerated
     * sets it on request. setAdRenderer runs while adObject is still null, so it initialises the
     * renderer without drawing anything.
     */
    public AdInterstitialView(@NonNull Context context, @NonNull String placeId, @NonNull String placementName, @NonNull AdInterstitialType type) {
        super(context);
        this.context = context;
        centralManager = CentralManager.getInstance(this.context.getApplicationContext());
        switch (type) {
            case INTERSTITIAL:
                infoType = AdLayoutType.INTERSTITIAL;
                break;
            case INTERSTITIAL_VIDEO:
                infoType = AdLayoutType.INTERSTITIAL_VIDEO;
                break;
            default:
                infoType = AdLayoutType.INTERSTITIAL_VIDEO;
                break;
        }
        placementId = centralManager.requestAdWithPriority(this.context, placeId, placementName, infoType, 1);
        centralManager.setListener(placementId, new ViewListener());
        setAdRenderer(createRenderer(infoType)); // set default renderer
        setTestMode(false); // 預設不開測試模式
    }

    AdLayoutType getAdInfoType() {
        return infoType;
    }

    public void setTestMode(boolean on){
        centralManager.setTestMode(placementId, on);
    }

    public void setAdListener(@Nullable AdListener listener) {
        adListener = listener;
    }

    private AdRenderer createRenderer(AdLayoutType type) {
        switch (type) {
            case INTERSTITIAL_VIDEO:
            default:
                return new InterstitialRenderer();
        }
    }

    /**
     * Cleans the current child with the old renderer and releases that renderer before
     * initialising the new one. It then redraws the current ad, if any, so the view never keeps a
     * child built by a released renderer.
     */
    public void setAdRenderer(@NonNull AdRenderer renderer) {
        if (renderer != null) {
            if (this.renderer != null) {
                if (this.renderer != null && getChildAt(0) != null) {
                    this.renderer.cleanAdView(getChildAt(0), adObject);
                    removeAllViews();
                }
                this.renderer.release();
            }
            this.renderer = renderer;
            this.renderer.init(context);
            renderAd(adObject);
        }
    }

    public void setCheckHardwareAccelerated(boolean yes) {
        centralManager.setPlacementFlag(placementId, yes);
    }

    /**
     * Ignored while a request is in flight; a NOTREADY error leaves loading set.
     */
    public void loadAd() {
        if (!loading) {
            adObject = null;
            centralManager.fetchAd(placementId);
            loading = true;
        }
    }

    /**
     * Passes the host's lifecycle to CentralManager's impression tracking for the current ad.
     */
    public void onResume() {
        CentralManager.getInstance().resumeImpression(adObject);
    }

    public void onPause() {
        CentralManager.getInstance().pauseImpression(adObject);
    }

    /**
     * Cleans the child view, releases the renderer, and destroys the ad along with the placement's
     * resources. All references are nulled so the view no longer holds the context or the
     * listener.
     */
    public void onDestroy() {
        if (renderer != null && getChildAt(0) != null) {
            renderer.cleanAdView(getChildAt(0), adObject);
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (centralManager != null) {
            centralManager.destroyAd(adObject);
            centralManager.releaseResources(placementId);
            centralManager = null;
        }
        adObject = null;
        adListener = null;
        context = null;
        loading = false;
    }

    /**
     * Builds the child from the previous adObject and the new ad, with no close action, countdown
     * or listener, sized to the current screen. Only then does it record the new ad as current. A
     * null ad leaves the view unchanged.
     */
    private void renderAd(AdObject ad) {
        if (ad != null) {
            final ViewCreator.InterstitialParams params = new ViewCreator.InterstitialParams.InterstitialParamsBuilder(adObject, ad, renderer)
                    .setCloseAction(null)
                    .setCountDownFormat(null).setCountDownMillis(0)
                    .setListener(null)
                    .build();
            ViewCreator.createInterstitialViewHolder(getContext(), this, SDKController.getInstance().getDeviceInfo().getCurrentScreenWidth(), SDKController.getInstance().getDeviceInfo().getCurrentScreenHeight(), params);
            adObject = ad;
        }
    }

    class ViewListener implements CentralManager.CentralManagerListener {

        private ViewListener() {}

        @Override
        public void onAdReady(AdObject ad) {
            if (adListener != null) {
                adListener.onAdLoaded(ad);
            }
            renderAd(ad);
        }

        @Override
        public void onAdError(AdObject ad, ErrorMessage errCode) {
            if (errCode != ErrorMessage.NOTREADY) {
                loading = false;
            }
            if (adListener != null) {
                adListener.onError(errCode);
            }
        }

        @Override
        public void onAdShown(AdObject ad) {

        }

        @Override
        public void onAdClicked(AdObject ad) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdFinished(AdObject ad) {
            if (adListener != null) {
                adListener.onAdFinished();
            }
        }

        /**
         * Clears loading and the current ad so loadAd can request again.
         */
        @Override
        public void onAdReleased(AdObject ad) {
            loading = false;
            adObject = null;
            if (adListener != null) {
                adListener.onAdReleased();
            }
        }

        /**
         * When the app listener asks for a reload, a new ad is fetched and the current ad's view
         * is unregistered; onAdReady then renders the new one.
         */
        @Override
        public boolean onAdWatched(AdObject ad) {
            boolean reload = false;
            if (adListener != null) {
                reload = adListener.onAdWatched();
            }
            if (reload && centralManager != null) {
                if (centralManager != null) {
                    centralManager.fetchAd(placementId);
                    centralManager.unregisterView(adObject);
                }
            }
            return reload;
        }

        @Override
        public void onAdImpressed(AdObject ad) {
            if (adListener != null) {
                adListener.onAdImpressed();
            }
        }

        @Override
        public void onVideoStarted(AdObject ad) {

        }

        @Override
        public void onVideoPaused(AdObject ad) {

        }

        @Override
        public void onVideoFinished(AdObject ad) {

        }

        @Override
        public void onVideoError(AdObject ad) {

        }
    }
}
