package com.calnorel.audio;

import android.view.View;

/**
 * Receives play and stop requests from audio buttons; the two views let the listener swap the play
 * and pause states.
 */
public interface AudioBtnListener {
    /**
     * Trigger for when an audio url is clicked.
     *
     * @param activePlayPause   View which is the button clicked to begin playback
     * @param activePlayPause2  View which should switch to the "pause" button
     * @param url               Url which is to be used to get the playing audio file
     */
    void playAudioUrl(View activePlayPause, View activePlayPause2, String url);

    /**
     * Called any time we wish to stop what is playing in the audio player
     */
    void stopAudio();
}
