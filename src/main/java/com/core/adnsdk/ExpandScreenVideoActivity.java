/*
 * Shows an ad's video in a full-window translucent activity and keeps the ad's tracking in step
 * with the activity's lifecycle. onCreate reads an ExpandScreenVideoConfig from the launching
 * intent, works on a parcel copy of its ad, and builds the view through ViewCreator;
 * onConfigurationChanged rebinds that same holder. Resume and pause start and stop impression
 * tracking and video playback, and pause hands the copy's state back to the original ad. An
 * OrientationManager reports device rotation, which releases a portrait or landscape lock to the
 * sensor once the device matches it.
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

import unnamed.AdEvent;
import unnamed.AdEventType;
import unnamed.Logger;
import unnamed.ExpandScreenViewHolder;

public class ExpandScreenVideoActivity extends Activity implements OrientationManager.OrientationListener {

    // region Private Properties
    private ExpandScreenVideoConfig config;
    private ExpandScreenViewHolder viewHolder;
    /**
     * adObject is the ad named by the config; trackedAd is its parcel copy, which the view, the
     * close action and every CentralManager call in this class use.
     */
    private AdObject adObject, trackedAd;
    private OrientationManager orientationManager;
    private boolean fullScreenRequested;
    /**
     * Holds what getRequestedOrientation reports after each call to the override below;
     * onOrientationChange compares the device's rotation against it.
     */
    private int requestedOrientation;
    private static final String CONFIG_EXTRA = "bundle_config";
    // endregion

    // region Private Methods

    private ExpandScreenVideoConfig getConfigExtra() {
        // Expects the intent to carry a bundle extra under CONFIG_EXTRA whose parcelable under
        // this key is the config; unparcelling it looks the ad up again in CentralManager.
        return getIntent().getBundleExtra(CONFIG_EXTRA).getParcelable("expand_screen_video_config");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (config != null) {
            // Rebinds the existing view holder instead of creating a new one, so the layout
            // follows the new configuration while the same tracked ad and video view are kept; the
            // close action is passed as null here.
            ViewCreator.bindExpandScreenView(this, new ViewCreator.ExpandParams.ExpandParamsBuilder(trackedAd)
                            .setOrientation(getRequestedOrientation())
                            .setStuckToBorder(config.muted).setCloseAction(null).build()
                    , viewHolder);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // Reads the value back rather than storing the argument, so the field holds what the
        // activity actually requests.
        this.requestedOrientation = getRequestedOrientation();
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
            Logger.d("ExpandScreenVideoActivity", "no expandScreenVideoConfig object");
            finish();
            return;
        }
        orientationManager = new OrientationManager(this, 3, this);
        fullScreenRequested = config.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Goes through the override above, so requestedOrientation is filled before the first
        // rotation report arrives.
        setRequestedOrientation(config.orientation);
        AdObject ad = config.adObject;
        if (ad == null) {
            Logger.d("ExpandScreenVideoActivity", "no ad object");
            finish();
            return;
        }
        adObject = ad;
        trackedAd = adObject.copyViaParcel();
        viewHolder = ViewCreator.createExpandScreenView(this, new ViewCreator.ExpandParams.ExpandParamsBuilder(trackedAd)
                        .setOrientation(getRequestedOrientation())
                        .setStuckToBorder(config.muted)
                        .setCloseAction(new Runnable() {
                            @Override
                            public void run() {
                                // The close button reports leaving full screen for the tracked
                                // copy and then finishes, which leads to the cleanup in onDestroy.
                                CentralManager.getInstance().onAdEvent(trackedAd, new AdEvent(AdEventType.EVENT_LEAVE_FULLSCREEN));
                                finish();
                            }
                        })
                        .build()
        );
        setContentView(viewHolder.layoutView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View theView = window.getDecorView();
        // Forces the decor window to fill the screen and centre its content whatever size the
        // theme gave it; the change only applies once updateViewLayout runs below.
        WindowManager.LayoutParams attribs = (WindowManager.LayoutParams) theView.getLayoutParams();
        attribs.gravity = Gravity.CENTER;
        attribs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attribs.height = WindowManager.LayoutParams.MATCH_PARENT;
        // setBackground exists from API 16 on and older releases need setBackgroundDrawable;
        // 0xC0000000 is black at alpha 192 of 255, about 75 percent opaque.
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
                fullScreenRequested = true;
                // Example: launched with SCREEN_ORIENTATION_PORTRAIT, the first portrait reading
                // switches the request to SENSOR; after that requestedOrientation matches no case
                // here, so later readings change nothing.
                switch (requestedOrientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                        // The device now matches the portrait lock; hand rotation back to the sensor
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                }
                break;
            case LANDSCAPE:
            case REVERSED_LANDSCAPE:
                fullScreenRequested = false;
                // A landscape lock stays in force while the device is held upright and is released
                // only once the device itself turns landscape.
                switch (requestedOrientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                        // The device now matches the landscape lock; hand rotation back to the sensor
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleans and drops the holder's video view, then unregisters the tracked copy from
        // CentralManager.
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
        // Passes the state the tracked copy gathered while shown back to the ad object taken from
        // the config.
        adObject.copyStateFrom(trackedAd);
        orientationManager.disable();
        super.onPause();
    }
}
