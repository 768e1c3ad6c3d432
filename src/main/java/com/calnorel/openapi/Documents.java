/*
 * Wraps the server's document, folder, bookmark and card endpoints as static calls that each take
 * the session token and return the decoded reply. Most methods fill a URL template through the
 * Sb*Request helpers, with values listed in the order the placeholders appear. Card creation and
 * deletion instead POST a multipart form to servlets/contentCreation, with the token in both a
 * Cookie header and an sb-token header. addCard passes each side through handleImagesAndAudio,
 * which attaches a local audio file, a scaled JPEG image or an external image URL. The only shared
 * state touched is the JSON cache singleton that deleteDocument clears.
 */
package com.calnorel.openapi;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.search.RecentItem;
import com.calnorel.SbApplication;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbExchangeRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;
import com.calnorel.http.SbPutRequest;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.MediaUtils;
import com.calnorel.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class Documents extends SbAbstractOpenApi {

	/**
	 * Side selectors passed to handleImagesAndAudio and addChunkImage: FRONT_SIDE picks the plain
	 * form field names, and any other value picks the names ending in back.
	 */
	private static final int FRONT_SIDE = 0;
	private static final int BACK_SIDE = 1;
	
	/**
	 * A null reply becomes an empty immutable list, so callers can iterate without a null check
	 * but cannot add to the result.
	 */
	public static List<RecentItem> getRecentDocuments(String token) throws SbException {
	    List<RecentItem> result = (List<RecentItem>) new SbGetRequest().execute(
                "user/recentDocuments.{format}?token={token}",
                List.class,
                "json",
                token);
	    return result == null ? Collections.<RecentItem> emptyList() : result;
	}

	public static DocumentDetailContainer findDetail(String token, int documentId) throws SbException {
		return (DocumentDetailContainer) new SbGetRequest().execute(
				"document/{docId}/details.{format}?token={token}",
				DocumentDetailContainer.class,
				documentId,
				"json",
				token);
	}
	
	/**
	 * The cached JSON copy of the document is dropped before the DELETE is sent, so it is gone
	 * even if the request then throws.
	 */
	public static void deleteDocument(String token, int deckID) throws SbException {
		SbJsonCache.getInstance().deleteDocument(deckID);
		new SbDeleteRequest().execute("document/{docId}/draft.{format}?token={token}", 
				deckID, 
				"json", 
				token);
	}

	/**
	 * Like findDetail, but uses the detailsSilently endpoint.
	 */
	public static DocumentDetailContainer findDetailSilently(String token, String docId) throws SbException {
		return (DocumentDetailContainer) new SbGetRequest().execute("document/{docId}/detailsSilently.{format}?token={token}", 
						DocumentDetailContainer.class, docId, "json", token);
	}

	/**
	 * The template names {docId} twice, so documentId is passed once for each occurrence, in
	 * placeholder order: docId, format, docId, password, token.
	 */
	public static boolean authorizeDocument(String token, int documentId, String password) throws SbException {
		String resp = new SbPostRequest().execute("document/{docId}/authorize.{format}?document_id={docId}&password={password}&token={token}", 
				String.class, documentId, "json", documentId, password, token);
		return ok(resp);
	}
    
	/**
	 * Sends the DELETE to the document path itself, without the draft suffix that deleteDocument
	 * uses.
	 */
	public static void removeBookmark(String token, int deckID) throws SbException {
		new SbDeleteRequest().execute("document/{docId}.{format}?token={token}", 
				deckID, 
				"json", 
				token);
	}
	
	/**
	 * The decoded JSON list is cast unchecked; the element type is not checked here, and the same
	 * holds for the drafts, archived classes and folder calls below.
	 */
	@SuppressWarnings("unchecked")
	public static List<ContentNode> getBackpack(String token) throws SbException {
		return (List<ContentNode>) new SbGetRequest().execute("user/folders.{format}?token={token}", 
				List.class, "json", token);
	}
	
	@SuppressWarnings("unchecked")
	public static List<ContentNode> getDrafts(String token) throws SbException {
		return (List<ContentNode>) new SbGetRequest().execute("user/drafts.{format}?token={token}", 
				List.class, "json", token);
	}
    
	@SuppressWarnings("unchecked")
	public static List<ContentNode> getArchivedClasses(String token) throws SbException {
		return (List<ContentNode>) new SbGetRequest().execute("folders/archived.{format}?token={token}",
				List.class, "json", token);
	}
    
	@SuppressWarnings("unchecked")
	public static List<ContentNode> getFolder(String token, String folderId) throws SbException {
		return (List<ContentNode>) new SbGetRequest().execute("folder/{folderId}.{format}?token={token}",
				List.class, folderId, "json", token);
	}
	    
	/**
	 * Any number of folder ids, including none, are joined by commaString and sent as the folders
	 * query value.
	 */
	public static boolean addBookmark(String token, String docId, String... foldersAddedTo) throws SbException {
        String foldersCommaList = commaString(foldersAddedTo);

        String resp = new SbPostRequest().execute("/document/{docId}/bookmark.{format}?folders={folders}&token={token}",
			String.class, docId, "json", foldersCommaList, token);
		return ok(resp);
	}

    /**
     * Returns the id from the server's CardKey, or -1 when either side chunk is null, both sides
     * look empty, or no key comes back. The card's first chunk is taken as the front and its
     * second as the back.
     */
    public static int addCard(String token, CardDisplay newCard, int orderInDeck, int documentId, String originalId) throws SbException {

        // add the headers
        HttpHeaders headers = new HttpHeaders();
        // The token travels both in the Cookie header, alongside the application name and format,
        // and in a separate sb-token header.
        headers.set("Cookie", "applicationName=ANDROID;format=json;token="
                + token);
        headers.set("sb-token", token);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        // create the multipart upload data
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();

        InputChunk frontChunk = (InputChunk) newCard.getChunks().get(0);
        InputChunk backChunk = (InputChunk) newCard.getChunks().get(1);

        // Casting null yields null, so a missing chunk in either slot ends here with -1 before any
        // form data is built.
        if (frontChunk == null || backChunk == null) {
            return -1;
        }

        // verify that at least one side of the card doesn't appear to be empty.
        if (bothSidesEmpty(frontChunk, backChunk)) {
            return -1;
        }

        // documentId is sent on every card that passes the checks; the fields below are added only
        // when their values are present.
        form.add("documentId", String.valueOf(documentId));

        // Set originalId
        if (!StringUtils.isNullOrEmpty(originalId)) {
            form.add("originalCardId", originalId);
        }

        // Set body
        if (frontChunk.getText() != null) {
            // Paragraph markup is flattened: opening p tags are removed, each closing tag becomes
            // two line breaks, a spaced font color attribute is tightened, and the result is
            // trimmed. For example "<p>Hi</p>" becomes "Hi<br /><br />".
            form.add(
                    "front",
                    frontChunk
                            .getText()
                            .replaceAll("<[pP]>", "")
                            .replaceAll("</[pP]>", "<br /><br />")
                            .replace("<font color =", "<font color=")
                            .trim());
        }

        // The back text gets the same markup cleanup as the front.
        if (backChunk.getText() != null) {
            form.add(
                    "back",
                    backChunk
                            .getText()
                            .replaceAll("<[pP]>", "")
                            .replaceAll("</[pP]>", "<br /><br />")
                            .replace("<font color =", "<font color=")
                            .trim());
        }

        // Add any audio or images
        handleImagesAndAudio(frontChunk, form, FRONT_SIDE);
        // Media parts are added after the text fields, and LinkedMultiValueMap keeps that
        // insertion order in the form.
        handleImagesAndAudio(backChunk, form, BACK_SIDE);

        // Set the cardId
        if (newCard.getCardKey() != null && newCard.getCardKey().getId() != null) {
            // cardId is sent only when the card already carries a key with a non-null id.
            form.add("cardId", String.valueOf(newCard.getCardKey().getId()));
        }

        // Set order number
        if (orderInDeck > 0) {
            // An orderInDeck of zero or below leaves the order number out of the form.
            form.add("cardOrderNumber", String.valueOf(orderInDeck));
        }

        SbExchangeRequest exchangeRequest = new SbExchangeRequest();
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                form, headers);

        CardKey key = (CardKey) exchangeRequest.execute(
                "servlets/contentCreation", HttpMethod.POST, requestEntity,
                CardKey.class);

        return (key != null ? key.getId().intValue() : -1);
    }

	/**
	 * True only when sideEmpty judges both sides empty; one non-empty side is enough for the card
	 * to be sent.
	 */
	private static boolean bothSidesEmpty(InputChunk frontChunk, InputChunk backChunk) {
	    boolean emptySide1;
	    boolean emptySide2;

	    emptySide1 = sideEmpty(frontChunk);
	    emptySide2 = sideEmpty(backChunk);

	    return emptySide1 && emptySide2;
	}

	/**
	 * A side counts as empty when the chunk is null, when it is a TEXT chunk with null or
	 * whitespace-only text, or when it is an IMAGE or AUDIO chunk whose url is blank after
	 * trimming. Any other subtype is never treated as empty.
	 */
	private static boolean sideEmpty(InputChunk sideChunk) {
        boolean empty = false;

        if (sideChunk == null) {
            empty = true;
        }
        else if (sideChunk.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.TEXT)
                && (sideChunk.getText() == null || sideChunk.getText().trim().length() == 0)) {
            empty = true;
        }
        else if ((sideChunk.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.IMAGE)
                || sideChunk.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.AUDIO))
                && sideChunk.getUrl().trim().length() == 0) {
            empty = true;
        }

        return empty;
    }

    /**
     * A null folderId selects the template without a folder. Otherwise folderId is appended to the
     * template and given as the last variable. The server's DocumentKey is returned without
     * checks.
     */
    public static DocumentKey addDocument(String token, String type, String deckName, String folderId) throws SbException
    {
        DocumentKey key;

        if (folderId != null) {
            // Add document to folderId
            StringBuilder httpOperation = new StringBuilder();
            httpOperation.append("newDocument.{format}?type={type}&name={name}&token={token}");
            httpOperation.append("&folderId={folderId}");

            key = (DocumentKey) new SbPostRequest().execute(
                    httpOperation.toString(), DocumentKey.class,
                    "json", type, deckName, token,
                    folderId);
        } else {
            // Ignore folder
            key = (DocumentKey) new SbPostRequest().execute(
                    "newDocument.{format}?type={type}&name={name}&token={token}",
                    DocumentKey.class, "json",
                    type, deckName, token);
        }

        return key;
    }

	/**
	 * Delegates with folderId -1, the value that the three-argument form treats as no folder.
	 */
	public static boolean updateDocument(String token, DocumentDisplay deck) throws SbException {
		return updateDocument(token, deck, -1);
	}
	
	/**
	 * The base template takes docId, format, name, anonymous flag, privacy enum name and token in
	 * that order, and urlParams is filled to match.
	 */
	public static boolean updateDocument(String token, DocumentDisplay deck, int folderId) throws SbException {
	    StringBuilder httpOperation = new StringBuilder();
	    httpOperation.append("document/{docId}/update.{format}?name={name}&anonymous={anonymous}&privacy={privacy}&token={token}");
	    
        List<Object> urlParams = new ArrayList<Object>();
        urlParams.add(deck.getDocumentKey().getId());
        urlParams.add("json");
        urlParams.add(deck.getName());
        urlParams.add(deck.isAnonymous());
        urlParams.add(deck.getPrivacy().name());
        urlParams.add(token);
        
		// A password is added only for PROTECTED documents, and folderId only when it is not -1.
		// Each appends its placeholder and its value together, so the template and the list stay
		// aligned.
		if (deck.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED)) {
		    httpOperation.append("&password={password}");
		    urlParams.add(deck.getPassword());
        }
		if (folderId != -1) {
		    httpOperation.append("&folderId={folderId}");
		    urlParams.add(folderId);
		}

		String resp = new SbPostRequest().execute(httpOperation.toString(), String.class, urlParams);
		
		return ok(resp);
	}

	public static void documentEditComplete(String token, String documentId) throws SbException {
		new SbPutRequest().execute("document/{docId}/completeEdit.{format}?token={token}", 
						documentId, "json", token);
	}
	
	/**
	 * Reuses the contentCreation form with delete set to 1. Success means the returned CardKey id
	 * equals cardId parsed as an integer: for "42" a returned key of 42 gives true, and a null key
	 * gives false without parsing.
	 */
	public static boolean deleteCard(String token, String documentId, String cardId) throws SbException {
        // add the headers
        HttpHeaders headers = new HttpHeaders();
        headers.set("Cookie", "applicationName=ANDROID;format=json;token="
                + token);
        headers.set("sb-token", token);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        // create the multipart upload data
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();

        form.add("documentId", documentId);
        form.add("cardId", cardId);
        form.add("delete", "1");

        SbExchangeRequest exchangeRequest = new SbExchangeRequest();
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
                form, headers);

        CardKey key = exchangeRequest.execute("servlets/contentCreation",
                HttpMethod.POST, requestEntity, CardKey.class);

        // Verify the integer we got back was the expected ID
        boolean success = false;
        if (key != null && key.getId().equals(Integer.parseInt(cardId))) {
            success = true;
        }
        return success;
	}	

	/**
	 * Handles the audio/image on a given side
	 * 
	 * @param chunk
	 *            - The InputChunk on that side
	 * @param form
	 *            - form data to add to
	 * @param side
	 *            - the side the audio/image is on
	 */
    private static void handleImagesAndAudio(InputChunk chunk,
            MultiValueMap<String, Object> form, int side) {

        // Only IMAGE and AUDIO chunks are handled; a null or any other subtype adds nothing to the
        // form.
        if (chunk.getSubType() != null
                && (chunk.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.IMAGE) || chunk
                        .getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.AUDIO))) {

            // Removing every "file:" turns "file:/sdcard/a.jpg" into "/sdcard/a.jpg", so a file
            // URI can be checked on disk.
            String filePath = chunk.getUrl().replaceAll("file:", ""); // If the
            // path
            // is
            // actually
            // a
            // URL,
            // this
            // will
            // mean
            // the
            // filepath
            // won't
            // exist
            File mediaFile = new File(filePath);

            // A file that exists goes up as a file part for audio, or through addChunkImage for
            // images.
            if (mediaFile.exists()) {
                if (chunk.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.AUDIO)) {
                    if (side == FRONT_SIDE) {
                        form.add("cardaudio", new FileSystemResource(mediaFile));
                    } else {
                        form.add("cardaudioback", new FileSystemResource(
                                mediaFile));
                    }
                } else {
                    addChunkImage(chunk, form, side);
                }
            } else {
                // Handle the case where the mediaURL isn't actually resolving
                // to a local file.
                if (chunk != null && chunk.getUrl() != null
                        && MediaUtils.isLocalUrl(chunk.getUrl())) {
                    // A url that MediaUtils reports as local is still read through addChunkImage,
                    // even though nothing exists at the stripped path.
                    addChunkImage(chunk, form, side);
                } else if (chunk.getUrl() != null
                        && chunk.getUrl().toLowerCase(Locale.getDefault())
                                .startsWith("http")) {
                    // A url starting with http in any letter case is sent as a plain field value
                    // rather than uploaded. A url that matches neither branch adds nothing.
                    if (side == FRONT_SIDE) {
                        form.add("externalImageUrl", chunk.getUrl());
                    } else {
                        form.add("externalImageUrlBack", chunk.getUrl());
                    }
                }
            }
        }
    }

    // Scales the chunk's image down, compresses it as JPEG and adds it to the form
    private static void addChunkImage(InputChunk chunk,
            MultiValueMap<String, Object> form, int side) {
        // An IOException while loading is logged, and the side is then sent without an image.
        try {
            Bitmap uploadBitmap = ImageUtils.getSmallerImageForUpload(
                    SbApplication.getAppContext(), Uri.parse(chunk.getUrl()));
            // A null bitmap also leaves the form unchanged.
            if (uploadBitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG quality 75 on the 0 to 100 scale trades size against detail.
                uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);

                // The chunk's text becomes part of the file name, or the current time in
                // milliseconds when the text is null. For example, text "cat" gives
                // android_image_cat_1.jpg.
                String fileName = (chunk.getText() != null ? chunk.getText()
                        : Long.toString(System.currentTimeMillis()));
                NamedByteArrayResource namedResource = new NamedByteArrayResource(
                        out.toByteArray(), "android_image_" + fileName
                                + "_1.jpg", "image/jpg");

                if (side == FRONT_SIDE) {
                    form.add("cardimage", namedResource);
                } else {
                    form.add("cardimageback", namedResource);
                }
            }
        } catch (IOException ex) {
            Log.e("EditNewDeck", ex.getMessage());
        }
    }

    /**
     * This is to add a filename to multipart upload
     */
    private static class NamedByteArrayResource extends ByteArrayResource {
        /**
         * Filename reported for the multipart part.
         */
        private String file = null;

        NamedByteArrayResource(byte[] bytes, String filename, String imageType) {
            super(bytes, imageType);
            this.file = filename;
        }

        /**
         * ByteArrayResource reports no filename by default. Returning one lets Spring's form
         * writer send the bytes as a named file part.
         */
        @Override
        public String getFilename() throws IllegalStateException {
            return file;
        }
    }
}
