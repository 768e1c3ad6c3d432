/*
 * Base list fragment that shows a folder's content nodes, loads them through loader id 0, and
 * hands taps, context-menu and options-menu actions to the activity helper. The content list is
 * the same instance given to BackpackAdapter, so updateContent mutates it in place and then
 * notifies the adapter. Subclasses return the real loader from onCreateLoader after calling super,
 * which only prepares progress UI. The first load hides the whole list; once it finishes,
 * updateOnActionbar becomes true and later loads show only a refresh indicator. Reloads come from
 * pull-to-refresh, a successful refresh dialog, a REFRESH value in the helper, or subclass calls
 * to forceRefresh.
 */
package com.calnorel.ui.backpack;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.scoring.SessionBucket;
import com.calnorel.R;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AddFolderDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFolderFragment extends AbstractSbListFragment implements SbLoaderCallbacks<List<ContentNode>>,
        RefreshDialogCallback, SbSwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "AbstractFolderFragment";

    /**
     * False until the first load finishes; decides whether a load hides the list or only shows a
     * refresh or action-bar spinner.
     */
    protected boolean updateOnActionbar = false;

    /**
     * Shared with the adapter, so it must be cleared and refilled, never reassigned, or the
     * adapter would keep showing the old list.
     */
    protected List<ContentNode> content = new ArrayList<ContentNode>();
    private BackpackAdapter contentAdapter;    // custom list adapter

    protected String title = "";
    /**
     * Decimal string parsed with Integer.parseInt for the add-folder and study actions, so it must
     * stay numeric; defaults to "0".
     */
    protected String folderId = Integer.toString(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter must exist before the list view is built; it uses the title a subclass set
        // in onCreate.
        initAdapters(title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnCreateContextMenuListener(this);
    }

    /**
     * Initializes the array adapters and adds the appropriate UI elements to the ListView.
     */
    protected void initAdapters(String title) {
        this.title = title;
        // initialize list view adapters for styling UI
        contentAdapter = new BackpackAdapter(NetworkReceiver.isOnline(), getActivity(), content); // folder content
        setListAdapter(contentAdapter);

        activityHelper.setActionBarToStandardMode(getActionBar(), this.title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clean up
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Because the instance is retained, content and the adapter survive rotation along with
        // the fragment.
        setRetainInstance(true);    // keeps the fragment across configuration changes
        setHasOptionsMenu(true);    // options for studying a folder

        // If loader 0 already exists (for example, started by a subclass's forceRefresh),
        // initLoader reuses it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The helper holds a REFRESH flag set elsewhere; clearing it after use makes the reload
        // happen once per request.
        Boolean refresh = (Boolean) activityHelper.getValue(getActivity(), "REFRESH");
        if (refresh != null && refresh) {
            forceRefresh();
            activityHelper.clearValue(getActivity(), "REFRESH");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_deck:

                Bundle adddeckBundle = new Bundle();
                // The folder id goes with the request so the new deck is created in this folder.
                adddeckBundle.putString("FOLDER_ID", folderId);
                activityHelper.createDeck(getActivity(), adddeckBundle);

                activityHelper.trackEvent(getActivity(), EventCategory.FOLDER_VIEW, EventAction.FLASHCARD_ADD_CARDS_MENU);
                return false;
            case R.id.add_folder:
                AddFolderDialogFragment fragment = new AddFolderDialogFragment();
                Bundle bundle = new Bundle();
                // Throws NumberFormatException if folderId is not numeric.
                bundle.putInt("PARENT_ID", Integer.parseInt(folderId));
                // The cast holds because the field is an ArrayList, which is Serializable.
                bundle.putSerializable("CONTENT_NODE_LIST", (Serializable) content);
                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(), AddFolderDialogFragment.class.getSimpleName());

                activityHelper.trackEvent(getActivity(), EventCategory.FOLDER_VIEW, EventAction.FOLDER_NEW_FOLDER);
                return false;
            case R.id.study:
                // Study opens DeckPageFragment with the FOLDER bucket, this folder's id and its
                // title, and adds it to the back stack so Back returns here.
                NavigationItem ni = new NavigationItem(DeckPageFragment.class, SessionBucket.FOLDER.name());

                Bundle b = new Bundle();
                b.putInt("ID", Integer.parseInt(folderId));
                b.putString("TITLE", title);
                b.putString("SESSION_BUCKET", SessionBucket.FOLDER.name());
                ni.setAddToBackStack(true);
                ni.setBundle(b);

                activityHelper.replaceFragment(getActivity(), ni);
                return false;
        }
        return false;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Log.d(TAG, "onListItemClick: " + position + ", " + id);

        ContentNode node = content.get(position);
        // Folders open in place, drafts open the deck editor with their document id, other
        // documents open normally, and any other node kind is ignored.
        if (node instanceof FolderContentNode) {
            activityHelper.openFolder(getActivity(), (FolderContentNode) node, true, false, false);
        } else if (node instanceof DocumentBase) {
            DocumentBase doc = (DocumentBase) node;
            if (doc.isDraft()) { //  Open the draft wizard for this deck
                Bundle args = new Bundle();
                args.putInt("DOCUMENT_ID", doc.getKey().getId());
                activityHelper.editDeck(getActivity(), args);
            } else {
                activityHelper.openDocument(getActivity(), doc);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ContentNode contentNode = getContentNode(menuInfo);
        // Only ITEM nodes get the remove menu, so folders show no context menu.
        if (contentNode != null && contentNode.getNodeType() == ContentNode.NODE_TYPE.ITEM) {
            getActivity().getMenuInflater().inflate(R.menu.class_row_context, menu);
            menu.setHeaderTitle(contentNode.getName());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.remove_this) {
            ContentNode contentNode = getContentNode(item.getMenuInfo());
            // This fragment is passed as the RefreshDialogCallback, so a successful removal
            // reaches onRefreshResult and reloads the list.
            activityHelper.showRemoveDocumentDialog(getActivity(), this, contentNode.getKey().getId(), contentNode.getName());
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Common code for parsing the menu info for a context menu item and gracefully pulling
     * the ContentNode object, otherwise return null.
     */
    private ContentNode getContentNode(ContextMenu.ContextMenuInfo menuInfo) {
        // Stays -1, so null is returned, unless the menu info is an AdapterContextMenuInfo; a
        // valid position indexes content directly.
        int pos = -1;

        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        } else if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        }

        if (pos >= 0) {
            return content.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
        // After the first load, the swipe indicator is preferred; if setRefreshing reports false,
        // the action-bar spinner is shown instead.
        if (updateOnActionbar) {
            if (!setRefreshing(true)) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
        } else {
            // On the first load, the ListFragment progress view replaces the list.
            setListShown(false);
        }
        // default loader
        return null;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> loader, SbLoaderResult<List<ContentNode>> data) {
        // Stops the swipe indicator on both paths.
        setRefreshing(false);

        if (updateOnActionbar) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        } else {
            // Animates the list in only while resumed; otherwise it appears at once.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
            // From here on, loads take the lighter action-bar path.
            updateOnActionbar = true;
        }

        // check for exception
        if (data.getException() != null) {
            // Errors are reported only while visible; when hidden, the error is not shown but the
            // content is still updated below.
            if (isVisible()) {
                Log.d(TAG, "onLoadFinished: exception = " + data.getException());

                if (data.getException().getServiceError() == ServiceErrorEnum.AUTHENTICATION_REQUIRED) {
                    // An authentication failure logs the user out and returns before touching the
                    // list.
                    LoginUtils.logout(getActivity(), true);
                    return;
                }

                // present error dialog
                activityHelper.showErrorDialog(getFragmentManager(), data.getException(), "Unable to load folder content.");
                // Cleared so that redelivery of the same result object does not show the dialog
                // again.
                data.setException(null);
            }
        }

        // Null data empties the list (see updateContent).
        updateContent(data.getData());
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<ContentNode>>> loader) {
        // nothing to do here, the refresh takes care of it
    }

    @Override
    public void onRefreshResult(boolean success) {
        if (success) {
            forceRefresh();
        }
    }

    protected void updateContent(List<ContentNode> content) {
        Log.d(TAG, "updateContent: " + ((content == null) ? "null" : content.size()));
        // Clearing and refilling keeps the adapter's list instance; null input leaves the list
        // empty, and an input of 5 nodes leaves exactly 5.
        this.content.clear();
        if (content != null) {
            this.content.addAll(content);
        }
        contentAdapter.notifyDataSetChanged();
    }

    protected void forceRefresh() {
        Log.d(TAG, "forceRefresh");
        // An existing loader is restarted to discard its old result and fetch again; if none
        // exists, one is created.
        Loader loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
        // also refresh classes and interests
        SbActivityHelper.getInstance().refreshClassesInterests(getActivity());
    }

    /**
     * Callback that is called when the SbSwipeRefreshLayout is pulled down
     */
    @Override
    public void onRefresh() {
        forceRefresh();
    }
}
