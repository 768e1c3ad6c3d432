/*
 * Renders a review sheet of flashcards as one HTML page in a WebView. Each card contributes its
 * term image or audio button, its term, its definition image or audio button, and its definition.
 * The cards come from the static sActiveCardList, which a caller must set through
 * setActiveCardList before starting the activity; EXTRA_NUM_CARDS caps how many are shown. Audio
 * buttons call the page's init function, which reaches playAudio on the interface registered as
 * AndroidFunction and plays through mAudioPlayer. An alert appears when playback cannot start; the
 * player is reset in onStop and released in onDestroy.
 */
package com.calnorel.ui.reviewsheet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.ui.activity.SbAbstractActivity;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

public class ReviewSheetActivity extends SbAbstractActivity {

	private static String TAG = ReviewSheetActivity.class.getSimpleName();
	private Context mContext;
	private int cardCnt = 0;
	private int reviewSheetSessionSize = 0;
	private String playBtnPath = "file:///android_asset/play_audio_sm.png";

	public static final String EXTRA_NUM_CARDS = "EXTRA_NUM_CARDS";

	/**
	 * Static so it can be handed over before launch; it outlives any single activity instance.
	 */
	private static List<CardUserDisplay> sActiveCardList;
	private SbAudioPlayer mAudioPlayer; 


	public static void setActiveCardList(
			List<CardUserDisplay> activeList) {
		ReviewSheetActivity.sActiveCardList = activeList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Without the extra the limit stays 0, and the break check below then stops after the
			// first card.
			reviewSheetSessionSize = extra.getInt(EXTRA_NUM_CARDS, 0);
		}
		cardCnt = 0;
		if (sActiveCardList == null || sActiveCardList.isEmpty()) {
			// finish() does not return, so the rest of onCreate still runs; the null check before
			// the loop keeps it from iterating a null list.
			this.finish();
		}
		setContentView(R.layout.activity_review_sheet);
		mAudioPlayer = new SbAudioPlayer();

		StringBuilder sb = new StringBuilder("<html><head><meta http-equiv=\"content-type\" " +
				"content=\"text/html; charset=UTF-16\" /><title>Review Sheet</title><style type=\"text/css\">img { max-width: 300px; }" +
				"hr {border:0;border-top:1px solid rgb(200,200,200);height:1px;}" +
				".term { color:rgb(0,175,225);}.separator { border-bottom:1px dashed rgb(200,200,200); }"
				+ "<body { font-family: Helvetica,sans-serif; -webkit-user-modify: read-write-plaintext-only; } ></style>");
		// The script's init function forwards a clicked audio URL to the Java object registered as
		// AndroidFunction in addJavaScript.
		sb.append("</head><body><script type=\"text/javascript\">"
				+ "function init(thisUrl){AndroidFunction.playAudio(thisUrl);}"
				+ "</script>");

		if (sActiveCardList != null) {

			for (CardDisplay card : sActiveCardList) {

				String term = getTerm(card);
				String termImg = getTermImage(card);
				String def = getDefinition(card);
				String defImg = getDefinitionImage(card);

				if (termImg != null
						&& termImg.trim().length() > 0) {

					if (checkIsAudio(card, 0)) {
						String playBtn = String.format(
								"<center><input type=\"image\" src=\"%s\" name=\"saveForm\" class=\"btTxt submit\" "
										+ "id=\"saveForm\"  onclick=\"javascript:return init('%s');\"/></center>",
										playBtnPath, termImg);
						sb.append(playBtn);
					} else {

						StringBuilder encodedBuild = new StringBuilder(termImg);
						// lastIndexOf returns -1 when there is no slash, so the +1 makes the index
						// 0 and the whole string is treated as the file name.
						int lastSlashIndex = encodedBuild.lastIndexOf("/")+1;							

						try {
							encodedBuild = new StringBuilder(
									new URI(termImg.substring(0, lastSlashIndex)+ URLEncoder.encode(termImg.substring(lastSlashIndex),"utf-8").replace("+", "%20")).toASCIIString());
							termImg = encodedBuild.toString();
						} catch (Exception e) {
							// keep the unencoded URL
						}
						sb.append(String.format(
								"<p><center><img src=\"%s\"></center></p>",
								termImg));

					}

				}
				// A single space counts as empty; the separator is appended either way so every
				// card keeps the same structure.
				if (term != null && term.length() > 0 && !term.equals(" ")) {
					sb.append(String.format(
							"<p class=\"term\"><div><font color=\"#00afe1\">%s</font></div></p>", term));

					sb.append("<p class=\"separator\"></p>");
				} else {
					sb.append("<p class=\"separator\"></p>");
				}

				if (defImg != null
						&& defImg.trim().length() > 0) {

					if (checkIsAudio(card, 1)) {
						String playBtn = String.format(
								"<center><input type=\"image\" src=\"%s\" name=\"saveForm\" class=\"btTxt submit\" "
										+ "id=\"saveForm\"  onclick=\"javascript:return init('%s');\"/></center>",
										playBtnPath, defImg);
						sb.append(playBtn);
					} else {

						StringBuilder encodedBuild = new StringBuilder(defImg);
						int lastSlashIndex = encodedBuild.lastIndexOf("/")+1;							

						try {
							encodedBuild = new StringBuilder(
									new URI(defImg.substring(0, lastSlashIndex)+ URLEncoder.encode(defImg.substring(lastSlashIndex),"utf-8").replace("+", "%20")).toASCIIString());
							defImg = encodedBuild.toString();
						} catch (Exception e) {
							// keep the unencoded URL
						}
						sb.append(String.format(
								"<p><center><img src=\"%s\"></center></p>",
								defImg));

					}
				}
				if (def != null && def.length() > 0 && !def.equals(" ")) {
					sb.append(String.format("<p><div>%s</div></p>", def));
				}
				sb.append("<hr>");

				cardCnt++;
				// Stops once the session size is reached. With a size of 5 and eight cards, only
				// the first five are rendered.
				if (cardCnt >= reviewSheetSessionSize) {
					break;
				}
			}

		}


