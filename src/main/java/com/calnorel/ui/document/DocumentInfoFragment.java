/*
 * Shows a document's details (author, size, views, last update) and, when the "EDITABLE" argument
 * is set, lets the user rename it, move it to another folder and change its privacy. Arguments
 * read in onCreate seed the document, folder name and pending privacy, and onCreateView hides the
 * editing rows and save button when not editable. The folder and privacy dialogs report back
 * through onFolderPicked and onChangeDocumentPrivacy, which update the pending folder and privacy
 * and their rows. AuthorInfoTask fills in the author in the background. save() either closes the
 * fragment when nothing changed or runs DocumentUpdateTask, which closes it after a toast.
 */
package com.calnorel.ui.document;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.ContentNode;
import com.sb.data.client.ContentNode.CONTAINER_TYPE;
import com.sb.data.client.document.DocumentBase.DOC_PRIVACY;
import com.sb.data.client.document.DocumentBase.DOC_SUB_TYPE;
import com.sb.data.client.document.DocumentBase.DOC_TYPE;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.user.UserContainer;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Users;
import com.calnorel.ui.dialog.ChangeDocumentPrivacyDialogFragment;
import com.calnorel.ui.dialog.ChangeDocumentPrivacyDialogFragment.ChangeDocumentPrivacyDialogCallback;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment.FolderPickerDialogCallback;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

public class DocumentInfoFragment extends AbstractSbFragment implements FolderPickerDialogCallback, ChangeDocumentPrivacyDialogCallback {
	
	private static final String TAG = DocumentInfoFragment.class.getSimpleName();

	private DocumentDisplay document = null;
	/**
	 * Text shown in the folder row; null or "MASTER" is replaced by the unfiled label in
	 * onActivityCreated.
	 */
	private String folderName = null;
	
	private boolean editable = false;
	/**
	 * Selects the group icon instead of the folder icon for the initial folder.
	 */
	private boolean group = false;

	private TextView authorText;
	/**
	 * Caches the looked-up author so a retained instance that rebuilds its view shows it without
	 * another lookup.
	 */
	private String mAuthorName = null;

	private TextView folderTitle;
	private ImageView folderImage;
	
	private TextView privacyTitle;
	private ImageView privacyImage;
	
	private EditText title;
	
