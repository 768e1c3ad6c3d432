/*
 * Extends the base tabbed materials fragment for an interest folder. It reads the folder name from
 * the arguments and picks the options menu by folder status. When online, it also appends a
 * related materials tab whose list is filled by a loader. initializePagerViews creates the list,
 * adapter and tab item and records the tab's index. onPageSelected starts loader 31 for that
 * index, and the inner callback handler sorts the loaded documents into the shared list and
 * refreshes the adapter. The same index is reported to the base class as the shared materials
 * index.
 */
package com.calnorel.ui.network;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.calnorel.R;
import com.calnorel.loader.RelatedMaterialsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.network.relatedmaterials.RelatedMaterialsAdapter;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tabbed materials fragment for an interest folder. When online, a related materials tab
 * is added after the tabs of the base fragment.
 */
public class InterestFragment extends AbstractTabbedMaterialsFragment {
    private static final String TAG = InterestFragment.class.getSimpleName();


    private String mFolderName;

    private RelatedMaterialsAdapter relatedMaterialsAdapter;
    /**
     * Shared with relatedMaterialsAdapter; it is cleared and refilled in place, so the adapter
     * always reads the current contents.
     */
    private List<DocumentDisplay> relatedMaterialsList;

    /**
     * Set only when the related materials tab is added; otherwise it keeps the int default of 0.
     */
    private int relatedMaterialsIndex;

    private RelatedMaterialsLoaderCallbackHandler relatedMaterialsLoaderCallbackHandler;

    /**
     * The handler is created here if the device is online when the fragment is constructed,
     * otherwise when the related materials tab is first selected while online.
     */
    public InterestFragment() {

        if (NetworkReceiver.isOnline()) {
            relatedMaterialsLoaderCallbackHandler = new RelatedMaterialsLoaderCallbackHandler();
        }

    }

    /**
     * Loads related materials for mFolderId and updates the tab at the position passed when the
     * loader was created.
     */
    private class RelatedMaterialsLoaderCallbackHandler implements SbLoaderCallbacks<List<DocumentDisplay>> {

        /**
         * Remembered from onCreateLoader so onLoadFinished can find the matching tab item.
         */
        private int position;

        @Override
        public Loader<SbLoaderResult<List<DocumentDisplay>>> onCreateLoader(int id, Bundle args) {
            // The args Bundle must carry VIEWPAGER_POSITION; a null Bundle would throw here.
            position = args.getInt("VIEWPAGER_POSITION");

            return new RelatedMaterialsLoader(getActivity(), PreferenceUtils.getToken(),
                    mFolderId);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<DocumentDisplay>>> loader,
                                   SbLoaderResult<List<DocumentDisplay>> result) {
            ClassViewPagerAdapter.ClassPagerViewItem classPagerViewItem =
                    classPagerViewItemList.get(position);

            // The refresh indicator is stopped before the result is examined, so it ends on
            // failure as well as on success.
            stopRefreshing(classPagerViewItem);

            if (result.getException() != null) {
                // only show the error dialog if this Fragment is visible
                if (isVisible()) {
                    activityHelper.showErrorDialog(getFragmentManager(), result.getException(),
                            "Unable to load related materials.");
                }
                // Clearing the exception means a later delivery of this same result object no
                // longer takes the error branch.
                result.setException(null);
            } else if (result.getData() != null) {
                List<DocumentDisplay> data = result.getData();
                // The loaded list is sorted in place with DocumentBase.STUDY_GUIDES_ON_TOP before
                // it is copied into the shared list.
                Collections.sort(data, DocumentBase.STUDY_GUIDES_ON_TOP);
                // Clear then add: an empty result leaves the tab with no items instead of the
                // previous documents.
                relatedMaterialsList.clear();
                if (data.size() > 0) {
                    relatedMaterialsList.addAll(data);
                }

                relatedMaterialsAdapter.notifyDataSetChanged();
            }

            // Runs after an error, after data, and when the result has neither.
            classPagerViewItem.showListView();
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<DocumentDisplay>>> loader) {
            Log.d(TAG, "onLoaderReset: " + loader.toString());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mFolderName = getArguments().getString("FOLDER_NAME");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // When offline, no menu is added beyond what the base fragment inflates.
        if (NetworkReceiver.isOnline()) {
            if (mFolderContentNode != null &&
                    mFolderContentNode.getStatus() == FolderStatusEnum.ARCHIVED) {
                inflater.inflate(R.menu.class_archived_contribute, menu);
            } else {
                inflater.inflate(R.menu.interest_contribute, menu);
                menuStudy = menu.findItem(R.id.study);

                // The study item is shown only when the base fragment's hasAPremiumUnlocked flag
                // is set.
                menuStudy.setVisible(hasAPremiumUnlocked);
            }
        }


    }

    @Override
    protected void initializePagerViews() {
        super.initializePagerViews();

        if (NetworkReceiver.isOnline()) {
            // add the related materials view pager item after the base items
            ClassViewPagerAdapter.ClassPagerViewItem classViewPagerItem = new ClassViewPagerAdapter.ClassPagerViewItem(getResources()
                    .getString(R.string.relatedmaterials_viewpager_tab), R.string.relatedmaterials_empty_text);

            relatedMaterialsList = new ArrayList<>();
            relatedMaterialsAdapter = new RelatedMaterialsAdapter(getActivity(), relatedMaterialsList);
            classViewPagerItem.setAdapter(relatedMaterialsAdapter);
            classPagerViewItemList.add(classViewPagerItem);
            // The tab is appended, so its index equals the number of base tabs; for example, 3
            // base tabs give index 3.
            relatedMaterialsIndex = classPagerViewItemList.indexOf(classViewPagerItem);
        }
    }

    @Override
    protected int getSharedMaterialsIndex() {
        return relatedMaterialsIndex;
    }

    @Override
    protected String getClassOrFolderId() {
        return mFolderId;
    }

    @Override
    protected String getClassOrFolderName() {
        return mFolderName;
    }

    @Override
    protected void reopen() {
        activityHelper.openFolder(getActivity(), mFolderContentNode, true, true, true);
    }

    @Override
    protected void notifySharedMaterialsChanged() {
        relatedMaterialsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPageSelected(int position, boolean forceRefresh) {
        // The handler is created lazily here when the fragment was constructed offline and the
        // device is now online.
        if (position == relatedMaterialsIndex && NetworkReceiver.isOnline()) {
            if (relatedMaterialsLoaderCallbackHandler == null) {
                relatedMaterialsLoaderCallbackHandler = new RelatedMaterialsLoaderCallbackHandler();
            }
            // forceRefresh is passed through to the base startLoader along with loader id 31 and
            // the tab position.
            startLoader(31, position,
                    this.relatedMaterialsLoaderCallbackHandler, forceRefresh);
        } else {
            super.onPageSelected(position, forceRefresh);
        }
    }

    @Override
    public String toString() {
        return "InterestFragment{" +
                "mFolderName='" + mFolderName + '\'' +
                '}';
    }
}
