/*
 * Shows the contents of one folder, named by the fragment arguments, and lets the user delete it.
 * The arguments set the title and folder id before the base class builds the view. Loader id 0
 * then loads the folder's materials, and updateContent reveals the Study menu item once a deck
 * appears. Delete goes through a confirmation dialog whose OK result starts DeleteFolderTask in
 * the background; on success the task refreshes recents and classes, and on failure it shows an
 * error dialog.
 */
package com.calnorel.ui.folder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.MyMaterialsLoader;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.openapi.UserClasses;
import com.calnorel.ui.backpack.AbstractFolderFragment;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

public class FolderFragment extends AbstractFolderFragment {
    /**
     * Request code shared by the confirmation dialog and onActivityResult; only this code arriving
     * with RESULT_OK starts the delete.
     */
    private static final int REQUEST_CONFIRM_DELETE = 1;
    private static final String TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE";
    private static final String TAG = "FolderFragment";

	/**
	 * Kept from onCreateOptionsMenu so updateContent can reveal it; it is null until the menu is
	 * built, which updateContent checks.
	 */
	private MenuItem menuStudy;

    public FolderFragment() {
        title = "";
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The arguments are read before calling super so that title and folderId are already set
        // when the base class builds its view.
        Bundle bundle = getArguments();
        if(bundle != null) {
			Log.logBundle(TAG,bundle, "onCreateView", "bundle");
            title = bundle.getString("FOLDER_NAME");
            folderId = bundle.getString("FOLDER_ID");

	        if(!StringUtils.isNullOrEmpty(folderId)) {
		        // Records the last opened folder id in crash reports; skipped when the id is null
		        // or empty.
		        Crashlytics.setString("LAST_FOLDER_ID", folderId);
	        }
        }

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The empty-list text is the format string with the folder title inserted; title stays ""
		// when no arguments were given.
		setEmptyText(String.format(getResources().getString(R.string.empty_text_format), title));
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.folder_contribute, menu);
		menuStudy = menu.findItem(R.id.study);
		// Hidden until updateContent finds a deck among the loaded contents.
		menuStudy.setVisible(false);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "delete");
			removeFolderWithConfirmation(R.string.confirm_class_delete_format);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CONFIRM_DELETE
				&& resultCode == Activity.RESULT_OK) {
			// The task gets the activity as the context for its error dialog, and true as the
			// delete flag passed on to UserClasses.removeClass.
			new DeleteFolderTask(PreferenceUtils.getToken(), folderId, true, getActivity()).execute();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void removeFolderWithConfirmation(int formatResId) {
		String message = String.format(getString(formatResId), title);
        ConfirmDialogFragment.show(message, this, REQUEST_CONFIRM_DELETE, TAG_CONFIRM_REMOVE, getFragmentManager());
	}

	private class DeleteFolderTask extends AsyncTask<Void, Void, Void> {
		String mToken;
		String mClassId;
		boolean mDelete;
		Context mContext;

		public DeleteFolderTask(String token, String classId, boolean delete, Context context) {
			mToken = token;
			mClassId = classId;
			mDelete = delete;
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A true result returns normally, so onPostExecute runs; a false result or an
				// SbException falls through to cancel.
				if(UserClasses.removeClass(mToken, mClassId, mDelete)) {
                    return null;
				}
			} catch (SbException e) {
				Log.e(TAG, "Error removing class:", e);
			}

			// The error dialog is shown from onCancelled on the main thread
			this.cancel(false);
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			// A fragment that left its activity while the task ran shows no error.
			if (!isAdded()) {
				return;
			}
			showErrorDialog();
		}

		private void showErrorDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(getString(R.string.remove_class_error))
			.setPositiveButton(android.R.string.ok, null);

			AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs only when the task was not cancelled, that is after a successful removal.
			activityHelper.showRecents(getActivity());
            activityHelper.refreshClassesInterests(getActivity());
		}
	}

	@Override
	public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
		super.onCreateLoader(id, args);
		// Only loader id 0 is handled; any other id yields null.
		switch (id) {
		case 0:
			return new MyMaterialsLoader(getActivity(), PreferenceUtils.getToken(), folderId);
		default:
			break;
		}
		return null;
	}

	@Override
	protected void updateContent(List<ContentNode> contentNodes) {
		super.updateContent(contentNodes);
		// Study becomes visible as soon as one node is a DocumentBase of type DECK, and the loop
		// stops at the first match. Nothing here hides the item again.
		if(contentNodes != null && menuStudy != null && contentNodes.size() > 0) {
			for(ContentNode content : contentNodes) {
				if(content instanceof DocumentBase && ((DocumentBase) content).getType() == DocumentBase.DOC_TYPE.DECK) {
					menuStudy.setVisible(true);
					return;
				}
			}
		}	
	}
}
