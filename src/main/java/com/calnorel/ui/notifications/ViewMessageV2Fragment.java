/*
 * Shows a single message from plain string arguments (display name, date text, HTML body and an
 * optional thread id) in the same header layout used by the thread view, with a
 * SimpleAdapter-backed list below it. When a thread id is present, onCreate starts a background
 * mark-read call and the options menu offers archive and delete for that thread. Each action runs
 * as an AsyncTask against the Messages API with the token from PreferenceUtils. On success each
 * task notifies the target fragment when it implements this class's own ViewMessageCallback, and
 * archive or delete then show a toast and close the fragment through activityHelper.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.message.MessageThreadContainer;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Messages;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewMessageV2Fragment extends AbstractMessageFragment {
    public static final String TAG = "ViewMessageV2Fragment";
    
    /**
     * A separate nested interface with the same three methods; a target fragment must implement
     * this one, not the thread view's interface, to be notified by this fragment's tasks.
     */
    public static interface ViewMessageCallback {
            public void onDeleteMessage();
            
            public void onArchiveMessage();
            
            public void onReadMessage();
    }
    
    private MessageThreadContainer messageThreadContainer;
    private String displayName;
    private String dateString;
    private String details;
    private String firstName;
    private String subjectTitle;
    /**
     * Null when no "THREAD_ID" argument was given, which disables marking read and the archive and
     * delete menu.
     */
    private String threadId;
    
    /**
     * Backing rows for the SimpleAdapter; each map needs an "AAA" entry to give its row any text.
     */
    private List<Map<String, Object>> data;
    
    private boolean allowReply = true;
    
    private ListView listView;	
    
    /**
     * Created in onCreate and attached to the list in onCreateView.
     */
    private SimpleAdapter adapter;
    
    private EditText replyContent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments all four strings stay null, so the header shows empty name and date
        // text and threadId stays null.
        Bundle bundle = getArguments();
        if(bundle != null) {
        displayName = bundle.getString("USER_DISPLAY_NAME");
        dateString = bundle.getString("TIME_PERIOD_KEY");
        details = bundle.getString("MESSAGE");
        threadId = bundle.getString("THREAD_ID");
        }
        
        data = new ArrayList<Map<String, Object>>();
        // Maps the "AAA" key of each map in data to the text1 view of the platform's simple
        // one-line list item.
        adapter = new SimpleAdapter(this.getActivity(), data, android.R.layout.simple_list_item_1, new String[] {"AAA"}, new int[] {android.R.id.text1});
        // Feed items of a message thread mark it read on opening.
        if (threadId != null) {
            new MarkReadTask().execute(threadId);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_message, null);
        
        listView = (ListView)v.findViewById(R.id.messageListView);
        
        /* Populate the header */
        View header = inflater.inflate(R.layout.listview_header_view_message, null);
        ImageView senderImage = (ImageView) header.findViewById(R.id.senderImage);
        TextView senderName = (TextView)header.findViewById(R.id.senderName);
        TextView timestamp = (TextView)header.findViewById(R.id.timestamp);
        WebView messageContent = (WebView)header.findViewById(R.id.messageContent);
                        
        // This header has no picture link to load, so it always shows the drawable passed to
        // ImageLoader here.
        ImageLoader.getInstance().displayImage("drawable://2131231033", senderImage);
                        
        // Name and date are shown as the caller formatted them; no Date is parsed here.
        senderName.setText(this.displayName);
        
        timestamp.setText(this.dateString);
        
        messageContent.getSettings().setUseWideViewPort(false);
        messageContent.getSettings().setJavaScriptEnabled(false);
        messageContent.getSettings().setBuiltInZoomControls(false);
        messageContent.getSettings().setLoadsImagesAutomatically(true);
        // The "MESSAGE" string is rendered as HTML with scripts off and images loaded
        // automatically, and with no base URL; a null string leaves the WebView with no message
        // content.
        messageContent.loadDataWithBaseURL(null, this.details, "text/html", "UTF-8", null);
        
        TextView showAll = (TextView)header.findViewById(R.id.showAllMessages);
        // The show-all link is always hidden here, as this header has no later messages of a
        // thread to expand.
        showAll.setVisibility(View.GONE);
                                
        // The header goes in before setAdapter so it appears as the list's first row.
        listView.addHeaderView(header);

        listView.setAdapter(adapter);
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The retained instance keeps its fields and skips onCreate on configuration changes, so
        // the mark-read call is not repeated.
        this.setRetainInstance(true);
        // Required for onCreateOptionsMenu to be called; the action bar title is left as it is.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Archive and delete act on the message thread, so other feed items add no items.
            if (threadId != null) {
                    inflater.inflate(R.menu.view_message_contribute, menu);
            }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // threadId is only non-null here, because these items are inflated only when a thread
            // id exists.
            switch (item.getItemId()) {
            case R.id.archive:
                    new ArchiveMessageTask().execute(threadId);
                    return true;
            case R.id.delete:
                    new DeleteMessageTask().execute(threadId);
                    return true;
            }
            // Returning false leaves other items to other handlers.
            return false;
    }

    /**
     * Deletes a thread in the background.
     */
    private class DeleteMessageTask extends AsyncTask<String, Void, Boolean> {

            @Override
            protected Boolean doInBackground(String... params) {
                    // The outer threadId was passed to execute, so params[0] holds the same value.
                    String threadId = params[0];
                    
                    try {
                            // Only an SbException is turned into false; the caught exception is
                            // not logged.
                            Messages.deleteThread(PreferenceUtils.getToken(), threadId);
                            
                            return true;
                    } catch(SbException e) {
                            Log.e(TAG, "Unable to delete message");
                            return false;
                    }			
            }

            @Override
            protected void onPostExecute(Boolean result) {			
                    // Notifies the target first, even when detached; the activity check guards
                    // only the toast and finishFragment, which need a context.
                    if(result) {
                            Fragment parent = getTargetFragment();
                            if(parent instanceof ViewMessageCallback) {
                                    ((ViewMessageCallback)parent).onDeleteMessage();
                            }
                            
                            if(ViewMessageV2Fragment.this.getActivity() == null) {
                                    return;
                            }
                            Toast.makeText(ViewMessageV2Fragment.this.getActivity(), R.string.deleted_message, Toast.LENGTH_SHORT).show();
                            activityHelper.finishFragment(ViewMessageV2Fragment.this.getActivity(), ViewMessageV2Fragment.this);
                    } else if(ViewMessageV2Fragment.this.getActivity() != null) {
                            Toast.makeText(ViewMessageV2Fragment.this.getActivity(), R.string.error_delete_message, Toast.LENGTH_LONG).show();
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
                            // Mirrors the delete task but calls archiveThread and reports
                            // onArchiveMessage to the target.
                            Messages.archiveThread(PreferenceUtils.getToken(), threadId);
                            
                            return true;
                    } catch(SbException e) {
                            Log.e(TAG, "Unable to archive message");
                            return false;
                    }			
            }

            @Override
            protected void onPostExecute(Boolean result) {			
                    // With a successful archive, the target is notified, then the short toast is
                    // shown and the fragment is closed if an activity is still attached.
                    if(result) {
                            Fragment parent = getTargetFragment();
                            if(parent instanceof ViewMessageCallback) {
                                    ((ViewMessageCallback)parent).onArchiveMessage();
                            }
                            
                            if(ViewMessageV2Fragment.this.getActivity() == null) {
                                    return;
                            }
                            Toast.makeText(ViewMessageV2Fragment.this.getActivity(), R.string.archived_message, Toast.LENGTH_SHORT).show();
                            activityHelper.finishFragment(ViewMessageV2Fragment.this.getActivity(), ViewMessageV2Fragment.this);
                    } else if(ViewMessageV2Fragment.this.getActivity() != null) {
                            Toast.makeText(ViewMessageV2Fragment.this.getActivity(), R.string.error_archive_message, Toast.LENGTH_LONG).show();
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
                            // Logs the caught exception with the message on failure, unlike the
                            // delete and archive tasks.
                            Messages.markThreadRead(PreferenceUtils.getToken(), threadId);
                            
                            return true;
                    } catch(SbException e) {
                            Log.e(TAG, "Unable to mark thread read.", e);
                            return false;
                    }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                    // A failed mark-read is silent for the user and leaves the target fragment
                    // un-notified; success calls onReadMessage.
                    if(result) {
                            Fragment parent = getTargetFragment();
                            if(parent instanceof ViewMessageCallback) {
                                    ((ViewMessageCallback)parent).onReadMessage();
                            }
                    }
            }
            
    }
    

}
