/*
 * Records microphone audio for one card side into a file under a given directory, lets the user
 * play it back, and reports the outcome on the default EventBus as a save, cancel or error event,
 * plus an analytics event per button press. newInstance stores the directory and side as arguments
 * and onCreate reads them back. mAudioState drives updateButtons, which enables the buttons and
 * swaps their icons. startRecording and startPlaying keep a live MediaRecorder or MediaPlayer in a
 * field, and stop() releases whichever is set and moves to STOPPED; onDestroy also releases a
 * recorder left running.
 */
package com.calnorel.ui.cardcreate;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.events.AnalyticsEvent;
import com.calnorel.events.AudioRecordCancelEvent;
import com.calnorel.events.AudioRecordErrorEvent;
import com.calnorel.events.AudioRecordSaveEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.util.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * A dialog fragment to record and play back audio for one side of a card.
 */
public class AudioRecordDialogFragment extends DialogFragment {

    private static final String TAG = AudioRecordDialogFragment.class.getSimpleName();

    private Button mButtonSave;
    private Button mButtonRecord;
    private Button mButtonStop;
    private Button mButtonPlay;
    private Button mButtonCancel;
    /**
     * Non-null only while a recording runs; stop(), onDestroy and a failed start all release it
     * and set it back to null.
     */
    private MediaRecorder mRecorder;
    /**
     * Non-null from the Play press until stop() runs, whether from the Stop button or when
     * playback completes.
     */
    private MediaPlayer mPlayer;
    private File mOutputDirectory;
    /**
     * Replaced by each startRecording call, so Save reports the file of the latest recording only.
     */
    private File mOutputFile;
    private static final String ARG_OUTPUT_DIRECTORY = "ARG_OUTPUT_DIRECTORY";
    private static final String ARG_CARD_SIDE = "ARG_CARD_SIDE";
    private CardSide mCardSide;
    /**
     * Starts UNINITIALIZED, so the first dialog shows only Record enabled; Save stays disabled
     * until a recording has set mOutputFile.
     */
    private AudioState mAudioState = AudioState.UNINITIALIZED;

