package com.calnorel.audio;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.calnorel.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AudioUtil {
    private static final String TAG = AudioUtil.class.getSimpleName();
    private static final boolean LOCAL_DEBUG = false;

    /**
     * Entries are lower case with no leading dot, because isValidAudioExtension lower-cases its
     * input before the lookup.
     */
    private static final Set<String> VALID_AUDIO_EXT = new HashSet<>();

    static {
        VALID_AUDIO_EXT.add("wav");
        VALID_AUDIO_EXT.add("mp3");
        VALID_AUDIO_EXT.add("mp4");
        VALID_AUDIO_EXT.add("ogg");
        VALID_AUDIO_EXT.add("m4a");
        VALID_AUDIO_EXT.add("aac");
        VALID_AUDIO_EXT.add("aif");
        VALID_AUDIO_EXT.add("aiff");
        VALID_AUDIO_EXT.add("mpa");
        VALID_AUDIO_EXT.add("m3u");
    }


    /**
     * Given a list of card displays this will check each card sides' chunks that are flagged to
     * have an image to see if they are files with extensions that could be audio.
     *
     * @param cardDisplays card displays to check, may be null
     */
    public static void fixAudioTypeBasedOnUrlExtension(List<? extends CardDisplay> cardDisplays) {
        if (cardDisplays != null) {
            for (CardDisplay cardDisplay : cardDisplays) {
                fixAudioTypeBasedOnUrlExtension(cardDisplay);
            }
        }
    }

    /**
     * Skips null displays and null chunk lists. Matching chunks are retagged in place on the
     * display itself.
     */
    private static void fixAudioTypeBasedOnUrlExtension(CardDisplay cardDisplay) {
        if (cardDisplay != null && cardDisplay.getChunks() != null) {
            for (ChunkBase chunk : cardDisplay.getChunks()) {
                if (shouldBeAudio(chunk)) {
                    chunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);

                    Log.d(TAG, "fixAudioTypeBasedOnUrlExtension: fixed " + chunk);
                }
            }
        }
    }

    /**
     * Given a quiz which we want to check for audio this method will figure out how to retrieve
     * any {@link CardDisplay} from a {@link QuizQuestion} then pass them along for checking.
     *
     * @param quiz quiz whose questions are checked
     */
    public static void fixAudioTypeBasedOnUrlExtension(Quiz quiz) {
        // Unlike the list overload, this has no null check, so quiz and its question list must not
        // be null.
        for (QuizQuestion quizQuestion : quiz.getQuizQuestions()) {
            fixAudioTypeBasedOnUrlExtension(quizQuestion.getCardDisplay());
        }
    }

    /**
     * True only for a CardChunk tagged IMAGE whose url ends in a known audio extension.
     */
    private static boolean shouldBeAudio(ChunkBase chunk) {
        boolean isImageSubType = false;

        if (chunk instanceof CardChunk) {
            if (((CardChunk) chunk).getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE) {
                isImageSubType = true;
            }
        }

        if (isImageSubType) {
            String url = ((CardChunk) chunk).getUrl();
            if (url != null) {

                // Takes the text after the last dot. "a/b.MP3" gives "MP3", which matches. With no
                // dot, lastIndexOf is -1 and the whole url is checked. "b.mp3?x=1" gives
                // "mp3?x=1", which does not match.
                String ext = url.substring(url.lastIndexOf('.') + 1);

                if (isValidAudioExtension(ext)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Extension check to see if the extension given is one of a list of known audio formats.
     *
     * @param extension url extension of an audio file. Likely not including the '.' in the given string.
     * @return true if the extension is a known audio format
     */
    public static boolean isValidAudioExtension(String extension) {
        // extension must not be null. The lookup is case-insensitive because the set holds only
        // lower-case entries.
        return VALID_AUDIO_EXT.contains(extension.toLowerCase());
    }
}
