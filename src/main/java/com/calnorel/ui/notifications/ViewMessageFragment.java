/*
 * Shows one message thread: the first message fills a list header with the sender's picture, name,
 * send time and HTML body, and the later messages go to a MessageAdapter below it. onCreate reads
 * the thread from the fragment arguments and starts a background mark-read call, and the options
 * menu offers archive and delete. Each of the three actions is an AsyncTask that calls the
 * Messages API with the token from PreferenceUtils and returns true or false. On success each task
 * notifies the target fragment when it implements ViewMessageCallback, and archive or delete then
 * show a toast and close this fragment through activityHelper.
 */
package com.calnorel.ui.notifications;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageThreadContainer;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Messages;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

public class ViewMessageFragment extends AbstractMessageFragment {
	
	public static final String TAG = "ViewMessageFragment";
	
	/**
	 * Callbacks for the target fragment, invoked on the main thread from each task's onPostExecute
	 * and only after the server call succeeded.
	 */
	public static interface ViewMessageCallback {
		public void onDeleteMessage();
		
		public void onArchiveMessage();
		
		public void onReadMessage();
	}
		
	/**
	 * Thread passed as the serializable "MESSAGE" argument; its first message is the one shown in
	 * the header.
	 */
	private MessageThreadContainer messageThreadContainer = null;
	
	/**
	 * Starts from the "ALLOW_REPLY" argument, default true; the later &= with the super-user check
	 * can only turn it from true to false, never back to true.
	 */
	private boolean allowReply = true;
	
	private ListView listView;	
	
	/**
	 * First message of the thread, index 0, which the header view renders.
	 */
	private MessageContainer messageContainer;
	
	/**
	 * Holds every message after the first, hidden or shown through toggleShown.
	 */
	private MessageAdapter messageAdapter;
	
	private EditText replyContent;
	
