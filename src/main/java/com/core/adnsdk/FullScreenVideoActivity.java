/*
 * Shows an ad's video in a full-window translucent activity and closes it when the device turns to
 * portrait after being landscape. onCreate reads a FullScreenVideoConfig from the intent, works on
 * a parcel copy of its ad and builds the view through ViewCreator, which onConfigurationChanged
 * rebinds to the same holder. Resume and pause drive impression tracking, video pausing and the
 * OrientationManager, and pause hands the copy's state back to the original ad.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import unnamed.Logger;
import unnamed.FullScreenViewHolder;

public class FullScreenVideoActivity extends Activity implements OrientationManager.OrientationListener{

    // region Private Properties
    private FullScreenVideoConfig config;
    private FullScreenViewHolder viewHolder;
    private AdObject adObject, trackedAd;
    private OrientationManager orientationManager;
    /**
     * True while the device is taken to be upright; starts true only for a portrait config, and a
     * portrait reading while it is false finishes the activity.
     */
    private boolean fullScreenRequested;
    private static final String CONFIG_EXTRA = "bundle_config";
    // endregion

    // region Private Methods

    private FullScreenVideoConfig getConfigExtra() {
        // Expects a bundle extra under CONFIG_EXTRA holding the config under this key.
        return getIntent().getBundleExtra(CONFIG_EXTRA).getParcelable("full_screen_video_config");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (config != null) {
            ViewCreator.bindFullScreenVideoView(this, new ViewCreator.FullScreenParams.FullScreenParamsBuilder(trackedAd)
                            .setOrientation(getRequestedOrientation())
                            .setStuckToBorder(config.muted).build()
                    , viewHolder);
        }
    }

    // endregion

    /**
     * onCreate lifecycle method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        config = getConfigExtra();
        // Finishing inside onCreate skips onResume and onPause, so orientationManager and adObject
        // are set whenever those run.
        if (config == null) {
            Logger.d("FullScreenVideoActivity", "no fullScreenVideoConfig object");
            finish();
            return;
        }
        orientationManager = new OrientationManager(this, 3, this);
        // config.orientation only seeds this flag; the view is built with the activity's current
        // requested orientation, and this class never calls setRequestedOrientation.
        fullScreenRequested = config.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        AdObject ad = config.adObject;
        if (ad == null) {
            Logger.d("FullScreenVideoActivity", "no ad object");
            finish();
            return;
        }
        adObject = ad;
        trackedAd = adObject.copyViaParcel();
        // No close action is given here; leaving this screen goes through onOrientationChange or
        // the system back navigation.
        viewHolder = ViewCreator.createFullScreenVideoView(this, new ViewCreator.FullScreenParams.FullScreenParamsBuilder(trackedAd)
                        .setOrientation(getRequestedOrientation())
                        .setStuckToBorder(config.muted)
                        .build()
        );
        setContentView(viewHolder.layoutView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View theView = window.getDecorView();
        WindowManager.LayoutParams attribs = (WindowManager.LayoutParams) theView.getLayoutParams();
        attribs.gravity = Gravity.CENTER;
        attribs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attribs.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 0xC0000000 is black at alpha 192 of 255; setBackground needs API 16, so older releases
        // use setBackgroundDrawable.
        if (VersionUtils.hasJellyBean()) {
            theView.setBackground(new ColorDrawable(0xC0000000));
        } else {
            theView.setBackgroundDrawable(new ColorDrawable(0xC0000000));
        }
        getWindowManager().updateViewLayout(theView, attribs);
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        switch (screenOrientation) {
            case PORTRAIT:
            case REVERSED_PORTRAIT:
                // Example: a LANDSCAPE config sets the flag false, so the first portrait reading
                // finishes the activity; with a PORTRAIT config, portrait readings are ignored
                // until a landscape reading clears the flag.
                if (!fullScreenRequested)
                    finish();
                fullScreenRequested = true;
                break;
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                fullScreenRequested = false;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleans and drops the holder's video view before unregistering the tracked copy.
        if (viewHolder != null && viewHolder.videoView != null) {
            viewHolder.videoView.clean();
            viewHolder.videoView = null;
        }
        CentralManager.getInstance().unregisterView(trackedAd);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        CentralManager.getInstance().resumeImpression(trackedAd);
        orientationManager.enable();
        super.onResume();
    }

    @Override
    public void onPause() {
        CentralManager.getInstance().pauseImpression(trackedAd);
        if (viewHolder != null && viewHolder.videoView != null) {
            viewHolder.videoView.pausePlayback();
        }
        // Writes the tracked copy's state back into the ad from the config, so it outlives this
        // activity.
        adObject.copyStateFrom(trackedAd);
        orientationManager.disable();
        super.onPause();
    }
}
