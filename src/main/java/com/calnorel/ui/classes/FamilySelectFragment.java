/*
 * Lets the user pick a family from a list that a FamilyLoader fetches for one network and subject,
 * and narrows the list as the user types in a search field. Arguments from newInstance supply the
 * load key and choose the header texts. onResume starts the load once, and both onLoadFinished and
 * each text change go through showFilteredResults, which rebuilds the adapter. A synthetic add
 * entry with id -1 always goes last, and tapping it passes the typed text to the host's
 * showAddNewFamily instead of onFamilySelected. The host activity must implement Callbacks, and
 * while the fragment is detached all calls go to a no-op instance.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.calnorel.R;
import com.calnorel.loader.FamilyLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FamilySelectFragment extends AbstractSbListFragment implements TextWatcher, SbLoaderCallbacks<List<FamilyDisplay>> {

    /**
     * Keys for the loader's argument bundle, kept separate from the fragment argument keys below.
     */
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";
    private static final String KEY_SUBJECT_ID = "KEY_SUBJECT_ID";

    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";

    private static final String ARG_NETWORK_ID = "ARG_NETWORK_ID";
    private static final String ARG_SUBJECT_ID = "ARG_SUBJECT_ID";
    private static final String ARG_FAMILY_TITLE = "ARG_FAMILY_TITLE";

    /**
     * Packs the load key, the text to prefill the search field with (which may be null) and the
     * high-school flag into the fragment's arguments, which onViewCreated reads back.
     */
    public static FamilySelectFragment newInstance(int networkId, int subjectId, String currentFamily, boolean isHighSchool) {

        FamilySelectFragment fragment = new FamilySelectFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_NETWORK_ID, networkId);
        args.putInt(ARG_SUBJECT_ID, subjectId);
        args.putString(ARG_FAMILY_TITLE, currentFamily);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);

        fragment.setArguments(args);

        return fragment;
    }

    private EditText mSearchField;
    private FamilyDisplayAdapter mFamilyAdapter;

    /**
     * Starts as the no-op instance, so clicks or load results that arrive while detached are
     * dropped instead of hitting null.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Full unfiltered result of the last load. Null means nothing has loaded yet, and onResume
     * uses that to decide whether to start the loader.
     */
    private List<FamilyDisplay> mAllFamilies;

    /**
     * Marker row that clicks and the adapter compare by identity, not equals, to tell it apart
     * from real families.
     */
    private FamilyDisplay mAddFamily;

    private int mNetworkId;
    private int mSubjectId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time, so a host without the callbacks is found at once rather than on
        // the first click.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so mAllFamilies survives and a
        // rotation does not refetch.
        setRetainInstance(true);

        mFamilyAdapter = new FamilyDisplayAdapter();
        setListAdapter(mFamilyAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNetworkId = getArguments().getInt(ARG_NETWORK_ID);
        // A missing subject argument reads as -1, the same default that onCreateLoader uses.
        mSubjectId = getArguments().getInt(ARG_SUBJECT_ID, -1);

        mSearchField = (EditText) view.findViewById(R.id.search_field);

        String title = getArguments().getString(ARG_FAMILY_TITLE);
        // Prefills the current family and selects it so typing replaces it. This runs before
        // onResume attaches the text watcher, so it does not trigger filtering here.
        if(title != null) {
			mSearchField.setText(title);
			mSearchField.selectAll();
		}
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search and done keys only dismiss the keyboard, because filtering already
                // happens on each keystroke. Other actions return false so their default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });

		// Rebuilt with each view so its title follows the current high-school flag and the current
		// string resources.
		mAddFamily = new FamilyDisplay(-1);

		boolean isHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false);
		if(isHighSchool) {
			((TextView) view.findViewById(R.id.header)).setText(R.string.select_your_class);
			mAddFamily.setTitle(getString(R.string.add_your_class));
			((TextView) view.findViewById(R.id.hint)).setText(R.string.class_number_message_highschool);
		} else {
			mAddFamily.setTitle(getString(R.string.add_your_class_number));
		}

        mFamilyAdapter = new FamilyDisplayAdapter();
        setListAdapter(mFamilyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume, the list is hidden behind the progress state and the loader starts
        // with the network and subject ids. Later resumes reuse the cached list and only refilter,
        // for example after text was typed before a pause.
        if(mAllFamilies == null) {
            Bundle args = new Bundle();
            args.putInt(KEY_NETWORK_ID, mNetworkId);
            args.putInt(KEY_SUBJECT_ID, mSubjectId);

            setListShown(false);
            // This id must match the one onCreateLoader checks, or no loader is created.
            getLoaderManager().initLoader(24, args, this);
        } else {
            showFilteredResults();
        }

        // Paired with the removal in onPause, so filtering runs only while the fragment is
        // resumed.
        mSearchField.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mSearchField.removeTextChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(mFamilyAdapter.getItem(position) == mAddFamily) {
            // The query passed on is trimmed but keeps its case, unlike getQuery.
            String query = mSearchField.getText() != null ? mSearchField.getText().toString().trim() : null;
            mCallbacks.showAddNewFamily(query);
        } else {
            mCallbacks.onFamilySelected(mFamilyAdapter.getItem(position));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        showFilteredResults();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Not needed
    }

    /**
     * Rebuilds the adapter from mAllFamilies. A non-empty query keeps families whose lowercased
     * title contains it, and an empty query keeps all of them. Titles are then sorted
     * case-insensitively, with null titles ordered as empty strings. For example, typing " Bio "
     * gives the query "bio", which keeps "Biology 101" and "MicroBIO" and drops a family with a
     * null title. The add entry is appended after sorting so it stays last; with nothing loaded,
     * the list holds only that entry.
     */
    public void showFilteredResults() {
        String query = getQuery();
        ArrayList<FamilyDisplay> filteredFamilies = new ArrayList<FamilyDisplay>();
        if(mAllFamilies != null) {
            if (isValidQuery(query)) {
                for (FamilyDisplay family : mAllFamilies) {
                    if (family.getTitle() != null && family.getTitle().toLowerCase().contains(query)) {
                        filteredFamilies.add(family);
                    }
                }
            } else {
                filteredFamilies.addAll(mAllFamilies);
            }
        }

        Collections.sort(filteredFamilies, new Comparator<FamilyDisplay>() {
            public int compare(FamilyDisplay lhs, FamilyDisplay rhs) {
                String t1 = lhs.getTitle() == null ? "" : lhs.getTitle();
                String t2 = rhs.getTitle() == null ? "" : rhs.getTitle();
                return String.CASE_INSENSITIVE_ORDER.compare(t1, t2);
            }
        });

        mFamilyAdapter.clear();
        mFamilyAdapter.addAll(filteredFamilies);
        mFamilyAdapter.add(mAddFamily);

        setListShown(true);
    }

    /**
     * Trimmed and lowercased so it can match lowercased titles. Returns an empty string rather
     * than null.
     */
    protected String getQuery() {
        String query = "";
        if(mSearchField.getText() != null) {
            query = mSearchField.getText().toString().trim().toLowerCase();
        }
        return query;
    }

    protected boolean isValidQuery(CharSequence query) {
        return !StringUtils.isNullOrEmpty(query);
    }

    @Override
    public Loader<SbLoaderResult<List<FamilyDisplay>>> onCreateLoader(int id, Bundle args) {
        Loader<SbLoaderResult<List<FamilyDisplay>>> loader = null;
        if (id == 24) {
            // Reads the token from preferences. The subject falls back to -1 when the args do not
            // contain it.
            loader = new FamilyLoader(getActivity(), PreferenceUtils.getToken(), args.getInt(KEY_NETWORK_ID), args.getInt(KEY_SUBJECT_ID, -1));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<FamilyDisplay>>> loader, SbLoaderResult<List<FamilyDisplay>> result) {
        mFamilyAdapter.clear();
        // The host is told when the list is null or empty, but the list is still shown so the add
        // entry stays reachable.
        mAllFamilies = result.getData();

		if(mAllFamilies == null || mAllFamilies.size() == 0) {
			mCallbacks.onNoFamiliesAvailable();
		}

        showFilteredResults();
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<FamilyDisplay>>> loader) {
        // Not needed
    }

    /**
     * Uses the framework row layout's text1 view. On each bind it sets the trimmed, capitalized
     * title and sets or clears the add icon, because a recycled row may still carry the icon from
     * another position.
     */
    private class FamilyDisplayAdapter extends ArrayAdapter<FamilyDisplay> {

        public FamilyDisplayAdapter() {
            super(getActivity(), R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView title = (TextView) view.findViewById(android.R.id.text1);
            String familyTitle = getItem(position).getTitle();
            title.setText(StringUtils.capitalizedString(familyTitle == null ? "" : familyTitle.trim()));

			if (getItem(position) == mAddFamily) {
                title.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_add, 0, 0, 0);
            } else {
                title.setCompoundDrawables(null, null, null, null);
            }

            return view;
        }
    }

    public interface Callbacks {
        void onFamilySelected(FamilyDisplay family);
		void onNoFamiliesAvailable();
        void showAddNewFamily(String currentFamily);
    }

    /**
     * No-op callbacks used before attach and after detach.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onFamilySelected(FamilyDisplay family) {}

		@Override
		public void onNoFamiliesAvailable() {}

        @Override
        public void showAddNewFamily(String currentFamily) {}
    };

}