        @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null) {
			this.messageThreadContainer = (MessageThreadContainer) bundle.getSerializable("MESSAGE");
			this.allowReply = bundle.getBoolean("ALLOW_REPLY", true);
			// Index 0 must exist, so the thread is expected to hold at least one message.
			this.messageContainer = this.messageThreadContainer.getMessages().get(0);
		}
		
		// Messages from the super user can't be replied to
		this.allowReply &= !UserUtils.isSuperUser(this.messageContainer.getSender().getUserKey());

		
		// subList(1, size) skips the header message; a thread of 3 messages gives the adapter
		// indexes 1 and 2, and a single-message thread gives it an empty list.
		this.messageAdapter = new MessageAdapter(getActivity(), this.messageThreadContainer.getMessages().subList(1, this.messageThreadContainer.getMessages().size()));
		
		/* Mark this thread as read in the background */
		new MarkReadTask().execute(this.messageThreadContainer.getThread().getEntityKey().getId().toString());
	}
	
	
        @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header must be added before setAdapter is called below, so the header is inflated
		// here and wired up before the list gets its adapter.
		View v = inflater.inflate(R.layout.fragment_view_message, null);
		
		listView = (ListView)v.findViewById(R.id.messageListView);
		
		/* Populate the header */
		View header = inflater.inflate(R.layout.listview_header_view_message, null);
		ImageView senderImage = (ImageView) header.findViewById(R.id.senderImage);
		TextView senderName = (TextView)header.findViewById(R.id.senderName);
		TextView timestamp = (TextView)header.findViewById(R.id.timestamp);
		WebView messageContent = (WebView)header.findViewById(R.id.messageContent);
				
		// The sender's picture link is used when it is non-empty; otherwise a drawable URI is
		// passed to the same ImageLoader so the view still gets an image.
		if(!StringUtils.isNullOrEmpty(this.messageContainer.getSender().getPicLink())) {
			ImageLoader.getInstance().displayImage(this.messageContainer.getSender().getPicLink(), senderImage);
		} else {
			ImageLoader.getInstance().displayImage("drawable://2131231033", senderImage);
		}
				
		senderName.setText(this.messageContainer.getSender().getFullName());
		
		// Shows the Date's default toString form, with no formatting applied.
		timestamp.setText(this.messageContainer.getMessage().getDateSent().toString());
		
		// The body is loaded as HTML with JavaScript off, zoom controls off and images loaded
		// automatically, and with no base URL.
		messageContent.getSettings().setUseWideViewPort(false);
		messageContent.getSettings().setJavaScriptEnabled(false);
		messageContent.getSettings().setBuiltInZoomControls(false);
		messageContent.getSettings().setLoadsImagesAutomatically(true);
		messageContent.loadDataWithBaseURL(null, this.messageContainer.getMessage().getBody(), "text/html", "UTF-8", null);
		
		TextView showAll = (TextView)header.findViewById(R.id.showAllMessages);
		// With more than one message, the link hides itself on click (v is the clicked link) and
		// passes true to the adapter's toggleShown; with one message there is nothing below the
		// header, so the link is hidden.
		if(this.messageThreadContainer.getMessages().size() > 1) {
			showAll.setOnClickListener(new View.OnClickListener() {

				
                                @Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					ViewMessageFragment.this.messageAdapter.toggleShown(true);
				}
				
			});
		} else {
			showAll.setVisibility(View.GONE);
		}
				
		listView.addHeaderView(header);

		listView.setAdapter(messageAdapter);
		
		return v;
	}
	
        @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A retained instance survives configuration changes without running onCreate again, so
		// the mark-read task is not restarted on rotation.
		this.setRetainInstance(true);
                // Without this call onCreateOptionsMenu below is never invoked for this fragment.
                setHasOptionsMenu(true);
		this.activityHelper.setActionBarToStandardMode(getActionBar(), messageThreadContainer.getSubject());
	}

        
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
                super.onCreateOptionsMenu(menu, inflater);
                
                inflater.inflate(R.menu.view_message_contribute, menu);
                
                // Hides the archive item for a thread that is already archived, and the delete
                // item for one that is already deleted.
                if(messageThreadContainer.getThread().isArchived()) {
                        menu.findItem(R.id.archive).setVisible(false);
                }
                
                if(messageThreadContainer.getThread().isDeleted()) {
                        menu.findItem(R.id.delete).setVisible(false);
                }
                
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // Both items send the thread's entity key id as a string; true marks the item
                // handled, and any other id returns false.
                switch (item.getItemId()) {
		case R.id.archive:
			new ArchiveMessageTask().execute(this.messageThreadContainer.getThread().getEntityKey().getId().toString());
			return true;
		case R.id.delete:
			new DeleteMessageTask().execute(this.messageThreadContainer.getThread().getEntityKey().getId().toString());
			return true;
                }
                
                return false;
        }

        
        /**
         * Deletes a thread in the background.
         */
	private class DeleteMessageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// execute is always given exactly one thread id, so only params[0] is read.
			String threadId = params[0];
			
			try {
				// An SbException becomes false; the exception is not passed to the log here.
				Messages.deleteThread(PreferenceUtils.getToken(), threadId);
				
				return true;
			} catch(SbException e) {
				Log.e(TAG, "Unable to delete message");
				return false;
			}			
		}

		@Override
		protected void onPostExecute(Boolean result) {			
			// The target fragment is notified even if this fragment is no longer attached, while
			// the toast and finishFragment need a live activity and are skipped without one.
			if(result) {
				Fragment parent = getTargetFragment();
				if(parent instanceof ViewMessageCallback) {
					((ViewMessageCallback)parent).onDeleteMessage();
				}
				
				if(ViewMessageFragment.this.getActivity() == null) {
					return;
				}
				Toast.makeText(ViewMessageFragment.this.getActivity(), R.string.deleted_message, Toast.LENGTH_SHORT).show();
				activityHelper.finishFragment(ViewMessageFragment.this.getActivity(), ViewMessageFragment.this);
			} else if(ViewMessageFragment.this.getActivity() != null) {
				Toast.makeText(ViewMessageFragment.this.getActivity(), R.string.error_delete_message, Toast.LENGTH_LONG).show();
			}
			
		}
		
	}

	/**
	 * Archives a thread in the background
	 */
	private class ArchiveMessageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String threadId = params[0];
			
			try {
				// Same flow as the delete task, calling archiveThread and reporting
				// onArchiveMessage instead.
				Messages.archiveThread(PreferenceUtils.getToken(), threadId);
				
				return true;
			} catch(SbException e) {
				Log.e(TAG, "Unable to archive message");
				return false;
			}			
		}

		@Override
		protected void onPostExecute(Boolean result) {			
			if(result) {
				Fragment parent = getTargetFragment();
				if(parent instanceof ViewMessageCallback) {
					((ViewMessageCallback)parent).onArchiveMessage();
				}
				
				if(ViewMessageFragment.this.getActivity() == null) {
					return;
				}
				Toast.makeText(ViewMessageFragment.this.getActivity(), R.string.archived_message, Toast.LENGTH_SHORT).show();
				activityHelper.finishFragment(ViewMessageFragment.this.getActivity(), ViewMessageFragment.this);
			} else if(ViewMessageFragment.this.getActivity() != null) {
				Toast.makeText(ViewMessageFragment.this.getActivity(), R.string.error_archive_message, Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	
	/**
	 * Marks a thread as read in the background
	 */
	private class MarkReadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String threadId = params[0];
			
			try {
				Messages.markThreadRead(PreferenceUtils.getToken(), threadId);
				
				return true;
			} catch(SbException e) {
				Log.e(TAG, "Unable to mark thread read.", e);
				return false;
			}
		}

		/**
		 * A failed mark-read is only logged, with no toast, and the target is not notified.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				Fragment parent = getTargetFragment();
				if(parent instanceof ViewMessageCallback) {
					((ViewMessageCallback)parent).onReadMessage();
				}
			}
		}
		
	}
	

}
