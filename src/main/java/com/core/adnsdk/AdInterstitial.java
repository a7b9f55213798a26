/*
 * Shows a full-screen interstitial ad for one placement registered with CentralManager. It appears
 * either as a dialog fragment over the calling Activity or as a separate InterstitialActivity
 * started with a parceled config. loadAd asks CentralManager to fetch an ad, and the inner
 * listener stores the result in adObject and forwards each event to the app's AdListener. showAd
 * only displays once adObject is set; if called earlier, it leaves showPending set so onAdReady
 * shows the ad when it arrives. The loading, shown, showPending and pendingReset flags are shared
 * between the public calls and the listener, and onAdReleased clears them so the instance can load
 * again. A static list tracks instances so older ones can be destroyed in bulk.
 */
package com.core.adnsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdLayoutType;
import unnamed.ErrorUtils;
import unnamed.InterstitialRenderer;
import unnamed.Logger;

public class AdInterstitial {

    /**
     * Used by the three-argument constructor when the caller gives no type.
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
    private boolean shown; // show過
    private boolean showPending; // 等待展示ad
    private boolean destroyed;
    /**
     * Set after onAdWatched requests a replacement ad; the next onAdReady then swaps the new ad
     * into the fragment or activity already on screen instead of opening another one.
     */
    private boolean pendingReset;
    /**
     * Records whether the current showing uses the in-app fragment path; the listener reads it to
     * decide which screen to reset and whether a reload is allowed.
     */
    private boolean inAppLaunch;

    /**
     * Milliseconds before the close control becomes available, kept within 0..60000 by
     * setDelayedShowClose.
     */
    private long delayedShowClose;
    private String closeHintFormat;
    private boolean stuckToVideoBorder;

    private InterstitialFragment interstitialFragment;

    /**
     * Registry of instances in insertion order; pruneAdInterstitials treats the front of the list
     * as the oldest.
     */
    public static List<AdInterstitial> sAdInterstitials = new ArrayList<>();

    public static void addAdInterstitial(AdInterstitial ai) {
        if (ai != null) {
            sAdInterstitials.add(ai);
        }
    }

    /**
     * Destroys the instance before dropping it from the registry; an instance that is not in the
     * list is left untouched and is not destroyed.
     */
    public static void removeAdInterstitial(AdInterstitial ai) {
        if (ai != null) {
            final int index = sAdInterstitials.indexOf(ai);
            if (index >= 0) {
                sAdInterstitials.get(index).onDestroy();
                sAdInterstitials.remove(index);
            }
        }
    }

    /**
     * Keeps only the last max entries. With five registered and max 2, the first three are copied
     * out, removed from the list and only then destroyed, so the index loop runs over a list that
     * is not yet shrinking. A negative max, or a list no longer than max, does nothing.
     */
    public static void pruneAdInterstitials(int max) {
        if (max >= 0 && sAdInterstitials.size() - max > 0) {
            final List<AdInterstitial> backup = new ArrayList<>();
            for (int i = 0; i < sAdInterstitials.size() - max; i++) {
                backup.add(sAdInterstitials.get(i));
            }
            for (int i = 0; i < backup.size(); i++) {
                sAdInterstitials.remove(backup.get(i));
            }
            for (int i = 0; i < backup.size(); i++) {
                backup.get(i).onDestroy();
            }
        }
    }

    public AdInterstitial(@NonNull Context context, @NonNull String placeId, @NonNull String placementName) {
        this(context, placeId, placementName, DEFAULT_TYPE);
    }

    /**
     * Maps the public type onto a layout type and registers the placement with priority 1, getting
     * back the placementId that every later CentralManager call uses. The listener is attached
     * before any loadAd can run, so the first fetch's result finds it.
     */
    public AdInterstitial(@NonNull Context context, @NonNull String placeId, @NonNull String placementName, @NonNull AdInterstitialType type) {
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

        // set default check hardware = false
        centralManager.setPlacementFlag(placementId, false);

        centralManager.setListener(placementId, new InterstitialListener());
        setAdRenderer(createRenderer(infoType)); // set default renderer
        setTestMode(false); // 預設不開測試模式
        setDelayedShowClose(0);
        // Format string with a %d placeholder, handed to the display config as its extra text.
        closeHintFormat = "您可以在%d秒後關閉";

        stuckToVideoBorder = true;
    }

