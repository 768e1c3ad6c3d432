/*
 * Shows a dialog where the user names a deck, picks a parent folder and a privacy setting, then
 * saves, discards or keeps editing it. onCreate reads the arguments, and onCreateDialog inflates
 * the layout and wires each button. onResume subscribes to folder-load events and a local
 * broadcast, and a loaded folder list preselects the matching folder. Save fills the shared
 * DocumentDisplay and runs AddDeckTask off the main thread; its result comes back as a local
 * broadcast, which onAddDeck hands to the host activity or EventBus. Discard deletes the deck
 * through the REST client, and every dismissal reports the current title.
 */
package com.calnorel.ui.cardcreate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.R;
import com.calnorel.events.AddDeckEvent;
import com.calnorel.events.DialogDismissStrEvent;
import com.calnorel.events.DiscardDeckEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.FolderLoader;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.ProgressDialogFragment;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the folder picker callback so the picker can hand back a chosen folder through
 * onFolderPicked; instances are retained across activity recreation so a running save task and a
 * pending result intent stay attached to this object.
 */
public class SaveDeckDialogFragment extends SbDialogFragment
        implements FolderPickerDialogFragment.FolderPickerDialogCallback {

    private static final String TAG = "SaveDeckDialogFragment";
    /**
     * Request code for the upgrade screen, matched in onActivityResult to refresh the premium
     * level.
     */
    private static final int REQUEST_PRO_PRICING = 0;

    // Local broadcast action sent when the deck save finishes
    private static final String ACTION_ADD_DECK = "ACTION_ADD_DECK";

    /**
     * True only after a save click passes validation; discard and continue reset it, and it
     * travels with the title in DialogDismissStrEvent.
     */
    private boolean isSaved;

    private View view;
    private EditText deckTitle;
    private TextView chooseFolderText;
    private TextView parentFolderTitle;
    private ImageView parentFolderImage;
    private View parentFolderProgress;
    private TextView privacyTitle;
    private ImageView privacyImage;
    private TextView privacyText;
    private Button save;

    /**
     * Must be non-empty for validate to pass; set from the FOLDER_NAME argument or by
     * onFolderPicked.
     */
    private String folderName;
    /**
     * Cached premium level; NONE blocks the private option and sends the user to the upgrade
     * screen instead.
     */
    private PremiumLevel existingLevel;
    private String documentId;
    private String documentTitle;

    /**
     * Zero when the argument is missing or unparsable; only a positive id triggers a lookup when
     * folders load.
     */
    private int folderId;
    /**
     * Starts public, is flipped by the privacy row, and is mapped to DOC_PRIVACY when saving.
     */
    private boolean isPublic = true;

    /**
     * Shared by the save click handler, which fills it, and AddDeckTask, which sends it; the
     * constructor gives it a DocumentDisplay so getDocumentDisplay is non-null from the start.
     */
    private DocumentDetailContainer document = new DocumentDetailContainer();

    /**
     * A host activity may implement this; if it does not, each outcome is posted on EventBus as
     * AddDeckEvent, DiscardDeckEvent or DialogDismissStrEvent instead.
     */
    interface SaveDeckDialogCallback {
        /**
         * Called when saving the deck is complete.
         * 
         * @param isSuccess
         *            true if a document key was returned, otherwise false
         */
        void onSave(boolean isSuccess);

        /**
         * Receives true if the delete request succeeded and false if it failed; the dialog is
         * dismissed in both cases.
         */
        void onDiscard(boolean isSuccess);

        /**
         * Receives the title field's text on every dismissal, whether the user saved, discarded or
         * kept editing.
         */
        void onSaveDeckDialogDismiss(String deckName);
    }

    public SaveDeckDialogFragment() {
        document.setDocumentDisplay(new DocumentDisplay());
    }

    /**
     * The folder id travels as a string and is parsed in onCreate, so "42" becomes 42 while null
     * or "abc" becomes 0.
     */
    public static SaveDeckDialogFragment newInstance(String docId, String folderId, String deckName) {
        SaveDeckDialogFragment fragment = new SaveDeckDialogFragment();

        Bundle args = new Bundle();
        args.putString("DOCUMENT_ID", docId);
        args.putString("FOLDER_ID", folderId);
        args.putString("DECK_NAME", deckName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            documentId = bundle.getString("DOCUMENT_ID");
            try {
                // A null or non-numeric string throws, and the catch falls back to 0 so no folder
                // is preselected.
                folderId = Integer.parseInt(bundle.getString("FOLDER_ID"), 10);
            } catch (Throwable t) {
                folderId = 0;
            }
            folderName = bundle.getString("FOLDER_NAME");
            documentTitle = bundle.getString("DECK_NAME");
            // Drops any folder list left from an earlier dialog, so onResume finds no sticky event
            // and starts a fresh load.
            EventBus.getDefault().removeStickyEvent(FolderLoader.FoldersLoadedEvent.class);
            existingLevel = PreferenceUtils.getPremiumLevel();
        }

    }

    /**
     * Sends the deck to the server off the main thread and returns its key, or null when an
     * SbException is caught; it reads the enclosing fragment's folderId and folderName at run
     * time.
     */
    private class AddDeckTask extends AsyncTask<DocumentDisplay, Void, DocumentKey> {

        @Override
        protected DocumentKey doInBackground(DocumentDisplay... documentDisplays) {
            DocumentDisplay documentDisplay;
            DocumentKey documentKey = null;
            try {
                documentDisplay = documentDisplays[0];
                // A key with an id means the document exists, so it is updated and moved to
                // folderId and its own key is returned; otherwise addDocument creates it and
                // returns the new key.
                if (documentDisplay.getDocumentKey() != null && documentDisplay.getDocumentKey().getId() != null) {
                    // is an existing document
                    documentDisplay.setOriginalGroupKey(new GroupKey(folderId));
                    Documents.updateDocument(PreferenceUtils.getToken(), documentDisplay, folderId);
                    documentKey = documentDisplay.getDocumentKey();
                } else {
                    documentKey = Documents.addDocument(PreferenceUtils.getToken(),
                            documentDisplay.getType().name(), documentDisplay.getName(), String.valueOf(folderId));
                }
            } catch (SbException e) {
                // The log line falls back to an empty name when the display has none.
                String name = "";
                if (document.getDocumentDisplay() != null
                        && !StringUtils.isNullOrEmpty(document.getDocumentDisplay().getName())) {
                    name = document.getDocumentDisplay().getName();
                }
                Log.e(TAG, "Unable to save document '" + name + "' to " + folderName);
            }

            return documentKey;
        }

        @Override
        protected void onPostExecute(final DocumentKey documentKey) {
            // If the fragment is detached, no intent is built and the result is not delivered.
            if (isAdded() && getActivity() != null) {
                Intent intent = new Intent(ACTION_ADD_DECK);
                if (documentKey != null) {
                    intent.putExtra("DOCUMENT_ID", documentKey);
                }
                // Broadcast locally to ensure event is only received by this
                // component. A paused dialog has no receiver, so onResume sends it.
                if (isResumed()) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } else {
                    mPendingAddDeckIntent = intent;
                }
            }
        }
    }

    private Intent mPendingAddDeckIntent;

    /**
     * Reads the key from the intent; when the task failed the extra is absent, the key is null,
     * and onAddDeck reports failure.
     */
    private BroadcastReceiver mAddDeckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DocumentKey documentKey = null;
            documentKey = (DocumentKey) intent.getSerializableExtra("DOCUMENT_ID");
            onAddDeck(documentKey);
        }
    };

    @Override
    @NonNull
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so fields such as document and
        // mPendingAddDeckIntent persist.
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getResources().getString(R.string.save_deck));
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        view = inflater.inflate(R.layout.dialog_save_deck, null);

        initializeLayouts();

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        // The back key is consumed with a warning toast, so the dialog closes only through its own
        // buttons; returning false lets other keys through.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Toast.makeText(getActivity(), R.string.save_deck_dialog_back_warn, Toast.LENGTH_SHORT).show();
                    return true;
                }

                return false;
            }
        });

        // prevent outside touches from dismissing dialog
        alertDialog.setCancelable(false);

        return alertDialog;
    }

    /**
     * Searches depth first for the node whose key id equals folderId, falling back to the first
     * node of the given list. Example: [Unfiled(1), Bio(2) with child Cells(7)] and id 7: Bio has
     * children, the recursion matches Cells and returns it. With id 9 the recursion returns Cells
     * as its fallback, the id check rejects it, and Unfiled is returned. An empty list yields
     * null.
     */
    private ContentNode findFolderById(int folderId, Iterable<ContentNode> folders) {
        ContentNode firstNode = null;
        // If folders are nested, we may not find anything noteworthy at the
        // outer layer, so remember the first node. We'll return that if we
        // can't find a better match
        if (folders.iterator().hasNext()) {
            firstNode = folders.iterator().next();
        }
        for (ContentNode node : folders) {
            if (!EntityKey.isNull(node.getKey()) && node.getKey().getId().intValue() == folderId) {
                return node;
            } else if (node.getChildNodes() != null && node.getChildNodes().size() > 0) {
                ContentNode foundNode = findFolderById(folderId, node.getChildNodes());
                // The call falls back to the first child, so only a real match ends the search.
                if (foundNode != null && !EntityKey.isNull(foundNode.getKey())
                        && foundNode.getKey().getId().intValue() == folderId) {
                    return foundNode;
                }
            }
        }

        if (firstNode != null) {
            return firstNode;
        } else
            return null;
    }

    /**
     * EventBus calls this on the main thread; because registration in onResume is sticky, a stored
     * folder list is delivered immediately.
     */
    public void onEventMainThread(FolderLoader.FoldersLoadedEvent event) {
        if (event.folders != null) {
            parentFolderProgress.setVisibility(View.GONE);
            // A single folder is selected whatever folderId is; with several, only a positive
            // folderId is looked up, and a missing match still picks the first folder.
            if (event.folders.size() == 1) {
                // If only one folder, show that as default selection
                onFolderPicked(event.folders.get(0));
            } else if (folderId > 0) {
                // otherwise find the folder that matches the given folderId
                onFolderPicked(findFolderById(folderId, event.folders));
            }
        } else if (event.exception != null) {
            // Each failed load schedules a new load 5000 ms later whose result arrives here again,
            // so retries continue while loads fail and this fragment is registered.
            Log.e(TAG, "Failed to load folders; will retry in 5 seconds", event.exception);

            // This happens if the folder load fails for any reason. Try again
            // in 5 seconds
            FolderLoader loader = new FolderLoader(EventBus.getDefault(),
                    getString(R.string.unfiled),
                    PreferenceUtils.getToken());
            loader.loadAfterDelay(5000);
        }
    }

    /**
     * Must run after view is inflated; it caches the widgets that onFolderPicked, validate and
     * onDismiss later use.
     */
    private void initializeLayouts() {
        deckTitle = (EditText) view.findViewById(R.id.deckTitle);
        if (!StringUtils.isNullOrEmpty(documentTitle)) {
            deckTitle.setText(documentTitle);
        }

        parentFolderTitle = (TextView) view.findViewById(R.id.parentFolderTitle);

        // Shows folderName in the title when present and hides the title otherwise.
        updateParentFolderTitle();

        chooseFolderText = (TextView) view.findViewById(R.id.parentFolderText);

        parentFolderImage = ((ImageView) view.findViewById(R.id.parentFolderImage));
        parentFolderImage.setImageResource(ImageUtils.getFolderIconId(folderName,
                ContentNode.CONTAINER_TYPE.FOLDER));

        parentFolderProgress = view.findViewById(R.id.parentFolderProgress);

        RelativeLayout parentFolderRow = ((RelativeLayout) view.findViewById(R.id.parentFolderRow));

        parentFolderRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                SbActivityHelper.getInstance().showFolderPickerDialog(getActivity(),
                        SaveDeckDialogFragment.this,
                        false, true);
            }
        });

        privacyTitle = ((TextView) view.findViewById(R.id.privacyTitle));
        RelativeLayout privacyRow = ((RelativeLayout) view.findViewById(R.id.privacyRow));
        privacyImage = ((ImageView) view.findViewById(R.id.privacyImage));
        privacyText = ((TextView) view.findViewById(R.id.privacyText));

        privacyRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // Going private needs a premium level other than NONE; otherwise a billing-popup
                // activity is posted and the upgrade screen opens, isPublic stays true, and the
                // user must tap again after onActivityResult refreshes the level.
                if (isPublic) {
                    // make private, check if user can
                    if (existingLevel != PremiumLevel.NONE) {
                        privacyImage.setImageResource(R.drawable.ic_private);
                        privacyText.setText(R.string.make_public);
                        privacyTitle.setText(R.string.private_label);
                        isPublic = false;
                    } else {
                        UserActivity.postUserActivity(PreferenceUtils.getToken(),
                                UserActivityEnum.TRIGGER_BILLING_POPUP,
                                "private_option");

                        Intent intent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
                        intent.putExtra("SOURCE_TYPE", SourceType.account_page.name());
                        startActivityForResult(intent, REQUEST_PRO_PRICING);
                    }
                } else {
                    // make public
                    privacyImage.setImageResource(R.drawable.ic_public);
                    privacyText.setText(R.string.make_private);
                    privacyTitle.setText(R.string.public_label);
                    isPublic = true;
                }
            }
        });

        save = (Button) view.findViewById(R.id.saveButton);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate marks every missing field before returning, so nothing is sent when
                // either check fails.
                if (!validate()) {
                    return;
                }
                // Set before the task runs, so it records that a save was attempted, not that it
                // succeeded.
                isSaved = true;

                hideSoftKeyboard();
                document.getDocumentDisplay().setName(deckTitle.getText().toString());
                document.getDocumentDisplay().setType(DocumentBase.DOC_TYPE.DECK);
                document.getDocumentDisplay().setDraft(false);
                // documentId must be a decimal integer string here, since Integer.valueOf throws
                // otherwise.
                document.getDocumentDisplay().setDocumentKey(new DocumentKey(Integer.valueOf(documentId).intValue()));
                document.getDocumentDisplay().setPrivacy(isPublic ? DocumentBase.DOC_PRIVACY.PUBLIC
                        : DocumentBase.DOC_PRIVACY.PRIVATE);
                document.getDocumentDisplay().setOriginalGroupKey(new GroupKey(folderId));
                // Disabled so a second tap cannot start another task while this one runs.
                save.setEnabled(false);
                showProgressDialog(R.string.saving_deck);
                // The result flows through onPostExecute, the local broadcast and mAddDeckReceiver
                // to onAddDeck, which closes the dialog.
                new AddDeckTask().execute(document.getDocumentDisplay());
            }
        });

        Button discard = (Button) view.findViewById(R.id.discardButton);
        discard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // A discard never counts as saved, even if the user then declines the
                // confirmation.
                isSaved = false;
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sure_want_discard)
                        .setNegativeButton(getString(R.string.no_only), null)
                        .setPositiveButton(getString(R.string.yes_only), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.discarding_deck);
                                // The delete runs asynchronously; success and failure both close
                                // the progress and this dialog, then report the outcome.
                                ApiV2RestClient.getApiV2Client().deleteDeckOrDoc(documentId,
                                        new Callback<Object>() {
                                            @Override
                                            public void success(Object o, Response response) {
                                                dismissProgressDialog();
                                                dismiss();

                                                // The host activity's callback takes precedence;
                                                // EventBus is used only when the activity does not
                                                // implement it.
                                                if (getActivity() instanceof SaveDeckDialogCallback) {
                                                    ((SaveDeckDialogCallback) getActivity()).onDiscard(true);
                                                } else {
                                                    EventBus.getDefault().post(new DiscardDeckEvent(true));
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError retrofitError) {
                                                Log.e(TAG, "api call to delete document failed, error message: "
                                                        + retrofitError.getMessage());

                                                dismissProgressDialog();
                                                dismiss();

                                                if (getActivity() instanceof SaveDeckDialogCallback) {
                                                    ((SaveDeckDialogCallback) getActivity()).onDiscard(false);
                                                } else {
                                                    EventBus.getDefault().post(new DiscardDeckEvent(false));
                                                }
                                            }
                                        });
                            }
                        }).show();
            }
        });

        Button continueEditing = (Button) view.findViewById(R.id.continueButton);
        continueEditing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isSaved = false;

                // Marks the document as a draft before closing; the host then receives the title
                // through onDismiss.
                if (document != null && document.getDocumentDisplay() != null) {
                    document.getDocumentDisplay().setDraft(true);
                }

                dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Refreshes the cached level whatever the result code, so a completed purchase unlocks the
        // private option on the next tap.
        case REQUEST_PRO_PRICING:
            existingLevel = PreferenceUtils.getPremiumLevel();
            Log.d(TAG, "Logging: onActivityResult existingLevel " + existingLevel);
            break;
        }
    }

    private void hideSoftKeyboard() {
        Utils.hideSoftKeyboard(getDialog());
    }

    private void updateParentFolderTitle() {
        if (parentFolderTitle != null) {
            if (!TextUtils.isEmpty(folderName)) {
                parentFolderTitle.setText(folderName);
                parentFolderTitle.setVisibility(View.VISIBLE);
            } else {
                parentFolderTitle.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering sticky delivers any stored folder list at once; a new load starts only when
        // none is stored.
        EventBus.getDefault().registerSticky(this);
        if (EventBus.getDefault().getStickyEvent(FolderLoader.FoldersLoadedEvent.class) == null) {
            FolderLoader loader = new FolderLoader(EventBus.getDefault(), getString(R.string.unfiled),
                    PreferenceUtils.getToken());
            loader.load();
        }
        // The receiver is registered before the pending intent is sent, so this fragment receives
        // the result held while paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAddDeckReceiver,
                new IntentFilter(ACTION_ADD_DECK));
        if (mPendingAddDeckIntent != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mPendingAddDeckIntent);
            mPendingAddDeckIntent = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both unregistrations mirror the registrations in onResume, so no event or broadcast
        // arrives while paused.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAddDeckReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the sticky folder list so a later dialog loads folders afresh.
        EventBus.getDefault().removeStickyEvent(FolderLoader.FoldersLoadedEvent.class);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal and reads deckTitle, which exists only once the dialog has been
        // created.
        if (getActivity() instanceof SaveDeckDialogCallback) {
            ((SaveDeckDialogCallback) getActivity()).onSaveDeckDialogDismiss(deckTitle.getText().toString());
        } else {
            EventBus.getDefault().post(new DialogDismissStrEvent(deckTitle.getText().toString(), isSaved));
        }

    }

    /**
     * The fixed tag "progressDialog" is what dismissProgressDialog uses to find it again.
     */
    private void showProgressDialog(int resId) {
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(resId);
        progressDialog.show(getFragmentManager(), "progressDialog");
    }

    /**
     * Looks the dialog up by tag and does nothing if none is showing.
     */
    private void dismissProgressDialog() {
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(
                "progressDialog");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs both checks without stopping early so every error is shown at once; an empty title with
     * no folder turns both red and returns false.
     */
    boolean validate() {
        boolean valid = true;
        if (TextUtils.isEmpty(deckTitle.getText())) {
            valid = false;
            deckTitle.setHint(R.string.deck_name_required);
            deckTitle.setHintTextColor(getResources().getColor(R.color.red_secondary));
        }
        if (StringUtils.isNullOrEmpty(folderName)) {
            valid = false;
            chooseFolderText.setTextColor(getResources().getColor(R.color.red_secondary));
        }
        return valid;
    }

    @Override
    public void onFolderPicked(ContentNode contentNode) {
        // A null node, such as findFolderById returns for an empty list, leaves the selection
        // unchanged.
        if (contentNode != null) {
            folderName = contentNode.getName();
            folderId = contentNode.getKey().getId();
            parentFolderImage.setImageResource(ImageUtils.getFolderIconId(folderName,
                    contentNode.getContainerType()));
            updateParentFolderTitle();
            // Resets the folder label from the red error color that validate may have set.
            chooseFolderText.setTextColor(getResources().getColor(R.color.gray125));
        }
    }

    /**
     * Part of the picker callback; it only closes this dialog.
     */
    @Override
    public void onAddClassInterest() {
        dismiss();
    }

    private void onAddDeck(DocumentKey documentKey) {
        dismissProgressDialog();
        // Integer division gives whole seconds, so 123456789 ms becomes 123456.
        long epochTime = System.currentTimeMillis() / 1000;
        OneSignal.sendTag("last_created_date", Long.toString(epochTime));
        // Success means a key came back; the dialog closes after the result is reported.
        if (getActivity() instanceof SaveDeckDialogCallback) {
            ((SaveDeckDialogCallback) getActivity()).onSave(documentKey != null ? true : false);
        } else {
            EventBus.getDefault().post(new AddDeckEvent(documentKey != null ? true : false));
        }
        dismiss();
    }
}
