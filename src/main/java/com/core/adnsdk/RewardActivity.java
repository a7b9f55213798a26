/*
 * Shows a reward video ad full-screen and reports how it ends. onCreate reads a RewardConfig from
 * the launching intent and finishes at once if the config, its ad object or its renderer is
 * missing. It then builds the ad view through ViewCreator and lays replay and close buttons over
 * the main image. The buttons stay hidden and disabled while the video plays; the playback
 * listener shows them on completion, reports the reward once, and clears videoPlaying so the back
 * key works again. onPause and onResume pause and resume impression tracking, and onDestroy tears
 * down the placement, view and ad before telling the reward listener the ad closed.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabetra.reflection.ResFinder;

import unnamed.AdEvent;
import unnamed.AdEventType;
import unnamed.ErrorUtils;
import unnamed.Logger;

/**
 * An {@link Activity} class for showing reward video {@link AdObject}. This class uses the
 * {@link AdRenderer} passed in the {@link RewardConfig} parameter to render the ad object.
 * </p> Replay and close buttons are shown over the ad once the video has completed.
 *
 */
public class RewardActivity extends Activity implements OrientationManager.OrientationListener {
    /**
     * Root view set as content; its first child is handed to renderer.cleanAdView in onDestroy.
     */
    private RelativeLayout adContainer;
    /**
     * 40 dp clickable wrappers around the replay and close icons; these wrappers, not the icons,
     * receive the clicks and are enabled only after a video completes.
     */
    private RelativeLayout replayLayout;
    private RelativeLayout closeLayout;
    private ImageView replayImageView;
    private ImageView closeImageView;
    private TextView callToActionView;
    private RewardViewHolder viewHolder;
    private AdObject adObject;
    private AdRenderer renderer;
    private AdRewardListener rewardListener;
    private OrientationManager orientationManager;
    /**
     * True from the end of onCreate until the video completes or errors, and again on each
     * onAdStarted; while true, onBackPressed does nothing.
     */
    private boolean videoPlaying = false;
    /**
     * Set from the config in onCreate, then kept in step with the device by onOrientationChange.
     */
    private boolean portrait;
    /**
     * Null until onCreate reads it, so onConfigurationChanged skips rebinding before then.
     */
    private RewardConfig config;

