package com.calnorel.service.document;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Each operation runs on a new background thread, so callbacks fire on that thread, not the
 * caller's.
 */
@SuppressWarnings("unused")
public class DocumentService extends Service {
	private static final String TAG = DocumentService.class.getSimpleName();

	/**
	 * Guards running: true while a thread is draining cardQueue, so at most one thread sends
	 * queued cards.
	 */
	private final Object runningLock = new Object();
	private Boolean running = false;
	private LocalBinder isBinder;
	private Queue<Runnable> cardQueue;

	public DocumentService() {
		isBinder = new LocalBinder();
		cardQueue = new LinkedList<>();
	}

	public class LocalBinder extends Binder {
		public DocumentService getService() {
			return DocumentService.this;
		}
	}

	// This interface defines common callback methods to be used by other interfaces.
	@SuppressWarnings("UnusedParameters")
	interface GenericSBCallback {
		void onError(String error);
	}

	// This interface defines callback methods to be used by asynchronous notecard methods.
	public interface CardCallback extends GenericSBCallback {
		 void onAdded(Integer id);
		 void onUpdated(Boolean result);
		 void onDeleted(Boolean result);
	}

	// This interface defines callback methods to be used by asynchronous document methods.
	public interface DocumentCallback extends GenericSBCallback {
		 void onAdded(DocumentKey id);
		 void onUpdated(Boolean result);
		 void onRetrieved(DocumentDisplay result);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return isBinder;
	}

	/** Adds a notecard to a document.
	 * @param token - Valid User Token for a user with edit permissions on the document.
	 * @param card - valid notecard object
	 * @param index - If less than 0, card will be inserted at the end of the document. If
	 *                equal to or greater than 0, the card will be inserted at the given index.
	 * @param deckId - valid String for deck Id
	 * @param origCardId - valid String for origCard Id
	 * @param callback instance of {@link CardCallback}
	 */
	public void addCard(final String token, final CardUserDisplay card, final int index, final String deckId, final String origCardId, final CardCallback callback) {
		// These argument checks run only in debuggable builds; release builds pass bad input
		// through.
		if(PreferenceUtils.isDebuggable()) {
			if(StringUtils.isNullOrEmpty(token)) throw new IllegalArgumentException("token can't be null or empty");
			if(card == null) throw new IllegalArgumentException("card must be valid");
			if(StringUtils.isNullOrEmpty(deckId)) throw new IllegalArgumentException("deckId can't be null or empty");
		}
		synchronized (runningLock) {
			Log.i(TAG, "Queueing index " + index);
			// Each queued send keeps the token, card, index, deckId, origCardId and callback of its
			// own call. Only the call that finds running false starts a thread; later calls just
			// enqueue, and the thread sends every queued card in arrival order.
			cardQueue.add(new Runnable() {
				public void run() {
					if (StringUtils.isNullOrEmpty(deckId)) {
						callback.onError("No deck ID. Card cannot be saved.");
						return;
					}
					try {
						final Integer id = Documents.addCard(token, card, index, Integer.valueOf(deckId), origCardId);
						callback.onAdded(id);
					} catch (SbException e) {
						Log.e(TAG, "Failed adding card", e);
						callback.onError(StringUtils.isNullOrEmpty(e.getMessage())?"Failed adding card":e.getMessage());
					} catch (NumberFormatException e) {
						Log.e(TAG, "Failed adding card", e);
						callback.onError("Failed adding card");
					}
				}
			});
			if (!running) {
				running = true;
				Thread t = new Thread(new Runnable() {
					public void run() {
						while (true) {
							Runnable addCard;
							// Cleared under the same lock addCard checks, so a call arriving after
							// this starts a new thread.
							synchronized (runningLock) {
								addCard = cardQueue.poll();
								if (addCard == null) {
									running = false;
									return;
								}
							}
							addCard.run();
						}
					}
				});
				t.start();
			}
		}
	}

