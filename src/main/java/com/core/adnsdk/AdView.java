/*
 * Hosts one ad placement as a layout that can add itself to a parent. On construction it maps the
 * requested AdViewType to a layout type, picks rotation and reload defaults, registers a placement
 * with the shared CentralManager and builds a controller around a banner or card renderer. When
 * the manager reports an ad ready, CentralListener hands it to the controller, and the
 * controller's display callback or the watched callback posts rotationRunnable, which fetches the
 * next ad. Losing focus or visibility cancels the timer and sets a pending flag that lets the next
 * gain reschedule it. A detach destroys the controller and the next attach rebuilds it and
 * reloads; onDestroy nulls the manager, handler and context, so loadAd and setTestMode must not be
 * called after it.
 */
package com.core.adnsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import unnamed.AdLayoutType;
import unnamed.AdViewController;
import unnamed.BannerRenderer;
import unnamed.CardRenderer;
import unnamed.ErrorUtils;
import unnamed.Logger;

public class AdView extends RelativeLayout {
    /**
     * Used by the three-argument constructor when the caller names no type.
     */
    private static final AdViewType DEFAULT_TYPE = AdViewType.BANNER_VIDEO;

    private Context context;

    private ViewGroup parentView;

    private CentralManager centralManager;

    private AdViewController adController;

    private Handler handler;

    private String placementId;

    /**
     * Set once in init; it chooses the renderer, the rotation interval and whether the video paths
     * apply.
     */
    private AdLayoutType adInfoType;

    private AdRenderer renderer;

    private RotationCallback rotationCallback;

    /**
     * When true, regaining focus or visibility schedules rotation after 200 ms instead of the full
     * interval.
     */
    private boolean reloadAd;

    private boolean rotation = true;

    private TimeUnit rotationTimeUnit;
    /**
     * Derived only by updateRotationInterval; 0 means timed rotation is off and both scheduling
     * methods return early.
     */
    private int rotationIntervalMs;

    /**
     * Set only when rotation was stopped by hiding or focus loss, so a later show or focus gain
     * restarts rotation only in that case.
     */
    private boolean hiddenRotationPending;
    private boolean focusRotationPending;
    /**
     * Tracks onResume and onPause; onAdWatched schedules rotation only while this is true.
     */
    private boolean resumed;
    /**
     * Set by a detach that is not part of onDestroy, so the next attach knows the controller was
     * torn down.
     */
    private boolean needsReattach;
    private boolean destroyed;

    private AdListener adListener;

