package com.calnorel.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.calnorel.util.Log;

import java.io.IOException;

/**
 * Convenience class for utility relating to the audio player.
 *
 * TODO loosten restrictions on this pulling from multiple streams in future
 * for now this class is meant to represet the only possible mediaPlayer we would ever have.
 *
 */
public class SbAudioPlayer implements MediaPlayer.OnPreparedListener {

    private static final String TAG = "SbAudioPlayer";
    private static final String flvFileExt = ".flv";

    /**
     * The media player object controlling the audio file playback.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Set when playback is requested and cleared by the stop and dispose methods.
     * stopAndResetAudio only touches the player while this is true.
     */
    private boolean playing = false;


    public SbAudioPlayer() {
        mMediaPlayer = null;
        prepMediaPlayer();
    }

    /**
     * Prepares the {@link #mMediaPlayer} so that it will cause data to be in
     * a state in which it can properly uses are file urls.
     *
     * Sets class field.
     */
    private void prepMediaPlayer(){
        // Registering this class as the prepared listener makes onPrepared start playback once
        // prepareAsync finishes.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Initialize playback for a given audio url (most likely found in a chunk)
     *
     * @param audioUrl      The url of the audio file which could be used by the media player.
     * @return              True if we successfully initialize playback, false otherwise
     */
    public boolean playAudioUrlAsync(String audioUrl) {

        //first make sure we have an actual url to work with
        if (audioUrl == null || audioUrl.isEmpty()) {
            return false;
        }

        //if the singular mediaplayer is actively playing, stop it so we can play the new audio
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }

        final String urlLower = audioUrl.toLowerCase();

        //Flash player files are not supported by Android
        if (urlLower.endsWith(flvFileExt)) {
            // Returns before reset, so a refused .flv url leaves the previous source stopped but
            // still loaded.
            return false;
        }

        // reset returns the player to the idle state, which setDataSource requires.
        mMediaPlayer.reset();

        try {
            mMediaPlayer.setDataSource(audioUrl);
            // Returns at once. Playback begins later, in onPrepared.
            mMediaPlayer.prepareAsync();

            // Set before preparation completes, so stopAndResetAudio treats a pending start as
            // playing.
            playing = true;

            return true;
        } catch (IllegalArgumentException | IOException e) {
            Log.e(TAG, "Could not open file " + audioUrl + " for playback.", e);
            return false;
        }
    }

    /**
     * Returns the mediaplayer which is in control of the playback.
     *
     * @return  The current mediaplayer being used for playback OR {@code null}
     *          if it has been disposed.
     */
    public MediaPlayer getActiveMediaPlayer(){
        //if the singular mediaplayer exists, return it
        if (mMediaPlayer != null) {
            return mMediaPlayer;
        } else { //if mediaPlayer null, we're neither playing nor paused, just return null
            return null;
        }
    }


    /**
     * Implemented to satisfy {@link android.media.MediaPlayer.OnPreparedListener}
     * Upon the callback being received, the media player will start playback of the audio.
     * @param mp the media player that is ready for playback
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Skips the start if dispose has already cleared the field before the callback arrives.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();

            playing = true;
        }
    }

    /**
     * Method to quickly determine the playback length of an audio file.
     *
     * @param audioUrl  The url for the audio file to determine length of
     * @return          The length of the audio file at {@param audioUrl},
     *                  0 if an error occurred while retrieving that duration.
     */
    public int getFileDurationSeconds(String audioUrl) {
        // Uses a separate temporary player and leaves mMediaPlayer untouched. prepare is
        // synchronous, so this blocks until the source at the url is read.
        MediaPlayer durationPlayer = new MediaPlayer();
        try {
            durationPlayer.reset();
            durationPlayer.setDataSource(audioUrl);
            durationPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            durationPlayer.prepare();

            int duration = durationPlayer.getDuration();
            // Converts milliseconds to whole seconds, truncating: 90500 ms gives 90. Values of
            // zero or below are returned unchanged.
            if (duration > 0) {
                duration = duration / 1000;
            }

            durationPlayer.stop();

            return duration;
        } catch (IOException e) {
            // Only IOException falls back to 0. Other exceptions propagate to the caller.
            Log.e(TAG, "problem playing audio file " + e);
        } finally {
            durationPlayer.release();
        }

        return 0;
    }

    /**
     * Disposes the audio player by simply combining two disposal methods for our media player
     */
    public void dispose(){
        if (mMediaPlayer != null) {
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            // After release the instance cannot be reused. Nulling the field makes the
            // null-checking methods treat the player as gone.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        //Reset in all scenario's
        playing = false;
    }

    /**
     * Method used to simply stop and reset the media player.
     */
    public void stopAndResetAudio() {
        // Don't call if we never play audio
        if (mMediaPlayer != null && playing) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }


        //Reset in both scenario's
        playing = false;

    }

    /**
     * Method used to simply stop the media player.
     */
    public void simpleStopAudio() {
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        playing = false;
    }

    /**
     * If this Media player's instance is playing an audio file return 'true', 'false' otherwise.
     *
     * @return  True if this instance is playing audio, otherwise false.
     */
    public boolean isPlaying(){
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }

        return false;
    }
}