		sb.append("</body></html>");


		LinearLayout layout =  (LinearLayout) findViewById(R.id.main_layout);
		WebView wv = new WebView(this);
		addJavaScript(wv);
		// The page is loaded with no base URL, so image and audio paths must be absolute to
		// resolve.
		wv.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
		layout.addView(wv);

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void addJavaScript(WebView wv) {
		JavaScriptInterface jInterface = new JavaScriptInterface(this);
		wv.getSettings().setJavaScriptEnabled(true);
		// The name must match the AndroidFunction reference in the page's init script.
		wv.addJavascriptInterface(jInterface, "AndroidFunction");

	}

	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Required for the method to be callable from JavaScript on API 17 and above.
		 */
		@JavascriptInterface 
		public void playAudio(final String path) {
			// The WebView calls this on its own thread; the player and its error dialog need the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					playQuizAudioUrl(null, path);
				}
			});
		}
	}
	/**
	 * audio on click handler
	 */
	public void playQuizAudioUrl(View v, String path) {

		if (mAudioPlayer != null) {
			// A false result means no playable URL was found, and the user gets the error dialog
			// instead.
			boolean networkUrlFound = mAudioPlayer.playAudioUrlAsync(path);

			if (!networkUrlFound) {
				handleUrlError();
				return;
			} else {

				mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				});
			}
		}
	}



	/**
	 * True only when a chunk exists at that index and its subtype is AUDIO; index 0 is the term
	 * and 1 the definition.
	 */
	private boolean checkIsAudio(CardDisplay card, int chunkIdx) {  // term = 0, def =1
		return card.getChunks().size() > chunkIdx
				&& card.getChunks().get(chunkIdx) != null
				&& ((InputChunk) card.getChunks().get(chunkIdx))
				.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO;
	}


	private void handleUrlError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.audio_file_problem);
		builder.setMessage(R.string.audio_could_not_play);
		// The alert can only be closed with its OK button, which has no listener beyond the
		// default dismissal.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mAudioPlayer != null) {
			// Stops playback when the activity leaves the screen, but keeps the player so it can
			// be used again.
			mAudioPlayer.stopAndResetAudio();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
			if (mAudioPlayer != null) {
				mAudioPlayer.dispose();
				// Nulling the field makes any later playQuizAudioUrl call skip playback through
				// its null check.
				mAudioPlayer = null;
			}
	}

	/**
	 * Returns null when the list is null, too short, or the chunk is not an InputChunk.
	 */
	private static InputChunk getChunk(CardDisplay card, int chunkIndex) {
		List<ChunkBase> chunkList = card.getChunks();
		if (chunkList != null && chunkList.size() > chunkIndex) {
			ChunkBase chunkBase = chunkList.get(chunkIndex);
			if (chunkBase instanceof InputChunk) {
				InputChunk it = (InputChunk) chunkBase;
				return it;
			}
		}
		return null;
	}

	/**
	 * Never returns null; a missing chunk or missing text becomes "".
	 */
	private static String getTerm(CardDisplay card) {
		InputChunk chunk = getChunk(card, 0);
		String term = null;
		if (chunk != null) {
			term = chunk.getText();
		}
		if (term == null) {
			term = "";
		}
		return term;
	}

	private static String getDefinition(CardDisplay card) {
		InputChunk chunk = getChunk(card, 1);
		String definition = null;
		if (chunk != null) {
			definition = chunk.getText();
		}
		if (definition == null) {
			definition = "";
		}
		return definition;
	}

	private static String getImage(CardDisplay card, int index) {
		InputChunk chunk = getChunk(card, index);
		if (chunk != null) {
			String url = chunk.getUrl();
			// A whitespace-only URL becomes null, so callers only need to test for null or blank.
			if (url != null && url.trim().length() == 0) {
				url = null;
			}
			return url;
		}
		return null;
	}
	private static String getTermImage(CardDisplay card) {
		return getImage(card, 0);
	}

	private static String getDefinitionImage(CardDisplay card) {
		return getImage(card, 1);
	}
}
