package com.sb.client.utils;

import com.sb.data.client.common.ExtensionVerifier;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.chunk.ChunkBase;

public class ClientFileUtils {

    private static final String THUMB_50_STRING = "-thumb50";
    private static final String THUMB_400_STRING = "-thumb400";
    /**
     * Only printable ASCII from '!' to '~' survives cleanFilename; anything outside that range,
     * reserved or unsafe becomes '_'. '~' is also listed as unsafe, so it is replaced too.
     */
    private static final char URL_MIN = '!';
    private static final char URL_MAX = '~';
    private static final String URL_RESERVED = "$&+,/:;=?@";
    private static final String URL_UNSAFE = " \"<>#%{}|\\^~[]`";

    public enum THUMBS {
        FLASHCARD_400, PROFILE_50;
    }

    ;

    /**
     * Given a file that has been uploaded to the system and is an image, returns the url used
     * to display the 'thumbnail' view size. E.g. flash cards.
     *
     * @param fileLocation absolute location of the file on the server
     *                     file.getLocation()
     * @return the same url using the appropriate thumb size
     */
    public static String getThumbImage(String fileLocation, THUMBS thumb) {
        // fileLocation must contain a '.', or substring(-1) throws. The size suffix goes before
        // the extension unless it is already there: "/f/cat.png" becomes "/f/cat-thumb400.png".
        // Only the last occurrence of the extension text is changed.
        if (fileLocation != null) {
            String ext = fileLocation.substring(fileLocation.lastIndexOf("."));

            switch (thumb) {
                case FLASHCARD_400:
                    if (fileLocation.indexOf(THUMB_400_STRING) != (fileLocation.length() - ext.length() - THUMB_400_STRING.length())) {
                        fileLocation = fileLocation.substring(0, fileLocation.lastIndexOf(".")) + THUMB_400_STRING + ext;
                    }
                    break;
                case PROFILE_50:
                    if (fileLocation.indexOf(THUMB_50_STRING) != (fileLocation.length() - ext.length() - THUMB_50_STRING.length())) {
                        fileLocation = fileLocation.substring(0, fileLocation.lastIndexOf(".")) + THUMB_50_STRING + ext;
                    }
                    break;
                default:
                    fileLocation = "";
            }
        } else {
            fileLocation = "";
        }
        return fileLocation;
    }

    public static String getExtensionStyleName(DocumentBase doc) {
        return getExtensionStyleName(doc.getType(), doc.getSubType());
    }

    public static String getExtensionStyleName(DocumentBase.DOC_TYPE type, DocumentBase.DOC_SUB_TYPE subType) {
        switch (type) {
            case FILE:
                // FILE needs a non-null subType. MM_INCLUSIVE is joined with a space, giving two
                // words, while STUDY_GUIDE uses a hyphen.
                return "file-" + subType.toString().toLowerCase();
            case DECK:
                if (subType != null && subType.equals(DocumentBase.DOC_SUB_TYPE.MM_INCLUSIVE)) {
                    return "deck " + subType.name().toLowerCase();
                } else if (subType != null && subType.equals(DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE)) {
                    return "deck-" + subType.name().toLowerCase();
                }
                return "deck";

            default:
                return "unknown";
        }
    }

    /**
     * This method "cleans" the string so it is a valid URL string, replacing
     * characters that would need encoding with underscores.
     *
     * @param str String to be cleaned.
     */
    public static String cleanFilename(String str) {
        if (str == null) {
            // Null is returned as is.
            return str;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            boolean needsEncoding =
                    (ch < URL_MIN || ch > URL_MAX || URL_RESERVED.indexOf(ch) >= 0 || URL_UNSAFE.indexOf(ch) >= 0);
            if (needsEncoding) {
                buf.append('_');
            } else {
                buf.append(ch);
            }
        }
        str = buf.toString();

        // Get rid of extra dots in filenames
        int lastD = str.lastIndexOf('.');
        // Only the last dot is kept: "my.file.v2.pdf" becomes "myfilev2.pdf". A name whose only
        // dot is at index 0 is left alone.
        if (lastD > 0) {
            // Keep the last dot
            int firstD = str.indexOf('.');
            while (firstD != lastD) {
                // replaceFirst takes a regex, so the dot is escaped.
                str = str.replaceFirst("\\.", "");
                lastD = str.lastIndexOf('.');
                firstD = str.indexOf('.');
            }
        }

        return str;
    }

    /**
     * Say we had a string, "testing 123" to truncate with a max length of 9, the result would be
     * "testi.. 123".  If the string is shorter than max length, then just leave the string as is.
     * If the max length is shorter than 6, then just return the substring up to maxLength.
     */
    public static String truncate(String source, int maxLength) {
        if (maxLength < 6) {
            return source.substring(0, Math.min(maxLength, source.length()));
        } else if (source.length() > maxLength) {
            // The result is maxLength + 2 long: the first maxLength - 4 characters, "..", then the
            // last 4.
            return source.substring(0, maxLength - 4) + ".." + source.substring(source.length() - 4, source.length());
        } else {
            return source;
        }
    }

    /**
     * Returns Audio, Image, or Video as appropriate based on the file type.
     */
    public static ChunkBase.CHUNK_SUB_TYPE getMediaChunkType(String fileName) {
        // With no dot the whole name is the extension. Audio is checked before image, and anything
        // unrecognised counts as video.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (ExtensionVerifier.isValidAudioExtension(ext)) {
            return ChunkBase.CHUNK_SUB_TYPE.AUDIO;
        } else if (ExtensionVerifier.isValidPicExtension(ext)) {
            return ChunkBase.CHUNK_SUB_TYPE.IMAGE;
        } else {
            return ChunkBase.CHUNK_SUB_TYPE.VIDEO;
        }
    }

    public static ChunkBase.CHUNK_SUB_TYPE getMediaChunkTypeEquation(String fileName) {
        // A name after the last '/' that starts with "equation" wins over its extension.
        if (fileName.substring(fileName.lastIndexOf('/') + 1).startsWith("equation")) {
            return ChunkBase.CHUNK_SUB_TYPE.EQUATION;
        } else {
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
            if (ExtensionVerifier.isValidAudioExtension(ext)) {
                return ChunkBase.CHUNK_SUB_TYPE.AUDIO;
            } else if (ExtensionVerifier.isValidPicExtension(ext)) {
                return ChunkBase.CHUNK_SUB_TYPE.IMAGE;
            } else {
                return ChunkBase.CHUNK_SUB_TYPE.VIDEO;
            }
        }
    }
}