    /**
     * The directory goes in as an absolute path string and the side as a Serializable, so the
     * fragment can be rebuilt from its arguments alone.
     */
    public static AudioRecordDialogFragment newInstance(File outputDirectory, CardSide side) {
        assertValidArgs(outputDirectory, side);
        Bundle args = new Bundle();
        args.putString(ARG_OUTPUT_DIRECTORY, outputDirectory.getAbsolutePath());
        args.putSerializable(ARG_CARD_SIDE, side);
        AudioRecordDialogFragment instance = new AudioRecordDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Fails with IllegalArgumentException at construction, before onCreate would try to rebuild a
     * File from a null path.
     */
    private static void assertValidArgs(File outputDirectory, CardSide side) {

        if (outputDirectory == null) {
            throw new IllegalArgumentException("outputDirectory cannot be null");
        }

        if (side == null) {
            throw new IllegalArgumentException("cardSide cannot be null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the recorder, player and state fields across configuration
        // changes; onDestroyView depends on this flag.
        setRetainInstance(true);
        mOutputDirectory = new File(getArguments().getString(ARG_OUTPUT_DIRECTORY));
        mCardSide = (CardSide) getArguments().getSerializable(ARG_CARD_SIDE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because the view is handed to the Dialog through setContentView
        // below.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_audio_record, null);
        mButtonCancel = (Button) v.findViewById(R.id.button_cancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackEvent(EventCategory.FLASHCARD_VIEW,
                        EventAction.AUDIO_CANCEL);
                // Stopping before dismissing releases the recorder or player before the cancel
                // event goes out.
                stop();
                dismiss();
                EventBus.getDefault().post(new AudioRecordCancelEvent(mCardSide));
            }
        });
        mButtonSave = (Button) v.findViewById(R.id.button_save);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Save is disabled while PLAYING, so only a live recorder has to be stopped here
                // to finish writing the file.
                if (mRecorder != null) {
                    stop();
                }
                trackEvent(EventCategory.FLASHCARD_VIEW,
                        EventAction.AUDIO_SAVE);
                dismiss();
                // Posts a file Uri for the file that the last startRecording call created.
                EventBus.getDefault().post(new AudioRecordSaveEvent(mCardSide, Uri.fromFile(mOutputFile)));
            }
        });
        mButtonRecord = (Button) v.findViewById(R.id.button_record);
        mButtonStop = (Button) v.findViewById(R.id.button_stop);
        mButtonPlay = (Button) v.findViewById(R.id.button_play);
        mButtonRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackEvent(EventCategory.FLASHCARD_VIEW,
                        EventAction.AUDIO_RECORD);
                startRecording();
            }
        });
        mButtonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackEvent(EventCategory.FLASHCARD_VIEW,
                        EventAction.AUDIO_STOP);
                stop();
            }
        });
        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trackEvent(EventCategory.FLASHCARD_VIEW,
                        EventAction.AUDIO_PLAY);
                startPlaying();
            }
        });

        // Must run after every button field is assigned, since updateButtons touches all four.
        updateButtons();
        View dialogContainer = v.findViewById(R.id.dialog_container);
        // A tap on the container closes the dialog without calling stop(). The recorder is then
        // stopped in onDestroy.
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touches outside are ignored, so only the buttons and the container tap close the dialog;
        // this fragment listens for the dismissal.
        Dialog dialog = new Dialog(getActivity(), R.style.AcceptProModal_Dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        dialog.setContentView(v);

        return dialog;
    }

    private void trackEvent(EventCategory category, EventAction action) {
        EventBus.getDefault().post(new AnalyticsEvent(category, action));
    }

    private void updateButtons() {
        // Each state fixes all four buttons; for example after stop() the STOPPED case enables
        // Record, Play and Save and disables Stop.
        switch (mAudioState) {
            case UNINITIALIZED :
                mButtonStop.setEnabled(false);
                mButtonRecord.setEnabled(true);
                mButtonPlay.setEnabled(false);
                mButtonSave.setEnabled(false);
                break;
            case RECORDING :
                mButtonStop.setEnabled(true);
                mButtonRecord.setEnabled(false);
                mButtonPlay.setEnabled(false);
                mButtonSave.setEnabled(true);
                break;
            case PLAYING :
                mButtonStop.setEnabled(true);
                mButtonRecord.setEnabled(false);
                mButtonPlay.setEnabled(false);
                mButtonSave.setEnabled(false);
                break;
            case STOPPED :
                mButtonStop.setEnabled(false);
                mButtonRecord.setEnabled(true);
                mButtonPlay.setEnabled(true);
                mButtonSave.setEnabled(true);
                break;
        }

        // Icons are chosen after the enabled flags are set because enableButton reads isEnabled;
        // Save keeps its own look.
        enableButton(mButtonStop, R.drawable.ic_audio_stop, R.drawable.ic_audio_stop_disabled);
        enableButton(mButtonPlay, R.drawable.ic_audio_play, R.drawable.ic_audio_play_disabled);
        enableButton(mButtonRecord, R.drawable.ic_audio_record, R.drawable.ic_audio_record_disabled);
    }

    private void enableButton(Button button, int enabledIconResource, int disabledIconResource) {
        // The icon goes in the top slot; 0 leaves the left, right and bottom slots empty.
        button.setCompoundDrawablesWithIntrinsicBounds(0, button.isEnabled() ? enabledIconResource : disabledIconResource, 0, 0);
    }

    @Override
    public void onDestroy() {
        // Stops a recording that is still running when the fragment goes away, and frees the
        // microphone.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A retained dialog must not send its dismiss message when its view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

  private void startRecording() {
      // A new recorder is built per recording, configured in MediaRecorder's required order:
      // source, then format and encoder, then output file, prepare and start.
      mRecorder = new MediaRecorder();
      mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

      mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
          @Override
          public void onInfo(MediaRecorder mr, int what, int extra) {
              Log.d(TAG, "onInfo(" + mr + ", " + what + ", " + extra + ")");
              // The raw what and extra codes are appended to the message so the toast shows which
              // condition fired.
              Toast.makeText(getActivity(), getActivity().getString(R.string.record_audio_info) + " "
                      + what + ", " + extra, Toast.LENGTH_SHORT).show();
          }
      });
      mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
          @Override
          public void onError(MediaRecorder mr, int what, int extra) {
              Log.d(TAG, "onError(" + mr + ", " + what + ", " + extra + ")");
              Toast.makeText(getActivity(), getActivity().getString(R.string.error_record) + " "
                      + what + ", " + extra, Toast.LENGTH_SHORT).show();
          }
      });

      // The side's short name prefixes the file name, so recordings for different sides are named
      // apart.
      String prefix=mCardSide.getShortName();
      String suffix="recording.3gp";
      // On API 10 and up the recording is MPEG-4 with AAC at 44100 Hz and 16 * 1024 * 10 = 163840
      // bits per second, saved as .m4a; older devices get 3GPP with AMR-NB as .3gp.
      if (Build.VERSION.SDK_INT >= 10) {
          mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
          mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
          mRecorder.setAudioSamplingRate(44100);
          mRecorder.setAudioEncodingBitRate(16 * 1024 * 10);
          suffix="recording.m4a";
      } else {
          mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
          mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      }
      try {
          // createTempFile creates a new, empty file named prefix, generated digits, then suffix,
          // so repeated recordings do not overwrite one another.
          mOutputFile = File.createTempFile(prefix,suffix,mOutputDirectory);
      } catch (IOException e) {
          Log.e(TAG, "startRecording: Failed to create temp file; will fall back "+
                  "to randomly-generated name",e);
          // Random.nextInt can be negative, so the fallback name may contain a minus sign between
          // prefix and suffix.
          mOutputFile=new File(mOutputDirectory,
                  prefix+new Random().nextInt()+suffix);
      }

      FileOutputStream out = null;
      try {
             // The recorder gets this stream's file descriptor rather than a path, so the stream
             // must be open before setOutputFile.
             out = new FileOutputStream(mOutputFile);
             mRecorder.setOutputFile(out.getFD());
          mRecorder.prepare();
          mRecorder.start();
          // The state only changes once start succeeds; any failure above leaves it as it was.
          mAudioState = AudioState.RECORDING;
          Log.d(TAG, "startRecording: Recording to " + mOutputFile);
          updateButtons();
      } catch (Throwable e) {
          Log.e(TAG, "Audio recording failed", e);
          dismiss();
          EventBus.getDefault().post(new AudioRecordErrorEvent(mCardSide, e));
          mRecorder.release();
          mRecorder=null;
      } finally {
          // Runs whether recording started or failed, closing this stream once the recorder has
          // been configured.
          if (out != null) {
              try {
                  out.close();
              } catch (IOException e) {
                  Log.e(TAG, "Failed to close recording output stream", e);
              }
          }
      }

  }

    /**
     * Record moves to RECORDING, stop() to STOPPED from any state, and the player's onPrepared
     * callback to PLAYING.
     */
    private enum AudioState {
        UNINITIALIZED,
        RECORDING,
        STOPPED,
        PLAYING
    }

  /**
   * With neither recorder nor player set it only records STOPPED and refreshes the buttons; the
   * completion listener also calls it when playback ends.
   */
  private void stop() {
      if (mRecorder != null) {
          mRecorder.stop();
          mRecorder.reset();
          mRecorder.release();
          mRecorder = null;
      }
      if (mPlayer != null) {
          mPlayer.stop();
          mPlayer.reset();
          mPlayer.release();
          mPlayer = null;
      }
      mAudioState = AudioState.STOPPED;
      updateButtons();
  }

  private void startPlaying() {
      // A fresh player per Play press; its completion listener routes the end of playback through
      // stop().
      mPlayer = new MediaPlayer();
      mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
              stop();
          }
      });

      // Only logs the directory contents, to show what recordings exist.
      for (File file : mOutputDirectory.listFiles()) {
          Log.d(TAG, "startPlaying: Found file " + file);
      }

      FileInputStream in = null;
      try {
          Log.d(TAG, "startPlaying: Playing file " + mOutputFile);
          in = new FileInputStream(mOutputFile);
          mPlayer.setAudioStreamType (AudioManager.STREAM_MUSIC);
          // The data source is the open descriptor of mOutputFile, so playback reads the most
          // recent recording.
          mPlayer.setDataSource(in.getFD());


          // prepareAsync returns before the player is ready, so starting and the move to PLAYING
          // wait for this callback.
          mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
              @Override
              public void onPrepared(MediaPlayer mp) {
                  mPlayer.start();
                  mAudioState = AudioState.PLAYING;
                  updateButtons();
              }
          });
          mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
              @Override
              public boolean onError(MediaPlayer mp, int what, int extra) {
                  Log.e(TAG, "MediaPlayer.OnErrorListener.onError(" + mp + ", " + what + ", " + extra + ")");
                  Toast.makeText(getActivity(), getActivity().getString(R.string.error_playback_audio) + " "
                          + what + ", " + extra, Toast.LENGTH_SHORT).show();
                  // Returning false makes MediaPlayer call the completion listener next, which
                  // runs stop() and returns the buttons to STOPPED.
                  return false;
              }
          });
          mPlayer.prepareAsync();
      } catch (IOException e) {
          Log.e(TAG, "Playback failed", e);
          Toast.makeText(getActivity(), getActivity().getString(R.string.error_playback_audio) + " "
                  + e.getMessage(), Toast.LENGTH_SHORT).show();
          mPlayer.release();
          mPlayer = null;
      } finally {
          // The input stream is closed once the descriptor has been handed to the player, whether
          // setup succeeded or failed.
          if (in != null) {
              try {
                  in.close();
              } catch (IOException e) {
                  Log.e(TAG, "Failed to close playback input stream", e);
              }
          }
      }
  }
}
