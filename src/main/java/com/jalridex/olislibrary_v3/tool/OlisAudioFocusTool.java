/*
 * Holds music-stream audio focus and relays focus changes to one caller-supplied listener kept in
 * a static field. requestAudioFocus stores the listener before asking AudioManager.
 * abandonAudioFocus releases focus before clearing it, so callbacks reach the listener between
 * those two calls. A new request replaces the previous listener. Transient and permanent loss both
 * call onAudioFocusLoss, gain calls onAudioFocusGain, and a loss that allows ducking is ignored.
 */
package com.jalridex.olislibrary_v3.tool;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class OlisAudioFocusTool {
    private static OnAudioFocusChangeListener listener = null;

    /**
     * A single fixed framework listener, so abandonAudioFocus passes AudioManager the same object
     * that requestAudioFocus registered.
     */
    private static final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (listener != null) {
                                listener.onAudioFocusLoss();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (listener != null) {
                                listener.onAudioFocusLoss();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (listener != null) {
                                listener.onAudioFocusGain();
                            }
                            break;
                    }
                }
            };

    public interface OnAudioFocusChangeListener {
        void onAudioFocusLoss();

        void onAudioFocusGain();
    }

    public static void requestAudioFocus(Activity activity, OnAudioFocusChangeListener onAudioFocusChangeListener) {
        listener = onAudioFocusChangeListener;
        final AudioManager audioManager =
                (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void abandonAudioFocus(Activity activity) {
        final AudioManager audioManager =
                (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(focusChangeListener);
        listener = null;
    }
}
