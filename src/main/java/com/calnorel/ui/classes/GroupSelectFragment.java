/*
 * Lists the groups of one family, loaded by a GroupLoader and sorted case-insensitively by name,
 * with a synthetic add entry (id -1) at the end. onResume starts the load once, and onLoadFinished
 * stores the list so showFilteredResults can rebuild the adapter from it. Tapping the add entry
 * calls showAddNewGroup, and any other row goes to onGroupSelected. The host must implement
 * Callbacks, and detach swaps in a no-op instance.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.data.client.network.structure.GroupDisplay;
import com.calnorel.R;
import com.calnorel.loader.GroupLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupSelectFragment extends AbstractSbListFragment implements SbLoaderCallbacks<List<GroupDisplay>> {

    /**
     * onCreateLoader checks for this id too, so both places must use this constant.
     */
    private static final int GROUP_LOADER_ID = 0;

    private static final String ARG_FAMILY_ID = "ARG_FAMILY_ID";
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";

    /**
     * Stores the family to load and the flag that picks the teacher wording into the arguments
     * that onCreate reads.
     */
    public static GroupSelectFragment newInstance(int familyId, boolean isHighSchool) {
        GroupSelectFragment fragment = new GroupSelectFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_FAMILY_ID, familyId);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A no-op until attach and again after detach, so late clicks or results go nowhere.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private GroupDisplay mAddGroup;

    private GroupDisplayAdapter mGroupAdapter;
    /**
     * Null until the first load completes. onResume tests it to choose between loading and
     * redisplaying.
     */
    private List<GroupDisplay> mAllGroups;

    private int mFamilyId;
    private boolean mIsHighSchool;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retention, onCreate runs once, so the family id, the loaded list and mAddGroup
        // outlive configuration changes.
        setRetainInstance(true);

        mFamilyId = getArguments().getInt(ARG_FAMILY_ID);
        mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL);

        mGroupAdapter = new GroupDisplayAdapter();
        setListAdapter(mGroupAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created only once per retained instance, so identity checks against it stay stable. Its
        // name is reset on each view creation to match the current flag and strings.
        if(mAddGroup == null) {
            mAddGroup = new GroupDisplay(-1);
        }

        if(mIsHighSchool) {
            ((TextView) view.findViewById(R.id.header)).setText(R.string.select_your_teacher);
            mAddGroup.setName(getString(R.string.add_your_teacher));
        } else {
            mAddGroup.setName(getString(R.string.add_your_instuctor));
        }

        mGroupAdapter = new GroupDisplayAdapter();
        setListAdapter(mGroupAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume shows the progress state and starts the loader. Later resumes rebuild
        // the list from the cached groups without refetching.
        if(mAllGroups == null) {
            Bundle args = new Bundle();
            args.putInt(ARG_FAMILY_ID, mFamilyId);

            setListShown(false);
            getLoaderManager().initLoader(GROUP_LOADER_ID, args, this);
        } else {
            showFilteredResults();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Compares by identity, so only the marker instance opens the add flow, even if a real
        // group has the same name.
        if(mGroupAdapter.getItem(position) == mAddGroup) {
            mCallbacks.showAddNewGroup();
        } else {
            mCallbacks.onGroupSelected(mGroupAdapter.getItem(position));
        }
    }

    /**
     * No filter is applied despite the name. It copies all loaded groups, sorts them so "apple"
     * comes before "Banana", and then appends the add entry last. With no data yet, only the add
     * entry shows.
     */
    public void showFilteredResults() {
        ArrayList<GroupDisplay> filteredGroups = new ArrayList<GroupDisplay>();
        if(mAllGroups != null) {
            filteredGroups.addAll(mAllGroups);
        }

        Collections.sort(filteredGroups, new Comparator<GroupDisplay>() {
            public int compare(GroupDisplay lhs, GroupDisplay rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
            }
        });

        mGroupAdapter.clear();
        mGroupAdapter.addAll(filteredGroups);
        mGroupAdapter.add(mAddGroup);

        setListShown(true);
    }

    @Override
    public Loader<SbLoaderResult<List<GroupDisplay>>> onCreateLoader(int id, Bundle args) {
        Loader<SbLoaderResult<List<GroupDisplay>>> loader = null;
        if (id == GROUP_LOADER_ID) {
            // Takes the id from the mFamilyId field rather than from the bundle, which carries the
            // same value.
            loader = new GroupLoader(getActivity(), PreferenceUtils.getToken(), mFamilyId);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<GroupDisplay>>> loader, SbLoaderResult<List<GroupDisplay>> result) {
        mGroupAdapter.clear();
        // A null result leaves mAllGroups null, so only the add entry shows and the next onResume
        // takes the loading branch again.
        mAllGroups = result.getData();

        showFilteredResults();
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<GroupDisplay>>> loader) {
        // Not needed
    }

    /**
     * Each bind trims and capitalizes the name and sets or clears the add icon, because a recycled
     * row may still carry the icon from another position.
     */
    private class GroupDisplayAdapter extends ArrayAdapter<GroupDisplay> {

        public GroupDisplayAdapter() {
            super(getActivity(), R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView name = (TextView) view.findViewById(android.R.id.text1);

            name.setText(StringUtils.capitalizedString(getItem(position).getName().trim()));

            if(getItem(position) == mAddGroup) {
                name.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_add, 0, 0, 0);
            } else {
                name.setCompoundDrawables(null, null, null, null);
            }

            return view;
        }
    }

    /**
     * Implemented by the hosting activity. onGroupSelected receives a loaded group and never the
     * add entry.
     */
    public interface Callbacks {
        void onGroupSelected(GroupDisplay group);
        void showAddNewGroup();
    }

    private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onGroupSelected(GroupDisplay group) {
        }

        @Override
        public void showAddNewGroup() {
        }
    };
}
