/*
 * Shows one interstitial ad in a translucent, portrait-locked activity, and ties the ad's lifetime
 * to the activity's. onCreate reads an InterstitialConfig from the intent and takes the ad and
 * renderer from it. ViewCreator then builds the ad view inside a RelativeLayout container sized to
 * the screen minus the status bar. reset later swaps in another ad by id and rebuilds the view the
 * same way. The static instance field lets other code reach the activity between onCreate and
 * onDestroy. A DelayedCloseListener blocks the back key between its onStart and onEnd callbacks,
 * and onResume and onPause resume and pause the ad's impression tracking.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import unnamed.Logger;

public class InterstitialActivity extends Activity implements OrientationManager.OrientationListener{
    private InterstitialConfig config;
    private RelativeLayout container;
    private AdObject adObject;
    private AdRenderer renderer;
    private OrientationManager orientationManager;
    private boolean resumed;
    private boolean backBlocked = false;
    /**
     * Set at the start of onCreate, before any config check, and set to null in onDestroy. It
     * holds at most one activity, the one created last.
     */
    private static InterstitialActivity instance;
    private boolean portrait = false;
    private InterstitialViewHolder viewHolder;

    public static InterstitialActivity getInstance(){
        return instance;
    }

    /**
     * The id is written to the intent first because loadAdObject reads it back from there. The old
     * ad view, the container's first child, is cleaned and the old ad destroyed before the new ad
     * is looked up. A missing ad or renderer therefore finishes the activity with nothing left
     * shown. The renderer comes from CentralManager by place id rather than from config, while
     * config still supplies the countdown format and delay.
     */
    public void reset(final int adObjectId){
        getIntent().putExtra("ad_object_id", adObjectId);

        if(renderer != null && container.getChildAt(0) != null){
            renderer.cleanAdView(container.getChildAt(0), adObject);
        }
        CentralManager.getInstance().destroyAd(adObject);

        adObject = loadAdObject();
        if(adObject == null){
            Logger.d("InterstitialActivity","no ad object");
            finish();
            return;
        }
        renderer = CentralManager.getInstance().getRenderer(adObject.getPlaceId());
        if(renderer == null){
            Logger.d("InterstitialActivity","no renderer");
            finish();
            return;
        }

        final ViewCreator.InterstitialParams interstitialParams = new ViewCreator.InterstitialParams.InterstitialParamsBuilder(null, adObject, renderer)
                .setCloseAction(finishRunnable)
                .setCountDownFormat(config.extra)
                .setCountDownMillis(config.delay)
                .setListener(closeListener)
                .build();
        // The height leaves out the status bar: with a screen height of 1920 px and a status bar
        // of 72 px, the holder is built for 1848 px.
        viewHolder = ViewCreator.createInterstitialViewHolder(this, container, SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth(), SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight() - getStatusBarHeight(), interstitialParams);
    }

    public boolean isInResume(){
        return resumed;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the result at
        // 0 so the full screen height is used.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private AdObject loadAdObject(){
        // The extra is unboxed from an Integer, so it must be present; reset puts it in just
        // before calling this.
        final int adId = (int)getIntent().getExtras().get("ad_object_id");
        return CentralManager.getInstance().getAd(adId);
    }

    private InterstitialConfig loadConfig(){
        final Bundle bundle = getIntent().getBundleExtra("bundle_config");
        // The intent must carry the "bundle_config" bundle. Reading a parcelled config rebuilds it
        // through its Parcel constructor, which looks the ad and renderer up again in
        // CentralManager.
        return bundle.getParcelable("interstitial_config");
    }

    /**
     * Passed to ViewCreator as the close action, so closing the ad finishes the activity.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private DelayedCloseListener closeListener = new DelayedCloseListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        instance = InterstitialActivity.this;

        config = loadConfig();
        if(config == null){
            Logger.d("InterstitialActivity","no adInterstitialConfig object");
            finish();
            return;
        }

        // Created only after the config check. onResume enables it, onPause disables it, and this
        // activity receives its onOrientationChange callbacks.
        orientationManager = new OrientationManager(InterstitialActivity.this, 3, this);

        // Portrait is also the Builder default.
        // onOrientationChange uses this to tell a portrait-to-landscape transition.
        portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;

        adObject = config.adObject;
        if(adObject == null){
            Logger.d("InterstitialActivity","no ad object");
            finish();
            return;
        }
        // Sets the impression condition's required duration to zero before the ad is shown.
        adObject.getImpressionCondition().setDuration(0L);
        renderer = config.renderer;
        if(renderer == null){
            Logger.d("InterstitialActivity","no renderer");
            finish();
            return;
        }

        // Registers this activity with CentralManager under the ad's place id.
        CentralManager.getInstance().setListener(adObject.getPlaceId(), this);

        // The renderer is initialized with this activity before ViewCreator uses it to build the
        // ad view.
        renderer.init(InterstitialActivity.this);

        container = new RelativeLayout(this);

        final ViewCreator.InterstitialParams interstitialParams = new ViewCreator.InterstitialParams.InterstitialParamsBuilder(null, adObject, renderer)
                .setCloseAction(finishRunnable)
                .setCountDownFormat(config.extra)
                .setCountDownMillis(config.delay)
                .setListener(closeListener)
                .build();
        viewHolder = ViewCreator.createInterstitialViewHolder(this, container, SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth(), SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight() - getStatusBarHeight(), interstitialParams);

        // The container already holds the ad view built above when it becomes the content view.
        setContentView(container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rebuild is posted to the main looper so it runs as a later message, after this
        // callback returns, and reads the screen size from device info at that time. The config
        // check skips it when onCreate finished early. Here the builder's first argument is the
        // current ad, where onCreate and reset pass null.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(config != null){
                    final ViewCreator.InterstitialParams interstitialParams = new ViewCreator.InterstitialParams.InterstitialParamsBuilder(adObject, adObject, renderer)
                            .setCloseAction(finishRunnable)
                            .setCountDownFormat(config.extra)
                            .setCountDownMillis(config.delay)
                            .setListener(closeListener)
                            .build();

                    viewHolder = ViewCreator.createInterstitialViewHolder(InterstitialActivity.this, container, SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth(), SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight() - getStatusBarHeight(), interstitialParams);
                }
            }
        });
    }

    /**
     * One instance is shared by onCreate, reset and the configuration rebuild. backBlocked is true
     * from onStart or onMiddle until onEnd, and onBackPressed reads it.
     */
    class DelayedCloseListener implements ViewCreator.DelayedShowCloseListener{

        private DelayedCloseListener() {
        }

        @Override
        public void onStart() {
            backBlocked = true;
        }

        @Override
        public void onMiddle() {
            backBlocked = true;
        }

        @Override
        public void onEnd() {
            backBlocked = false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set background for match parent
        View root = this.getWindow().getDecorView();
        // The decor view's window params are edited in place and take effect only once
        // updateViewLayout hands them back to the window manager below.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) root.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable. The
        // color is black with alpha 0xC0, which is 192 of 255, so what lies behind shows through
        // dimmed.
        if(VersionUtils.hasJellyBean()) {
            root.setBackground(new ColorDrawable(0xC0000000));
        }else{
            root.setBackgroundDrawable(new ColorDrawable(0xC0000000));
        }
        getWindowManager().updateViewLayout(root, layoutParams);
    }

    /**
     * Shows the video full screen only on a portrait-to-landscape change, and only when the ad is
     * not closeable. Example: portrait is true and a LANDSCAPE event arrives with closeable false
     * and a video player present. showFullScreen is called with the config's muted flag and
     * portrait becomes false. A following REVERSED_LANDSCAPE then does nothing until a PORTRAIT
     * event sets portrait again.
     */
    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        switch (screenOrientation){
            case PORTRAIT:
            case REVERSED_PORTRAIT:
                portrait = true;
                break;
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                if(config != null && !config.closeable) {
                    if (portrait) {
                        if(viewHolder != null && viewHolder.videoPlayer != null){
                            viewHolder.videoPlayer.showFullScreen(false, Configuration.ORIENTATION_LANDSCAPE, config.muted);
                        }
                    }
                }
                portrait = false;
                break;
        }
    }

    /**
     * The placement is cancelled first, then the shown ad view is cleaned and the ad destroyed.
     * Placement resources and the renderer are released only while CentralManager still reports
     * the placement active. When onCreate finished early, adObject and so placeId may be null.
     */
    @Override
    protected void onDestroy() {
        final String placeId = adObject != null ? adObject.getPlaceId() : null;
        CentralManager.getInstance().cancelPlacement(placeId);
        if(renderer != null && container.getChildAt(0) != null){
            renderer.cleanAdView(container.getChildAt(0), adObject);
        }
        CentralManager.getInstance().destroyAd(adObject);
        if(CentralManager.getInstance().isPlacementActive(placeId)){
            CentralManager.getInstance().releaseResources(placeId);
            if(renderer != null){
                renderer.release();
            }
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Orientation tracking and impression timing run only while the activity is resumed, and
        // resumed is what isInResume reports.
        orientationManager.enable();
        CentralManager.getInstance().resumeImpression(adObject);
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        orientationManager.disable();
        CentralManager.getInstance().pauseImpression(adObject);
        resumed = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the close listener has it blocked.
        if(!backBlocked){
            super.onBackPressed();
        }
    }
}
