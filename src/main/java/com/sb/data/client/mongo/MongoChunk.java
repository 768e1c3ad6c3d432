/*
 * Describes one piece of a card's content as stored, in one of two shapes: a text or media chunk
 * with a sub-type, text, URL and image-fill flag, or a file chunk with URL, size, extension, name
 * and a deprecated version string. Each constructor fills one shape and leaves the other shape's
 * fields at defaults. convertBase reads a card's chunk list and builds CardChunk or FileChunk
 * objects by type, stamping each with the card's creation time, author and 1-based position, so
 * chunks themselves carry no time or author.
 */
package com.sb.data.client.mongo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.FileChunk;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MongoChunk implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed and null by default so that NON_NULL serialization omits it; convertBase reads null as
     * false.
     */
    private Boolean imageFill = null;

    /**
     * convertBase switches on this value, so a chunk with a null type cannot be converted.
     */
    private ChunkBase.CHUNK_TYPE type;
    private ChunkBase.CHUNK_SUB_TYPE subType;

    private String text;
    private String mediaURL;

    // metadata only for file chunks
    private int size;
    private String extension;
    private String fileName;

    /**
     * Kept only so convertBase can pass it on as the FileChunk signature.
     */
    @Deprecated
    private String evernoteVersion;

    public MongoChunk() {

    }

    /**
     * imageFill is kept only when mediaURL is non-null: text with no URL and imageFill true leaves
     * the field null, which converts to false.
     */
    public MongoChunk(ChunkBase.CHUNK_TYPE type, ChunkBase.CHUNK_SUB_TYPE subType, String text, String mediaURL,
                      boolean imageFill) {
        this.type = type;
        this.subType = subType;
        this.text = text;
        this.mediaURL = mediaURL;
        if (mediaURL != null) this.imageFill = imageFill;
    }

    /**
     * Sub-type, text and imageFill stay null, which is the file shape convertBase expects for
     * non-CARD, non-NOTE types.
     */
    public MongoChunk(ChunkBase.CHUNK_TYPE type, String mediaURL, int size, String extension, String fileName) {
        this.type = type;
        this.mediaURL = mediaURL;
        this.size = size;
        this.extension = extension;
        this.fileName = fileName;
    }

    /**
     * Delegates to the file constructor, then adds the deprecated version string.
     */
    @Deprecated
    public MongoChunk(ChunkBase.CHUNK_TYPE type, String mediaURL, int size, String extension, String fileName, String evernoteVersion) {
        this(type, mediaURL, size, extension, fileName);
        this.evernoteVersion = evernoteVersion;
    }

    public ChunkBase.CHUNK_TYPE getType() {
        return type;
    }

    public void setType(ChunkBase.CHUNK_TYPE type) {
        this.type = type;
    }

    public ChunkBase.CHUNK_SUB_TYPE getSubType() {
        return subType;
    }

    public void setSubType(ChunkBase.CHUNK_SUB_TYPE subType) {
        this.subType = subType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Deprecated
    public String getEvernoteVersion() {
        return evernoteVersion;
    }

    @Deprecated
    public void setEvernoteVersion(String evernoteVersion) {
        this.evernoteVersion = evernoteVersion;
    }

    /**
     * A card with a null chunk list gives an empty list. Switching on a null type throws
     * NullPointerException, and every type other than CARD or NOTE falls to the file branch.
     */
    public static List<ChunkBase> convertBase(MongoCard mc) {
        List<ChunkBase> chunks = new ArrayList<ChunkBase>();
        ChunkBase chunk;

        if (mc.getChunks() != null) {
            for (int i = 0; i < mc.getChunks().size(); i++) {
                MongoChunk mongoChunk = mc.getChunks().get(i);
                switch (mongoChunk.getType()) {
                    case CARD:
                    case NOTE:
                        chunk = new CardChunk(mongoChunk.getSubType());
                        ((CardChunk) chunk).setText(mongoChunk.getText());
                        ((CardChunk) chunk).setUrl(mongoChunk.getMediaURL());
                        ((CardChunk) chunk).setImageFill(mongoChunk.isImageFill() != null? mongoChunk.isImageFill() : false);
                        break;

                    default:
                        // size is passed to setSizeKB unchanged, with no unit conversion here.
                        chunk = new FileChunk();
                        ((FileChunk) chunk).setExtension(mongoChunk.getExtension());
                        ((FileChunk) chunk).setOriginalName(mongoChunk.getFileName());
                        ((FileChunk) chunk).setOriginalURL(mongoChunk.getMediaURL());
                        ((FileChunk) chunk).setSizeKB(mongoChunk.getSize());
                        ((FileChunk) chunk).setSignature(mongoChunk.getEvernoteVersion());
                        break;
                }
                // Every chunk of the card gets the same Date object and a new creator key built
                // from the card's author.
                chunk.setCreatedOn(mc.getTimeCreated());
                chunk.setCreator(new UserKey(mc.getAuthorID()));
                // Position from 1 within the card, so the third chunk gets 3.
                chunk.setSideOrderNumber(i + 1);

                chunks.add(chunk);
            }
        }

        return chunks;
    }

    /**
     * May return null, so callers must not unbox it directly; convertBase guards this.
     */
    public Boolean isImageFill() {
        return imageFill;
    }

    public void setImageFill(Boolean imageFill) {
        this.imageFill = imageFill;
    }
}