	 /** Delete a card from the document.
	 * @param deckId - id of the deck holding the card.
	 */
	public void deleteCard(final String token, final CardUserDisplay card, final String deckId, final CardCallback callback) {
		if(PreferenceUtils.isDebuggable()) {
			if (StringUtils.isNullOrEmpty(token) || card == null || StringUtils.isNullOrEmpty(deckId))
				throw new IllegalArgumentException("token and deckId can't be null or empty and card must be valid");
		}
		// Only cards with a key and a non-negative id are deleted on the server.
		if(card.getEntityKey() != null && card.getEntityKey().getId() != null && card.getEntityKey().getId().intValue() >= 0) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						final boolean result = Documents.deleteCard(token, deckId, card.getEntityKey().getId().toString());
						callback.onDeleted(result);
					} catch (SbException e) {
						Log.e(TAG, "failed to deleteCard", e);
						callback.onError(StringUtils.isNullOrEmpty(e.getMessage())?"failed to deleteCard":e.getMessage());
					}
				}
			});
			t.start();
		} else {
			// No server call here: the callback runs synchronously on the caller's thread and
			// reports true.
			callback.onDeleted(true);
		}
	}

	/** Delete a document.
	 * @param deckId - id of the deck to delete.
	 */
	public void deleteDocument(final String token, final String deckId) {
		if(PreferenceUtils.isDebuggable()) {
			if (StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(deckId))
				throw new IllegalArgumentException("token and deckId can't be null or empty");
		}
		// Fire and forget: there is no callback, and a failed delete is only logged.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Documents.deleteDocument(token, Integer.parseInt(deckId));
				} catch (SbException e) {
					Log.e(TAG, "failed to deleteCard", e);
				}
			}
		});
		t.start();
	}

	/** Adds a document.
	 * @param token - valid String for authentication.
	 * @param document - fully populated valid Document object
	 * @param callback instance of {@link DocumentCallback}
	 */

	public void addDocument(final String token, final DocumentDisplay document, final DocumentCallback callback) {
		if(PreferenceUtils.isDebuggable()) {
			if(StringUtils.isNullOrEmpty(token) || document == null) throw new IllegalArgumentException("token can't be null or empty and document must be valid");
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				DocumentKey docKey = null;
				String groupId = null;
				// The group id is used only when creating a new document.
				if (document.getGroupKey() != null && document.getGroupKey().getId() != null) {
					groupId = document.getGroupKey().getId().toString();
				}
				// A document that already has an id is updated instead of created, and onAdded
				// then receives its existing key.
				if (document.getDocumentKey() != null && document.getDocumentKey().getId() != null) {
					try {
						Documents.updateDocument(token, document);
						docKey = document.getDocumentKey();
					} catch (SbException e) {
						Log.e(TAG, "updateDocument failed", e);
						callback.onError(StringUtils.isNullOrEmpty(e.getMessage())?"updateDocument failed":e.getMessage());
					}
				} else {
					try {
						docKey = Documents.addDocument(token, document.getType().name(), document.getName(), groupId);
					} catch (SbException e) {
						Log.e(TAG, "addDocument failed", e);
						callback.onError(StringUtils.isNullOrEmpty(e.getMessage())?"addDocument failed":e.getMessage());
					}
				}

				// onAdded runs only on success; after a failure only onError has been called.
				if(docKey != null) {
					callback.onAdded(docKey);
				}
			}
		});
		t.start();
	}

	/** Gets a a document.
	 * @param token - Valid String for authentication.
	 * @param documentId - id of the document
	 * @param callback instance of {@link DocumentCallback}
	 */
	public void getDocument(final String token, final int documentId, final DocumentCallback callback) {
		if (PreferenceUtils.isDebuggable()) {
			if (StringUtils.isNullOrEmpty(token))
				throw new IllegalArgumentException("token can't be null or empty");
			// Ids of zero or below are rejected, but only in debuggable builds.
			if (documentId <= 0)
				throw new IllegalArgumentException("documentId must be valid");
		}
		Runnable getDoc = new Runnable() {
			public void run() {
				try {
					DocumentDetailContainer res = Documents.findDetail(token, documentId);
					callback.onRetrieved(res.getDocumentDisplay());
				} catch (Exception e) {
					callback.onError("Could not get document.");
					Log.w(TAG, "Could not get document." + " " + e.getMessage(), e);
				}
			}
		};
		Thread t = new Thread(getDoc);
		t.start();
	}
}