    //first we will get bundle containing reward config
    private RewardConfig getRewardConfig() {
        // The launcher must put the config under the key reward_config inside a bundle extra named
        // bundle_config; reading it runs RewardConfig's Parcel constructor, which looks the ad,
        // renderer and listener up in CentralManager.
        Bundle bundle = getIntent().getBundleExtra("bundle_config");
        return bundle.getParcelable("reward_config");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (config != null) {
            // Rebuilds the params with the current requested orientation and rebinds the existing
            // view holder, so the layout follows the new configuration without recreating the
            // activity.
            ViewCreator.RewardParams rewardParams = new ViewCreator.RewardParams.RewardParamsBuilder(adObject, renderer)
                    .setOrientation(getRequestedOrientation())
                    .setStuckToBorder(config.showCloseButton)
                    .build();
            ViewCreator.bindRewardView(this, rewardParams, viewHolder);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        this.config = getRewardConfig();
        if (config == null) {
            // we need to make sure, element info is provided
            Logger.d("RewardActivity", "no adRewardConfig object");
            finish();
            return;
        }
        // This activity is the listener, so changes arrive in onOrientationChange; the manager is
        // enabled only between onResume and onPause.
        orientationManager = new OrientationManager(RewardActivity.this, 3, this);

        // Any orientation value other than SCREEN_ORIENTATION_PORTRAIT counts as not portrait.
        portrait = config.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        adObject = config.adObject;
        if (adObject == null) {
            Logger.d("RewardActivity", "no ad object");
            finish();
            return;
        }
        // Sets the impression condition's required duration to zero before the ad is shown.
        adObject.getImpressionCondition().setDuration(0L);
        renderer = config.renderer;
        if (renderer == null) {
            Logger.d("RewardActivity", "no renderer");
            finish();
            return;
        }
        rewardListener = config.rewardListener;
        // Registers this activity with the ad's placement in CentralManager.
        CentralManager.getInstance().setListener(adObject.getPlaceId(), this);


        adContainer = new RelativeLayout(this);

        // Stuck-to-border follows showCloseButton here and in onConfigurationChanged, so a rebind
        // keeps the same layout choice.
        ViewCreator.RewardParams rewardParams = new ViewCreator.RewardParams.RewardParamsBuilder(adObject, renderer)
                .setOrientation(getRequestedOrientation())
                .setStuckToBorder(config.showCloseButton)
                .build();
        viewHolder = ViewCreator.createRewardViewHolder(this, adContainer,
                SDKController.requireInstance().getDeviceInfo().getCurrentScreenWidth(),
                SDKController.requireInstance().getDeviceInfo().getCurrentScreenHeight(), rewardParams);
        setContentView(adContainer);

        replayImageView = new ImageView(this);
        closeImageView = new ImageView(this);
        // May be null when the layout has no call-to-action view, hence the null checks wherever
        // it is used.
        callToActionView = viewHolder.callToActionTextView;


        Bitmap repplayBtn = ResFinder.getBitmapFromResPool("replay_button.png");
        Bitmap closeBtn = ResFinder.getBitmapFromResPool("cancel_button.png");

        replayImageView.setImageBitmap(repplayBtn);
        closeImageView.setImageBitmap(closeBtn);

        // Converts dp to pixels; at density 2.0 the 40 dp buttons become 80 px and the 7 dp
        // margins 14 px.
        float scale = ErrorUtils.getScreenDensity(adContainer.getContext());
        RelativeLayout.LayoutParams replayImageLayoutParams = new RelativeLayout.LayoutParams((int) (40 * scale), (int) (40 * scale));
        RelativeLayout.LayoutParams closeImageLayoutParams = new RelativeLayout.LayoutParams((int) (40 * scale), (int) (40 * scale));

        replayLayout = new RelativeLayout(adContainer.getContext());
        closeLayout = new RelativeLayout(adContainer.getContext());


        // The icon is pinned to a corner of its 40 dp wrapper.
        replayImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        replayImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        closeImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        replayImageLayoutParams.setMargins((int) (7 * scale), (int) (7 * scale), 0, 0);
        closeImageLayoutParams.setMargins(0, (int) (7 * scale), (int) (7 * scale), 0);

        replayLayout.addView(replayImageView, replayImageLayoutParams);
        closeLayout.addView(closeImageView, closeImageLayoutParams);


        // Wrappers are aligned to the top-left and top-right corners of the main image, so the
        // buttons sit over the image's corners rather than the screen's.
        RelativeLayout.LayoutParams replayLayoutParams = new RelativeLayout.LayoutParams((int) (40 * scale), (int) (40 * scale));
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams((int) (40 * scale), (int) (40 * scale));

        replayLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, viewHolder.mainImageView.getId());
        replayLayoutParams.addRule(RelativeLayout.ALIGN_TOP, viewHolder.mainImageView.getId());

        closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, viewHolder.mainImageView.getId());
        closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, viewHolder.mainImageView.getId());

        // The layout root must be a RelativeLayout holding the main image, since the ALIGN rules
        // above only work between siblings in one RelativeLayout.
        RelativeLayout layout = (RelativeLayout) viewHolder.layoutView;

        layout.addView(replayLayout, replayLayoutParams);
        layout.addView(closeLayout, closeLayoutParams);


        // Hidden until onAdCompleted shows it.
        if (callToActionView != null) {
            callToActionView.setVisibility(View.INVISIBLE);
        }

        // Replay sends EVENT_REPLAY, restarts the video and hides the image, icons and
        // call-to-action; the wrappers stay enabled until onAdStarted disables them for the new
        // play.
        replayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CentralManager.getInstance().onAdEvent(adObject, new AdEvent(AdEventType.EVENT_REPLAY));
                if (viewHolder != null && viewHolder.videoPlayer != null) {
                    viewHolder.videoPlayer.requestReplay();
                }
                if (viewHolder != null && viewHolder.mainImageView != null) {
                    viewHolder.mainImageView.setVisibility(View.INVISIBLE);
                }
                if (replayImageView != null) {
                    replayImageView.setVisibility(View.INVISIBLE);
                }
                if (closeImageView != null) {
                    closeImageView.setVisibility(View.INVISIBLE);
                }
                if (callToActionView != null) {
                    callToActionView.setVisibility(View.INVISIBLE);
                }
                if (rewardListener != null) {
                    rewardListener.onAdReplayed();
                }
            }
        });

        // Close only finishes the activity; teardown and the onAdClosed callback happen in
        // onDestroy.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Same state onAdStarted sets: icons hidden and wrappers disabled, so neither button works
        // during the first play.
        replayImageView.setVisibility(View.INVISIBLE);
        closeImageView.setVisibility(View.INVISIBLE);

        replayLayout.setEnabled(false);
        closeLayout.setEnabled(false);

        // The listener is attached only after every view it touches exists; onDestroy removes it.
        viewHolder.videoPlayer.addListener(videoListener);
        videoPlaying = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        View decor = window.getDecorView();

        // Makes the window fill the screen, centred, then applies the changed attributes through
        // updateViewLayout.
        final WindowManager.LayoutParams attrs =
                (WindowManager.LayoutParams) decor.getLayoutParams();
        attrs.gravity = Gravity.CENTER;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;

        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable with the same color.
        if (VersionUtils.hasJellyBean()) {
            decor.setBackground(new ColorDrawable(0xc0000000));
        } else {
            decor.setBackgroundDrawable(new ColorDrawable(0xc0000000));
        }

        WindowManager windowManager = getWindowManager();
        windowManager.updateViewLayout(decor, attrs);
    }

    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Only the four named orientations change portrait; any other value keeps the last one.
        switch (screenOrientation) {
            case PORTRAIT:
            case REVERSED_PORTRAIT:
                portrait = true;
                break;
            case REVERSED_LANDSCAPE:
            case LANDSCAPE:
                portrait = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Read before destroyAd so the place id is at hand for the isPlacementActive check; stays
        // null if onCreate finished before an ad object was set.
        String placeId = null;
        if (adObject != null) {
            placeId = adObject.getPlaceId();
        }
        if (adObject != null) {
            CentralManager.getInstance().cancelPlacement(adObject.getPlaceId());
        }
        // clean video player listener
        if (viewHolder != null && viewHolder.videoPlayer != null) {
            viewHolder.videoPlayer.removeListener(videoListener);
        }
        // clean view
        if (renderer != null && adContainer.getChildAt(0) != null) {
            renderer.cleanAdView(adContainer.getChildAt(0), adObject);
        }
        //clean adObject
        CentralManager.getInstance().destroyAd(adObject);
        //release resource
        if (CentralManager.getInstance().isPlacementActive(placeId)) {
            CentralManager.getInstance().releaseResources(placeId);
            if (renderer != null) {
                renderer.release();
            }
        }
        // call reward listener
        if (rewardListener != null) {
            // onAdClosed is the last callback, after all teardown.
            rewardListener.onAdClosed();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Impression tracking runs only while the activity is in the foreground, paired with
        // pauseImpression in onPause.
        CentralManager.getInstance().resumeImpression(adObject);
        orientationManager.enable();
        super.onResume();
    }

    @Override
    public void onPause() {
        CentralManager.getInstance().pauseImpression(adObject);
        orientationManager.disable();
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // While a video plays the back key is swallowed; onAdCompleted or onAdError clear
        // videoPlaying to allow it.
        if (!videoPlaying)
            super.onBackPressed();
    }


    /**
     * Drives the overlay: hides and disables the buttons when playback starts, shows and enables
     * them when it completes.
     */
    private VideoPlayer.PlaybackListener videoListener = new VideoPlayer.PlaybackListener() {

        // Lives in this listener instance, so the reward is reported at most once per activity
        // however many replays complete.
        private boolean rewarded = false;

        @Override
        public void onAdStarted(VideoPlayer player, AdObject adObject) {
            // Runs on the first play and on each replay, restoring the playing state that blocks
            // back and both buttons.
            if (viewHolder != null && viewHolder.mainImageView != null) {
                viewHolder.mainImageView.setVisibility(View.INVISIBLE);
            }
            if (replayImageView != null) {
                replayImageView.setVisibility(View.INVISIBLE);
            }
            if (closeImageView != null) {
                closeImageView.setVisibility(View.INVISIBLE);
            }
            replayLayout.setEnabled(false);
            closeLayout.setEnabled(false);
            videoPlaying = true;
        }

        @Override
        public void onAdPaused(VideoPlayer player, AdObject adObject) {

        }

        @Override
        public void onAdError(VideoPlayer player, AdObject adObject, String error) {
            // After an error the buttons stay hidden and disabled, but the back key works again so
            // the user can leave.
            videoPlaying = false;
        }


        @Override
        public void onAdCompleted(VideoPlayer player, AdObject adObject) {
            // Shows the end state: main image, both icons and call-to-action, then enables the
            // wrappers.
            if (viewHolder != null && viewHolder.mainImageView != null) {
                viewHolder.mainImageView.setVisibility(View.VISIBLE);
            }
            if (replayImageView != null) {
                replayImageView.setVisibility(View.VISIBLE);
            }
            if (closeImageView != null) {
                closeImageView.setVisibility(View.VISIBLE);
            }
            if (callToActionView != null) {
                callToActionView.setVisibility(View.VISIBLE);
            }
            replayLayout.setEnabled(true);
            closeLayout.setEnabled(true);
            videoPlaying = false;
            // the reward event is reported only once, even after replays
            if (!rewarded) {
                AdEvent adEvent = new AdEvent(AdEventType.EVENT_REWARD);
                if (rewardListener != null) {
                    // The reward info is built from fixed values and offered to the listener; a
                    // non-empty returned id is attached to the event.
                    AdReward.RewardInfo rewardInfo = new AdReward.RewardInfo("US", 10.0);
                    String rewardId = rewardListener.onAdRewarded(rewardInfo);
                    if (!TextUtils.isEmpty(rewardId)) {
                        adEvent.setRewardId(rewardId);
                    }
                }
                // The reward event is sent even when no reward listener is set, and uses the
                // activity's ad object rather than the callback's argument.
                CentralManager.getInstance().onAdEvent(RewardActivity.this.adObject, adEvent);
                rewarded = true;
            }
        }

        @Override
        public void onPlaybackResumed(VideoPlayer player) {
        }

        @Override
        public void onPlaybackPaused(VideoPlayer player) {
        }
    };

}