    public void setTestMode(boolean on){
        centralManager.setTestMode(placementId, on);
    }

    public void setAdListener(@Nullable AdListener listener) {
        this.adListener = listener;
    }

    private AdRenderer createRenderer(AdLayoutType type) {
        switch (type) {
            case INTERSTITIAL_VIDEO:
            default:
                return new InterstitialRenderer();
        }
    }

    public void setAdRenderer(@NonNull AdRenderer renderer) {
        if (renderer != null) {
            this.renderer = renderer;
        }
    }

    /**
     * Clamps the delay to 0..60000 ms: 90000 becomes 60000 and -5 becomes 0.
     */
    public void setDelayedShowClose(long millis) {
        delayedShowClose = millis;
        if (delayedShowClose < 0) delayedShowClose = 0;
        if (delayedShowClose > 60000) delayedShowClose = 60000;
    }

    public void setStuck2VideoBorder(boolean enabled) {
        stuckToVideoBorder = enabled;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * An ad that was shown is not destroyed here; the placement is only resumed, leaving the ad to
     * the screen displaying it. An ad never shown is destroyed together with the placement's
     * resources and the renderer. Afterwards centralManager is null, so this instance must not be
     * loaded or configured again.
     */
    public void onDestroy() {
        if (destroyed) return;
        destroyed = true;

        if (centralManager != null) {
            if (!shown) {
                centralManager.destroyAd(adObject);
                centralManager.releaseResources(placementId);
                renderer.release();
            } else {
                centralManager.resumePlacement(placementId);
            }
            centralManager = null;
        }
        inAppLaunch = false;
        destroyed = false;
        shown = false;
        showPending = false;
        pendingReset = false;
        loading = false;
        interstitialFragment = null;
        adObject = null;
        adListener = null;
        context = null;
    }

    /**
     * Ignored while a request is in flight; loading is cleared only by onAdReleased or by an error
     * other than NOTREADY.
     */
    public void loadAd() {
        if (!loading) {
            adObject = null;
            centralManager.fetchAd(placementId);
            loading = true;
        }
    }

    /**
     * True from onAdReady until onAdReleased or the next loadAd, which clears adObject.
     */
    public boolean isLoaded() {
        return adObject != null;
    }

    public void showAd() {
        showAd(false);
    }

    /**
     * A second call while shown or pending is ignored. Without a loaded ad it only sets
     * showPending and returns; onAdReady later retries through showAd(), which passes inAppLaunch
     * false. Below Honeycomb the fragment path is unavailable, so the activity path is used.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showAd(boolean inAppLaunch) {
        if (shown || showPending) {
            return;
        }

        showPending = true;

        if (adObject != null) {
            showPending = false;
            this.inAppLaunch = inAppLaunch;

            if (!VersionUtils.hasHoneycomb() && this.inAppLaunch) {
                Logger.d("AdInterstitial", "Cannot use inAppLaunch, because version(" + Build.VERSION.SDK_INT + ") is too old! Minimum requirement is " + Build.VERSION_CODES.HONEYCOMB + ".");
                this.inAppLaunch = false;
            }
            if (this.inAppLaunch) {
                // The in-app path casts context to Activity, so it needs an Activity context. Any
                // earlier fragment with the same tag is removed in the same transaction so only
                // one interstitial dialog exists, and commitAllowingStateLoss lets the commit go
                // through even after the activity's state was saved.
                final FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                final Fragment prev = fragmentManager.findFragmentByTag("interstitial_dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }
                final InterstitialFragment dialogFragment = InterstitialFragment.newInstance(new InterstitialConfig.Builder(adObject, renderer)
                        .setDelay(delayedShowClose).setCloseable(false)
                        .setOrientation(SDKController.getInstance().getDeviceInfo().getOrientation())
                        .setExtra(closeHintFormat)
                        .setMuted(stuckToVideoBorder)
                        .build());
                transaction.add(dialogFragment, "interstitial_dialog");
                transaction.commitAllowingStateLoss();
                interstitialFragment = dialogFragment;
            } else {
                // The config travels as a Parcelable inside a bundle under fixed keys. NEW_TASK
                // lets a non-Activity context start the screen. A failed start is only logged, and
                // shown is still set below.
                final Intent intent = new Intent(context, InterstitialActivity.class);
                final InterstitialConfig config = new InterstitialConfig.Builder(adObject, renderer)
                        .setDelay(delayedShowClose).setCloseable(false)
                        .setOrientation(SDKController.getInstance().getDeviceInfo().getOrientation())
                        .setExtra(closeHintFormat)
                        .setMuted(stuckToVideoBorder)
                        .build();
                final Bundle bundle = new Bundle();
                bundle.putParcelable("interstitial_config", config);
                intent.putExtra("bundle_config", bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.d("AdInterstitial", "showAd: error = " + ErrorUtils.getErrorMessage(e));
                }
            }
            shown = true;
        }
    }

    /**
     * Receives CentralManager events for this placement, updates the outer instance's state first,
     * then notifies adListener.
     */
    class InterstitialListener implements CentralManager.CentralManagerListener {

        private InterstitialListener() {}

        @Override
        public void onAdReady(AdObject ad) {
            // When pendingReset is set, the fragment or activity already on screen is reset in
            // place with the new ad's id; if that screen instance no longer exists, nothing is
            // reset.
            adObject = ad;
            if (pendingReset) {
                pendingReset = false;
                if (inAppLaunch) {
                    if (interstitialFragment != null) {
                        final int adId = CentralManager.getInstance().getAdId(adObject);
                        CentralManager.getInstance().setRenderer(placementId, renderer);
                        interstitialFragment.reset(adId);
                    }
                } else {
                    final InterstitialActivity interstitialActivity = InterstitialActivity.getInstance();
                    if (interstitialActivity != null) {
                        final int adId = CentralManager.getInstance().getAdId(adObject);
                        CentralManager.getInstance().setRenderer(placementId, renderer);
                        interstitialActivity.reset(adId);
                    }
                }
            }
            if (adListener != null) {
                adListener.onAdLoaded(adObject);
            }
            // Completes a showAd call that was made before the ad arrived.
            if (showPending) {
                showPending = false;
                showAd();
            }
        }

        @Override
        public void onAdError(AdObject ad, ErrorMessage errCode) {
            // NOTREADY keeps loading set, so loadAd will not issue a second request while the
            // current one is still pending.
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

        @Override
        public void onAdReleased(AdObject ad) {
            // Clears every state flag so the instance can load and show again.
            loading = false;
            shown = false;
            showPending = false;
            adObject = null;
            if (adListener != null) {
                adListener.onAdReleased();
            }
        }

        /**
         * A true answer from the app listener asks for a new ad. The fetch happens only when a
         * swap is possible: always on the fragment path, and on the activity path only if no
         * InterstitialActivity exists or it is resumed. The app's answer is returned even when the
         * fetch was skipped.
         */
        @Override
        public boolean onAdWatched(AdObject ad) {
            boolean reload = false;
            if (adListener != null) {
                reload = adListener.onAdWatched();
            }
            if (reload) {
                boolean safety = inAppLaunch;
                if (!safety) {
                    InterstitialActivity interstitialActivity = InterstitialActivity.getInstance();
                    safety = interstitialActivity == null || interstitialActivity.isInResume();
                }
                if (safety) {
                    if (centralManager != null) {
                        centralManager.fetchAd(placementId);
                    }
                    pendingReset = true;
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
