package com.core.adnsdk;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import unnamed.PlayerView;
import unnamed.PlayerEventListener;

/**
 * VideoView
 * A VideoView which uses ExoPlayer
 */
public class ExoVideoView extends SurfaceView implements SurfaceHolder.Callback, ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener,
        PlayerView {

    /**
     * Player, renderers and playerControl are rebuilt by every preparePlayer() and set to null by
     * releasePlayer(), so each use must allow for null.
     */
    private ExoPlayer player;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private MediaCodecAudioTrackRenderer audioRenderer;
    private Context context;
    private String videoPath;
    private PlayerEventListener listener;
    private MediaController mediaController;
    private PlayerControl playerControl;
    private boolean muted;

    /**
     * When true, regaining window focus or visibility may post a delayed start(muted); only takes
     * effect while startPending is set.
     */
    private boolean needStartAfterPause;
    private boolean paused;
    private boolean startPending;
    private Handler handler = null;
    private Runnable startRunnable = null;

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Initialize the view. By default it pauses on focus lost. It resumes onWindowFocusChanged
     *
     * @param ctx Context
     */
    public void init(Context ctx) {
        // Registers for surface callbacks so playback can attach once the surface exists. Muted
        // and paused are the starting state.
        getHolder().addCallback(this);
        mediaController = new MediaController(ctx);
        mediaController.setAnchorView(this);
        context = ctx;
        muted = true;
        handler = new Handler(Looper.getMainLooper());
        needStartAfterPause = true;
        paused = true;
    }

    /**
     * Set listener to a ExoVideo View instance
     *
     * @param listener Listener
     */
    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Needs to start after pausing (win focus lost)
     *
     * @param needStartAfterPause Need start after pause or not.
     */
    public void setNeedStartAfterPause(boolean needStartAfterPause) {
        this.needStartAfterPause = needStartAfterPause;
    }

    /**
     * Resumes or start ExoVideoView using parameters given
     *
     * @param videoData Video to play
     * @param isMuted   Create muted Video View
     * @param position  Seek the video at position
     */
    public void startWithDataSource(AdVideo videoData, boolean isMuted, int position) {
        // Does nothing while playing, so a repeated call cannot restart or reseek a running video.
        if (paused) {
            setVideoPath(videoData.getContentPath());
            // Called before start(), so with no player the position is kept in pendingSeekPosition
            // and applied when preparePlayer() creates one.
            seekTo(position);
            start(isMuted);
        }
    }

    /**
     * Sets the media path; it is parsed as a Uri when the player is prepared
     *
     * @param videoPath Video Path
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Starts the ExoVideView
     */
    public void start() {
        // The paused guard makes repeated start() calls harmless; a new player is only built on
        // the paused-to-playing transition.
        if (paused) {
            paused = false;
            // Returns early for a null or empty path, leaving player null.
            preparePlayer();
            playWhenReady = true;
            // If the surface is not valid yet, this returns and surfaceCreated() retries with the
            // stored playWhenReady.
            renderSurfaceAndPlay(playWhenReady);
            if (listener != null) {
                listener.onStarted(this);
            }
        }
    }

    /**
     * Starts the ExoVideView
     *
     * @param isMuted Create muted Video View
     */
    public void start(boolean isMuted) {
        if (isMuted) {
            mute();
        } else {
            unmute();
        }
        start();
    }

    /**
     * Pauses the video view
     */
    public void pause() {
        // Set even without a player, so a later start() is never blocked.
        paused = true;
        if (playerControl != null) {
            playerControl.pause();
            mediaController.hide();
        }
        if (listener != null) {
            listener.onPaused(this);
        }
    }

    /**
     * Pauses the video view
     *
     * @param isMuted Create muted Video View
     */
    public void pause(boolean isMuted) {
        if (isMuted) {
            mute();
        } else {
            unmute();
        }
        pause();
    }

    /**
     * Mute the ExoVideoView
     */
    public void mute() {
        // Applied before the flag so preparePlayer() can reapply the same state to a new player.
        setVolume(0);
        muted = true;
        if (listener != null) {
            listener.onMuted(this);
        }
    }

    /**
     * Unmute the ExoVideoView
     */
    public void unmute() {
        setVolume(100);
        muted = false;
        if (listener != null) {
            listener.onUnmuted(this);
        }
    }

    /**
     * Returns Video Length, Merely a Wrapper for getDuration
     *
     * @return Video length duration
     */
    public int getVideoLength() {
        return getDuration();
    }

    /**
     * Return Duration in ms
     *
     * @return Duration in ms
     */
    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    /**
     * Is Playing
     *
     * @return true if player is in playing state
     */
    public boolean isPlaying() {
        return playerControl == null ? false : playerControl.isPlaying();
    }

    /**
     * Returns current position of current player
     *
     * @return Current Position in ms
     */
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    /**
     * Current Percentage
     *
     * @return Current Percentage
     */
    public float getCurrentPercentage() {
        // Ratio in 0..1, e.g. 15000 ms of 60000 ms gives 0.25.
        return player != null ? ((float) getCurrentPosition()) / getDuration() : 0;
    }

    /**
     * Set volume
     *
     * @param vol Volume (0 to 100)
     */
    private void setVolume(int vol) {
        // Maps 0..100 onto a logarithmic gain: 100 gives 1 - 0 = 1, 90 gives 1 - log(10)/log(100)
        // = 0.5, 0 gives 1 - 1 = 0. The ternary avoids log(0) at full volume.
        final float volume = (float) (1 - ((100 - vol > 0 ? Math.log(100 - vol) : 0.0) / Math.log(100)));
        setVolume(volume, volume);
    }

    /**
     * Set LeftVolume and RightVolume from (0 to 1)
     *
     * @param leftVolume  left volume
     * @param rightVolume right volume
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // Any exception from the player is swallowed, so volume changes never propagate errors to
        // callers.
        try {
            if (player != null) {
                // Renderer index 1 is the audio renderer; a silent volume disables its track
                if (Math.abs(leftVolume) < 0.00000001) {
                    player.setSelectedTrack(1, ExoPlayer.TRACK_DISABLED);
                } else {
                    player.setSelectedTrack(1, ExoPlayer.TRACK_DEFAULT);
                }
                player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME,
                        leftVolume);
            }

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Seek to a position
     *
     * @param position Desired position in ms
     */
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        } else {
            // Kept until the next preparePlayer(), which seeks the new player there.
            pendingSeekPosition = position;
        }
    }

    /**
     * Is Ready
     *
     * @return true if a player has been created
     */
    public boolean isReady() {
        return player != null;
    }

    /**
     * Clean and Release Resources
     */
    public void clean() {
        muted = true;
        // Cancels a delayed start posted on focus or visibility regain, so it cannot restart
        // playback after cleanup.
        handler.removeCallbacks(startRunnable);
        startPending = false;
        releasePlayer();
        playWhenReady = false;
        paused = true;
    }

    private long pendingSeekPosition = 0;
    private Boolean playWhenReady = true;
    private Boolean surfaceDrawn = false;

    private void preparePlayer() {
        if (videoPath == null || videoPath.length() == 0) {
            return;
        }
        // Release any previous player before creating a new one
        if (player != null) {
            releasePlayer();
        }
        // Two renderers (video, audio), 1000 ms minimum buffer and 5000 ms minimum rebuffer.
        player = ExoPlayer.Factory.newInstance(2, 1000, 5000);
        player.addListener(this);
        // Resumes where the previous player stopped, or where seekTo() asked while no player
        // existed.
        player.seekTo(pendingSeekPosition);
        Log.d("ExoVideoView" , "seekTo:" + pendingSeekPosition);
        playerControl = new PlayerControl(player);
        mediaController.setMediaPlayer(playerControl);
        mediaController.setEnabled(true);
        FrameworkSampleSource sampleSource = new FrameworkSampleSource(context, Uri.parse(videoPath), null);
        videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0, new Handler(Looper.getMainLooper()), this, 50);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
        // Prepare ExoPlayer
        player.prepare(videoRenderer, audioRenderer);
        // Reapplies the current mute state because volume and track selection were set on the old
        // player.
        if (muted) {
            mute();
        } else {
            unmute();
        }
    }

    private void releasePlayer() {
        surfaceDrawn = false;
        mediaController.hide();
        if (player != null) {
            // Saved before release so the next preparePlayer() continues from the same position.
            pendingSeekPosition = player.getCurrentPosition();
            player.release();
            player = null;
            playerControl = null;
        }
        videoRenderer = null;
    }

    private void renderSurfaceAndPlay(Boolean playWhenReady) {
        // No player yet (or released): start() renders once it has built one.
        Surface surface = getHolder().getSurface();
        if (player == null || surface == null || !surface.isValid()) {
            Log.d("ExoVideoView", "player or surface not ready");
            return;
        }
        // Cleared until onDrawnToSurface() reports the first frame on this surface.
        surfaceDrawn = false;
        player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        player.setPlayWhenReady(playWhenReady);
    }

    private void resetAfterError() {
        mediaController.hide();
        releasePlayer();
        // Overrides the position saved by releasePlayer(), so after an error or end the next start
        // begins at 0.
        pendingSeekPosition = 0;
    }

    // region surfaceHolder Callbacks
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("ExoVideoView", "surfaceCreated");
        renderSurfaceAndPlay(playWhenReady);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("ExoVideoView", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("ExoVideoView", "surfaceDestroyed");
        surfaceDrawn = false;
        // The renderer must let go of the surface before this callback returns.
        if (player != null) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
        }
    }
    // endregion

    // region ExoPlayer Listeners

    @Override
    public void onDroppedFrames(int count, long elapsed) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        // Sends full gain to the audio renderer once a frame is drawn, whatever the muted flag.
        surfaceDrawn = true;
        if (player != null) {
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1f);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        resetAfterError();
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        resetAfterError();
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Log.d("ExoVideoView", "onPlayerStateChanged, " + playWhenReady + ", " + state);

        // Keeps the player's own flag so a recreated surface resumes in the same play or hold
        // state.
        this.playWhenReady = playWhenReady;
        switch (state) {
            case ExoPlayer.STATE_READY:
                // Show the controls while playback is held
                if (!playWhenReady) {
                    mediaController.show(0);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // Playback finished: rewind, release the player and report it
                paused = true;
                player.seekTo(0);
                resetAfterError();
                if (listener != null) {
                    listener.onFinished(this, false);
                }
                break;
            case ExoPlayer.STATE_IDLE:
            case ExoPlayer.STATE_BUFFERING:
            case ExoPlayer.STATE_PREPARING:
                // Do nothing
                break;

        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        Log.d("ExoVideoView", "onPlayWhenReadyCommitted");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // The player is kept here, unlike decoder and crypto errors, which release it.
        paused = true;
        Log.d("ExoVideoView", "onPlayerError" + e.getMessage());
        if (listener != null) {
            listener.onFinished(this, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Only playback that this pause stops is started again on focus regain.
            startPending = startPending || !paused;
            pause();
        } else if (needStartAfterPause) {
            // Created once and reused so clean() can cancel the same instance with
            // removeCallbacks.
            if (startRunnable == null) {
                startRunnable = new Runnable() {
                    @Override
                    public void run() {
                        start(muted);
                    }
                };
            }
            if (startPending) {
                // The 200 ms delay defers the start rather than running it inside the focus
                // callback.
                handler.postDelayed(startRunnable, 200);
                startPending = false;
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hidden or gone windows pause; becoming visible follows the same delayed-start rule as
        // focus regain.
        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                startPending = startPending || !paused;
                pause();
                break;
            case View.VISIBLE:
                if (needStartAfterPause) {
                    if (startRunnable == null) {
                        startRunnable = new Runnable() {

                            @Override
                            public void run() {
                                start(muted);
                            }
                        };
                    }
                    if (startPending) {
                        handler.postDelayed(startRunnable, 200);
                        startPending = false;
                    }
                }
                break;
        }
    }


}
