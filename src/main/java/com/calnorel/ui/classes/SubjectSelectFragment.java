/*
 * Lets the user pick a subject from a list loaded for one network and narrowed by a search box. On
 * resume it either starts a loader for the network's subjects or, if they are already held,
 * reapplies the filter. The full list is kept in mAllSubjects, and each text change rebuilds the
 * visible rows from it. Matching keeps names that contain the query and puts names starting with
 * it first. A tapped row goes to the host activity through Callbacks, which the host must
 * implement.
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

import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.R;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.SubjectLoader;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fragment that allows user to select a subject.
 */

public class SubjectSelectFragment extends AbstractSbListFragment implements TextWatcher, SbLoaderCallbacks<List<SubjectDisplay>> {
    private static final String ARG_NETWORK_ID = "ARG_NETWORK_ID";
    private static final String ARG_SUBJECT_NAME = "ARG_SUBJECT_NAME";

    /**
     * No-op listener used before attach and after detach, so a late list click does nothing
     * instead of reaching a host that is gone.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onSubjectSelected(SubjectDisplay subject) {
        }
    };
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";

    private Callbacks mCallbacks = sDummyCallbacks;
    private EditText mSubjectName;
    private SubjectDisplayAdapter mSubjectAdapter;
    private int mNetworkId;
    /**
     * Full unfiltered list from the last load. It stays null until the first load finishes, and
     * onResume checks that to decide whether to load.
     */
    private List<SubjectDisplay> mAllSubjects;

    /**
     * Packs the network id and initial search text into the fragment arguments, which are restored
     * when the framework recreates the fragment, unlike constructor fields.
     */
    public static SubjectSelectFragment newInstance(int networkId, String subjectName) {
        SubjectSelectFragment fragment = new SubjectSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NETWORK_ID, networkId);
        args.putString(ARG_SUBJECT_NAME, subjectName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public and empty because the framework recreates fragments through a no-argument
     * constructor; callers use newInstance instead.
     */
    @Deprecated
    public SubjectSelectFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, rather than at the first click, if the host cannot receive the
        // selection.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            throw new ClassCastException(activity.getClass().getName() + " must implement " +
                    Callbacks.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so mAllSubjects stays loaded and
        // onResume can refilter without reloading.
        setRetainInstance(true);

        mSubjectAdapter = new SubjectDisplayAdapter();
        setListAdapter(mSubjectAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subject_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNetworkId = getArguments().getInt(ARG_NETWORK_ID);
        mSubjectName = (EditText) view.findViewById(R.id.subject_name);
        mSubjectName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Search and Done only hide the keyboard. Filtering already runs on every
                // keystroke, so nothing else needs to happen here.
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSubjectName.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        // Prefills the box with the passed name and selects all of it, so typing replaces it. This
        // runs before onResume adds the text listener, so it triggers no filtering.
        mSubjectName.setText(getArguments().getString(ARG_SUBJECT_NAME));
        mSubjectName.selectAll();

        mSubjectAdapter = new SubjectDisplayAdapter();
        setListAdapter(mSubjectAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAllSubjects == null) {
            Bundle args = new Bundle();
            args.putInt(KEY_NETWORK_ID, mNetworkId);
            // Hides the list until onLoadFinished calls showFilteredResults, which shows it again.
            setListShown(false);
            getLoaderManager().initLoader(23, args, this);
        } else {
            showFilteredResults();
        }

        // Added in onResume and removed in onPause, so text changes only filter while the fragment
        // is in the foreground.
        mSubjectName.addTextChangedListener(this);
        // A non-empty query also calls initLoader with the same id and arguments. initLoader
        // reuses an existing loader with that id rather than creating another.
        if (isValidQuery()) {
            Bundle args = new Bundle();
            args.putInt(KEY_NETWORK_ID, mNetworkId);
            getLoaderManager().initLoader(23, args, this);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSubjectName.removeTextChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // getItem indexes the filtered rows the adapter currently holds, not mAllSubjects.
        mCallbacks.onSubjectSelected(mSubjectAdapter.getItem(position));
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        showFilteredResults();
    }

    /**
     * Rebuilds the adapter from mAllSubjects. Example: with query "bio", both "Biology" and
     * "Microbiology" match, and "Biology" sorts first because it starts with the query. An empty
     * query keeps every subject in plain alphabetical order, since every name starts with the
     * empty string. If nothing is loaded yet, the list is just emptied and shown.
     */
    public void showFilteredResults() {
        final String query = getQuery();
        List<SubjectDisplay> filteredResults = new ArrayList<SubjectDisplay>();
        if (mAllSubjects != null) {
            if (isValidQuery(query)) {
                for (SubjectDisplay subject : mAllSubjects) {
                    // Matching ignores case because getQuery has already lowercased the query and
                    // the name is lowercased here.
                    if (subject.getName().toLowerCase().contains(query)) {
                        filteredResults.add(subject);
                    }
                }
            } else {
                filteredResults.addAll(mAllSubjects);
            }

            Collections.sort(filteredResults, new Comparator<SubjectDisplay>() {
                @Override
                public int compare(SubjectDisplay subjectDisplay, SubjectDisplay subjectDisplay2) {
                    String name1 = subjectDisplay.getName().trim().toLowerCase();
                    String name2 = subjectDisplay2.getName().trim().toLowerCase();

                    // Sort the names by making sure ones that start with query take priority.
                    if (name1.startsWith(query) && !name2.startsWith(query)) {
                        return -1;
                    } else if (name2.startsWith(query) && !name1.startsWith(query)) {
                        return 1;
                    } else {
                        return name1.compareTo(name2);
                    }
                }
            });
        }

        mSubjectAdapter.clear();
        mSubjectAdapter.addAll(filteredResults);
        setListShown(true);
    }

    /**
     * Trimmed and lowercased, so surrounding spaces never affect matching and an entry of only
     * spaces becomes an empty string.
     */
    protected String getQuery() {
        return mSubjectName.getText().toString().trim().toLowerCase();
    }

    protected boolean isValidQuery() {
        return isValidQuery(getQuery());
    }

    protected boolean isValidQuery(CharSequence query) {
        return !StringUtils.isNullOrEmpty(query);
    }

    @Override
    public Loader<SbLoaderResult<List<SubjectDisplay>>> onCreateLoader(int i, Bundle bundle) {
        // Only loader id 23 is created here; any other id gets null.
        if (i == 23) {
            int networkId = bundle.getInt(KEY_NETWORK_ID);
            return new SubjectLoader(getActivity(), PreferenceUtils.getToken(), networkId);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<SubjectDisplay>>> loader, SbLoaderResult<List<SubjectDisplay>> listSbLoaderResult) {
        // Replaces the held list with the loaded data, then refilters against whatever the user
        // has typed so far.
        mSubjectAdapter.clear();
        mAllSubjects = listSbLoaderResult.getData();
        showFilteredResults();
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<SubjectDisplay>>> loader) {
    }

    public interface Callbacks {
        void onSubjectSelected(SubjectDisplay subject);
    }

    /**
     * Rows use simple_list_item_1 and show each name trimmed and passed through capitalizedString;
     * the SubjectDisplay itself stays as the item.
     */
    private class SubjectDisplayAdapter extends ArrayAdapter<SubjectDisplay> {
        public SubjectDisplayAdapter() {
            super(getActivity(), R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(StringUtils.capitalizedString(getItem(position).getName().trim()));
            return view;
        }
    }
}
