/*
 * Base for screens that compose and send a message. onCreate takes at most one preselected
 * recipient from the arguments and sets messageType, and subclasses may add further keys to the
 * three recipient lists. sendMessage checks the text and recipients on the calling thread.
 * SendMessageTask then adds the preselected recipient's key to its list in the background and
 * calls either Messages.reply or Messages.send. On success mResult becomes RESULT_OK and the
 * fragment is finished; onDestroy hands mResult to the target fragment, which therefore sees
 * RESULT_CANCELED unless a send succeeded.
 */
package com.calnorel.ui.notifications;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.sb.data.client.message.MessageKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Messages;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for composing and sending messages
 * 
 */
public abstract class AbstractMessageFragment extends AbstractSbFragment {

	/** Tag for class */
	private static final String TAG = "AbstractMessageFragment";

	// result code handed to the target fragment when this fragment is destroyed
	private int mResult = Activity.RESULT_CANCELED;

	/**
	 * These lists outlive a single send: SendMessageTask appends to them on its background thread
	 * and passes them as they stand to the messaging call.
	 */
	protected List<UserKey> userRecipientKeys = new ArrayList<UserKey>();
	protected List<FamilyKey> courseRecipientKeys = new ArrayList<FamilyKey>();
	protected List<GroupKey> classRecipientKeys = new ArrayList<GroupKey>();
	protected UserDisplay userRecipient = null;
	protected FamilyDisplay courseRecipient = null;
	protected GroupDisplay classRecipient = null;

	/**
	 * Stays CLASSMATE when the arguments carry no recipient.
	 */
	protected MESSAGE_TYPE messageType = MESSAGE_TYPE.CLASSMATE;

	protected enum MESSAGE_TYPE {
		CLASSMATE,
		CLASS,
		COURSE,
		REPLY
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			UserDisplay user = (UserDisplay) args.getSerializable("USER");
			FamilyDisplay course = (FamilyDisplay) args.getSerializable("COURSE");
			GroupDisplay klass = (GroupDisplay) args.getSerializable("CLASS");

			// Only the first non-null argument is used, in the order user, course, class. With
			// both USER and CLASS present, only the user is kept and the type is CLASSMATE.
			if (user != null) {
				this.userRecipient = user;
				this.messageType = MESSAGE_TYPE.CLASSMATE;
			} else if (course != null) {
				this.courseRecipient = course;
				this.messageType = MESSAGE_TYPE.COURSE;
			} else if (klass != null) {
				this.classRecipient = klass;
				this.messageType = MESSAGE_TYPE.CLASS;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a fragment started with a target is told the result, and the result always carries
		// null data.
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), mResult, null);
		}
	}

	/**
	 * Sends a new message asynchronously
	 * 
	 */
	protected void sendMessage(String subject, String message) {
		sendMessage(subject, message, null);
	}

	protected void sendMessage(String subject, String message, MessageKey replyKey) {
		// An empty message stops here with a toast and no task is started. A message of only
		// spaces has a length above zero and goes on to be sent.
		if (message.length() == 0) {
			Toast.makeText(getActivity(), R.string.make_sure_nonempty, Toast.LENGTH_LONG).show();
			return;
		}
		// The send is refused only when all three key lists are empty and no preselected recipient
		// is set.
		if (this.userRecipientKeys.size() == 0 && this.courseRecipientKeys.size() == 0 && this.classRecipientKeys.size() == 0 && this.userRecipient == null && this.courseRecipient == null
						&& this.classRecipient == null) {
			Toast.makeText(getActivity(), R.string.add_valid_recipient, Toast.LENGTH_LONG).show();
			return;
		}

		new SendMessageTask(subject, message, replyKey).execute(new Void[0]);
	}

	/**
	 * Represents an asynchronous sending of a message
	 * 
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Boolean> {
		private String subject, content;
		private MessageKey messageKey;
		private SbException exception;

		private SendMessageTask(String subject, String content, MessageKey messageKey) {
			this.subject = subject;
			this.content = content;
			this.messageKey = messageKey;
			exception = null;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// At most one preselected key is added, and only if it is not already present, so
			// sending again after a failure does not add the same key twice.
			if (userRecipient != null && !userRecipientKeys.contains(userRecipient.getUserKey())) {
				userRecipientKeys.add(userRecipient.getUserKey());
			} else if (courseRecipient != null && !courseRecipientKeys.contains(courseRecipient.getFamilyKey())) {
				courseRecipientKeys.add(courseRecipient.getFamilyKey());
			} else if (classRecipient != null && !classRecipientKeys.contains(classRecipient.getGroupKey())) {
				classRecipientKeys.add(classRecipient.getGroupKey());
			}
			
			try {
				// A non-null reply key selects reply; otherwise a new message is sent.
				if (messageKey != null) {
					Messages.reply(PreferenceUtils.getToken(), messageKey, subject, content, userRecipientKeys, courseRecipientKeys, classRecipientKeys);
				} else {
					Messages.send(PreferenceUtils.getToken(), subject, content, userRecipientKeys, courseRecipientKeys, classRecipientKeys);
				}
			} catch (SbException e) {
				Log.d(TAG, "Unable to send message.", e);
				exception = e;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Once the fragment is detached, no toast or dialog is shown.
			if (getActivity() == null) {
				return;
			}
			if (result) {
				Toast.makeText(getActivity(), R.string.message_sent, Toast.LENGTH_SHORT).show();
				mResult = Activity.RESULT_OK;
				activityHelper.finishFragment(getActivity(), AbstractMessageFragment.this);
			} else if (exception != null && isVisible()) {
				activityHelper.showErrorDialog(getFragmentManager(), exception, getString(R.string.error_send_message));
			} else {
				Toast.makeText(getActivity(), R.string.error_send_message, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
