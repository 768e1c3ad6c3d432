/*
 * Reads flashcard display data. It finds card sides by order number, with 1 as the front and 2 as
 * the back, and decides whether a card holds any content. It also renders the front side as an
 * HTML string. Emptiness checks count file chunks as content, and they strip nbsp entities and br,
 * p and hr style tags before testing text. Rendering picks a builder by chunk subtype, and image
 * URLs are rewritten through ClientFileUtils to the FLASHCARD_400 thumbnail name.
 */
package com.sb.client.utils;

import com.sb.data.client.common.StringUtils;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.mongo.MongoCard;

import java.util.Arrays;

public class CardUtils {

    private CardUtils() { }

    /**
     * Returns the first CARD chunk whose order matches, cast to InputChunk; null if there are no
     * chunks or no match.
     */
    public static InputChunk getCardSide(CardDisplay cd, int order) {
        if (cd.getChunks() != null) {
            for (ChunkBase cb : cd.getChunks()) {
                if (cb.getType() == ChunkBase.CHUNK_TYPE.CARD && cb.getSideOrderNumber() == order) {
                    return (InputChunk) cb;
                }
            }
        }
        return null;
    }

    public static InputChunk getFrontSide(CardDisplay cd) {
        return getCardSide(cd, 1);
    }

    public static InputChunk getBackSide(CardDisplay cd) {
        return getCardSide(cd, 2);
    }

    public static boolean isCardEmpty(MongoCard mc) {
        // Wraps the card in a one-element list for the converter and checks the single converted
        // display.
        return isCardEmpty((CardDisplay) MongoCard.convertDisplay(Arrays.asList(mc)).get(0));
    }

    /**
     * Null or chunk-less cards are empty. A card counts as non-empty if it has any FILE chunk, or
     * any other chunk with visible text or a non-empty URL. Text "<br/>&nbsp;" with no URL is
     * still empty.
     */
    public static boolean isCardEmpty(CardDisplay dc) {
        if (dc == null) { return true; }
        if (dc.getChunks() != null) {
            for (ChunkBase chunkBase : dc.getChunks()) {
                if (chunkBase.getType() == ChunkBase.CHUNK_TYPE.FILE) {
                    return false;
                } else {
                    // Every non-FILE chunk must be an InputChunk, or this cast throws.
                    InputChunk inputChunk = (InputChunk) chunkBase;
                    if (!(isEmptyCardSide(inputChunk.getText()) && StringClientUtils.isEmpty(inputChunk.getUrl())))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the text of a card side for empty space.
     *
     * @return true if the side is empty
     */
    public static boolean isEmptyCardSide(String str) {
        // For example, "&nbsp;<p></p>" loses both parts, leaves "", and counts as empty.
        String empty = "";
        // Letters may surround the tag name in the pattern below, so "<span>" is also removed
        // because it contains "p".
        if (StringClientUtils.isNotEmpty(str)) {
            //Remove non-breaking spaces
            str = str.replaceAll("&nbsp;", empty);

            //Remove br, p and hr tags.
            str = str.replaceAll("\\</?\\w*([Bb][Rr]|[Pp]|[Hh][Rr])\\w*/?\\>", empty);

            if (StringClientUtils.isEmpty(str)) {
                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Given a CardDisplay, builds the HTML String of its front side.
     *
     * @return HTML of the front side, or an empty String if there is none
     */
    public static String extractHTMLString(CardDisplay cd) {
        // A null card gives null, but a card without chunks gives "".
        if (cd == null) {
            return null;
        }
        if (cd.getChunks() == null) {
            return "";
        }
        for (ChunkBase cb : cd.getChunks()) {
            if (cb.getType() == ChunkBase.CHUNK_TYPE.CARD) {
                CardChunk cc = (CardChunk) cb;
                // Only the first CARD chunk with order 1 is rendered; CARD chunks are cast to
                // CardChunk here.
                if (cc.getSideOrderNumber() == 1) {
                    switch (cc.getSubType()) {
                        case IMAGE:
                            return buildImage(cc);
                        case EQUATION:
                            return buildEquation(cc);
                        case AUDIO:
                            return buildAudio(cc);
                        default:
                            break;

                    }
                    // Subtypes without their own builder, reached through the default break,
                    // render as plain text.
                    return buildText(cc);
                }
            }
        }
        return "";
    }

    /**
     * Produces the same output as buildText: converted text with no extra markup.
     */
    private static String buildAudio(CardChunk cc) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.replaceNonStandardHTML(cc.getText()));
        return sb.toString();
    }

    /**
     * The result is always wrapped in a div. The img tag appears only with a URL: "/f/cat.png"
     * becomes src "/f/cat-thumb400.png", and the text follows it.
     */
    private static String buildImage(CardChunk cc) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div>");
        if (StringClientUtils.isNotEmpty(cc.getUrl())) {
            sb.append("<img");
            sb.append(" src=\"");
            sb.append(ClientFileUtils.getThumbImage(cc.getUrl(), ClientFileUtils.THUMBS.FLASHCARD_400));
            sb.append("\"/>");
        }
        if (StringClientUtils.isNotEmpty(cc.getText())) {
            sb.append(StringUtils.replaceNonStandardHTML(cc.getText()));
        }
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Text is ignored; with no URL the result is just "<div></div>".
     */
    private static String buildEquation(CardChunk cc) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div>");
        if (StringClientUtils.isNotEmpty(cc.getUrl())) {
            sb.append("<img");
            sb.append(" src=\"");
            sb.append(ClientFileUtils.getThumbImage(cc.getUrl(), ClientFileUtils.THUMBS.FLASHCARD_400));
            sb.append("\"/>");
        }
        sb.append("</div>");
        return sb.toString();
    }

    private static String buildText(CardChunk cc) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.replaceNonStandardHTML(cc.getText()));
        return sb.toString();
    }

}
