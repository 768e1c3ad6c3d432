/*
 * Dialog that saves one search-result card (a term and a definition) into a newly created deck.
 * The user types a deck title, picks a folder and toggles privacy. Folders arrive as a sticky
 * FolderLoader event on EventBus, which picks a folder automatically in some cases. Save first
 * creates a document through the REST client, then adds the single card to it, then hands the
 * deck, card and folder ids to SaveCardToDeckActivity. On dismissal the typed title goes either to
 * an activity that implements SaveDeckDialogCallback or onto EventBus; a local ACTION_ADD_DECK
 * broadcast takes a separate completion path through onAddDeck.
 */
package com.calnorel.ui.search;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.calnorel.R;
import com.calnorel.events.AddDeckEvent;
import com.calnorel.events.DialogDismissStrEvent;
import com.calnorel.loader.FolderLoader;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.ProgressDialogFragment;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AnswersDeckCreateDialogFragment extends SbDialogFragment implements
		FolderPickerDialogFragment.FolderPickerDialogCallback {
	
	private final static String TAG = AnswersDeckCreateDialogFragment.class.getSimpleName();

	/**
	 * Bundle keys written by getInstance and read back in onCreate; they carry the card sides and
	 * the search-result id into the fragment.
	 */
	private static final String ARG_CARD_TERM = "ARG_CARD_TERM";
	private static final String ARG_CARD_DEFINITION = "ARG_CARD_DEFINITION";
	private static final String ARG_ORIGINAL_ID = "ARG_ORIGINAL_ID";

	private EditText deckTitle;
	private TextView parentFolderTitle;
	private TextView chooseFolderText;
	private ImageView parentFolderImage;
	private View parentFolderProgress;
	private TextView privacyTitle;
	private TextView privacyText;
	private ImageView privacyImage;
	private Button save;

	/**
	 * Static, so the title typed before opening the folder picker is shared by every instance and
	 * refills the field when initializeLayouts runs again.
	 */
	private static String titleString;

	private String folderName;
	/**
	 * -1 means no folder chosen yet; onEventMainThread looks up a folder by id only when this is
	 * greater than zero.
	 */
	private int folderId = -1;

	private static final String ACTION_ADD_DECK = "ACTION_ADD_DECK";

	/**
	 * Listens for ACTION_ADD_DECK local broadcasts (registered in onResume, unregistered in
	 * onPause) and passes the DocumentKey extra, which may be null, to onAddDeck.
	 */
	private BroadcastReceiver mAddDeckReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DocumentKey documentId = (DocumentKey) intent
					.getSerializableExtra("DOCUMENT_ID");
			onAddDeck(documentId);
		}
	};

	private String term;
	private String definition;

	private boolean isPublic = true;
	/**
	 * Set true by Save and false by Continue, then reported in the DialogDismissStrEvent posted
	 * from onDismiss.
	 */
	private boolean isSaved;

	/**
	 * The original flashcards id from search results
	 */
	private String originalId;

	private View view;

	public AnswersDeckCreateDialogFragment() {
	}

	/**
	 * Creates a new AnswersDeckCreateDialogFragment instance.
	 * 
	 * @return the new AnswersDeckCreateDialogFragment
	 */
	public static AnswersDeckCreateDialogFragment getInstance(String term,
			String definition, String originalId) {
		// The values go into fragment arguments rather than fields, so they are read again in
		// onCreate when the system recreates the fragment.
		AnswersDeckCreateDialogFragment frag = new AnswersDeckCreateDialogFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_CARD_TERM, term);
		args.putString(ARG_CARD_DEFINITION, definition);
		args.putString(ARG_ORIGINAL_ID, originalId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// Any sticky folder list from an earlier dialog is removed only when arguments exist, so
		// onResume starts a fresh FolderLoader load.
		if (args != null) {
			term = args.getString(ARG_CARD_TERM);
			definition = args.getString(ARG_CARD_DEFINITION);
			originalId = args.getString(ARG_ORIGINAL_ID);

			// drop any previously posted folder list so it gets reloaded
			EventBus.getDefault().removeStickyEvent(
					FolderLoader.FoldersLoadedEvent.class);
		}
	}

	@NonNull
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		// Builds a non-cancelable dialog from the inflated layout; the view must be inflated
		// before initializeLayouts, which looks up every widget in it.
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_create_answers_deck, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.save_deck));
		
		initializeLayouts();
		
		builder.setView(view);
		builder.setCancelable(false);

		AlertDialog alertDialog = builder.create();
		// Swallows the back key and shows a warning toast, so only the Save or Continue buttons
		// can close the dialog.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Toast.makeText(getActivity(), R.string.save_deck_dialog_back_warn, Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});

		return alertDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// registerSticky delivers any folder list already posted straight to onEventMainThread; a
		// load is started only when none is stored.
		EventBus.getDefault().registerSticky(this);

		FolderLoader.FoldersLoadedEvent loaderEvent = EventBus.getDefault()
				.getStickyEvent(FolderLoader.FoldersLoadedEvent.class);
		if (loaderEvent == null) {
			new FolderLoader(EventBus.getDefault(),
					getString(R.string.unfiled), PreferenceUtils.getToken())
					.load();
		}

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mAddDeckReceiver, new IntentFilter(ACTION_ADD_DECK));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters both listeners as a pair with onResume, so no folder event or broadcast
		// reaches a paused dialog.
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mAddDeckReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the stored folder list so the next dialog loads folders fresh.
		EventBus.getDefault().removeStickyEvent(
				FolderLoader.FoldersLoadedEvent.class);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// An activity implementing SaveDeckDialogCallback gets the title directly; otherwise the
		// title and isSaved go out as an EventBus event.
		if (getActivity() instanceof SaveDeckDialogCallback) {
			((SaveDeckDialogCallback)getActivity()).onSaveDeckDialogDismiss(deckTitle.getText().toString());
		} else {
			EventBus.getDefault().post(new DialogDismissStrEvent(deckTitle.getText().toString(), isSaved));
		}
	}

	/**
	 * Depth-first search through folders and their child nodes for a key whose id matches. If no
	 * node matches, it returns the first top-level folder, and it returns null only for an empty
	 * list. For example, with id 7 under the second root, the first root's subtree is searched and
	 * finds nothing, then the second root's children return node 7.
	 */
	private ContentNode findFolderById(int id, Iterable<ContentNode> folders) {
		ContentNode first = null;

		if (folders.iterator().hasNext()) {
			first = folders.iterator().next();
		}

		for (ContentNode folder : folders) {
			if (!EntityKey.isNull(folder.getKey())
					&& (folder.getKey().getId() == id)) {
				return folder;
			} else if ((folder.getChildNodes() != null)
					&& (folder.getChildNodes().size() > 0)) {
				ContentNode match = findFolderById(id, folder.getChildNodes());
				// A recursive call falls back to its own first child when nothing matches, so the
				// id is checked again before returning, which lets the search go on to later
				// siblings.
				if (match != null && !EntityKey.isNull(match.getKey())
						&& (match.getKey().getId() == id)) {
					return match;
				}
			}
		}

		if (first != null) {
			return first;
		}

		return null;
	}

	/**
	 * Runs on the main thread for each folder load result. A successful load hides the spinner and
	 * picks a folder; a failed load schedules another FolderLoader run.
	 */
	public void onEventMainThread(FolderLoader.FoldersLoadedEvent event) {
		if (event.folders != null) {
			parentFolderProgress.setVisibility(View.GONE);

			// With exactly one folder there is nothing to choose, so it is selected at once;
			// otherwise a folder is selected only if an id was already set by an earlier pick.
			if (event.folders.size() == 1) {
				onFolderPicked(event.folders.get(0));
			} else if (folderId > 0) {
				onFolderPicked(findFolderById(folderId, event.folders));
			}
		} else if (event.exception != null) {
			Log.e(TAG, "Failed to load folders; will retry in 5 seconds",
					event.exception);

			(new FolderLoader(EventBus.getDefault(),
					getString(R.string.unfiled), PreferenceUtils.getToken()))
					.loadAfterDelay(5 * 1000);
		}
	}

	private void initializeLayouts() {
		deckTitle = (EditText) view.findViewById(R.id.deckTitle);
		// Restores the title saved by the folder-row click when the dialog view is rebuilt.
		if (!StringUtils.isNullOrEmpty(titleString)) {
			deckTitle.setText(titleString);
		}

		parentFolderTitle = (TextView) view.findViewById(R.id.parentFolderTitle);
		updateParentFolderTitle();

		chooseFolderText = (TextView) view
				.findViewById(R.id.parentFolderText);

		parentFolderImage = (ImageView) view
				.findViewById(R.id.parentFolderImage);
		// folderName is still null on first build, so the icon comes from ImageUtils for a folder
		// with no name.
		parentFolderImage.setImageResource(ImageUtils.getFolderIconId(
				folderName, ContentNode.CONTAINER_TYPE.FOLDER));

		parentFolderProgress = view
				.findViewById(R.id.parentFolderProgress);

		RelativeLayout row = (RelativeLayout) view
				.findViewById(R.id.parentFolderRow);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(getDialog());
				// The title is copied to the static field before the picker opens, so it survives
				// the dialog being rebuilt.
				titleString = deckTitle.getText().toString();
				SbActivityHelper.getInstance().showFolderPickerDialog(
						getActivity(), AnswersDeckCreateDialogFragment.this,
						false, true);
			}
		});

		privacyTitle = (TextView) view.findViewById(R.id.privacyTitle);

		RelativeLayout privacyRow = (RelativeLayout) view
				.findViewById(R.id.privacyRow);

		privacyImage = (ImageView) view.findViewById(R.id.privacyImage);
		privacyText = (TextView) view.findViewById(R.id.privacyText);

		privacyRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(getDialog());
				// Flips isPublic and swaps the icon, title and action text together; the action
				// text always offers the opposite of the current state.
				if (isPublic) {
					privacyImage.setImageResource(R.drawable.ic_private);
					privacyText.setText(R.string.make_public);
					privacyTitle.setText(R.string.private_label);
					isPublic = false;
				} else {
					privacyImage.setImageResource(R.drawable.ic_public);
					privacyText.setText(R.string.make_private);
					privacyTitle.setText(R.string.public_label);
					isPublic = true;
				}
			}
		});

		save = (Button) view.findViewById(R.id.saveButton);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!validate()) {
					// Error message handled in validate
					return;
				}
				
				// Marked saved before the network calls, so onDismiss reports isSaved as true even
				// if creation later fails.
				isSaved = true;
				Utils.hideSoftKeyboard(getDialog());

				// Disabling Save blocks a second submit while the request is in flight; the
				// createDeck error handler enables it again.
				save.setEnabled(false);
				showProgressDialog(R.string.saving_deck);
				createDeck();
			}
		});
		
		Button continueButton = (Button) view.findViewById(R.id.continueButton);
				continueButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isSaved = false;
						AnswersDeckCreateDialogFragment.this.dismiss();
					}
				});
	}

	private void createDeck() {
		Map<String, Object> createDocumentMap = new HashMap<String, Object>();
		// The document is created with folder -1 and a fixed placeholder name; the chosen folder,
		// title and privacy are passed on later through finishCreatingDeck.
		createDocumentMap.put("folder", -1);
		createDocumentMap.put("name", "Untitled Flashcard Deck");

		ApiV2RestClient.getApiV2Client().createDocument(createDocumentMap)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object s) {
						// The success value must be a numeric Double, which is truncated to the
						// int deck id, e.g. 4521.0 becomes 4521.
						double d = (double) s;
						int deckId = (int) d;

						addCardToDeck(String.valueOf(deckId));
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						dismissProgressDialog();
						Log.e(TAG, throwable.getMessage());
						save.setEnabled(true);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "Failed to create deck",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void addCardToDeck(final String deckId) {
		List<AddCardWrapper> wrappedJava = new ArrayList<>();
		// Both sides go through cleanUpHtml and are sent as TEXT, with position 1 for the front
		// and 2 for the back.
		AddCardFront front = new AddCardFront("TEXT", cleanUpHtml(term), 1);
		AddCardBack back = new AddCardBack("TEXT", cleanUpHtml(definition), 2);

		AddCard addCard = new AddCard(front, back, "0", originalId, 1515151515);
		wrappedJava.add(new AddCardWrapper(addCard));

		ApiV2RestClient.getApiV2Client()
				.addCardsToDeck(String.valueOf(deckId), wrappedJava)
				.observeOn(Schedulers.io())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object jsonObject) {
						dismissProgressDialog();

						// Re-serialises the untyped response with Gson so org.json can read the
						// nested newCards object.
						Gson gson = new Gson();
						String jsonString = gson.toJson(jsonObject);
						final int cardId;

						JSONObject obj;
						try {
							obj = new JSONObject(jsonString);
							obj = obj.getJSONObject("newCards");
							// The id of the first added card sits under key "0" of newCards; a
							// missing key throws JSONException, which leaves the dialog open with
							// its progress dialog already closed.
							cardId = obj.getInt("0");

							// Hands the result back only while the fragment is attached to a
							// SaveCardToDeckActivity; the type check is repeated inside the
							// Runnable because the activity may change before it runs.
							if (AnswersDeckCreateDialogFragment.this.isAdded()
									&& AnswersDeckCreateDialogFragment.this
											.getActivity() != null) {
								if (AnswersDeckCreateDialogFragment.this
										.getActivity() instanceof SaveCardToDeckActivity) {
									AnswersDeckCreateDialogFragment.this
											.getActivity()
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (AnswersDeckCreateDialogFragment.this
															.getActivity() instanceof SaveCardToDeckActivity) {
														((SaveCardToDeckActivity) AnswersDeckCreateDialogFragment.this
																.getActivity())
																.finishCreatingDeck(
																		isPublic,
																		String.valueOf(cardId),
																		folderId,
																		deckId,
																		deckTitle
																				.getText()
																				.toString());
														// Dismissing here triggers onDismiss, which reports
														// the title along with isSaved as true.
														AnswersDeckCreateDialogFragment.this
																.dismiss();
													}
												}
											});
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						dismissProgressDialog();
						Log.e(TAG, throwable.getMessage());

						// The failure toast is shown only while the fragment is attached, because
						// it needs the activity as its context.
						if (AnswersDeckCreateDialogFragment.this.isAdded()
								&& AnswersDeckCreateDialogFragment.this
										.getActivity() != null) {
							AnswersDeckCreateDialogFragment.this.getActivity()
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													AnswersDeckCreateDialogFragment.this
															.getActivity(),
													"Failed to add answer to deck",
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					}
				});
	}

	private String cleanUpHtml(String term2) {
		// Turns paragraph tags into line breaks and tightens a spaced font attribute, e.g.
		// "<p>Cat</p>" becomes "Cat<br /><br />"; a null argument would throw
		// NullPointerException.
		term2 = term2.replaceAll("<[pP]>", "");
		term2 = term2.replaceAll("</[pP]>", "<br /><br />");
		term2 = term2.replace("<font color =", "<font color=");
		return term2;
	}

	private void updateParentFolderTitle() {
		// Guards against calls made before initializeLayouts has found the view; an empty name
		// hides the title row.
		if (parentFolderTitle != null) {
			if (!TextUtils.isEmpty(folderName)) {
				parentFolderTitle.setText(folderName);
				parentFolderTitle.setVisibility(View.VISIBLE);
			} else {
				parentFolderTitle.setVisibility(View.GONE);
			}
		}
	}

	private void showProgressDialog(int messageId) {		
		// The fixed tag lets dismissProgressDialog find this fragment later; if none is showing,
		// the dismiss does nothing.
		ProgressDialogFragment f = ProgressDialogFragment.newInstance(messageId);
		f.show(getFragmentManager(), "progressDialog");
	}

	private void dismissProgressDialog() {
		ProgressDialogFragment pd = (ProgressDialogFragment) getFragmentManager()
				.findFragmentByTag("progressDialog");
		if (pd != null) {
			pd.dismiss();
		}
	}

	boolean validate() {
		boolean result = true;
		// Checks every rule before returning, so all errors are flagged at once: a red hint for an
		// empty title and red text for a missing folder.
		if (TextUtils.isEmpty(deckTitle.getText())) {
			deckTitle.setHint(R.string.deck_name_required);
			deckTitle.setHintTextColor(getResources().getColor(
					R.color.red_secondary));
			result = false;
		}

		if (StringUtils.isNullOrEmpty(folderName)) {
			chooseFolderText.setTextColor(getResources().getColor(
					R.color.red_secondary));
			result = false;
		}
		return result;
	}

	@Override
	public void onFolderPicked(ContentNode folderToCreateDocumentIn) {
		if (folderToCreateDocumentIn != null) {
			folderName = folderToCreateDocumentIn.getName();
			folderId = folderToCreateDocumentIn.getKey().getId();
			parentFolderImage.setImageResource(ImageUtils.getFolderIconId(
					folderName, folderToCreateDocumentIn.getContainerType()));
			updateParentFolderTitle();
			chooseFolderText.setTextColor(getResources().getColor(
					R.color.gray125));
		}
	}
	
	/**
	 * An activity implementing this interface receives dismissal and save results directly instead
	 * of through EventBus.
	 */
	interface SaveDeckDialogCallback {
		public void onSaveDeckDialogDismiss(String titleString);
		public void onSave(boolean success);
		public void onDiscard(boolean success);
	}

	@Override
	public void onAddClassInterest() {
		dismiss();
	}

	private void onAddDeck(DocumentKey key) {
		// Sends a OneSignal tag with the current Unix time in seconds, then reports success (a
		// non-null key) to the callback activity or EventBus before dismissing.
		dismissProgressDialog();

		OneSignal.sendTag("last_created_date",
				Long.toString(System.currentTimeMillis() / 1000));
		
		if (getActivity() instanceof SaveDeckDialogCallback) {
			((SaveDeckDialogCallback)getActivity()).onSave(key != null);
		} else {
			EventBus.getDefault().post(
				new AddDeckEvent(key != null));
		}
		
		dismiss();
	}
}