    /**
     * Runs on the main-looper handler; it prepares the current controller and then requests the
     * next ad. Exceptions are logged and not rethrown, so a failure ends this rotation only.
     */
    private final Runnable rotationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.debug("AdView", "startRotation: running");
                if (adController != null) {
                    adController.prepareForRotation();
                }
                loadAd();
            } catch (Exception e) {
                Logger.error("AdView", "error = " + ErrorUtils.getStackTrace(e));
            }
        }
    };

    public AdView(@NonNull Context context, @NonNull String publisherKey, @NonNull String publisherParameterId, @NonNull AdViewType type) {
        super(context);
        init(context, publisherKey, publisherParameterId, type);
    }

    public AdView(@NonNull Context context, @NonNull String publisherKey, @NonNull String publisherParameterId) {
        this(context, publisherKey, publisherParameterId, DEFAULT_TYPE);
    }

    /**
     * Order matters: adInfoType must be set before the rotation setters because isVideoType reads
     * it, and the time unit must be set before setRotation(true) because the switch in
     * updateRotationInterval reads it.
     */
    private void init(@NonNull Context context, @NonNull String publisherKey, @NonNull String publisherParameterId, @NonNull AdViewType type) {
        this.context = context;

        handler = new Handler(Looper.getMainLooper());

        centralManager = CentralManager.getInstance(this.context);

        switch (type) {
            case BANNER:
                adInfoType = AdLayoutType.BANNER;
                break;
            case BANNER_VIDEO:
                adInfoType = AdLayoutType.BANNER_VIDEO;
                break;
            case CARD:
                adInfoType = AdLayoutType.CARD;
                break;
            case CARD_VIDEO:
                adInfoType = AdLayoutType.CARD_VIDEO;
                break;
            default:
                adInfoType = AdLayoutType.BANNER_VIDEO;
        }

        setRotationTimeUnit(TimeUnit.DEFAULT);

        // Banner types rotate and reload; CARD reloads without rotation; CARD_VIDEO does neither.
        // Video types still get a 5000 ms interval whatever these flags are.
        if (adInfoType == AdLayoutType.BANNER || adInfoType == AdLayoutType.BANNER_VIDEO) {
            setRotation(true);
            setReloadAd(true);
        } else {
            setRotation(false);
            if (adInfoType != AdLayoutType.CARD_VIDEO) setReloadAd(true);
            else setReloadAd(false);
        }

        hiddenRotationPending = false;
        focusRotationPending = false;

        // The returned placementId is the key for every later manager call, so the listener, test
        // mode and resource release all depend on it.
        placementId = centralManager.requestAd(this.context, publisherKey, publisherParameterId, adInfoType);
        centralManager.setListener(placementId, new CentralListener());

        parentView = null;
        // Needs placementId, so it must stay after requestAd.
        setTestMode(false);
        renderer = createRenderer(adInfoType);
        // The controller gets its display listener later, in onAdReady, not here.
        adController = new AdViewController(context, new AdBaseSpec(), renderer, this, false);
        rotationCallback = new RotationCallback();
    }

    AdLayoutType getAdInfoType() {
        return adInfoType;
    }

    public void setTestMode(boolean test) {
        centralManager.setTestMode(placementId, test);
    }

    public void setAdListener(@Nullable AdListener listener) {
        adListener = listener;
    }

    /**
     * The stored parent is what onDestroy later removes this view from.
     */
    public void setViewParent(ViewGroup parent) {
        parentView = parent;
        // After a detach the controller is null; attaching builds a new one for this view.
        if (adController != null) adController.setAdView(this);
        attachView(parentView, this);
    }

    private void attachView(ViewGroup parent, View child) {
        // Adds the view only when it is not already a child of this parent. It leaves any other
        // parent first.
        if (parent != null && child != null && (child.getParent() == null || child.getParent() != parent)) {
            if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
            parent.addView(child);
        }
    }

    /**
     * BANNER and BANNER_VIDEO get BannerRenderer; CARD and CARD_VIDEO get CardRenderer.
     */
    private AdRenderer createRenderer(AdLayoutType type) {
        if (type == AdLayoutType.BANNER || type == AdLayoutType.BANNER_VIDEO) return new BannerRenderer();
        else return new CardRenderer();
    }

    /**
     * A null argument is ignored. The stored renderer is also the one a controller rebuilt on
     * reattach uses.
     */
    public void setAdRenderer(@NonNull AdRenderer renderer) {
        if (renderer != null) {
            this.renderer = renderer;
            adController.setRenderer(renderer);
        }
    }

    public void setReloadAd(boolean reloadAd) {
        this.reloadAd = reloadAd;
        updateRotationInterval();
    }

    public boolean isReloadAd() {
        return reloadAd;
    }

    public void setRotationTimeUnit(TimeUnit rotationTimeUnit) {
        this.rotationTimeUnit = rotationTimeUnit;
        updateRotationInterval();
    }

    public TimeUnit getRotationTimeUnit() {
        return rotationTimeUnit;
    }

    public void setRotation(boolean rotation) {
        this.rotation = rotation;
        updateRotationInterval();
    }

    public boolean isRotation() {
        return rotation;
    }

    private boolean isVideoType() {
        return (adInfoType == AdLayoutType.BANNER_VIDEO || adInfoType == AdLayoutType.CARD_VIDEO);
    }

    /**
     * Video types get 5000 ms whatever the flags; otherwise rotation off gives 0, and the unit
     * maps SHORT to 30000, DEFAULT or NORMAL to 60000 and LONG to 120000. Example: CARD with
     * rotation false gives 0, so no timer is ever posted.
     */
    private void updateRotationInterval() {
        if (isVideoType()) rotationIntervalMs = 5000;
        else if (!rotation) rotationIntervalMs = 0;
        else {
            switch (rotationTimeUnit) {
                case SHORT:
                    rotationIntervalMs = 30000;
                    break;
                case DEFAULT:
                case NORMAL:
                    rotationIntervalMs = 60000;
                    break;
                case LONG:
                    rotationIntervalMs = 120000;
                    break;
                default:
                    rotationIntervalMs = 0;
            }
        }
    }

    public void setCheckHardwareAccelerated(boolean isCheckHardwareAccelerated) {
        centralManager.setPlacementFlag(placementId, isCheckHardwareAccelerated);
    }

    /**
     * The result arrives asynchronously through CentralListener.onAdReady or onAdError.
     */
    public void loadAd() {
        centralManager.fetchAd(placementId);
    }

    public void onResume() {
        resumed = true;
        if (adController != null) adController.resume();
    }

    public void onPause() {
        resumed = false;
        if (adController != null) adController.pause();
    }

    public void onDestroy() {
        // Set before removeView so that the detach it triggers skips setting needsReattach.
        destroyed = true;
        if (parentView != null) {
            parentView.removeView(this);
            parentView = null;
        }

        if (adController != null) {
            adController.destroy();
            adController = null;
        }

        if (centralManager != null) {
            centralManager.releaseResources(placementId);
            centralManager = null;
        }

        if (handler != null) {
            handler.removeCallbacks(rotationRunnable);
            handler = null;
        }

        adListener = null;
        context = null;
    }

    /**
     * Called each time the controller displays an ad. For video types it only cancels a pending
     * timer, because their rotation is started from onAdWatched instead.
     */
    private void startRotation() {
        if (isVideoType()) {
            stopRotation();
        } else {
            stopRotation();
            if (rotationIntervalMs == 0) return;
            // Without a ready ad, no timer is posted; rotation resumes only when a later display
            // or watch event calls in again.
            if (centralManager != null && !centralManager.isAdReady(placementId)) return;
            if (handler != null) handler.postDelayed(rotationRunnable, rotationIntervalMs);
        }
    }

    private void stopRotation() {
        if (handler != null) handler.removeCallbacks(rotationRunnable);
    }

    /**
     * Unlike startRotation, this also applies to video types and calls prepareForRotation before
     * posting. Example: BANNER_VIDEO with immediate false posts after 5000 ms; with immediate
     * true, after 200 ms.
     */
    private void scheduleRotation(boolean immediate) {
        stopRotation();

        if (rotationIntervalMs == 0) return;
        if (centralManager != null && !centralManager.isAdReady(placementId)) return;

        if (adController != null) adController.prepareForRotation();
        if (handler != null) {
            long rotationDelayMs = immediate ? 200 : rotationIntervalMs;
            handler.postDelayed(rotationRunnable, rotationDelayMs);
        }
    }

    /**
     * Only after a detach that was not part of onDestroy: the old controller was destroyed there,
     * so a new one is built from the stored renderer and a fresh ad is requested.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug("AdView", "onAttachedToWindow");
        if (needsReattach) {
            adController = new AdViewController(context, new AdBaseSpec(), renderer, this, false);
            loadAd();
            needsReattach = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug("AdView", "onDetachedFromWindow");
        if (!destroyed) {
            needsReattach = true;
            if (adController != null) {
                adController.destroy();
                adController = null;
            }
        }
    }

    /**
     * Losing focus cancels the timer and marks it pending. Regaining focus with a pending mark
     * schedules after 200 ms if reloadAd is set, else after the full interval if rotation is set,
     * else not at all; the mark is cleared either way.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            if (focusRotationPending) {
                if (reloadAd) scheduleRotation(true);
                else if (rotation) scheduleRotation(false);
                focusRotationPending = false;
            }
        } else {
            stopRotation();
            focusRotationPending = true;
        }
    }

    /**
     * Same pattern as focus changes, with GONE and INVISIBLE treated alike; other visibility
     * values leave the message empty and change nothing.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        String message = "";
        switch (visibility) {
            case View.VISIBLE:
                message = "VISIBLE";
                Logger.debug("AdView", "Start rotation(VISIBLE)! false");
                if (hiddenRotationPending) {
                    if (reloadAd) scheduleRotation(true);
                    else if (rotation) scheduleRotation(false);
                    hiddenRotationPending = false;
                }
                break;
            case View.GONE:
            case View.INVISIBLE:
                message = "INVISIBLE/GONE";
                stopRotation();
                hiddenRotationPending = true;
                break;
        }
        Logger.debug("AdView", "onWindowVisibilityChanged(" + message + ")");
    }

    /**
     * Installed on the controller in onAdReady; every displayed ad restarts the rotation timer.
     */
    class RotationCallback implements AdViewController.Listener {
        private RotationCallback() {
        }

        @Override
        public void onAdDisplayed(AdObject object) {
            startRotation();
        }
    }

    class CentralListener implements CentralManager.CentralManagerListener {
        private CentralListener() {
        }

        @Override
        public void onAdError(AdObject object, ErrorMessage error) {
            if (adListener != null) adListener.onError(error);
        }

        /**
         * The app is notified before the controller gets the ad. If the view is detached the
         * controller is null and the ad is not shown; the reattach reloads instead.
         */
        @Override
        public void onAdReady(AdObject object) {
            if (adListener != null) adListener.onAdLoaded(object);

            // Only CARD_VIDEO keeps looping video.
            if (adInfoType != AdLayoutType.CARD_VIDEO) object.setLooping(false);
            if (adController != null) {
                adController.setListener(rotationCallback);
                adController.setAdObject(object);
            }
        }

        @Override
        public void onAdShown(AdObject object) {

        }

        @Override
        public void onAdReleased(AdObject object) {
            if (adListener != null) adListener.onAdReleased();
        }

        /**
         * Watched comes from the app listener if present, else it is true only for CARD_VIDEO;
         * rotation forces it true. Example: default BANNER_VIDEO has rotation on, so watched is
         * true and, if resumed and an ad is ready, rotation is scheduled after 5000 ms.
         */
        @Override
        public boolean onAdWatched(AdObject object) {
            // Non-video ads always report false
            boolean result = false;
            boolean watched;
            if (adListener != null) watched = adListener.onAdWatched();
            else watched = (adInfoType == AdLayoutType.CARD_VIDEO);
            if (rotation) watched = true;
            if (isVideoType()) {
                if (watched && resumed && centralManager != null && centralManager.isAdReady(placementId)) {
                    // With rotation off the next ad follows after 200 ms; with rotation on it
                    // waits the full interval.
                    if (rotation) scheduleRotation(false);
                    else scheduleRotation(true);
                }
                result = watched;
            }
            return result;
        }

        @Override
        public void onAdImpressed(AdObject object) {
            if (adListener != null) adListener.onAdImpressed();
        }

        @Override
        public void onVideoPaused(AdObject object) {

        }

        @Override
        public void onVideoStarted(AdObject object) {

        }

        @Override
        public void onVideoFinished(AdObject object) {

        }

        @Override
        public void onVideoError(AdObject object) {

        }

        @Override
        public void onAdFinished(AdObject object) {
            if (adListener != null) adListener.onAdFinished();
        }

        @Override
        public void onAdClicked(AdObject object) {
            if (adListener != null) adListener.onAdClicked();
        }
    }
}
