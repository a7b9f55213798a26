/*
 * A bound service that streams audio from the path passed in the bind intent, using a MediaPlayer
 * that prepares asynchronously and starts itself once prepared. Each setup or restart releases the
 * current player and builds a new one, with this service as its error, prepared, completion and
 * buffering listener. Clients reach the instance through LocalBinder, then call replay, play or
 * getPlayPercent on it. When alarming is set, each completion rebuilds the player, so the sound
 * loops. No player is built while the internet check fails.
 */
package com.jalridex.pts.Service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.jalridex.olislibrary_v3.tool.InternetTool;

public class MediaPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener{

    private MediaPlayer mediaPlayer = null;
    private boolean prepared = false;
    private int duration = -1;
    private float playPosition = 0;
    private float bufferPercent = 0;
    private String filePath = "";
    private InternetTool internetTool;
    /**
     * When true, onCompletion restarts playback; only the bind intent's extra or replayAlarm
     * change it.
     */
    private boolean alarming = false;
    public MediaPlayerService() {
    }

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder{
        public MediaPlayerService getService(){
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bind intent must carry extras with a file_path entry, or this line throws.
        filePath = intent.getExtras().getString("file_path");

        if(intent.getExtras().containsKey("alarming"))
            alarming = intent.getExtras().getBoolean("alarming");

        internetTool = new InternetTool(this);
        // Without a connection the client still gets the binder but no player exists; a later
        // play() goes through replay(), which checks again.
        if(!internetTool.isInternetConnection()) return binder;

        try{
            // Frees any earlier player before building a new one, so only one player holds audio
            // and wake-lock resources.
            release();
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK );
            // Returns at once; onPrepared starts playback once the source is ready.
            mediaPlayer.prepareAsync();

        } catch(Exception e) {

        }
        return binder ;
    }

    public void replay(String path){
        filePath = path;
        replay();
    }

    public void replayAlarm(String path){
        alarming = true;
        filePath = path;
        replay();
    }

    public void replay(){
        // internetTool is created in onBind, so this needs a prior bind.
        if(!internetTool.isInternetConnection()) return;
        try{
            release();
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK );
            mediaPlayer.prepareAsync();

        } catch(Exception e) {

        }
    }

    @Override
    public boolean onUnbind(Intent intent){
        // Releasing on unbind stops playback and frees the player.
        release();
        return super.onUnbind(intent);
    }

    public void release(){
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Duration in milliseconds, kept for getPlayPercent; it stays -1 until a player has been
        // prepared.
        duration = mp.getDuration();
        mp.start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(alarming) replay();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Rebuilds the player from filePath; returning false reports the error as not handled.
        replay();
        return false;
    }

    private int getDuration(){
        return this.duration;
    }

    private float getCurrentPosition(){
        if(prepared){
            playPosition = mediaPlayer != null ? mediaPlayer.getCurrentPosition():0;
            return playPosition;
        }
        return 0f;
    }

    public int getPlayPercent(){
        if(getDuration() <= 0) return 0;
        // Float division: position 30000 ms of duration 120000 gives 0.25 × 100 = 25.
        return (int)(getCurrentPosition()/getDuration()*100);
    }

    public void play(){
        // Resumes an existing player, or builds a new one when it was released or never made.
        if(mediaPlayer != null) mediaPlayer.start();
        else{
            replay();
        }
    }

}
