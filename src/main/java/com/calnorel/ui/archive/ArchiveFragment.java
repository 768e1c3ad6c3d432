/*
 * Shows the archive's content list by reusing the folder-list behaviour of its base class and
 * supplying only an archive title, empty-list text, an extra menu and the loader. Loader id 0 is
 * backed by an ArchiveLoader built with the stored token. The view reloads every time it is
 * created. Tapping a folder passes the open-folder helper a parent flag taken from the node's
 * container type.
 */
package com.calnorel.ui.archive;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.ArchiveLoader;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.backpack.AbstractFolderFragment;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

public class ArchiveFragment extends AbstractFolderFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the base onCreateView runs, because that method hands this title to
        // initAdapters for the action bar.
        title = getString(R.string.archive);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the archive items after the base menu; the refresh item is handled in
        // onOptionsItemSelected below.
        inflater.inflate(R.menu.archive_contribute, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                trackEvent(EventCategory.BACKPACK_VIEW, EventAction.MENU_ITEM_CLICK, "refresh_archive");
                forceRefresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes the content list that the base class shares with its adapter, so
        // rows and nodes line up.
        ContentNode node = content.get(position);
        if (node instanceof FolderContentNode) {
            boolean isThisFoldersParent = false;
            // Only here does the last openFolder argument become true, for nodes whose container
            // type is FOLDER; the base class always passes false.
            if(node.getContainerType() == ContentNode.CONTAINER_TYPE.FOLDER) {
                isThisFoldersParent = true;
            }

            activityHelper.openFolder(getActivity(), (FolderContentNode) node, true, false, isThisFoldersParent);
        } else {
            super.onListItemClick(listView, view, position, id);
        }
    }

    @Override
    protected void updateContent(List<ContentNode> content) {
        super.updateContent(content);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.empty_archive));

        // Runs before the base onActivityCreated, so this starts loader 0 and the later initLoader
        // there reuses it instead of creating another.
        forceRefresh();
    }

    @Override
    public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
        // The base call only switches the progress UI (hidden list or refresh indicator); its null
        // return is discarded.
        super.onCreateLoader(id, args);

        Loader<SbLoaderResult<List<ContentNode>>> loader = null;
        // Only id 0 gets a loader, matching the id the base class uses in initLoader and
        // restartLoader.
        if (id == 0) {
            loader = new ArchiveLoader(getActivity(), PreferenceUtils.getToken());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> loader, SbLoaderResult<List<ContentNode>> data) {
        super.onLoadFinished(loader, data);
    }
}
