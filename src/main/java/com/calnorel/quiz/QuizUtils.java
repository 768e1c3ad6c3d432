/*
 * Tests flashcard chunks for blank content and similarity, and converts quizzes and card-id lists
 * to and from strings. The static checks clean text with StringUtils, removing tags, non-breaking
 * spaces and line breaks, before testing it. The instance methods map a cached JSON string back to
 * a Quiz and turn a list of card ids into a comma-separated string and back. The output of
 * serialize is the input that deserialize expects.
 */
package com.calnorel.quiz;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.Quiz;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuizUtils {

    public static boolean hasEmptyQuestionOrAnswer(CardDisplay cardDisplay) {
        // A card with a null chunk list or fewer than two chunks counts as empty without looking
        // at content.
        if (cardDisplay.getChunks() == null || cardDisplay.getChunks().size() < 2) {
            return true;
        }

        boolean empty = false;
        // Only CARD chunks are tested. The result is true at the first one whose text and url are
        // both blank, and false if none is blank or none exists.
        for(ChunkBase chunk : cardDisplay.getChunks()) {
            if(chunk.getType() == ChunkBase.CHUNK_TYPE.CARD) {
                InputChunk card = (InputChunk) chunk;
                String text = card.getText();
                String url = card.getUrl();
                empty = areBothEmpty(text, url);
                // one empty card chunk is enough
                if (empty) {
                    break;
                }
            }
        }
        return empty;
    }
    
    /**
     * Nulls become "", and each value is blank only if nothing is left after the three StringUtils
     * cleanups.
     */
    public static boolean areBothEmpty(String text, String url) {
    	 text = text == null ? "" :
             StringUtils.removeLineBreaks(StringUtils.replaceNBSP(StringUtils.removeHTMLTags(text)));
         url = url == null ? "" :
             StringUtils.removeLineBreaks(StringUtils.replaceNBSP(StringUtils.removeHTMLTags(url)));
         return StringUtils.isEmpty(text) && StringUtils.isEmpty(url);
    }

    /**
     * Compares the text of both chunks ignoring HTML tags, case and surrounding whitespace;
     * urls must match only when both are set.
     */
    public static boolean areCardsSimilar(InputChunk c1, InputChunk c2) {
        String t1 = c1 != null ? c1.getText() : null;
        String t2 = c2 != null ? c2.getText() : null;

        // A null chunk or null text is never similar, even when both sides are null.
        if (t1 == null || t2 == null) {
            return false;
        }

        t1 = StringUtils.removeHTMLTags(t1).trim().toLowerCase();
        t2 = StringUtils.removeHTMLTags(t2).trim().toLowerCase();

        if (!t1.equals(t2)) {
            return false;
        } else {
            String u1 = c1.getUrl();
            String u2 = c2.getUrl();
            // A missing url on either side matches anything. For example, equal text with one url
            // and one null is similar, while two different non-null urls are not.
            if (u1 == null || u2 == null || u1.equals(u2)) {
                return true;
            }
        }

        return false;
    }
    
    public static boolean definitionIsOnlyImage(CardUserDisplay cud) {
        // Any chunk count other than two counts as image-only. With exactly two, the second chunk,
        // cast to InputChunk, decides by whether its text is empty.
        if (cud.getChunks().size() != 2) {
            return true;
        } else {
            if (StringUtils.isEmpty(((InputChunk) cud.getChunks().get(1)).getText())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns null instead of throwing when the JSON cannot be mapped, so callers must check for
     * null.
     */
    public Quiz getCachedQuiz(String cachedQuizJSON) {
        
        Quiz quiz = null;
        
        try {
            quiz = SbJsonMapper.jsonToObject(cachedQuizJSON, Quiz.class);
        } catch (Exception e) {
            Log.e("SBJsonMapper Exception! ", e.toString());
        }
        
        return quiz;
    }
    

    
    /**
     * [3, 15, 8] becomes "3,15,8"; an empty list gives "".
     */
    public String serialize(List<Integer> cardIds) {
        
        if(cardIds.size() == 0) {
            return "";
        }
        
        String sid = String.valueOf(cardIds.get(0));
        for (Integer id: cardIds.subList(1, cardIds.size())) {
            sid += "," + id;
        }
        
        return sid;
    }
    
    public List<Integer> deserialize(String cardIds) {
        List<Integer> sids = new ArrayList<Integer>();
        // An empty string splits into one empty element, so it is skipped and yields an empty list.
        // The "" that serialize returns for an empty list reads back as an empty list here.
        String[] cids = cardIds.split(",");
        // An empty element, as in "3,,5", reaches parseInt and throws NumberFormatException, as
        // does any non-numeric id.
        if(cids != null && cids.length > 0 && !cardIds.isEmpty()) {
            for(String id : cids) {
                sids.add(Integer.parseInt(id));
            }
        }
        return sids;
    }
}
