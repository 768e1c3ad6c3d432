/*
 * Lists the user's unfiled documents, loaded by a BackpackLoader under loader id 0 with the stored
 * preference token. Results arrive in onLoadFinished, which strips folder nodes and draft
 * documents, settles the progress indicators, handles errors and passes the remaining nodes to
 * updateContent; that method copies them into the content list that also backs the UnfiledAdapter,
 * or posts a switch to the recents screen when the result is empty. Menu refresh, swipe, the
 * refresh dialog, a successful ADD_CLASS result, a "REFRESH" flag found on resume and view
 * creation all call forceRefresh. The first load shows the list's own progress state, and later
 * loads use the swipe or action-bar indicator, as tracked by updateOnActionbar. Clicking an item
 * opens a folder, edits a draft or opens a document.
 */
package com.calnorel.ui.unfiled;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Requests;
import com.calnorel.loader.BackpackLoader;
import com.calnorel.loader.BackpackLoader.BackpackLoaderResult;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class UnfiledFragment extends AbstractSbListFragment
        implements
            SbLoaderCallbacks<BackpackLoaderResult>,
            RefreshDialogCallback,
            SbSwipeRefreshLayout.OnRefreshListener {
    private static String TAG = UnfiledFragment.class.getSimpleName();
    private UnfiledAdapter contentAdapter;
    /**
     * Shared by reference with the adapter: updateContent mutates it in place, and onListItemClick
     * indexes it by the clicked row's position.
     */
    private List<ContentNode> content;
    private String groupKey;
    /**
     * False until the first load finishes; onCreateLoader and onLoadFinished use it to choose
     * between the list's progress view and the refresh indicators.
     */
    private boolean updateOnActionbar = false;
    private String title;

    public UnfiledFragment() {
        content = new ArrayList<ContentNode> ();
        title = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            groupKey = getArguments().getString("GROUP_ID");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, including content, when the activity is recreated for a
        // configuration change.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // initLoader reuses loader 0 if forceRefresh already created it, rather than starting a
        // second one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.drafts_contribute, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_deck: {
                trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "add_deck");
                activityHelper.createDeck(getActivity(), Bundle.EMPTY);
                break;
            }
            case R.id.refresh: {
                trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "refresh");
                forceRefresh();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Log.d(TAG, "onListItemClick: " + position + ", " + id);

        // Position indexes content directly because the adapter shows that same list in the same
        // order.
        ContentNode item = content.get(position);
        if (item instanceof FolderContentNode) {
            FolderContentNode subFolder = (FolderContentNode) item;
            activityHelper.openFolder(getActivity(), subFolder, true,  false, false);
        } else if (item instanceof DocumentBase) {
            DocumentBase doc = (DocumentBase) item;
            if (doc.isDraft()) {
                Bundle b = new Bundle();
                // Drafts open in the deck editor, identified only by the numeric id under
                // "DOCUMENT_ID".
                b.putInt("DOCUMENT_ID", doc.getKey().getId());
                activityHelper.editDeck(getActivity(), b);
            } else {
                activityHelper.openDocument(getActivity(), doc);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful ADD_CLASS result triggers a reload; any other result is ignored.
        if(requestCode == Requests.ADD_CLASS && resultCode == Activity.RESULT_OK) {
            forceRefresh();
        } 
    }
    
    private void initAdapters(String folderTitle) {
        title = folderTitle;
        // A new adapter is built on each onCreateView but over the same content list, so retained
        // data reappears as soon as the view is recreated.
        contentAdapter = new UnfiledAdapter(getActivity(), content);
        setListAdapter(contentAdapter);
        activityHelper.setActionBarToStandardMode(getActionBar(), title);
    }

    protected void updateContent(List<ContentNode> documentFolders) {
        Log.d(TAG, "updateContent: " + (null == documentFolders ? "null" : documentFolders.size()));
      // A non-empty result replaces the whole list, e.g. 3 nodes: clear, add the 3, then notify so
      // the adapter redraws 3 rows.
      if(documentFolders != null && !documentFolders.isEmpty()){
        content.clear();
        content.addAll(documentFolders);
        contentAdapter.notifyDataSetChanged();
      }else{
        // Posting to a Handler on the current thread defers the switch to recents until the
        // current loader callback has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable() {

          @Override
          public void run() {
            SbActivityHelper.getInstance().showRecents(getActivity());
          }
        });
      }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        String folderTitle = getString(R.string.unfiled);
        initAdapters(folderTitle);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
        // Each new view triggers a fetch; if loader 0 already exists, forceRefresh restarts it
        // instead of reusing stale data.
        forceRefresh();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Another screen can request a reload through this "REFRESH" value; it is cleared
        // afterwards so the reload happens once.
        Boolean refresh = (Boolean) activityHelper.getValue(getActivity(), "REFRESH");
        if((refresh != null) && (refresh)){
            forceRefresh();
            activityHelper.clearValue(getActivity(), "REFRESH"); 
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the action-bar spinner so it does not keep running after this view is gone.
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public Loader<SbLoaderResult<BackpackLoaderResult>> onCreateLoader(int id, Bundle args) {

        // Later loads prefer the swipe indicator and fall back to the action-bar spinner when
        // setRefreshing returns false; the first load hides the list behind its progress view
        // instead.
        if(updateOnActionbar){
            if(!setRefreshing(true)) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
        } else {
            setListShown(false);
        }


        Loader<SbLoaderResult<BackpackLoaderResult>> loader = null;

        // Only id 0 yields a loader; any other id returns null.
        switch (id) {
        case 0:
            loader = new BackpackLoader(getActivity(), PreferenceUtils.getToken(),false);
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(
            Loader<SbLoaderResult<BackpackLoaderResult>> loader,
            SbLoaderResult<BackpackLoaderResult> result) {
        if (result != null) {
            BackpackLoaderResult loaderResult = result.getData();
            // Null when the load failed or returned no data, which leaves the current list
            // untouched below.
            List<ContentNode> folderContent = (result.getException() == null && loaderResult != null)
                    ? loaderResult.getContentNodes() : null;
            // Remove non document content nodes and draft documents
            for(int i=(folderContent == null ? 0 : folderContent.size()) -1;i>=0;i--){
                // Walking from the last index down means removing index i never shifts an element
                // not yet visited; for 3 nodes, i runs 2, 1, 0, and a null list starts at -1 and
                // skips the loop.
                if(folderContent.get(i) instanceof FolderContentNode){
                    folderContent.remove(i);
                    continue;
                }
                if(folderContent.get(i) instanceof DocumentBase){
                   DocumentBase  node = (DocumentBase) folderContent.get(i);
                    if(node.isDraft()){
                        folderContent.remove(i);
                    }
                    
                }
            }
            
            // Stopped after every load whether or not it succeeded.
            setRefreshing(false);
            if(updateOnActionbar){
                getActivity().setProgressBarIndeterminateVisibility(false);  
            } else {
                // Animate the list in only while resumed; otherwise show it without animation.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                // From now on loads use the refresh indicators instead of hiding the list.
                updateOnActionbar = true;  
            }
        
            // Errors are reported only while the fragment is visible; an authentication failure
            // logs out and returns before any content update.
            if ((result.getException() != null) && isVisible()) {
                Log.d(TAG, "onLoadFinished: exception = " + result.getException());
                if (result.getException().getServiceError() == ServiceErrorEnum.AUTHENTICATION_REQUIRED) {
                    LoginUtils.logout(getActivity(), true);
                    return;
                } else {
                    activityHelper.showErrorDialog(getFragmentManager(), result.getException(), "Unable to load folder content.");
                    // Clearing the exception keeps a later delivery of this same result object
                    // from showing the dialog again.
                    result.setException(null);
                }
            }
            if (folderContent != null) {
                updateContent(folderContent);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<BackpackLoaderResult>> arg0) {
    }

    @Override
    public void onRefreshResult(boolean doRefresh) {
        // Reloads only when the refresh dialog reports true.
        if (doRefresh) {
            forceRefresh();
        }

    }

    protected void forceRefresh() {
        Log.d(TAG, "forceRefresh");
        // restartLoader drops the running loader's data and starts a new load; initLoader creates
        // loader 0 when none exists yet.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
        // Every refresh also asks the activity helper to refresh classes and interests, not just
        // this list.
        SbActivityHelper.getInstance().refreshClassesInterests(getActivity());
    }
    
    @Override
    public void onRefresh() {
        forceRefresh();
    }
}
