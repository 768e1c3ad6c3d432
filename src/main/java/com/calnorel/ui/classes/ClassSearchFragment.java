/*
 * Shows a searchable list of groups for one network and reports the user's choice to the host
 * activity through Callbacks. Each change to the class-name box replaces loader 22 with the typed
 * text as its query. onLoadFinished refills the adapter, skips groups the user already belongs to,
 * and adds an instructor row whenever the family changes and again at the end. While the box has
 * text, the adapter adds one extra "class not found" row at the bottom. Two header views are
 * inflated in onCreateView and attached in onActivityCreated, so click positions must be shifted
 * by the header count.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.calnorel.R;
import com.calnorel.loader.GroupLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ClassSearchFragment
        extends AbstractSbListFragment
        implements TextWatcher, SbLoaderCallbacks<List<GroupDisplay>> {

    private static final String TAG = ClassSearchFragment.class.getSimpleName();
    private static final String ARG_NETWORK_ID = "ARG_NETWORK_ID";
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";
    private static final String ARG_NETWORK_NAME = "ARG_NETWORK_NAME";
    /**
     * Bundle keys for the loader arguments; onCreateLoader reads them back.
     */
    private static final String KEY_QUERY = "KEY_QUERY";
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";
    /**
     * Filled from the fragment arguments in onViewCreated; mIsHighSchool picks the instructor row
     * wording.
     */
    private int mNetworkId;
    private boolean mIsHighSchool;
    private String mNetworkName;
    /**
     * Second list header, showing the popular-classes label in thin italic.
     */
    private View mheaderView2;
    private EditText mClassName;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    @Deprecated
    public ClassSearchFragment() {
    }

    /**
     * The values go into the arguments Bundle, which survives re-creation of the fragment, and
     * onViewCreated reads them back.
     */
    public static ClassSearchFragment newInstance(int networkId, boolean isHighSchool, String networkName) {
        ClassSearchFragment fragment = new ClassSearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NETWORK_ID, networkId);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        args.putString(ARG_NETWORK_NAME, networkName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment's callbacks
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing.  Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onGroupSelected(GroupDisplay group) {
        }

        @Override
        public void onSelectSubject() {
        }
    };
    /**
     * Created in onActivityCreated. It holds both real group rows and synthetic instructor rows.
     */
    private GroupDisplayAdapter mGroupAdapter;
    private View mheaderView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach time exposes a wrong host at once, not at the first click.
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain instance across configuration changes
        setRetainInstance(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // The headers are added before setListAdapter below, which older Android releases require
        // for addHeaderView.
        if (null != mheaderView) {
            getListView().addHeaderView(mheaderView);
        }
        if (null != mheaderView2) {
            getListView().addHeaderView(mheaderView2);
        }

        mGroupAdapter = new GroupDisplayAdapter();
        setListAdapter(mGroupAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_class_search, container, false);

        // The headers are inflated without a parent because the ListView supplies their layout
        // params when they are added as headers.
        mheaderView = inflater.inflate(R.layout.listview_item_class_header, null);
        TextView tv = (TextView) mheaderView.findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView, R.id.folder_name, R.string.font_light);
        tv.setText(getString(R.string.class_name_message));

        mheaderView2 = inflater.inflate(R.layout.listview_item_class_header, null);
        tv = (TextView) mheaderView2.findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView2, R.id.folder_name, R.string.font_thinitalic);
        tv.setText(getString(R.string.class_name_popular));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getInt has no default here, but newInstance always stores the id, and the activity
        // passes -1 when its intent lacks one.
        mNetworkId = getArguments().getInt(ARG_NETWORK_ID);
        mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false);
        mNetworkName = getArguments().getString(ARG_NETWORK_NAME);
        TextView tv = (TextView) view.findViewById(R.id.school_choice_tv);
        tv.setText(mNetworkName);

        // hide the virtual keyboard on the "search" or "done" action
        mClassName = (EditText) view.findViewById(R.id.class_name);
        // Returning true consumes search and done so only the keyboard is hidden. Other actions
        // return false and keep their default handling.
        mClassName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mClassName.getWindowToken(), 0);
                    return true;
                }
                return false;

            }
        });

        // Initialize the group loader
        Bundle args = new Bundle();
        args.putInt(KEY_NETWORK_ID, mNetworkId);
        args.putString(KEY_QUERY, "d");

        // initLoader reuses a loader already registered under the same id, together with its old
        // arguments. Destroying it first forces a fresh loader built from these args.
        getLoaderManager().destroyLoader(22);
        // Shows the progress state until onLoadFinished calls setListShown(true).
        setListShown(false);
        getLoaderManager().initLoader(22, args, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is attached only here. Text the system restores into the box before resume
        // therefore fires no onTextChanged, and the block below runs that search instead.
        mClassName.addTextChangedListener(this);

        // if there is a name set in the text box, perform a search with it.
        if (!StringUtils.isNullOrEmpty(mClassName.getText())) {
            Bundle args = new Bundle();
            args.putInt(KEY_NETWORK_ID, mNetworkId);
            if (mClassName.getText() != null)
                args.putString(KEY_QUERY, mClassName.getText().toString());
            // restartLoader replaces any loader already registered under 22, so these args apply.
            getLoaderManager().restartLoader(22, args, this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mClassName.removeTextChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * The list counts header rows in the position, for example two headers make list position 2
     * adapter position 0. Negative results are header clicks and are ignored. Positions below
     * getGroupCount include instructor rows, which reach onGroupSelected. The one position past
     * them is the "class not found" row.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position counts the two header rows; the adapter's does not.
        position -= l.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        if (position < mGroupAdapter.getGroupCount()) {
            mCallbacks.onGroupSelected(mGroupAdapter.getItem(position));
        } else {
            mCallbacks.onSelectSubject();
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an group has been selected.
         */
        void onGroupSelected(GroupDisplay group);

        /**
         * Callback for when the "class not found" row is selected.
         */
        void onSelectSubject();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each non-empty edit destroys loader 22 and recreates it, so the newest text is always the
     * query. Empty text clears the adapter, stops loading and shows the now empty list. getCount
     * then also drops the extra row, because isClassNameEmpty is true.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!StringUtils.isNullOrEmpty(s)) {
            Bundle args = new Bundle();
            args.putInt(KEY_NETWORK_ID, mNetworkId);
            args.putString(KEY_QUERY, s.toString());

            getLoaderManager().destroyLoader(22);

            // Clear the Views
            setListShown(false);
            getLoaderManager().initLoader(22, args, this);
        } else {
            mGroupAdapter.clear();
            getLoaderManager().destroyLoader(22);
            setListShown(true);
        }
    }

    /**
     * Only id 22 yields a loader. The token is read from preferences each time a loader is
     * created.
     */
    @Override
    public Loader<SbLoaderResult<List<GroupDisplay>>> onCreateLoader(int id, Bundle args) {
        if (id == 22) {
            return new GroupLoader(getActivity(),
                    PreferenceUtils.getToken(),
                    args.getInt(KEY_NETWORK_ID),
                    args.getString(KEY_QUERY));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<GroupDisplay>>> loader,
                               SbLoaderResult<List<GroupDisplay>> data) {
        // Clearing first makes each result replace the previous list rather than extend it.
        mGroupAdapter.clear();



        // Groups the user already belongs to. The boxed id is matched by equals in contains, and
        // matching results are left out of the list.
        List<Integer> groupIds = UserUtils.getUserGroupIds();
        Log.d(TAG, "Logging: " + groupIds);

        // Family of the last added result that had a family; a skipped result never changes it.
        FamilyDisplay prevFamily = null;
        if (data != null && data.getData() != null) {
            for (GroupDisplay item : data.getData()) {
                if (!groupIds.contains(item.getGroupKey().getId().intValue())) {
                    FamilyDisplay nextFamily = item.getFamily();

                    // when the family changes, add an instructor row to the previous family
                    if (nextFamily != null && !nextFamily.equals(prevFamily)) {
                        addInstructorRowForFamily(prevFamily);
                        prevFamily = nextFamily;
                    }
                    mGroupAdapter.add(item);
                }
            }
        }
        // add an instructor row to the last family in the list
        addInstructorRowForFamily(prevFamily);

        mGroupAdapter.notifyDataSetChanged();
        setListShown(true);

    }

    /**
     * A null family adds nothing. Otherwise it appends a GroupDisplay built with -1 that carries
     * the family and a name worded for high school or college. Clicking that row passes it to
     * onGroupSelected like any group.
     */
    private void addInstructorRowForFamily(FamilyDisplay family) {
        if (family != null) {
            GroupDisplay instructor = new GroupDisplay(-1);
            instructor.setFamily(family);
            if (mIsHighSchool) {
                instructor.setName(getString(R.string.add_your_teacher));
            } else {
                instructor.setName(getString(R.string.add_your_professor));
            }
            mGroupAdapter.add(instructor);
        }
    }


    /**
     * The field is null before onViewCreated runs, and the adapter then reports no extra row.
     */
    private boolean isClassNameEmpty() {
        return mClassName == null || StringUtils.isNullOrEmpty(mClassName.getText());
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<GroupDisplay>>> loader) {
    }

    /**
     * Items 0 to getGroupCount()-1 come from the stored list. While the box has text, index
     * getGroupCount() is the "class not found" row, which has no stored item.
     */
    private class GroupDisplayAdapter
            extends ArrayAdapter<GroupDisplay> {

        private static final int VIEW_TYPE_GROUP_ITEM = 0;
        private static final int VIEW_TYPE_ADD_GROUP = 1;

        public GroupDisplayAdapter() {
            super(getActivity(), R.layout.listview_item_class, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < getGroupCount()) {
                return getGroupItemView(position, convertView, parent);
            } else {
                return getAddGroupView();
            }
        }

        /**
         * Separate view types keep ListView recycling from handing a group row's view to the add
         * row, or the reverse.
         */
        @Override
        public int getItemViewType(int position) {
            return (position < getGroupCount())
                    ? VIEW_TYPE_GROUP_ITEM
                    : VIEW_TYPE_ADD_GROUP;
        }

        /**
         * super.getView inflates or reuses listview_item_class and sets text1 from the item. Both
         * text lines are then replaced with family data: the capitalized family name, and the
         * student-count prefix, a space and the family size. A row without a family shows blank
         * text.
         */
        protected View getGroupItemView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            FontUtils.setTypeface(v, android.R.id.text1, R.string.font_light);
            GroupDisplay groupDisplay = getItem(position);
            FamilyDisplay family = groupDisplay.getFamily();
            // Instructor rows always carry a family; group rows without one show blank text.
            tv.setText(family != null ? StringUtils.capitalizedString(family.getFullName()) : "");
            tv = (TextView) v.findViewById(android.R.id.text2);
            FontUtils.setTypeface(v, android.R.id.text2, R.string.font_light);
            tv.setText(family != null
                    ? getString(R.string.prefix_student_cnt)
                    + " "
                    + family.getSize()
                    : "");
            return v;
        }

        /**
         * A fresh view is inflated each time. The 5dp padding is converted with the display
         * density, for example 10 px at density 2.0.
         */
        protected View getAddGroupView() {
            View v = getActivity().getLayoutInflater()
                    .inflate(R.layout.simple_list_item_1, null);
            TextView text = (TextView) v.findViewById(android.R.id.text1);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setText(R.string.class_not_found);
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_old, 0, 0, 0);
            text.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    5,
                    getResources().getDisplayMetrics()));
            return v;
        }

        /**
         * Example: 4 stored items with text in the box gives 5; an empty box gives 4.
         */
        @Override
        public int getCount() {
            int actualCount = getGroupCount();
            return (!isClassNameEmpty())
                    ? actualCount + 1
                    : actualCount;
        }

        /**
         * ArrayAdapter's own count of stored items, instructor rows included.
         */
        public int getGroupCount() {
            return super.getCount();
        }

        @Override
        public int getViewTypeCount() {
            // Must cover both values getItemViewType returns, 0 and 1.
            return 2;
        }

    }

}
