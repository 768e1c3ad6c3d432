/*
 * Keeps offline copies of a user's documents by running a one-shot sync on a Timer thread, started
 * when the service is created and again whenever a bound client calls update(). SyncTask checks
 * the network, the cache, the token and the cache size limit, then calls synchronize. synchronize
 * builds a keep list from recent premium-unlocked documents and from the class and interest
 * folders handed in through setClassesInterestsList. It purges every other cached document entry,
 * then fetches details, deck media and file downloads for each document whose cached version is
 * older. Progress and a final summary go to SbMainActivity as local broadcasts, and the static
 * amRunning flag under RUN_LOCK keeps two runs from overlapping in one process.
 */
package com.calnorel.service.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.search.RecentItem;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.http.SbHttpRequest;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.FileUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SyncServiceForOffline extends Service {
	private static final String TAG = SyncServiceForOffline.class.getSimpleName();

	/**
	 * Replaced by update(), because a cancelled Timer cannot schedule again; cancelled in
	 * stopservice.
	 */
	private Timer timer = new Timer();
	
	private Context context;
	private SbJsonCache dataCache;
	private ServiceErrorEnum error;
	private String token;
	private TimerTask syncTask;
	/**
	 * When false, each document skips the file download section; deck media is still fetched
	 * before that check.
	 */
	private boolean mAllowOfflineSync=true;
	private Binder localBinder = new LocalOfflineBinder();
	
	/**
	 * Keep list rebuilt on every run: folder documents first, then recent documents that are not
	 * already present by equals.
	 */
	private List<DocumentBase> backpackDocuments;
	/**
	 * Set by any per-document or whole-run failure, reported as "syncNotSuccess" in the final
	 * broadcast and reset there.
	 */
	private Boolean syncNotSuccessful=false;
	private Boolean mMediaUrlEmpty=false;
	private Boolean mFileUrlEmpty=false;
	/**
	 * Set when a folder read fails for any reason other than INSUFFICIENT_PRIVILEGES; while true,
	 * the purge step is skipped.
	 */
	private boolean mFolderFetchFailed=false;
	/**
	 * Static, so the throttle is shared by every instance in the process; 0 means no run yet.
	 */
	private static long lastRunStartTime;
	/**
	 * 600000 ms is 10 minutes, the least gap between two run starts.
	 */
	private long mReSyncTimeMillis = 600000; //every 10 min

	/**
	 * 1-based position of the document in progress, sent as "fileCount" in the progress and final
	 * broadcasts.
	 */
	private int mCurrentMissingsCnt=0;
	private String mCurrentDoc = "";
	private int mCurrentDocId = -1;
	private DisplayImageOptions displayImageOptions;

	/**
	 * Files with these extensions are handed to ImageLoader through a preview-based URL instead of
	 * being downloaded to disk.
	 */
	private static final String[] IMAGE_FILE_EXTENSIONS = new String[]{
		"png","jpg","jpeg","gif",
	};

	/**
	 * Files with these extensions are fetched as text through cacheFile and stored in the JSON
	 * cache under their URL.
	 */
	private static final String[] TEXT_FILE_EXTENSIONS = new String[]{
		"rtf","xml","csv","java","cpp","awk","c","c++","cc","lisp","m4","make","pas","pascal","patch","perl","sql",
	};

	/**
	 * Files with these extensions are downloaded from the file chunk's original URL into the
	 * downloads directory, the same way as PPT.
	 */
	private static final String[] OTHER_FILE_EXTENSIONS = new String[]{
		"doc","docx","ods","xlsx","xls","txt",
	};
	
	
	/**
	 * Static so it is shared across service instances; read and written only while holding
	 * RUN_LOCK.
	 */
	private static Boolean amRunning = false;
	private static final Object RUN_LOCK = new Object();
    /**
     * Reused as a scratch value when entries are dropped after a lost connection.
     */
    private DocumentKey mCurrentDocKey;
    /**
     * Documents with no cached details, or with a cached version below the server version, minus
     * protected documents and audio or video files.
     */
    private List<DocumentBase> mMissingDocumentsList;
    /**
     * Children of the top-level class and interest folders. It is rebuilt only when online and
     * when the node list is non-empty.
     */
    private List<ContentNode> mClassesAndInterestsDecksAndFiles;
    /**
     * Supplied by a bound client; when null or empty, folders add nothing to the keep list.
     */
    private ArrayList<ContentNode> mClassesAndInterestsNodes;

	/**
	 * With 0, the next throttle check passes, since now minus 0 is far above 600000.
	 */
	public static void clearLastRunStartTime() {
		lastRunStartTime = 0;
	}
	
	/**
	 * The cache and the token are read once per instance. The run is then scheduled straight away
	 * on the Timer's own thread, not the main thread.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.context = getBaseContext();

		if (dataCache == null) {
			dataCache = SbJsonCache.getInstance();
		}
		
		if (token == null) {
			token = PreferenceUtils.getToken(context);
		}

		this.syncTask =new SyncTask();
        Log.d(TAG, "Logging: ImageLoader.getInstance().isInited() "+ ImageLoader.getInstance().isInited());
		Log.i(TAG, "Sync service starting...");
		startservice();
	}
	

	/**
	 * A TimerTask runs only once; the zero delay starts it at once on the Timer thread.
	 */
	private void startservice() {
		timer.schedule(syncTask, 0);
	}
	
	private boolean isRunning() {
		synchronized (RUN_LOCK) {
			return amRunning;
		}
	}
	
	/**
	 * Returns the value just stored, so the result always equals the argument.
	 */
	private boolean setRunning(Boolean running) {
		synchronized (RUN_LOCK) {
			SyncServiceForOffline.amRunning = running;
			return amRunning;
		}
	}

	/**
	 * The check and the set happen under one lock, so of two threads racing here only one gets
	 * true.
	 */
	private boolean tryStartRunning() {
		synchronized (RUN_LOCK) {
			if (amRunning) return false;
			amRunning = true;
			return true;
		}
	}
	
	/**
	 * Timer.cancel drops tasks not yet started but does not stop one in progress. Clearing
	 * amRunning lets a later run begin.
	 */
	private void stopservice() {
		if (timer != null) {timer.cancel();}
		if (isRunning())setRunning(false);
	}

	public void setClassesInterestsList(ArrayList<ContentNode> classesAndInterestsNodes ) {
		this.mClassesAndInterestsNodes = classesAndInterestsNodes;
	}

	/**
	 * Backdates the last start by exactly the throttle, so the check passes. For example,
	 * now=1,000,000 gives last=400,000, and at run time the gap is at least 600,000, not below it.
	 * A new Timer and task are needed because the old Timer is cancelled and a TimerTask cannot be
	 * rescheduled.
	 */
	public void update() {
		lastRunStartTime = System.currentTimeMillis() - mReSyncTimeMillis;
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new SyncTask(), 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		stopservice();
	}

	/**
	 * A local, in-process binder that hands clients this instance directly, so they can call
	 * setClassesInterestsList and update.
	 */
	public class LocalOfflineBinder extends Binder {
		public SyncServiceForOffline getService() {
			return SyncServiceForOffline.this;
		}
	}

	/**
	 * Extras are only logged; every bind gets the same binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (intent.getExtras() == null) Log.d(TAG, "Logging: Service extras null");
		else Log.d(TAG, "Logging: Service extras");
		return localBinder;
	}
	
	/**
	 * Throttles, marks the start, builds the keep list, purges stale entries, finds outdated
	 * documents and fetches each one, then broadcasts a summary. Errors end the run but still
	 * reach the final broadcast, except for the early returns.
	 */
	private void synchronize() throws Exception {
		// Example: a run started 4 minutes ago gives 240000 < 600000, so this call returns before
		// any broadcast.
		if (System.currentTimeMillis() - lastRunStartTime < mReSyncTimeMillis) {
			Log.d(TAG,"Logging: synchronize method is returning and will not sync since it was run " + (System.currentTimeMillis() - lastRunStartTime) / (1000 * 60) + " minutes ago.");
			return;
		}
		Intent localIntent = new Intent(this, SbMainActivity.class);
		localIntent.setAction("com.calnorel.SYNC_FOR_OFFLINE");
		localIntent.putExtra("startstop", true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);


		// Stamped before the lock check, so a call that loses the race still restarts the throttle
		// window. The stamp also feeds the elapsed time logged at the end.
		this.lastRunStartTime = System.currentTimeMillis();
		try {
			Log.d(TAG,"synchronize method is starting, Checking for another instance: " + SyncServiceForOffline.this.isRunning());
			if (!this.tryStartRunning()) {
				Log.d(TAG, "synchronize another service is running, closing.");
				return;
			} else {
				this.setRunning(true);

				// Starts as every cached document key, each
				// "/document/<key>/detailsSilently.json". Keys kept below are removed, and
				// whatever remains is purged.
				Set<String> cacheList = this.dataCache.getCachedDocuments();
				if (cacheList != null) Log.d(TAG, "Logging: current cache/purgeList size " + cacheList.size());

				Log.d(TAG, "Logging: getRecentDocuments");
				List<DocumentBase> recentDocuments = new ArrayList<DocumentBase>();
				List<RecentItem> items = Collections.emptyList();
				// The cache exception can carry a cached result, which is used instead; with no
				// result, items stays empty and no recent documents are kept.
				try {
					items = Documents.getRecentDocuments(token);
				} catch (SbHttpUsingCacheException e) {
                    Log.d(TAG, "Logging: synchronize e.getMessage() "+e.getMessage());
                    if (e.getResult() != null) {
						items = (List<RecentItem>) e.getResult();
					}
				}
				// Only premium-unlocked items count. Of those, documents with no type, protected
				// ones, and FILE documents of subtype AUDIO or VIDEO are left out. The same filter
				// appears in the missing-list pass and in filterAndCache.
				for (RecentItem item : items) {
					if (item.isPremiumUnlocked()) {
						DocumentBase doc = item.getDoc();
						if (doc != null) {

							/**
							 * Skip caching protected documents and audio and video files.
							 */
							boolean addToList=true;
							if (doc.getType() != null && addToList) {
								addToList=true;
							} else {
								addToList=false;
							}
							if (doc.getPrivacy() != null && addToList)
							{
								if (doc.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED))
									addToList = false;
							}
							if (addToList && doc.getType().equals(DocumentBase.DOC_TYPE.FILE))
							{

								DocumentBase.DOC_SUB_TYPE subtype = doc.getSubType();
								if (subtype != null) {
									if (subtype.equals(DocumentBase.DOC_SUB_TYPE.AUDIO) ||
											subtype.equals(DocumentBase.DOC_SUB_TYPE.VIDEO)) {
										addToList = false;
										Log.d(TAG, "Logging: ommitting adding to recent list " + doc.getName());
									}
								}
							}
							if (addToList) {
								recentDocuments.add(doc);
								// Keeps this document's cached details from being purged.
								cacheList.remove("/document/" + doc.getDocumentKey() + "/detailsSilently.json");
							}
						}
					} else {
						Log.d(TAG, "Logging: skipped caching recents non premium " + item.getDoc().getName());
					}
				}
				// Reset before the folder walk, so a failure flag from an earlier run cannot block
				// this run's purge.
				backpackDocuments = new ArrayList<DocumentBase>();
				mFolderFetchFailed = false;

				cacheClassesAndInterestsFolderStructure();

				Log.d(TAG,"Logging:backpackDocuments "+backpackDocuments.size());
				// Folder documents are kept whether or not they are premium-unlocked.
				for (DocumentBase backpackDoc  : backpackDocuments)
				{
					String key = "/document/" + backpackDoc.getDocumentKey() + "/detailsSilently.json";
					cacheList.remove(key);
				}
				int cnt=0;
				// When a class or interest folder could not be read, its documents are missing
				// from the keep list, so nothing is purged in this run.
				if (!mFolderFetchFailed) {
					// Deletes each stale entry with its children; done before any fetch, so the
					// cache never holds both old and new data at once.
					for (String oldDoc : cacheList) {
						dataCache.deleteDocumentAndChildren(oldDoc);
						cnt++;
					}
				}
				Log.d(TAG,"Logging:  deleted "+cnt+" old documents");
				Log.d(TAG,"Logging:recentDocuments "+recentDocuments.size());
				Log.d(TAG,"Logging:backpackDocuments "+backpackDocuments.size());
				// contains relies on DocumentBase.equals, so a document found in both sources
				// appears once.
				for (DocumentBase recentDoc  : recentDocuments)
				{
					if (!backpackDocuments.contains(recentDoc))
						backpackDocuments.add(recentDoc);
				}
				mMissingDocumentsList = new ArrayList<DocumentBase>();
				// A document with no cached details gets -1, so any server version of 0 or more
				// queues it. Cached 3 against server 4 queues it; cached 4 against 4 skips it.
				for (DocumentBase doc : backpackDocuments) {
					String key = "/document/" + doc.getDocumentKey() + "/detailsSilently.json";
					final String json = dataCache.get(key);
					int cachedVersion = -1;
					if (json != null) {
						DocumentDetailContainer detailsObj = SbJsonMapper.jsonToObject(json, DocumentDetailContainer.class);
						cachedVersion = detailsObj.getDocumentDisplay().getVersion();
					}
					boolean addDocDetail = (cachedVersion < doc.getVersion());
					if (addDocDetail) {
						if (doc != null)
						{
							boolean addToList=true;
							if (doc.getType() != null && addToList) {
								addToList=true;
							} else {
								addToList=false;
							}
							if (doc.getPrivacy() != null && addToList)
							{
								if (doc.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED))
									addToList = false;
							}
							if (addToList && doc.getType().equals(DocumentBase.DOC_TYPE.FILE))
							{

								DocumentBase.DOC_SUB_TYPE subtype = doc.getSubType();
								if (subtype != null) {
									if (subtype.equals(DocumentBase.DOC_SUB_TYPE.AUDIO) ||
											subtype.equals(DocumentBase.DOC_SUB_TYPE.VIDEO)) {
										addToList = false;
										Log.d(TAG, "Logging: ommitting add to mMissingDocumentsList " + doc.getName());
									}
								}
							}

							if (addToList) {
								Log.d(TAG,"Logging: adding mMissingDocumentsList  doc.getName() "+doc.getName());
								mMissingDocumentsList.add(doc);
							}
						}
					} else {
						doc.getType().equals(DocumentBase.DOC_TYPE.FILE);
					}

				}

				if (mMissingDocumentsList != null)
						Log.d(TAG,"Logging:  missing or outdated documents found: " + mMissingDocumentsList.size());
				if (mMissingDocumentsList != null && mMissingDocumentsList.size()>0)
					Looper.prepare();

				int missingsCnt=0;
				// Reset so broadcasts from this run do not show a count left from the last one.
				mCurrentMissingsCnt=0;
				syncNotSuccessful = false;

				for (DocumentBase missingDocument : mMissingDocumentsList) {
					Log.d(TAG, "Logging: get missingDocument " + missingDocument.getName());
					missingsCnt++;
					mCurrentMissingsCnt=missingsCnt;

					/**
					 * Load missing for document details
					 */
					// A Throwable from one document marks the run unsuccessful, and the loop moves
					// on to the next document. Every continue inside this try still runs the
					// finally, so progress is reported for each document.
					try {
						// Fetched for every queued document; its user details decide whether deck
						// media and files may be cached.
						DocumentDetailContainer missingDetails = Documents.findDetailSilently(token, missingDocument.getDocumentKey().toString());
						//////////////////////////////////////////
						//                                      //
						//                                      //
						//              FLASHCARDS              //
						//                                      //
						//                                      //
						//////////////////////////////////////////

						if (missingDocument.getType() == DocumentBase.DOC_TYPE.DECK) {
							// Deck media is cached only for decks the user has unlocked or owns.
							if (missingDetails.getUserDetails().isPremiumUnlocked() || missingDetails.getUserDetails().isMine()) {
								List<CardDisplay> cards = null;
								cards = Flashcards.findCardsSilently(token, missingDocument.getDocumentKey().toString());
								for (CardDisplay card : cards) {
									if (card.getChunks() == null) {
										continue;
									}
									for (ChunkBase chunkBase : card.getChunks()) {
										if (chunkBase instanceof InputChunk) {
											String url = ((InputChunk) chunkBase).getUrl();
											if (url != null) {
                                                // Requires a '.' after the first character. For
                                                // "a/b.png" the index is 3, so the chunk passes; a
                                                // URL with no dot gives -1 and is skipped.
                                                int countSlash = url.lastIndexOf('.');
												if (countSlash > 0 && countSlash < url.length()) {

													// Images and equations load their thumbnail; audio
													// uses the full URL.
													String thumbUrl = ImageUtils.getThumbnailUrl(url);

													if (chunkBase.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE ||
															chunkBase.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
														if (StringUtils.isNullOrEmpty(thumbUrl)) {
															mMediaUrlEmpty = true;
														}
														Log.d(TAG, "Logging: caching CHUNK_SUB_TYPE.IMAGE thumbUrl " + thumbUrl);
														// loadImage returns at once and the fetch goes on in
														// the background, so this loop does not wait for it.
														ImageLoader.getInstance().loadImage(thumbUrl, new SimpleImageLoadingListener());
													}
													if (chunkBase.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
														if (StringUtils.isNullOrEmpty(url)) {
															mMediaUrlEmpty = true;
														}
														Log.d(TAG, "Logging: caching CHUNK_SUB_TYPE.AUDIO url " + url);
														// Downloaded at once on this thread with a blocking
														// execute.
														OkHttpClient client = new OkHttpClient();
														Request audioRequest = new Request.Builder()
																.url(url)
																.get()
																.build();

														Call call = client.newCall(audioRequest);
														// The file name is the URL's last path segment,
														// without the query. Wrapping it in
														// File(...).getName() removes any directory parts.
														// For example, ".../media/clip.mp3?x=1" becomes
														// clip.mp3 in the music directory, and a second URL
														// with the same name overwrites it.
														final File myExternalFile = new File(FileUtils.getSbOnlyMusicDirectory(context), "/" + new File("/" + Uri.parse(url).getLastPathSegment()).getName());
														Log.d(TAG, "Logging: myExternalFile " + myExternalFile);

														try {
															Response response = call.execute();

															// Only a 200 response is written; any other code
															// just releases the body.
															if (response.code() == 200) {

																InputStream is = null;
																OutputStream os = null;
																try {
																	is = response.body().byteStream();
																	os = new FileOutputStream(myExternalFile);
																	byte data[] = new byte[4096];
																	// contentLength is -1 when unknown, and then the
																	// completeness check is false; either way it only
																	// affects a log line.
																	long fileSize = response.body().contentLength();
																	long currentSize = 0;

																	int count = 0;
																	while ((count = is.read(data)) != -1) {
																		currentSize += count;
																		os.write(data, 0, count);
																	}

																	os.flush();
																	os.close();
																	is.close();
																	boolean isDownloadComplete = (currentSize == fileSize);
																	if (isDownloadComplete) {
																		Log.d(TAG, "Logging: AUDIO isDownloadComplete ");
																	}
																} catch (IOException e) {
																	Log.e(TAG, "Error Downloading " + e);
																} finally {
																	// Closing again is harmless, since Closeable.close
																	// has no effect on a closed stream; these calls
																	// cover the paths where the copy threw.
																	closeQuietly(os);
																	closeQuietly(is);
																	closeQuietly(response.body());
																}
															} else {
																closeQuietly(response.body());
															}
														} catch (IOException e) {
															Log.d(TAG,"Logging: onPostExecute 2 " + e);
														}
													}
												}
											}
										}
									}
								}
							} else {
								Log.d(TAG, "Logging: skipped caching non premium/owned deck " + missingDocument.getName());
							}
						}

						////////////////////////////////////////////
						//                                        //
						//                                        //
						//              FILES/PDF/etc             //
						//                                        //
						//                                        //
						////////////////////////////////////////////

						String fileUrl = "";


						// Every continue in this try still runs the finally, so progress is still
						// broadcast.
						if (!mAllowOfflineSync) continue;
						if (missingDocument.getType() != DocumentBase.DOC_TYPE.FILE) {
							continue;
						}
						// Files are cached only when unlocked or owned by the user.
						if (!missingDetails.getUserDetails().isPremiumUnlocked()) {
							if (!missingDetails.getUserDetails().isMine()) {
								Log.d(TAG, "Logging: skipped caching non premium/owned file " + missingDocument.getName());
								continue;
							}
						}

						String name = missingDocument.getName();
						// Text after the last '.'; with no dot the index is -1, so the whole name
						// is used. For example, "notes.PDF" gives "PDF", which the extension
						// checks lowercase.
						String extension = name.substring(name.lastIndexOf(".") + 1);


						boolean urlEmpty = StringUtils.isNullOrEmpty(missingDetails.getDocumentDisplay().getPreviewURL());
						if (!urlEmpty) {
							// Preview URL plus extension, e.g. a preview ".../p/123" for "a.png"
							// gives ".../p/123.png". Only images use it directly; later branches
							// usually replace it.
							fileUrl = missingDetails.getDocumentDisplay().getPreviewURL() + '.' + extension;
						}
						urlEmpty = StringUtils.isNullOrEmpty(fileUrl);
						if (!urlEmpty) {
							// Image files are queued with ImageLoader and need nothing else.
							if (isApprovedImageExtension(extension)) {
								if (StringUtils.isNullOrEmpty(fileUrl)) {
									Log.d(TAG, "Logging: Image mFileUrlEmpty htmlUrl " + fileUrl);
									mFileUrlEmpty = true;
								}
								ImageLoader.getInstance().loadImage(fileUrl, new SimpleImageLoadingListener());
								continue;
							}
						}

						// Anything that is not PDF, PPT or an "other" extension ends here. Audio
						// is skipped, text extensions go to the JSON cache, and all else, such as
						// video or unknown extensions, is skipped without a download.
						if (missingDocument.getSubType() != DocumentBase.DOC_SUB_TYPE.PDF &&
								missingDocument.getSubType() != DocumentBase.DOC_SUB_TYPE.PPT &&
								!isApprovedOtherExtension(extension)) {
							if (missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.AUDIO) {
								//todo download or playback for audio
								continue;
							} else {
								if (isApprovedTextExtension(extension)) {
									// The HTML rendering is preferred; the original file URL is
									// the fallback only when it is null or empty.
									fileUrl = missingDetails.getDocumentDisplay().getHtmlURL();
									if (StringUtils.isNullOrEmpty(fileUrl)) {
										if (missingDetails.getFileChunk() != null) {
											if (missingDetails.getFileChunk().getOriginalURL() != null) {
												fileUrl = missingDetails.getFileChunk().getOriginalURL();
											}
										}
									}

									if (StringUtils.isNullOrEmpty(fileUrl)) {
										Log.d(TAG, "Logging: mFileUrlEmpty htmlUrl " + fileUrl);
										mFileUrlEmpty = true;
									}
									Log.d(TAG, "Logging: isApprovedTextExtension fileUrl " + fileUrl);
									// Stored as a string in the JSON cache, keyed by the URL.
									cacheFile(fileUrl);

								}
								continue;
							}
						} else {
							if (missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.PDF) {
								fileUrl = missingDetails.getDocumentDisplay().getPdfURL();
								// Only a null PDF URL falls back to the original URL; an empty
								// string stays and is skipped below.
								if (fileUrl == null) {
									if (missingDetails.getFileChunk() != null) {
										if (missingDetails.getFileChunk().getOriginalURL() != null) {
											fileUrl = missingDetails.getFileChunk().getOriginalURL();
										}
									}
								}
							} else if (missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.PPT ||
									isApprovedOtherExtension(extension)) {
								// Without a file chunk, fileUrl keeps the preview-based value set
								// above.
								if (missingDetails.getFileChunk() != null) {
									fileUrl = missingDetails.getFileChunk().getOriginalURL();
								}
							}

							Log.d(TAG,"Logging:  pdf ppt doc docx xls  url " + fileUrl);
							if (StringUtils.isNullOrEmpty(fileUrl)) {
								Log.d(TAG, "Logging: mFileUrlEmpty htmlUrl " + fileUrl);
								mFileUrlEmpty = true;
							}
							if (StringUtils.isNullOrEmpty(fileUrl)) {
								continue;
							}
							// With no downloads directory, nothing can be written, so the document
							// is skipped.
							File externalStorageDirectory = FileUtils.getSbOnlyDownloadsDirectory(context);
							if (externalStorageDirectory == null) {
								Log.d(TAG, "Logging: skipped file with missing url " + missingDocument.getName());
								continue;
							}

							// Named from the URL's last path segment, as for deck audio above.
							final File myExternalFile = new File(externalStorageDirectory, "/" + new File("/" + Uri.parse(fileUrl).getLastPathSegment()).getName());

							OkHttpClient client = new OkHttpClient();

							Request doccRequest = new Request.Builder()
									.url(fileUrl)
									.get()
									.build();

							Call call = client.newCall(doccRequest);

							try {
								Response response = call.execute();

								if (response.code() == 200) {

									InputStream is = null;
									OutputStream os = null;
									try {
										is = response.body().byteStream();
										os = new FileOutputStream(myExternalFile);
										byte data[] = new byte[4096];
										long fileSize = response.body().contentLength();
										long currentSize = 0;
										int count = 0;
										while ((count = is.read(data)) != -1) {
											currentSize += count;
											os.write(data, 0, count);
										}

										os.flush();
										os.close();
										is.close();
											boolean isDownloadComplete = (currentSize == fileSize);

											if (isDownloadComplete)
											{
												Log.d(TAG, "Logging: PDF isDownloadComplete ");

											}

									} catch (IOException e) {
										Log.e(TAG, "Error Downloading "+e);
									} finally {
										closeQuietly(os);
										closeQuietly(is);
										closeQuietly(response.body());
									}
								} else {
									closeQuietly(response.body());
								}
							} catch (IOException e) {
								Log.d(TAG, "Logging: onPostExecute " + e);
							}




						}
					}

						catch (Throwable t) {
							// A lost connection still ends the run, so the catch below drops the
							// entries of documents that may be only partly cached.
							if (t instanceof SbHttpException && ((SbHttpException) t).getServiceError() == ServiceErrorEnum.NO_DATA_CONNECTION) {
								throw t;
							}
							Log.e(TAG,"Logging: Error Downloading syncNotSuccessful " );
							syncNotSuccessful = true;
							if (missingDocument != null) {
							Log.d(TAG, "Logging: Skipping document '" + missingDocument.getName() + "' due to error:", t);
							}
						}

						finally {
							// report progress after every document, including skipped ones
							Intent localIntent2 = new Intent(this, SbMainActivity.class);
							if (mMissingDocumentsList != null && mMissingDocumentsList.size()>0) {
								localIntent2.setAction("com.calnorel.SYNC_FOR_OFFLINE");
								localIntent2.putExtra("fileCount", mCurrentMissingsCnt);
								localIntent2.putExtra("maxCount", mMissingDocumentsList.size());
								localIntent2.putExtra("syncCounting", true);
								LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent2);
							}
						}

				}

				// Measured from the stamp taken before the lock. This path and the outer catch are
				// the only places a started run clears amRunning.
				double timeLapsed = ((double)System.currentTimeMillis() - lastRunStartTime) / 1000;
				Log.d(TAG, "Logging: synchronize method is ending - completed in " + timeLapsed + " seconds");
				this.setRunning(false);
			}
		} catch (Throwable t) {
			if (t != null) Log.e(TAG, "Logging:  Exception " + t.getMessage(), t);
			syncNotSuccessful=true;
			if (t != null && t.getMessage() != null) {
				if (t.getMessage().contains("Unknown http error") || t.getMessage().contains("No data connection")   ) {
					Log.d(TAG, "Logging: interrupted syncNotSuccessful t.getMessage()  " + t.getMessage());
					// the connection was interrupted, so drop the records of the documents that may be incomplete
					if (dataCache != null && mMissingDocumentsList != null) {
						// Every queued document is dropped, finished or not. The next run then
						// finds no cached details, gets -1, and queues each one again.
						for (DocumentBase doc : mMissingDocumentsList) {
							mCurrentDocKey = doc.getDocumentKey();
							if (mCurrentDocKey != null)
							dataCache.deleteDocumentAndChildren("/document/" + mCurrentDocKey + "/detailsSilently.json");
						}
					}
				}
			}
			this.setRunning(false);
		}
		Log.d(TAG,"Logging: service done syncNotSuccessful "+syncNotSuccessful);
		localIntent = new Intent(this, SbMainActivity.class);
		localIntent.setAction("com.calnorel.SYNC_FOR_OFFLINE");
		// Each flag is sent only when set and is then cleared, so it does not carry into the next
		// run.
		if (syncNotSuccessful)
		{
			localIntent.putExtra("syncNotSuccess",true);
			syncNotSuccessful = false;
		}
		if (mFileUrlEmpty)
		{
			localIntent.putExtra("mFileUrlEmpty",true);
			mFileUrlEmpty = false;
		}
		if (mMediaUrlEmpty)
		{
			localIntent.putExtra("mMediaUrlEmpty",true);
			mMediaUrlEmpty = false;
		}
		localIntent.putExtra("startstop", false);
		localIntent.putExtra("fileCount", mCurrentMissingsCnt);
		// 0 when the run failed before the missing list was built.
		localIntent.putExtra("maxCount", mMissingDocumentsList != null ? mMissingDocumentsList.size() : 0);
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

	}

	/**
	 * Reads each top-level class or interest folder and passes its children to filterAndCache,
	 * which goes one folder level deeper. When offline, nothing is added and mFolderFetchFailed
	 * stays false, so the purge still runs.
	 */
	private void cacheClassesAndInterestsFolderStructure() {
        if (!NetworkReceiver.isOnline()) {
            //must be online
        } else {

            if (mClassesAndInterestsNodes != null && mClassesAndInterestsNodes.size() > 0) {
                mClassesAndInterestsDecksAndFiles = new ArrayList<>();

                // A local that hides the field, so top-level folder reads use the token from
                // preferences while filterAndCache uses the field.
                String token =	PreferenceUtils.getToken();
                for (ContentNode node : mClassesAndInterestsNodes) {
                    if (node instanceof FolderContentNode) {
                        String fId =((FolderContentNode) node).getFolderKey().getId().toString();
                        try {
                            List<ContentNode> folderNodes = null;
                            folderNodes = Documents.getFolder(token, fId);
                            mClassesAndInterestsDecksAndFiles.addAll(folderNodes);

                        } catch (SbOpenApiException e) {
                            // Missing privileges count as a normal result, not a failure, so they
                            // do not block the purge.
                            if (e.getServiceError() == ServiceErrorEnum.INSUFFICIENT_PRIVILEGES) {
                                Log.e(TAG, "Query failed INSUFFICIENT_PRIVILEGES", e);
                            } else {
                                Log.e(TAG, "Query failed, folder", e);
                                mFolderFetchFailed = true;
                            }
                        } catch (SbException e) {
                            Log.e(TAG, "Query failed, folder", e);
                            mFolderFetchFailed = true;
                        }

                    }
                }
            }
            if (mClassesAndInterestsDecksAndFiles != null && mClassesAndInterestsDecksAndFiles.size() > 0) {
                filterAndCache(mClassesAndInterestsDecksAndFiles);
            }
        }
	}

	/**
	 * Subfolders contribute their DocumentBase children unfiltered; direct documents pass the same
	 * type, privacy and audio or video filter as recents. The caller passes only non-empty lists,
	 * as the get(0) log needs.
	 */
	private void filterAndCache(List<ContentNode> nodes) {
        Log.d(TAG,"Logging: filterAndCache get "+nodes.get(0).toString());
		for (ContentNode node : nodes) {
			if (node instanceof FolderContentNode) {
				String fId =((FolderContentNode) node).getFolderKey().getId().toString();
				// A folder with an empty id is skipped without a request.
				if (StringUtils.isNullOrEmpty(fId)) {
					continue;
				}
				List<ContentNode> folderNodes = null;
				try {
					folderNodes = Documents.getFolder(token, fId);

					for (ContentNode fnode : folderNodes) {

						if (fnode instanceof DocumentBase) {
							DocumentBase doc = ((DocumentBase) fnode);
							backpackDocuments.add(doc);
						}
					}
				} catch (SbOpenApiException e) {
					if (e.getServiceError() == ServiceErrorEnum.INSUFFICIENT_PRIVILEGES) {
						Log.e(TAG, "Query failed INSUFFICIENT_PRIVILEGES", e);
					} else {
						Log.e(TAG, "Query failed, folder", e);
						mFolderFetchFailed = true;
					}
				} catch (SbException e) {
					Log.e(TAG, "Query failed, folder", e);
					mFolderFetchFailed = true;
				}

			}
			else if (node instanceof DocumentBase) {
				DocumentBase doc = ((DocumentBase) node);
				if (doc != null) {
					boolean addToList = true;
					if (doc.getType() != null && addToList) {
						addToList = true;
					} else {
						addToList = false;
					}
					if (doc.getPrivacy() != null && addToList) {
						if (doc.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED))
							addToList = false;
					}
					if (addToList && doc.getType().equals(DocumentBase.DOC_TYPE.FILE)) {

						DocumentBase.DOC_SUB_TYPE subtype = doc.getSubType();
						if (subtype != null) {
							if (subtype.equals(DocumentBase.DOC_SUB_TYPE.AUDIO) ||
									subtype.equals(DocumentBase.DOC_SUB_TYPE.VIDEO)) {
								addToList = false;
								Log.d(TAG, "Logging: ommitting add to backpackDocuments " + doc.getName());
							}
						}
					}
					if (addToList) {
						backpackDocuments.add(doc);
					}
				}
			} else {
                Log.d(TAG,"Logging: not DocumentBase.() "+node);
			}
		}
	}


	private void filterForOffline(DocumentBase doc) {
	}

	/**
	 * Null is ignored and a failed close is only logged, so cleanup cannot throw.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			Log.d(TAG, "Logging: close failed " + e);
		}
	}

	/**
	 * Blank or whitespace-only URLs are ignored. A URL already in the cache is not fetched again,
	 * even when the document's version has changed. SbException is logged; any other exception
	 * reaches the per-document catch.
	 */
	private void cacheFile(String fileUrl)
	{
		if (fileUrl!=null && fileUrl.trim().length() != 0) {
			boolean exists = dataCache.exists(fileUrl);
			if (!exists) {
				try {
					SbHttpRequest sbHttpRequest = new SbHttpRequest();
					String result = sbHttpRequest.execute(fileUrl);
					SbJsonCache.getInstance().put(fileUrl, result);
				} catch (SbException e) {
					Log.d(TAG, "Logging: cacheFile SbException " + e.getMessage());
				}
			}
		}
	}


	/**
	 * Runs on the Timer thread. A sync needs a data connection, a cache, a token and a maximum
	 * JSON cache size above 0; failures are logged instead of thrown.
	 */
	class SyncTask extends TimerTask {
		@Override
		public void run() {
        Log.d(TAG, "service is starting ");
			if (!NetworkReceiver.isOnline()) {
				Log.d(TAG,"not connected to internet, so not synchronizing");
            } else {
			try {
					if (dataCache != null && token != null && PreferenceUtils.getMaxJsonCacheSize()>0) {
					    synchronize();
				} else {
                        Log.d(TAG, "not synchronizing ("+ dataCache + ", " + token + ", " + PreferenceUtils.getMaxJsonCacheSize());
				}
			} catch (Exception e) {
                Log.d(TAG, "Logging: synchronize e.getMessage() " + e.getMessage());
                Log.d(TAG, e.getMessage(), e);
			}
		}
            Log.d(TAG,"thread is done");
        }
	}

	/**
	 * Lowercases, then matches exactly: "JPG" matches "jpg", but "jpg " with a trailing space does
	 * not.
	 */
	private boolean isApprovedImageExtension(String extension) {
		extension = extension.toLowerCase();
		for (String ext : IMAGE_FILE_EXTENSIONS) {
			if(extension.equals(ext)) return true;
		}
		return false;
	}

	/**
	 * Same exact, case-insensitive match against the text list.
	 */
	private boolean isApprovedTextExtension(String extension) {
		extension = extension.toLowerCase();
		for (String ext : TEXT_FILE_EXTENSIONS) {
			if(extension.equals(ext)) return true;
		}
		return false;
	}

	/**
	 * Same exact, case-insensitive match against the list of other extensions.
	 */
	private boolean isApprovedOtherExtension(String extension) {
		extension = extension.toLowerCase();
		for (String ext : OTHER_FILE_EXTENSIONS) {
			if(extension.equals(ext)) return true;
		}
		return false;
	}
}
