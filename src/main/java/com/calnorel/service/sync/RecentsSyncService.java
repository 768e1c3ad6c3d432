package com.calnorel.service.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentBase.DOC_SUB_TYPE;
import com.sb.data.client.document.DocumentBase.DOC_TYPE;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.ChunkBase.CHUNK_SUB_TYPE;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.search.RecentItem;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.http.SbHttpRequest;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RecentsSyncService extends Service {
	private static final String TAG = RecentsSyncService.class.getSimpleName();
	private Timer timer = new Timer();
	/**
	 * Static so every instance shares one flag, and only one synchronize pass runs at a time.
	 */
	private static Boolean amRunning = false;
	private Binder localBinder = new LocalBinder();

	// this value is also used in the repeatability of the synchronize method
	private static long lastRunStartTime = 0;
	
	// limit file cache size (in KB) as large files can eat up the cache.
	private static final int FILE_SIZE_LIMIT = 5000;
	
	private TimerTask syncTask;
	private String token;
	private SbJsonCache dataCache;
	private DisplayImageOptions displayImageOptions;

	/**
	 * Resets the throttle, so the next pass runs regardless of the 10-minute window.
	 */
	public static void clearLastRunStartTime() {
		lastRunStartTime = 0;
	}
	
	
	/**
	 * Runs a synchronization pass of the user's recent documents
	 * when online and the JSON cache is enabled.
	 */
	class SyncTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "service is starting");

			if (NetworkReceiver.isOnline()) {
				try {
					// A max JSON cache size of zero or less turns syncing off.
					if (dataCache != null && token != null && PreferenceUtils.getMaxJsonCacheSize() > 0) {
						synchronize();
					} else {
						Log.d(TAG, "not synchronizing ("+dataCache+", "+token+", "+PreferenceUtils.getMaxJsonCacheSize());
					}
				} catch (Exception e) {
					// Catching here keeps an exception from ending the Timer's thread.
					Log.d(TAG, e.getMessage(),e);
				}
			} else {
				Log.d(TAG,"not connected to internet, so not synchronizing");
			}

			Log.d(TAG,"thread is done");
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();

		Context context = getBaseContext();

		if (dataCache == null) {
			dataCache = SbJsonCache.getInstance();
		}
		
		if (token == null) {
			token = PreferenceUtils.getToken(context);
		}

		this.syncTask = new SyncTask();

		Log.i(TAG, "Sync service starting...");

		startservice();
	}


	private void startservice() {
		// Delay 0 with no period, so the task runs once, right away.
		timer.schedule(syncTask,0);
	}

	private boolean isRunning() {
		synchronized (RecentsSyncService.class) {
			return amRunning;
		}
	}

	private boolean setRunning(Boolean state) {
		synchronized (RecentsSyncService.class) {
			amRunning = state;
			return amRunning;
		}
	}

	private void stopservice() {
		if(timer != null) {
			// A cancelled Timer cannot schedule again, which is why update() creates a new one.
			timer.cancel();
		}

		if (isRunning()) {
			setRunning(false);
		}

		Log.i(TAG, "Sync service stopped.");
	}


	public void update() {
		// Each call queues one immediate pass. The 10-minute throttle and the running flag still
		// apply inside synchronize.
		this.timer.cancel();
		this.timer = new Timer();
		this.timer.schedule(new SyncTask(),0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Stopping service.");
		stopservice();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.localBinder;
	}
	public class LocalBinder extends Binder {
		public RecentsSyncService getService() {
			return RecentsSyncService.this;
		}
	}

	private void synchronize() throws Exception {

		// prevent synchronization from running too often
		refreshThreshold:
		{
			long timeRanMS = System.currentTimeMillis() - lastRunStartTime;		
			
			// 10 * 60 * 1000 = 600000 ms, so passes start at most once per 10 minutes. The start
			// time is stamped before the running check, so a pass turned away there still starts a
			// new window.
			if (timeRanMS < 10 * 60 * 1000) {
				Log.d(TAG,"synchronize method is returning and will not sync since it was run "+(timeRanMS / (1000 * 60))+" minutes ago.");
				return;
			}
			
			lastRunStartTime = System.currentTimeMillis();
		}
		
		try {
			Log.d(TAG,"synchronize method is starting, Checking for another instance: " + isRunning());

			synchronized (RecentsSyncService.class) {
				if (isRunning()) {
					Log.d(TAG,"synchronize another service is running, closing.");
					return;
				} else {
					setRunning(true);
				}
			}
					
			// get all the local documents stored from userRecents and cache
			Set<String> cachedDocuments = dataCache.getCachedDocuments();
						
			List<DocumentBase> userRecents = new ArrayList<DocumentBase>();
			
			// get all of the user's recently viewed documents from the API
			List<RecentItem> userRecentsResults = Collections.emptyList();
			
			try {
				userRecentsResults = Documents.getRecentDocuments(token);
				
			} catch (SbHttpUsingCacheException e) {
				// With no cached result the list stays empty, so every cached document key is left
				// in cachedDocuments and deleted below.
				if (e.getResult() != null) {
					userRecentsResults = (List<RecentItem>)e.getResult();
				}
			}			
				
			boolean isSyncableDocType = false;
						
			for (RecentItem userRecent: userRecentsResults) {
				DocumentBase doc = userRecent.getDoc();
				
				if (doc == null) {
					continue;
				}
				
				// do not sync audio or video docs.  don't want to write them locally.
				isSyncableDocType = true;
				
				if ((doc.getType() != null) && doc.getType().equals(DOC_TYPE.FILE)) {
					DOC_SUB_TYPE docSubtype = doc.getSubType();
					
					if ((docSubtype != null) && (docSubtype.equals(DOC_SUB_TYPE.AUDIO) || 
						                         docSubtype.equals(DOC_SUB_TYPE.VIDEO))) {
						isSyncableDocType = false;
					} 
				}				
				
				if (isSyncableDocType) {
					userRecents.add(doc);
					// This key format must match the one built below, or the document's cache
					// entry would be deleted as outdated.
					cachedDocuments.remove("/document/" + doc.getDocumentKey() + "/detailsSilently.json");
				}
			}
				
			// collect the docs whose cached copy is missing or outdated compared to the server
			List<DocumentBase> updateList = new ArrayList<DocumentBase>();			
			
			for(DocumentBase doc : userRecents)	{
				String documentKey = "/document/" + doc.getDocumentKey() + "/detailsSilently.json";
		
				String json = dataCache.get(documentKey);
				
				// -1 makes a document with no cached details count as outdated whenever the server
				// version is 0 or more.
				int cacheVersion = -1;
				DocumentDetailContainer dc = null;
				
				if (json != null) {
					dc = SbJsonMapper.jsonToObject(json, DocumentDetailContainer.class);
					cacheVersion = dc.getDocumentDisplay().getVersion();
				}
				
				if (cacheVersion < doc.getVersion()) {
					updateList.add(doc);
				} else {
					// check to see if the cached html file or thumbnail exist
					if (DOC_TYPE.FILE.equals(doc.getType())) {
						String htmlUrl = dc.getDocumentDisplay().getHtmlURL();
						boolean htmlDownloadMissing = (htmlUrl != null) && !dataCache.exists(htmlUrl);
						
						boolean thumbnailDownloadMissing;

						String thumbnailUrl = dc.getDocumentDisplay().getPreviewURL();
						
						if (thumbnailUrl == null) {
							thumbnailDownloadMissing = false;
						} else {
							// Presence is checked for the small first preview image under the
							// preview URL, not the preview URL itself.
							String thumbnailDownloadUrl = thumbnailUrl + "/small/preview0.jpg";
							thumbnailDownloadMissing = !dataCache.exists(thumbnailDownloadUrl);
						}

						if (htmlDownloadMissing || thumbnailDownloadMissing) {
							updateList.add(doc);
						}						
					} else {
						// check the cardsSilently JSON to see if the number 
						// of cards is what is reported in the recents data.
						String cardsUrl = "/document/" + doc.getDocumentKey() + "/cardsSilently.json";
						
						json = dataCache.get(cardsUrl);
						
						if (json != null) {
							List<DocumentBase> cards = SbJsonMapper.jsonToObject(json, List.class);
							
							// Only the list size is compared. A card count that differs from the
							// recents data means the cached cards are stale.
							if (cards.size() != doc.getNumberOfCards()) {
								updateList.add(doc);
							} 
						} else {
							updateList.add(doc);
						}							
					}
				}
			}			
			
			// delete any locally stored / old recentlyViewed stuff that is outdated
			int countEntriesDeleted = 0;

			for(String cachedDocKey : cachedDocuments) {
				countEntriesDeleted++;
				int rowsAffected = dataCache.deleteDocumentAndChildren(cachedDocKey);
				Log.d(TAG,"deleted " + cachedDocKey + " ("+rowsAffected+" rows)");
			}
			
			if (countEntriesDeleted > 0) {
				Log.d(TAG,"deleted " + countEntriesDeleted + " old documents");
			}
			
			// now fetch and store / update the documents other details
			Log.d(TAG,updateList.size() + " missing or outdated documents found");

			// prepare a looper on this thread for the synchronous image loading below
			Looper.prepare();			
			
			// fetch all of the documents for the ones that aren't in the dataCache with the same version
			for (DocumentBase doc: updateList) {
				try {	
					// the following block of code will try to cache the images in the image loader cache for the
					// documents used in user's recently viewed documents. 
					{
						// Card images of decks are preloaded into the image loader's cache for
						// later offline display.
						if (doc.getType() == DOC_TYPE.DECK) {
							// get the document cards
							List<CardDisplay> cards = Flashcards.findCardsSilently(token,doc.getDocumentKey().toString());
		
							// if the card has an image chunk, then make sure these are cached for later
							for (CardDisplay card : cards) {
								List<ChunkBase> chunks = card.getChunks();
								
								for (ChunkBase chunk : chunks) {
									if (chunk instanceof InputChunk) {
										String url = ((InputChunk) chunk).getUrl();
										
										if (url != null) {
											// the thumbnail's URL is based on the actual image's URL
											
											int dotIndex = url.lastIndexOf('.');
											
											// paranoid index checking
											if (dotIndex > 0 && dotIndex < url.length()) {	
												String thumbnailUrl = ImageUtils.getThumbnailUrl(url);
												
												// Only image and equation chunks are loaded, and the
												// thumbnail is loaded, not the full image.
												if ((chunk.getSubType() == CHUNK_SUB_TYPE.IMAGE) || 
													(chunk.getSubType() == CHUNK_SUB_TYPE.EQUATION)) {
													// The synchronous load only fills the loader's
													// cache, and the bitmap itself is not used.
													Bitmap bitmap = ImageLoader.getInstance().loadImageSync(thumbnailUrl);
													
													// we aren't touching this bitmap but do not want to take up unnecessary memory on the device
													if (bitmap != null) {
														Log.d(TAG,"process: recycling bitmap " + bitmap);
														bitmap.recycle();
													}
												}
											}
										}
									}
								}
							}
						}						
					}
					
					DocumentDetailContainer docDetailsContainer = Documents.findDetailSilently(token,doc.getDocumentKey().toString());
					
					if ((doc.getType() == DOC_TYPE.FILE) &&
							(docDetailsContainer.getFileChunk().getSizeKB() <= FILE_SIZE_LIMIT)) {
						cacheFile(docDetailsContainer.getDocumentDisplay().getHtmlURL());
					}
				} catch (Throwable e) {
					Log.d(TAG,"Skipping document '" + doc.getName() + "' due to error:", e);
				}
			}

			// Measured from the throttle stamp, so it covers the whole pass.
			double duration = System.currentTimeMillis() - lastRunStartTime;
			double seconds = duration / (double)1000;
			Log.d(TAG,"synchronize method is ending - completed in "+seconds+" seconds");

			setRunning(false);
		} catch (Throwable e) {
			// The flag is cleared on failure too, or one error would block every later pass.
			Log.d(TAG,"synchronize method stopped due to error:", e);
			setRunning(false);
		}
	}

	private void cacheFile(String url) {
		// Null or blank URLs are skipped.
		if (url == null || url.trim().length() == 0) {
			return;
		}

		if (dataCache.exists(url)) {
			// already cached
			return;
		}

		try {
			String json = new SbHttpRequest().execute(url);
			SbJsonCache.getInstance().put(url, json);	
		} catch (SbException e) {
			// A failed fetch stores nothing, so the file is tried again on a later pass.
			return;
		}		
	}
}