	/**
	 * Stays null until the user picks a folder; save() treats null as no move.
	 */
	private ContentNode folder = null;
	/**
	 * Pending privacy, seeded from the document and changed by the privacy dialog; PUBLIC when no
	 * document was passed.
	 */
	private DOC_PRIVACY privacy = DOC_PRIVACY.PUBLIC;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = this.getArguments();
		if (args != null) {
			document = (DocumentDisplay) args.getSerializable("DOCUMENT");
			folderName = (String) args.getSerializable("FOLDER_NAME");
			editable = args.getBoolean("EDITABLE");
			group = args.getBoolean("GROUP");
			if(document != null) {
				privacy = document.getPrivacy();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_document_info, null);

		LinearLayout titleRow = (LinearLayout) view.findViewById(R.id.titleRow);
		
		title = (EditText) view.findViewById(R.id.title);

		// The title row is filled only when editable; otherwise it is hidden.
		if(editable) {
			title.setText(document.getName());
		} else {
			titleRow.setVisibility(View.GONE);
		}

		authorText = (TextView) view.findViewById(R.id.author);
		// Author text prefers the cached name, then the anonymous label, and otherwise stays blank
		// until AuthorInfoTask fills it.
		if(mAuthorName != null) {
			authorText.setText(mAuthorName);
		} else if(document.isAnonymous()) {
			authorText.setText(getString(R.string.anonymous));
		} else {
			authorText.setText("");
		}

		TextView sizeText = (TextView) view.findViewById(R.id.size);
		// Concatenating "" turns the number into its string form.
		sizeText.setText(document.getSize() + "");

		TextView viewedText = (TextView) view.findViewById(R.id.views);
		viewedText.setText(document.getViews() + "");

		TextView updatedText = (TextView) view.findViewById(R.id.updated);
		updatedText.setText(document.getUpdatedOn() + "");

		RelativeLayout folderRow = (RelativeLayout) view.findViewById(R.id.folderRow);
		folderTitle = (TextView) view.findViewById(R.id.folderTitle);
		if(editable) {
			folderRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activityHelper.showFolderPickerDialog(getActivity(), DocumentInfoFragment.this, true, false);
				}
			});
			folderTitle.setText(folderName);
			folderImage = (ImageView) view.findViewById(R.id.folderImage);
			// Chooses the icon from the folder name and from the "GROUP" argument.
			folderImage.setImageResource(ImageUtils.getFolderIconId(folderName, group ? CONTAINER_TYPE.GROUP : CONTAINER_TYPE.FOLDER));
		} else {
			folderRow.setVisibility(View.GONE);
		}

		RelativeLayout privacyRow = (RelativeLayout) view.findViewById(R.id.privacyRow);
		privacyTitle = (TextView) view.findViewById(R.id.privacyTitle);
		privacyImage = (ImageView) view.findViewById(R.id.privacyImage);
		if(editable) {
			privacyRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChangeDocumentPrivacyDialogFragment f = new ChangeDocumentPrivacyDialogFragment();
					Bundle args = new Bundle();
					// Hands the dialog the pending privacy as its enum name; the target fragment
					// lets the dialog call onChangeDocumentPrivacy here.
					args.putString("DOCUMENT_PRIVACY", privacy.name());
					f.setArguments(args);
					f.setTargetFragment(DocumentInfoFragment.this, 0);
					f.show(getFragmentManager(), ChangeDocumentPrivacyDialogFragment.class.getSimpleName());
				}
			});
			privacyTitle.setText(StringUtils.titleCase(privacy.name()));
			// PUBLIC shows the public icon and every other privacy shows the private icon.
			privacyImage.setImageResource(privacy == DOC_PRIVACY.PUBLIC ? R.drawable.ic_public : R.drawable.ic_private);
		} else {
			privacyRow.setVisibility(View.GONE);
		}

		Button saveButton = (Button) view.findViewById(R.id.saveButton);
		if(editable) {
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					save();
				}
			});
		} else {
			saveButton.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);
		setHasOptionsMenu(false);

		// Looks up the author only when no name is cached, a document exists and it is not
		// anonymous; the spinner shown here is hidden in onPostExecute or onDestroyView.
		if(mAuthorName == null && document != null && !document.isAnonymous()) {
			new AuthorInfoTask().execute();
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		
		// Relies on onCreateView having set folderTitle, which the fragment lifecycle runs first.
		if(folderName == null || folderName.equals("MASTER")) {
			folderName = getString(R.string.unfiled);
			folderTitle.setText(folderName);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the spinner in case the view goes away before AuthorInfoTask finishes.
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onFolderPicked(ContentNode folder) {
		this.folder = folder;
		folderName = folder.getName();
		folderTitle.setText(folderName);
		// The icon now follows the picked folder's own container type rather than the "GROUP"
		// argument.
		folderImage.setImageResource(ImageUtils.getFolderIconId(folderName, folder.getContainerType()));
	}

	@Override
	public void onChangeDocumentPrivacy(DOC_PRIVACY privacy, String password) {
		this.privacy = privacy;
		if(this.privacy == DOC_PRIVACY.PUBLIC) {
			privacyImage.setImageResource(R.drawable.ic_public);
		} else {
			privacyImage.setImageResource(R.drawable.ic_private);
		}
		privacyTitle.setText(StringUtils.titleCase(this.privacy.name()));
		// The password is stored only for PROTECTED; other privacies leave the document's password
		// as it was.
		if(this.privacy == DOC_PRIVACY.PROTECTED) {
			document.setPassword(password);
		}
	}

	@Override
	public void onAddClassInterest() {
		//do nothing.
	}

	private class AuthorInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Study-guide decks show a classmates label instead of looking up the creator.
			if(document.getType() == DOC_TYPE.DECK && document.getSubType() == DOC_SUB_TYPE.STUDY_GUIDE) {
				return getClassmatesString();
			} else {
				return lookupUser();
			}
		}

		private String getClassmatesString() {
			if(document != null) {
				String docName = document.getName();
				if(docName != null && docName.contains("Study Guide")) {
					// Replaces everything from the first "Study Guide" to the end, so "Biology
					// Study Guide Week 3" becomes "Biology Classmates".
					return docName.replaceFirst("Study Guide.*", "Classmates");
				}
			}
			return "Classmates";
		}

		private String lookupUser() {
			UserContainer user = null;
			try {
				// A null user or an exception both end in null, which onPostExecute shows as
				// "Unknown user".
				user = Users.findSingleUser(PreferenceUtils.getToken(), document.getCreatorKey().getId()); 
				if(user != null) {
					return user.getUser().getUser().getFullName();
				}
			} catch(SbException e) {
				Log.e(TAG, "Unable to lookup author info for user " + document.getCreatorKey(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed lookup is not cached, so mAuthorName stays null and a later
			// onActivityCreated looks the author up again.
			if(result != null) {
				mAuthorName = result;
				authorText.setText(mAuthorName);
			} else {
				authorText.setText("Unknown user");
			}
			if(getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}

	}

	private void save() {
		// Nothing changed when the title equals the stored name, privacy matches and no folder was
		// picked; then the fragment just closes with no network call.
		if(document.getName().equals(title.getText().toString())
				&& document.getPrivacy() == privacy
				&& folder == null) {
			activityHelper.finishFragment(getActivity(), this);
		} else {
			Log.d(TAG,"saving document: " + title.getText().toString() + ", " + privacy + ", " + folder);
			document.setName(title.getText().toString());
			// An anonymous document becomes non-anonymous once it is made private or protected.
			if(document.isAnonymous() && (privacy == DOC_PRIVACY.PRIVATE || privacy == DOC_PRIVACY.PROTECTED)) {
				document.setAnonymous(false);
			}
			document.setPrivacy(privacy);
			// The folder id is passed only when a folder was picked.
			if(folder != null) {
				new DocumentUpdateTask(document, folder.getKey().getId()).execute();
			} else {
				new DocumentUpdateTask(document).execute();
			}
		}
	}
	
	private class DocumentUpdateTask extends AsyncTask<Void, Void, Boolean> {

		private DocumentDisplay document;
		private int folderId;

		public DocumentUpdateTask(DocumentDisplay doc) {
			// -1 marks "keep the current folder" and selects the updateDocument overload without a
			// folder.
			this(doc, -1);
		}
		
		public DocumentUpdateTask(DocumentDisplay doc, int folderId) {
			this.document = doc;
			this.folderId = folderId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if(folderId != -1) {
					return Documents.updateDocument(PreferenceUtils.getToken(), document, folderId);
				} else {
					return Documents.updateDocument(PreferenceUtils.getToken(), document);
				}
			} catch(SbException e) {
				Log.e(TAG,"Unable to update document " + document.getKey(), e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the fragment has left its activity there is nothing to toast or finish.
			if(getActivity() == null) {
				return;
			}
			if(result) {
				Toast.makeText(getActivity(), R.string.updated_doc, Toast.LENGTH_SHORT).show();
				// On success, sets "REFRESH" through activityHelper; the fragment is closed
				// whether or not the update worked.
				activityHelper.setValue(getActivity(), "REFRESH", true);
			} else {
				Toast.makeText(getActivity(), R.string.error_update_doc, Toast.LENGTH_SHORT).show();
			}
			activityHelper.finishFragment(getActivity(), DocumentInfoFragment.this);
		}

	}

}
