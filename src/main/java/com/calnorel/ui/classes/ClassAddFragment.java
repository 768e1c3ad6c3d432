/*
 * Drives a step-by-step picker that lets the user add a class by choosing a school network, then a
 * subject (skipped for high schools), a family and a group, and finally calls AddClass to create
 * the class. Each step launches a selector activity with startActivityForResult, using an ordinal
 * of the private Request enum as the request code. onActivityResult maps that code back, and the
 * matching handler stores the pick, clears dependent picks and opens the next selector. The five
 * layout rows mirror the four stored picks and are refreshed by updateRows. After the user
 * confirms, an AsyncTask calls AddClass and reports success or the error text to the hosting
 * activity through Callbacks.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.openapi.AddClass;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.schoolpairing.SelectSchoolActivity;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassAddFragment extends AbstractSbFragment {

    private static final String TAG = ClassAddFragment.class.getSimpleName();

    /**
     * Tag under which the confirm dialog is registered with the fragment manager in onClickAdd.
     */
    private static final String DIALOG_CONFIRM_ADD_CLASS = "confirmAddClass";
    /**
     * Argument keys are written by newInstance and read back once in onCreate.
     */
    private static final String ARG_FAMILY = "ARG_FAMILY";
    private static final String ARG_CANCEL_ON_GROUP_CANCELED = "ARG_CANCEL_ON_GROUP_CANCELED";
    private static final String ARG_GROUP_SELECT_ONLY = "ARG_GROUP_SELECT_ONLY";

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onCancel(final ClassAddFragment fragment) {}

        @Override
        public void onClassAdded(final ClassAddFragment fragment,
                final FolderDisplay classFolderDisplay) {}

        @Override
        public void onClassAddError(final String errorMessage) {}

    };

    /**
     * View references are bound in onViewCreated and stay null until then, which is why updateRows
     * checks mRows before touching any of them.
     */
    private TextView mNetworkTextView;
    private TextView mSelectClassTextView;
    private TextView mSubjectTextView;
    private TextView mFamilyTextView;
    private TextView mGroupTextView;
    private View mNetworkRow;
    private View mSelectClassRow;
    private View mSubjectRow;
    private View mFamilyRow;
    private View mGroupRow;
    private Button mCancelButton;
    private Button mAddButton;

    /**
     * The four picks form a chain. A different network clears subject, family and group, a
     * different subject clears family and group, and a different family clears the group. A
     * non-null mGroup is what onClickAdd treats as ready to add.
     */
    private NetworkNode mNetwork;
    private SubjectDisplay mSubject;
    private FamilyDisplay mFamily;
    private GroupDisplay mGroup;

    /**
     * When true, canceling the group selector cancels the whole fragment. The first successful
     * group pick clears it, so later cancels of that selector leave the fragment open.
     */
    private boolean mCancelOnGroupCanceled;
    /**
     * When true, only the group row reacts to taps; onCreate falls back to true if the argument is
     * absent.
     */
    private boolean mGroupSelectOnly;

    /**
     * Rows in display order. Index 0 is the network row, which updateRows never hides.
     */
    private View[] mRows;

    /**
     * The fragment's current callback object, which is notified of cancel and
     * class add events.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Public no-argument constructor the framework uses to recreate the fragment; configuration
     * goes through newInstance and its argument bundle instead.
     */
    public ClassAddFragment() {}

    /**
     * Packs the initial family and the two flags into the argument bundle. A null family makes
     * onCreate start from the network choice.
     */
    public static ClassAddFragment newInstance(FamilyDisplay selectedFamily, boolean cancelOnGroupCanceled, boolean groupSelectOnly) {
        ClassAddFragment classAddFragment = new ClassAddFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FAMILY, selectedFamily);
        args.putBoolean(ARG_CANCEL_ON_GROUP_CANCELED, cancelOnGroupCanceled);
        args.putBoolean(ARG_GROUP_SELECT_ONLY, groupSelectOnly);
        classAddFragment.setArguments(args);
        return classAddFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the picked network, subject, family and group in memory
        // across configuration changes.
        setRetainInstance(true);
        mCancelOnGroupCanceled = getArguments().getBoolean(ARG_CANCEL_ON_GROUP_CANCELED, false);
        mGroupSelectOnly = getArguments().getBoolean(ARG_GROUP_SELECT_ONLY, true);

        // onCreate runs before the view exists, so the updateRows calls reached from here return
        // early, and onResume fills in the rows later. The branches choose the first screen to
        // open: the group step for a given family, class search for a single network, or a network
        // selector otherwise.
        if (UserUtils.getUserNetworks().size() > 0) {
            // user is already in networks
            mFamily = (FamilyDisplay)getArguments().getSerializable(ARG_FAMILY);
            if (mFamily != null) {
                // go to the family, who needs a group
                mSubject = mFamily.getSubject();
                // Finds the user's network whose id matches the family's network key; if none
                // matches, mNetwork stays null.
                for (NetworkNode node : UserUtils.getUserNetworks()) {
                    if (node.getKey().getId().equals(mFamily.getNetworkKey().getId())) {
                        this.mNetwork = node;
                        break;
                    }
                }
                onFamilySelected();
            } else {
                // are we in more than one network?
                mNetwork = UserUtils.getUserNetworks().get(0);
                if (UserUtils.getUserNetworks().size() == 1) {
                    // if user is only in one network, fire that as the selected network
                    onNetworkSelected();
                } else {
                    // start with user's networks, since need to select a network
                    showNetworkSelector();
                }
            }
        } else {
            // start new school, since need to select a network
            showNetworkSelector();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both buttons log a tracking event before acting. Cancel goes straight to the host, while
        // add goes through the checks in onClickAdd.
        mCancelButton = (Button)view.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "cancel");
                mCallbacks.onCancel(ClassAddFragment.this);
            }
        });
        mAddButton = (Button)view.findViewById(R.id.button_add);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "add");
                onClickAdd();
            }
        });

        mNetworkTextView = (TextView)view.findViewById(R.id.textview_network);
        mSelectClassTextView = (TextView)view.findViewById(R.id.textview_select_class);
        mSubjectTextView = (TextView)view.findViewById(R.id.textview_subject);
        mFamilyTextView = (TextView)view.findViewById(R.id.textview_family);
        mGroupTextView = (TextView)view.findViewById(R.id.textview_group);

        // In group-only mode the upper rows are made non-clickable and get no listeners, so the
        // user can change only the group.
        if (mGroupSelectOnly) {
            mSelectClassTextView.setClickable(false);
            mNetworkTextView.setClickable(false);
            mSubjectTextView.setClickable(false);
            mFamilyTextView.setClickable(false);
        } else {
            mSelectClassTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showClassSearch();
                }
            });

            mNetworkTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showNetworkSelector();
                }
            });

            mSubjectTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSubjectSelect();
                }
            });

            mFamilyTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showFamilySelect();
                }
            });
        }

        // The group row is tappable in both modes.
        mGroupTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGroupSelect();
            }
        });

        mNetworkRow = view.findViewById(R.id.row_network);
        mSelectClassRow = view.findViewById(R.id.row_select_class);
        mSubjectRow = view.findViewById(R.id.row_subject);
        mFamilyRow = view.findViewById(R.id.row_family);
        mGroupRow = view.findViewById(R.id.row_group);

        // Order matters here, because updateRows skips index 0 and hides indices 1 to 4.
        mRows = new View[] { mNetworkRow, mSelectClassRow, mSubjectRow, mFamilyRow, mGroupRow };
    }

    /**
     * Either opens the confirm dialog or shows a toast naming the first missing pick.
     */
    protected void onClickAdd() {
        // A non-null group is taken to mean the chain is complete. The confirm text is built from
        // the family's full name, so mFamily must also be set by then.
        if (mGroup != null) {
            final String confirmMsg = getString(R.string.will_be_adding) + StringUtils.capitalizedString(mFamily.getFullName()) + getString(R.string.as_your_class);
            // The dialog gets CONFIRM's ordinal as its request code, which onActivityResult routes
            // to onConfirmResult.
            ConfirmDialogFragment.show(confirmMsg, ClassAddFragment.this, Request.CONFIRM.ordinal(), DIALOG_CONFIRM_ADD_CLASS, getFragmentManager());
        } else {
            final int messageId;
            // The checks walk the chain top-down and report only the first gap. For example, on a
            // network that is not a high school, with a subject picked and no family, the first
            // two checks pass and the toast asks for the course. For high schools the subject
            // check is skipped.
            if (mNetwork == null) {
                // If a network was not selected
                messageId = R.string.please_select_school;
            } else if (mSubject == null && !isHighSchool()) {
                // then a subject wasn't selected
                messageId = R.string.please_select_class;
            } else if (mFamily == null) {
                // a family wasn't selected
                messageId = R.string.please_select_course;
            } else {
                // Only the group is missing here, and the wording depends on the network type.
                if (isHighSchool()) {
                    // so the group wasn't selected
                    messageId = R.string.please_select_teacher;
                } else {
                    messageId = R.string.please_select_professor;
                }
            }

            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each constant's ordinal is the request code for the screen it stands for. Every code is
     * built from and read back through this enum, so reordering constants changes the codes
     * consistently on both sides.
     */
    private enum Request {
        CLASS_SEARCH,
        SCHOOL_SELECT,
        SUBJECT_SELECT,
        FAMILY_SELECT,
        GROUP_SELECT,
        GROUP_ADD,
        CONFIRM,
        DONE_NOW_CONTINUE;

        /**
         * Maps a request code back to its constant by ordinal. For example, 6 gives CONFIRM and 7
         * gives DONE_NOW_CONTINUE, while any code outside 0 to 7 gives null. Despite the parameter
         * name, the value passed in is the request code.
         */
        public static Request valueOf(final int resultCode) {
            for (Request r : values()) {
                if (r.ordinal() == resultCode) {
                    return r;
                }
            }
            return null;
        }
    }

    /**
     * Overload that turns the Request into its ordinal, so callers never build raw codes.
     */
    private void startActivityForResult(final Intent intent, final Request request) {
        startActivityForResult(intent, request.ordinal());
    }

    /**
     * Users who already belong to networks pick among them, and others go to the school search.
     * Both selectors report back under SCHOOL_SELECT.
     */
    protected void showNetworkSelector() {
        final Intent intent;
        if (UserUtils.userHasNetworks()) {
            intent = new Intent(getActivity(), UserNetworksActivity.class);
        } else {
            intent = new Intent(getActivity(), SelectSchoolActivity.class);
        }
        startActivityForResult(intent, Request.SCHOOL_SELECT);
    }

    /**
     * Needs mNetwork set, since the network id is always sent. The current subject name, when
     * present, is passed capitalized so the selector can show it.
     */
    private void showSubjectSelect() {
        final Intent intent = new Intent(getActivity(), SubjectSelectActivity.class);
        intent.putExtra("EXTRA_NETWORK_ID", mNetwork.getKey().getId());
        if (mSubject != null && !StringUtils.isNullOrEmpty(mSubject.getName())) {
            intent.putExtra("EXTRA_SUBJECT_NAME", StringUtils.capitalizedString(mSubject.getName()));
        }
        startActivityForResult(intent, Request.SUBJECT_SELECT);
    }

    /**
     * Sends the network id and a high-school flag only when true. It also passes any current
     * subject id and family title as context for the family selector.
     */
    private void showFamilySelect() {
        final Intent intent = new Intent(getActivity(), FamilySelectActivity.class);
        intent.putExtra("EXTRA_NETWORK_ID", mNetwork.getKey().getId());
        if (mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL) {
            intent.putExtra("EXTRA_IS_HIGH_SCHOOL", true);
        }

        if (mSubject != null && mSubject.getSubjectKey() != null) {
            intent.putExtra("EXTRA_SUBJECT_ID", mSubject.getSubjectKey().getId());
        }

        if (mFamily != null && !StringUtils.isNullOrEmpty(mFamily.getTitle())) {
            intent.putExtra("EXTRA_FAMILY_TITLE", mFamily.getTitle());
        }
        startActivityForResult(intent, Request.FAMILY_SELECT);
    }

    /**
     * Opens the group list for a family whose key id is zero or more; otherwise the user is sent
     * to type a new group name. For example, a key id of 42 opens GroupSelectActivity, while a
     * missing key yields -1 and opens GroupAddActivity.
     */
    private void showGroupSelect() {
        if (getFamilyKey() >= 0) {
            final Intent intent = new Intent(getActivity(), GroupSelectActivity.class);
            intent.putExtra("EXTRA_FAMILY_ID", mFamily.getFamilyKey().getId());
            if (mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL) {
                intent.putExtra("EXTRA_IS_HIGH_SCHOOL", true);
            }
            startActivityForResult(intent, Request.GROUP_SELECT);
        } else {
            showGroupAdd();
        }
    }

    /**
     * Returns the family's key id, or -1 when there is no family or no key, so callers can test
     * with >= 0.
     */
    private int getFamilyKey() {
        int familyKey = -1;
        if (mFamily != null && mFamily.getFamilyKey() != null) {
            familyKey = mFamily.getFamilyKey().getId();
        }
        return familyKey;
    }

    /**
     * Unlike the other selectors, this one always sends the high-school flag, whether true or
     * false.
     */
    private void showGroupAdd() {
        final Intent intent = new Intent(getActivity(), GroupAddActivity.class);
        intent.putExtra("EXTRA_IS_HIGH_SCHOOL", isHighSchool());
        startActivityForResult(intent, Request.GROUP_ADD);
    }

    /**
     * Sends the network id and whether it is a high school. The search either returns a group or
     * asks for manual selection, handled in onSearchClassResult.
     */
    private void showClassSearch() {
        final Intent intent = new Intent(getActivity(), ClassSearchActivity.class);
        intent.putExtra("EXTRA_NETWORK_ID", mNetwork.getKey().getId());
        intent.putExtra("EXTRA_IS_HIGH_SCHOOL", mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL);
        startActivityForResult(intent, Request.CLASS_SEARCH);
    }

    private ArrayList<NetworkNode> getUserNetworksArrayList() {
        final ArrayList<NetworkNode> userNetworksList;
        final List<NetworkNode> userNetworks = UserUtils.getUserNetworks();
        if (userNetworks instanceof ArrayList<?>) {
            userNetworksList = (ArrayList<NetworkNode>)userNetworks;
        } else {
            userNetworksList = new ArrayList<NetworkNode>(userNetworks.size());
            userNetworksList.addAll(userNetworks);
        }
        return userNetworksList;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View classAddView = inflater.inflate(R.layout.class_add, container, false);
        return classAddView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Throws if the host does not implement Callbacks. Otherwise the host replaces the no-op
     * callbacks until onDetach.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks)activity;
    }

    /**
     * Refreshes the rows on every resume. Picks made in onCreate, before the views existed, first
     * become visible here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRows();
    }

    /**
     * Until the next attach, every event goes to the no-op callbacks, including the result of an
     * add task that finishes meanwhile.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Rebuilds row visibility and text from the four picks. With only a network, the class search
     * row shows. Once a subject is picked, or for a high school once any pick exists, the subject
     * (when present) and family rows show, plus the group row if a family exists.
     */
    private void updateRows() {
        // Views are bound only after onViewCreated, so calls from onCreate land here and return.
        if (mRows == null) {
            return;
        }

        // hide every row except the network row, then show only the rows that apply
        for (int i = 1; i < mRows.length; i++) {
            mRows[i].setVisibility(View.GONE);
        }

        // Without a network, every row but the network row stays hidden.
        if (mNetwork != null) {
            mNetworkTextView.setText(mNetwork.getName());

            if (mSubject == null && mFamily == null && mGroup == null) {
                //if the user hasn't touched anything (not subject, family, group) then we show the class search box (the second row)
                mSelectClassRow.setVisibility(View.VISIBLE);
            } else if (mSubject != null || isHighSchool()) {
                //the user has selected a subject (we don't track subject for high schools), so we show subject, family, and group views
                if (mSubject != null) {
                    mSubjectTextView.setText(StringUtils.capitalizedString(mSubject.getName()));
                    mSubjectRow.setVisibility(View.VISIBLE);
                }
                if (mFamily != null) {
                    // With a family chosen, the group row also shows, holding either the group's
                    // name or a prompt worded for the network type.
                    mFamilyTextView.setText(StringUtils.capitalizedString(mFamily.getTitle()));
                    //if group has text, use that. if not, use the last part of the hint string
                                if (mGroup != null) {
                                    mGroupTextView.setText(StringUtils.capitalizedString(mGroup.getName()));
                                } else {
                                    if (isHighSchool()) {
                                        mGroupTextView.setText(R.string.select_your_teacher);
                                    } else {
                                        mGroupTextView.setText(R.string.select_your_professor);
                                    }
                                }
                        mGroupRow.setVisibility(View.VISIBLE);
                } else {
                    // With no family yet, the family row shows a placeholder label that depends on
                    // the network type.
                    if (isHighSchool()) {
                        mFamilyTextView.setText(R.string.class_string);
                    } else {
                        mFamilyTextView.setText(R.string.class_number);
                    }
                }
                // The family row shows whenever this branch runs, with or without a family.
                mFamilyRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads mNetwork without a null check, so callers need a network already picked;
     * onSearchClassResult tests for null itself instead.
     */
    private boolean isHighSchool() {
        return mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
    }

    /**
     * This is the common entry point for every selector and the confirm dialog. The request code
     * picks the handler, and the result code is passed along.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Intent data may be null (e.g. on cancel). This makes the logic cleaner below.
        @SuppressWarnings("resource")
        final Intent fixedData = data == null ? new Intent() : data;

        // Codes that match no Request ordinal are only logged.
        final Request r = Request.valueOf(requestCode);
        if (r != null) {
            Log.d(TAG, "onActivityResult(" + r + ", " + resultCode + ", " + fixedData + ")");
            switch (r) {
                case SCHOOL_SELECT:
                    onSelectSchoolResult(resultCode, fixedData);
                    break;
                case CLASS_SEARCH:
                    onSearchClassResult(resultCode, fixedData);
                    break;
                case SUBJECT_SELECT:
                    onSelectSubjectResult(resultCode, fixedData);
                    break;
                case FAMILY_SELECT:
                    onSelectFamilyResult(resultCode, fixedData);
                    break;
                case GROUP_SELECT:
                    onSelectGroupResult(resultCode, fixedData);
                    break;
                case GROUP_ADD:
                    onAddGroupResult(resultCode, fixedData);
                    break;
                case CONFIRM:
                    onConfirmResult(resultCode);
                    break;
                case DONE_NOW_CONTINUE:
                    onDoneNowContinueResult();
                    break;
                default:
                    break;
            }
        } else {
            Log.w(TAG, "onActivityResult: Unexpected resultCode: " + requestCode);
        }
    }

    /**
     * Handles the result of either network selector. Their result codes mean different things, and
     * each case reads its own extra key.
     */
    protected void onSelectSchoolResult(final int resultCode, final Intent fixedData) {
        Log.d(TAG, "onSelectSchoolResult(" + resultCode + ", " + fixedData + ")");
        switch (resultCode) {
            // A canceled selector ends the fragment only when no network was kept.
            case Activity.RESULT_CANCELED:
                onNetworkSelectionCanceled();
                break;
            // Custom results from the school selectors: 1 (UserNetworksActivity) and 12
            // (SelectSchoolActivity) bring a new-school request, 11 a network. They sit beside
            // RESULT_OK (-1) and RESULT_CANCELED (0), and each reads a different extra key.
            case 1:
            // Both labels share one body, which opens DoneNowContinueActivity with the action type
            // taken from the result.
            case Results.NEW_SCHOOL_REQUEST:
                // A new school was requested
                @SuppressWarnings("resource")
                DoneNowContinueActivity.ActionType actionType = (DoneNowContinueActivity.ActionType)fixedData.getSerializableExtra("SCHOOL_REQUEST_RESULT");
                onNewSchoolRequested(actionType);
                break;
            case Results.DONE_NOW_CONTINUE:
                // A network was picked from the school selector
                @SuppressWarnings("resource")
                NetworkNode network = (NetworkNode)fixedData.getSerializableExtra("SCHOOL_NETWORK_NODE");
                onNetworkSelected(network);
                break;
            // A null network is passed on here as well, and onNetworkSelected treats it as a
            // cancel.
            case Activity.RESULT_OK:
                // Success
                NetworkNode networkNode = (NetworkNode)fixedData.getSerializableExtra("EXTRA_NETWORK_NODE");
                onNetworkSelected(networkNode);
                break;
            default:
                break;
        }
    }

    /**
     * Result code 1 means the user wants to choose manually. High schools then go straight to the
     * family list, and others go to the subject list first.
     */
    protected void onSearchClassResult(final int resultCode, final Intent fixedData) {
        if (resultCode == Activity.RESULT_OK) {
            // Success
            @SuppressWarnings("resource")
            GroupDisplay group = (GroupDisplay)fixedData.getSerializableExtra("EXTRA_GROUP_DISPLAY");
            // addWhenNew is true when the found group has no key or a negative id, so
            // onGroupSelected drops it and asks for a group name instead. For example, a group
            // with id -1 opens GroupAddActivity.
            onGroupSelected(group, group == null || group.getGroupKey() == null || group.getGroupKey().getId() < 0);
        } else if (resultCode == 1) {
            // The user chose to pick the class manually
            boolean isHighSchool = mNetwork != null && mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
            if (isHighSchool) {
                showFamilySelect();
            } else {
                showSubjectSelect();
            }
        }
    }

    /**
     * Only a successful result changes the subject; a cancel keeps the current picks.
     */
    protected void onSelectSubjectResult(final int resultCode, final Intent fixedData) {
        if (resultCode == Activity.RESULT_OK) {
            // Success
            @SuppressWarnings("resource")
            SubjectDisplay subject = (SubjectDisplay)fixedData.getSerializableExtra("EXTRA_SUBJECT_DISPLAY");
            onSubjectSelected(subject);
        }
    }

    /**
     * Only RESULT_OK stores the family; any other code leaves the picks as they were.
     */
    protected void onSelectFamilyResult(final int resultCode, final Intent fixedData) {
        if (resultCode == Activity.RESULT_OK) {
            // Success
            @SuppressWarnings("resource")
            FamilyDisplay family = (FamilyDisplay)fixedData.getSerializableExtra("EXTRA_FAMILY_DISPLAY");
            onFamilySelected(family);
        }
    }

    /**
     * A successful pick also switches off cancel-on-group-cancel. A cancel closes the fragment
     * only while that flag is still set.
     */
    private void onSelectGroupResult(final int resultCode, final Intent fixedData) {
        if (resultCode == Activity.RESULT_OK) {
            mCancelOnGroupCanceled = false;
            @SuppressWarnings("resource")
            GroupDisplay group = (GroupDisplay)fixedData.getSerializableExtra("EXTRA_GROUP_DISPLAY");
            onGroupSelected(group, false);
        } else if (resultCode == Activity.RESULT_CANCELED && mCancelOnGroupCanceled) {
            // Cancels the whole fragment through the host.
            mCallbacks.onCancel(this);
        }
    }

    private void onAddGroupResult(final int resultCode, final Intent fixedData) {
        if (resultCode == Activity.RESULT_OK) {
            // Success
            @SuppressWarnings("resource")
            String groupName = fixedData.getStringExtra("EXTRA_GROUP_NAME");
            // An id of -1 marks a group that exists only by name. addClass sees the negative id
            // and sends the name instead of a key.
            GroupDisplay group = new GroupDisplay(-1);
            group.setName(groupName);
            onGroupSelected(group, false);
        }
    }

    /**
     * Starts the add only on RESULT_OK; any other code is logged as a cancel.
     */
    protected void onConfirmResult(final int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "dialog_confirm_ok");
            addClass();
        } else {
            trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "dialog_confirm_cancel");
        }
    }

    /**
     * Finishing the new-school flow always ends this fragment, whatever the result code.
     */
    protected void onDoneNowContinueResult() {
        // Notify callback that the user canceled. Hosting activity can then take appropriate action (e.g. Finish activity).
        mCallbacks.onCancel(this);
    }

    /**
     * Picking the same network again keeps subject, family and group, while a different or null
     * network clears them. After that, a null network is handled as a cancel, and any other
     * network moves on to class search.
     */
    protected void onNetworkSelected(final NetworkNode networkNode) {
        Log.d(TAG, "onNetworkSelected(" + networkNode + ")");
        NetworkNode oNetwork = mNetwork;
        mNetwork = networkNode;

        //if the user has selected a different network than originally, or no network, clear out the previously selected subject, family, and group
        if (mNetwork == null || !mNetwork.equals(oNetwork)) {
            mSubject = null;
            mFamily = null;
            mGroup = null;
        }
        if (mNetwork == null) {
            onNetworkSelectionCanceled();
        } else {
            onNetworkSelected();
        }
    }

    /**
     * Shows the network name, then opens class search as the next step.
     */
    private void onNetworkSelected() {
        updateRows();
        showClassSearch();
    }

    /**
     * Closes the fragment only when no network is stored. With a network kept from before, a
     * cancel just leaves the current picks on screen.
     */
    protected void onNetworkSelectionCanceled() {
        if (mNetwork == null) {
            // If the user didn't select a network, notify the callback that the user canceled. Calling activity can then take appropriate action (e.g. Finish activity).
            mCallbacks.onCancel(this);
        }
    }

    /**
     * Forwards the action type under the same extra key it arrived with. The result comes back as
     * DONE_NOW_CONTINUE.
     */
    protected void onNewSchoolRequested(final DoneNowContinueActivity.ActionType actionType) {
        Intent intent = new Intent();
        intent.putExtra("SCHOOL_REQUEST_RESULT", actionType);
        intent.setClass(getActivity(), DoneNowContinueActivity.class);
        startActivityForResult(intent, Request.DONE_NOW_CONTINUE);
    }

    /**
     * Keeps family and group only when the same subject is picked again, then moves on to the
     * family selector.
     */
    protected void onSubjectSelected(final SubjectDisplay subjectDisplay) {
        if (subjectDisplay == null || !subjectDisplay.equals(mSubject)) {
            mFamily = null;
            mGroup = null;
        }

        mSubject = subjectDisplay;
        onSubjectSelected();
    }

    private void onSubjectSelected() {
        updateRows();
        showFamilySelect();
    }

    /**
     * Keeps the group only when the same family is picked again. The family must be non-null,
     * since its subject is read right after storing it.
     */
    protected void onFamilySelected(final FamilyDisplay family) {
        if (family == null || !family.equals(mFamily)) {
            mGroup = null;
        }

        mFamily = family;

        // Carry over the subject the user selected.
        if (mFamily.getSubject() == null) {
            // A family without a subject inherits the subject picked in this flow, so later steps
            // and updateRows see one.
            mFamily.setSubject(mSubject);
        }

        onFamilySelected();
    }

    /**
     * Refreshes the rows, then moves straight on to the group step, which opens either the group
     * list or the group-name entry.
     */
    private void onFamilySelected() {
        updateRows();
        showGroupSelect();
    }

    /**
     * Stores the group and lets its family, when it carries one, override the picked family. A
     * family with its own subject also overrides mSubject, so a pick from class search fills in
     * the upper rows.
     */
    protected void onGroupSelected(final GroupDisplay group, final boolean addWhenNew) {

        if (group.getFamily() != null) {
            // prefer one set from db query over (potential) one set from user selection
            mFamily = group.getFamily();
            if (mFamily.getSubject() == null) {
                // No subject (e.g. high school), so carry over the subject the user selected.
                mFamily.setSubject(mSubject);
            } else {
                // There is a subject
                mSubject = group.getFamily().getSubject();
            }
        }

        // A missing key or negative group id marks a teacher or professor that does not exist on the server yet.
        // With addWhenNew the pick is dropped and GroupAdd opens for a name. Otherwise the group
        // is kept, and addClass sends only its name.
        if (addWhenNew && (group.getGroupKey() == null || group.getGroupKey().getId() < 0)) {
            // The incomplete pick is dropped, so onClickAdd keeps asking for a group until a name
            // comes back from GroupAdd.
            mGroup = null;
            updateRows();
            showGroupAdd();
        } else {
            mGroup = group;
            updateRows();
        }

    }

    /**
     * Runs one of three AddClass calls off the main thread and reports the outcome on the main
     * thread. It needs mFamily and mGroup set, and also mNetwork when the family is new.
     */
    protected void addClass() {
        AsyncTask<Void, Void, FolderDisplay> task = new AsyncTask<Void, Void, FolderDisplay>() {
            // Set in doInBackground when a call throws, and read in onPostExecute, which runs
            // afterwards.
            private String mErrorMessage = null;

            @Override
            protected FolderDisplay doInBackground(final Void... params) {
                try {
                    // The branches run in order. A family with a negative id is sent as titles
                    // with the network key and the subject key (null when no subject is set),
                    // together with the group name. A known family with a negative group id sends
                    // the family key and group name. Otherwise both keys are sent. For example,
                    // family id 15 with group id -1 takes the second call.
                    if (mFamily.getFamilyKey().getId() < 0) {
                        return AddClass.addClass(PreferenceUtils.getToken(), StringUtils.capitalizedString(mFamily.getFullName()), (NetworkKey)mNetwork.getKey(), mSubject != null ? mSubject.getSubjectKey() : null, mFamily.getTitle(), mGroup.getName());
                    }
                    if (mGroup.getGroupKey().getId() < 0) {
                        return AddClass.addClass(PreferenceUtils.getToken(), StringUtils.capitalizedString(mFamily.getFullName()), mFamily.getFamilyKey(), mGroup.getName());
                    }
                    return AddClass.addClass(PreferenceUtils.getToken(), StringUtils.capitalizedString(mFamily.getFullName()), mFamily.getFamilyKey(), mGroup.getGroupKey());
                } catch (SbOpenApiException e) {
                    // Either exception leaves mErrorMessage set and falls through to return null,
                    // which onPostExecute treats as failure.
                    Log.e(TAG, "Error adding class", e);
                    mErrorMessage = e.getErrorMessage().getText();
                } catch (SbException e) {
                    Log.e(TAG, "Error adding class", e);
                    mErrorMessage = e.getServiceError().toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final FolderDisplay classFolderDisplay) {
                super.onPostExecute(classFolderDisplay);
                // A non-null folder means success, and null means the add failed.
                if (classFolderDisplay != null) {
                    trackEvent(EventCategory.CLASS_PAIRING, EventAction.CLASS_ADDED, "success");
                    mCallbacks.onClassAdded(ClassAddFragment.this, classFolderDisplay);
                } else {
                    trackEvent(EventCategory.CLASS_PAIRING, EventAction.CLASS_ADDED, "error: " + mErrorMessage);
                    mCallbacks.onClassAddError(mErrorMessage);
                }
            }
        };
        // Started from onConfirmResult, which runs on the main thread as AsyncTask requires.
        task.execute();
    }

    /**
     * A callback interface that all activities containing this fragment must implement. This mechanism allows activities to be notified of cancel and class add events.
     */
    public interface Callbacks {

        /**
         * Called for the cancel button and whenever the flow ends without a class, such as
         * canceling with no network stored or finishing the new-school screen.
         */
        void onCancel(ClassAddFragment classAddFragment);

        /**
         * Receives the text taken from the thrown exception, or null if AddClass returned null
         * without throwing.
         */
        void onClassAddError(String errorMessage);

        /**
         * Receives the folder returned by AddClass on success.
         */
        void onClassAdded(ClassAddFragment classAddFragment, FolderDisplay classFolderDisplay);

    }
}
