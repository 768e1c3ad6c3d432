/*
 * Builds the compose screen for a new message. It loads classmates with loader 13 and feeds them
 * to the autocomplete recipient field, where chosen classmates become removable rows before
 * sendMessage is called with the subject and body. Recipient fields, userRecipientKeys,
 * messageType and sendMessage are inherited from AbstractMessageFragment. The instance is
 * retained, so userRecipientKeys and addedRecipients survive a rebuilt view, and onCreateView
 * makes the rows again from them. Arguments can preset a user id, subject and body; a preset id is
 * passed to the loader, and onLoadFinished puts that user in the field.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.loader.NewMessageLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class NewMessageFragment extends AbstractMessageFragment implements
		SbLoaderCallbacks<List<UserDisplay>> {
	private static final String TAG = NewMessageFragment.class.getSimpleName();

	private View progressBar;
	private View mainView;

	private ClassmatesAutoCompleteAdapter classmatesAdapter;
	private List<UserDisplay> classmates;

	private AutoCompleteTextView recipientText;
	private EditText subjectText, contentText;

	/**
	 * -1 means no preset user; it holds the USER_ID argument until onLoadFinished consumes it and
	 * sets it back to -1.
	 */
	private int userId = -1;

	/**
	 * A single listener is shared by every remove button; it finds its row through the button's
	 * tag.
	 */
	private View.OnClickListener recipientClickListner;

	/** Every classmate added as a recipient, so rows can be made again when the view is rebuilt. */
	private List<UserDisplay> addedRecipients = new ArrayList<UserDisplay>();

	public NewMessageFragment() {
		super();
		// This list is later handed to ClassmatesAutoCompleteAdapter, which clears and refills it
		// in place whenever filtering publishes results.
		classmates = new ArrayList<UserDisplay>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_message, null);

		progressBar = view.findViewById(R.id.progressBar);
		mainView = view.findViewById(R.id.main);

		recipientText = (AutoCompleteTextView) view.findViewById(R.id.newMessageRecipient);
		subjectText = (EditText) view.findViewById(R.id.newMessageSubject);
		contentText = (EditText) view.findViewById(R.id.newMessageContent);

		final Button addButton = (Button) view.findViewById(R.id.newMessageAddButton);

		// A preset user leaves the field editable; a preset course or class locks the field and
		// hides the add button.
		if (userRecipient != null) {
			recipientText.setText(userRecipient.getFullName());
		} else if (courseRecipient != null) {
			recipientText.setText(courseRecipient.getFullName());
			addButton.setVisibility(View.GONE);
			recipientText.setEnabled(false);
		} else if (classRecipient != null) {
			recipientText.setText(classRecipient.getName());
			addButton.setVisibility(View.GONE);
			recipientText.setEnabled(false);
		}

		Bundle bundle = getArguments();

		if (bundle != null) {

			// getInt returns 0 for a missing key, so 0 counts as no preset id. The id is read only
			// when no user recipient is already set.
			if (userRecipient == null && bundle.getInt("USER_ID") != 0) {
				userId = bundle.getInt("USER_ID");
			}

			String subject = bundle.getString("SUBJECT");
			if (subject != null) {
				subjectText.setText(subject);
			}

			String body = bundle.getString("BODY");
			if (body != null) {
				contentText.setText(body);
			}
		}
		final LinearLayout recipientList = (LinearLayout) view
				.findViewById(R.id.newMessageRecipientList);

		recipientText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text change drops the stored pick for the current type, so only onItemClick,
				// an exact name match in the add handler, or onLoadFinished can set it again.
				Log.d(TAG, "recipient cleared");
				switch (messageType) {

				case CLASSMATE:
					userRecipient = null;
					break;

				case CLASS:
					classRecipient = null;
					break;

				case COURSE:
					courseRecipient = null;
					break;

				default:
					break;
				}
			}
		});

		recipientText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (messageType) {
				case CLASSMATE:
					Log.d(TAG, "onItemClick: " + position);
					// The position indexes the adapter's filtered matches, which is why the
					// adapter is asked instead of the classmates list.
					userRecipient = classmatesAdapter.getItem(position);
					break;

				case CLASS:
					break;

				case COURSE:
					break;

				default:
					break;
				}
			}
		});

		recipientClickListner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (messageType) {
				case CLASSMATE:
					// the remove button holds its row, the row holds the recipient's key
					View view = (View) v.getTag();
					v.setTag(null);
					UserKey uk = (UserKey) view.getTag();
					view.setTag(null);

					// The entry stays in addedRecipients, but rows are rebuilt only for keys still
					// in userRecipientKeys, so it does not come back.
					userRecipientKeys.remove(uk);

					recipientList.removeView(view);
					break;

				case CLASS:
					break;

				case COURSE:
					break;

				default:
					break;
				}
			}
		};

		// Rows do not outlive the view, so they are made again from the kept keys.
		for (Object key : userRecipientKeys) {
			// For each kept key, the first added classmate with that key supplies the name.
			// Inserting at index 0 puts each row on top, as the add button does.
			for (UserDisplay u : addedRecipients) {
				if (key.equals(u.getUserKey())) {
					View row = inflater.inflate(R.layout.fragment_new_message_recipient_row, null);
					((TextView) row.findViewById(R.id.newMessageAddedRecipient)).setText(u
							.getFullName());
					Button remove = (Button) row.findViewById(R.id.newMessageRemoveButton);
					remove.setOnClickListener(recipientClickListner);
					row.setTag(u.getUserKey());
					remove.setTag(row);
					recipientList.addView(row, 0);
					break;
				}
			}
		}

		addButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				switch (messageType) {
				case CLASSMATE:
					// Without a dropdown pick, the typed text must equal a classmate's full name
					// exactly, case included, to be found.
					if (userRecipient == null) {
						String textName = recipientText.getText().toString();
						// TODO improve to use a search instead
						// of looping through list
						for (UserDisplay u : classmates) {
							if (textName.equals(u.getFullName())) {
								userRecipient = u;
								break;
							}
						}
						if (userRecipient == null) {
							Log.d(TAG, "No classmate named '" + textName + "' found");
							// Empty text gets a prompt to type a name, and other text gets a
							// not-found message; both return early, so the typed text stays.
							if (textName.length() == 0) {
								Toast.makeText(getActivity(),
										R.string.type_classmates_name,
										Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(
										getActivity(),
										getActivity().getString(R.string.classmate_single_quote)
												+ textName + getString(R.string.single_quote_not_found),
										Toast.LENGTH_LONG).show();
							}
							return;
						}
					}
					// Duplicates are detected by user key, so the same classmate can never get two
					// rows.
					if (userRecipientKeys.contains(userRecipient.getUserKey())) {
						Log.d(TAG, "Classmate '" + userRecipient.getFullName()
								+ "' already in recipient list.");
						Toast.makeText(
								getActivity(),
								"Classmate '" + userRecipient.getFullName()
										+ getString(R.string.single_quote_already_add),
								Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// add a row
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View row = inflater.inflate(R.layout.fragment_new_message_recipient_row, null);
					// This local hides the recipient field only inside the switch; the reset after
					// the switch clears the autocomplete field.
					TextView recipientText = (TextView) row
							.findViewById(R.id.newMessageAddedRecipient);
					recipientText.setText(userRecipient.getFullName());

					Button remove = (Button) row.findViewById(R.id.newMessageRemoveButton);
					remove.setOnClickListener(recipientClickListner);

					// Tags are wired the same way as in the rebuild loop, and the key and
					// classmate are both kept so onCreateView can make this row again.
					row.setTag(userRecipient.getUserKey());
					remove.setTag(row);
					userRecipientKeys.add(userRecipient.getUserKey());
					addedRecipients.add(userRecipient);
					recipientList.addView(row, 0);
					break;

				case CLASS:
					break;

				case COURSE:
					break;

				default:
					break;
				}
				// Reached after a successful add or for non-classmate types; clearing the text
				// also fires the watcher before userRecipient is nulled here.
				recipientText.setText("");
				userRecipient = null;
			}
		});

		Button send = (Button) view.findViewById(R.id.sendButton);
		send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The keyboard is hidden after sendMessage returns.
				sendMessage(subjectText.getText().toString(), contentText.getText().toString());

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps the recipient lists and userId across configuration
		// changes.
		setRetainInstance(true);
		setHasOptionsMenu(false);

		activityHelper.setActionBarToStandardMode(getActionBar(), "New Message");

		// The progress bar stays up until onLoadFinished hides it.
		toggleProgressBar(true);

		Loader<SbLoaderResult<List<UserDisplay>>> loader = getLoaderManager().getLoader(13);
		// An existing loader is restarted so a fresh list is fetched; otherwise one is created.
		if (loader == null) {
			getLoaderManager().initLoader(13, null, this);
		} else {
			getLoaderManager().restartLoader(13, null, this);
		}
	}

	@Override
	public Loader<SbLoaderResult<List<UserDisplay>>> onCreateLoader(int id, Bundle params) {
		Loader<SbLoaderResult<List<UserDisplay>>> loader = null;
		switch (id) {
		case 13:
			// Without a preset id only the token is passed; with one, the loader also receives
			// userId.
			if (userId == -1) {
				loader = new NewMessageLoader(getActivity(), PreferenceUtils.getToken());
			} else {
				loader = new NewMessageLoader(getActivity(), PreferenceUtils.getToken(), userId);
			}
			break;

		default:
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<SbLoaderResult<List<UserDisplay>>> loader,
			SbLoaderResult<List<UserDisplay>> loaderResult) {
		// The error dialog appears only while the fragment is visible; clearing the exception
		// keeps a redelivered result from showing it again.
		if (loaderResult.getException() != null && isVisible()) {
			activityHelper.showErrorDialog(getFragmentManager(), loaderResult.getException(),
					"Unable to load classmates.");
			loaderResult.setException(null);
		}
		if (loaderResult.getData() != null) {
			classmates.clear();
			if (userId != -1) {
				// With a preset id, element 0 is taken as that user and removed, so the user does
				// not appear among the suggestions.
				UserDisplay user = loaderResult.getData().remove(0);
				// setText fires the watcher, which clears userRecipient for classmate messages, so
				// the assignment must come after it.
				recipientText.setText(user.getFullName());
				userRecipient = user;
				userId = -1;
			}
			classmates.addAll(loaderResult.getData());
			// A new adapter is built on every load, over the same classmates list, which it then
			// filters in place.
			classmatesAdapter = new ClassmatesAutoCompleteAdapter(getActivity(),
					android.R.layout.simple_dropdown_item_1line, classmates);
			recipientText.setAdapter(classmatesAdapter);
		}

		toggleProgressBar(false);
	}

	@Override
	public void onLoaderReset(Loader<SbLoaderResult<List<UserDisplay>>> arg0) {
	}

	/**
	 * Shows either the progress bar or the main content, never both.
	 */
	private void toggleProgressBar(boolean enable) {
		if (enable) {
			progressBar.setVisibility(View.VISIBLE);
			mainView.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
		}
	}
}
