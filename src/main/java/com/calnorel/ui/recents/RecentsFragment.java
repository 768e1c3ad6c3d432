/*
 * Shows the user's recently studied content as a list loaded by RecentsLoader, with
 * swipe-to-refresh and reloads when the network comes back. onCreateView binds a BackpackAdapter
 * to the shared content list. onActivityCreated may show creator-program dialogs driven by shared
 * preferences, then starts loader 0. onLoadFinished clears and refills that list, or swaps an
 * empty-state layout into the empty view when the result is empty. Between onResume and onPause
 * the fragment listens for network changes, switching the action bar title between online and
 * offline text and restarting loader 0 when connectivity returns.
 */
package com.calnorel.ui.recents;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.RecentsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.backpack.BackpackAdapter;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host activity must implement Callbacks, and CreatorDialogFragment calls back into this
 * fragment as its target fragment.
 */
public class RecentsFragment extends AbstractSbListFragment implements CreatorDialogFragment.CreatorDialogCallback, SbLoaderCallbacks<List<ContentNode>>, INetworkStateListener, SbSwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "RecentsFragment";
    private BackpackAdapter contentAdapter;
    /**
     * Copied from the "HAS_CLASINTERESTFLDR" preference in onActivityCreated; when online it
     * decides which of two empty-state layouts inflateEmptyRecentsView uses. It is only ever set
     * to true, so a retained instance keeps a true value.
     */
    private boolean hasClsIntstFldr = false;
    /**
     * -1 until read from "PCP_DAYS_LEFT"; the "expiring" dialog needs a value from 1 to 6, and
     * that dialog's title shows it.
     */
    private int daysLeftInt = -1;
    /**
     * Gates both the preference-driven dialog block in onActivityCreated and showCreatorDialog
     * itself, so while false no creator dialog is shown or recorded.
     */
    private boolean isPcpVipProgramActive = false;
    private SharedPreferences mSharedPrefs;
    /**
     * Kept from onCreateView so inflateEmptyRecentsView can inflate layouts later, after a load
     * finishes.
     */
    private LayoutInflater inflater;
    /**
     * Empty until read from "PCP_EXPIRIATION_DATE"; formatted into the welcome and expiring
     * messages.
     */
    private String expireDateStr = "";
    /**
     * Starts as the no-op implementation so onRefresh can call restartOfflineSyncing safely before
     * onAttach and after onDetach.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * The fragment's root view, stored in onViewCreated; inflateEmptyRecentsView looks up
     * android.R.id.empty in it.
     */
    private View v;
    /**
     * False until the first load finishes. While false, onCreateLoader hides the list and
     * onLoadFinished reveals it; after that, restarts reload without hiding the list.
     */
    private boolean updateOnActionbar = false;
    /**
     * Backing list shared with contentAdapter and indexed by onListItemClick; it is changed in
     * place, so every change must be followed by notifyDataSetChanged.
     */
    private List<ContentNode> content = new ArrayList<>();

    /**
     * Implemented by the host activity; onRefresh calls restartOfflineSyncing on it after
     * restarting the loader.
     */
    public interface Callbacks {
        void restartOfflineSyncing();
    }

    // Do nothing while we are not attached to an activity
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void restartOfflineSyncing() {
        }
    };

    /**
     * Creates Adapter and displays data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The adapter wraps the same content list that onLoadFinished fills and receives the
        // online state as it was at view creation.
        contentAdapter = new BackpackAdapter(NetworkReceiver.isOnline(), getActivity(), content);
        setListAdapter(contentAdapter);

        // When online with an existing title, a title equal to the syncing text is left as it is.
        // The else branch also runs when online but the action bar or its title is null, so a null
        // title while online still gets the offline title.
        if (NetworkReceiver.isOnline() && getActionBar() != null && getActionBar().getTitle() != null) {
            if (!getActionBar().getTitle().toString().equals(getString(R.string.syncing_for_offline))) {
                activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recents);
            }
        } else {
            activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recentlystudied_offline);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.v = view;
        // Removes the list dividers.
        getListView().setDivider(null);
    }

    /**
     * Loads Adapter and data to display.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Keep fragment and retain
        setRetainInstance(true);

        //Set Option Menu
        setHasOptionsMenu(true);

        //Lock nav drawer
        if (getArguments() != null) {
            // Any arguments bundle, even an empty one, locks the nav drawer.
            activityHelper.preventNavDrawerOpen(getActivity(), null);
        }

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (mSharedPrefs.getBoolean("HAS_CLASINTERESTFLDR", false))
            hasClsIntstFldr = true;

        // Everything down to the loader start runs only while isPcpVipProgramActive is true.
        if (isPcpVipProgramActive) {
            //Get power creator VIP Message
            expireDateStr = mSharedPrefs.getString("PCP_EXPIRIATION_DATE", "");
            daysLeftInt = mSharedPrefs.getInt("PCP_DAYS_LEFT", -1);

            // Defaults to "saw", so a missing key shows no progress dialog.
            String vipProgress = mSharedPrefs.getString("VIP_PROGRESS", "saw");
            if (!StringUtils.isNullOrEmpty(vipProgress)) {
                // Each matched state shows its dialog once: it writes the "seen" value both
                // locally and to the server and then tracks the view event.
                if (vipProgress.equals("pending_deck")) {
                    showCreatorDialog("pending_deck");
                    onSaveTipsToSharedPrefs("VIP_PROGRESS", "saw");
                    putPcpVipSaw("VIP_PROGRESS", "saw");
                    activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.PROGRESS_VIEW);
                } else if (vipProgress.equals("pending_file")) {
                    showCreatorDialog("pending_file");
                    onSaveTipsToSharedPrefs("VIP_PROGRESS", "saw");
                    putPcpVipSaw("VIP_PROGRESS", "saw");
                    activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.PROGRESS_VIEW);
                } else if (vipProgress.equals("saw")) {

                }
            }

            // Defaults to "none", which shows nothing.
            String vipState = mSharedPrefs.getString("VIP_STATE", "none");
            if (!StringUtils.isNullOrEmpty(vipState)) {

                if (vipState.equals("none")) {
                    //Not a vip
                } else if (vipState.equals("vip")) {
                    showCreatorDialog("vip");
                    onSaveTipsToSharedPrefs("VIP_STATE", "vip_saw");
                    putPcpVipSaw("VIP_STATE", "vip_saw");
                    activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.WELCOME_VIEW);
                } else if (vipState.equals("vip_extend")) {
                    showCreatorDialog("vip_extend");
                    onSaveTipsToSharedPrefs("VIP_STATE", "vip_saw");
                    putPcpVipSaw("VIP_STATE", "vip_saw");
                    activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.WELCOME_VIEW);
                } else if (daysLeftInt > 0 && daysLeftInt < 7 && !vipState.equals("warning_saw")) {
                    showCreatorDialog("expiring");
                    //puts Shared Pref into progress so dialog doesn't show again
                    onSaveTipsToSharedPrefs("VIP_STATE", "warning_saw");
                    putPcpVipSaw("VIP_STATE", "warning_saw");
                    activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.WARNING_VIEW);
                } else if (vipState.equals("expired")) {
                    showCreatorDialog("expired");
                    onSaveTipsToSharedPrefs("VIP_STATE", "expired_saw");
                    putPcpVipSaw("VIP_STATE", "expired_saw");
                    activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.EXPIRED_VIEW);
                }
            }
        }
        // Loader id 0 is the same id used by restartLoader and destroyLoader elsewhere. initLoader
        // reuses an existing loader, so a retained instance does not start a second load.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails fast at attach time, so mCallbacks can be cast and used without checks later.
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    /**
     * Writes a string preference asynchronously via apply. A null or empty message is skipped and
     * leaves the stored value unchanged.
     */
    private void onSaveTipsToSharedPrefs(String sharedPref, String message) {
        if (!StringUtils.isNullOrEmpty(message)) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(sharedPref, message);
            editor.apply();
        }

    }

    /**
     * Builds and shows a CreatorDialogFragment for one of six known keys; any other key, or an
     * inactive program, shows nothing. The per-key branch sets the title, message and button
     * actions, and the shared tail adds the neutral and negative labels, the URL and CARD_POSITION
     * -1.
     */
    private void showCreatorDialog(String creatorDialog) {
        if (isPcpVipProgramActive) {
            if (creatorDialog.equals("vip") || creatorDialog.equals("vip_extend") || creatorDialog.equals("pending_deck") || creatorDialog.equals("pending_file") || creatorDialog.equals("expiring") || creatorDialog.equals("expired")) {
                CreatorDialogFragment mCreatorDialogFragment = new CreatorDialogFragment();
                Bundle args = new Bundle();

                if (creatorDialog.equals("vip")) {
                    args.putString("TITLE", getString(R.string.free_welcome_new_title));
                    // Actions are passed as enum ordinals, so the dialog must map them back
                    // through EventAction's declaration order. Reordering that enum changes which
                    // action each button reports.
                    args.putInt("BTN_POS_ACTION", EventAction.WELCOME_CREATE.ordinal());
                    args.putInt("BTN_NEUT_ACTION", EventAction.WELCOME_LEARN_MORE.ordinal());
                    args.putInt("BTN_NEG_ACTION", EventAction.WELCOME_CANCEL.ordinal());
                    args.putString("BTN_POS", getString(R.string.keep_creating));
                    // Shows an empty date if expireDateStr was never read from preferences.
                    args.putString("MESSAGE", String.format(getString(R.string.welcome_congrats_new), expireDateStr));
                } else if (creatorDialog.equals("vip_extend")) {
                    args.putString("TITLE", getString(R.string.paid_welcome_new_title));
                    args.putInt("BTN_POS_ACTION", EventAction.WELCOME_CREATE.ordinal());
                    args.putInt("BTN_NEUT_ACTION", EventAction.WELCOME_LEARN_MORE.ordinal());
                    args.putInt("BTN_NEG_ACTION", EventAction.WELCOME_CANCEL.ordinal());
                    args.putString("BTN_POS", getString(R.string.keep_creating));
                    args.putString("MESSAGE", String.format(getString(R.string.welcome_congrats_new), expireDateStr));
                } else if (creatorDialog.equals("pending_deck") || creatorDialog.equals("pending_file")) {
                    args.putInt("BTN_POS_ACTION", EventAction.PROGRESS_CREATE.ordinal());
                    args.putInt("BTN_NEUT_ACTION", EventAction.PROGRESS_LEARN_MORE.ordinal());
                    args.putInt("BTN_NEG_ACTION", EventAction.PROGRESS_CANCEL.ordinal());
                    args.putString("BTN_POS", getString(R.string.keep_creating));
                    args.putString("TITLE", getString(R.string.creator_studied_title));
                    args.putString("MESSAGE", getString(R.string.creator_studied));
                } else if (creatorDialog.equals("expiring")) {
                    args.putInt("BTN_POS_ACTION", EventAction.WARNING_CREATE.ordinal());
                    args.putInt("BTN_NEUT_ACTION", EventAction.WARNING_LEARN_MORE.ordinal());
                    args.putInt("BTN_NEG_ACTION", EventAction.WARNING_CANCEL.ordinal());
                    args.putString("BTN_POS", getString(R.string.keep_creating));
                    // The title takes daysLeftInt as text; for example, 3 formats as "3" into
                    // creator_expiring_title.
                    args.putString("TITLE", String.format(getString(R.string.creator_expiring_title), Integer.toString(daysLeftInt)));
                    args.putString("MESSAGE", String.format(getString(R.string.creator_expiring), expireDateStr));
                } else if (creatorDialog.equals("expired")) {
                    args.putInt("BTN_POS_ACTION", EventAction.EXPIRED_PRO.ordinal());
                    args.putInt("BTN_NEUT_ACTION", EventAction.EXPIRED_LEARN_MORE.ordinal());
                    args.putInt("BTN_NEG_ACTION", EventAction.EXPIRED_CANCEL.ordinal());
                    args.putString("BTN_POS", getString(R.string.keep_creating));
                    args.putString("TITLE", getString(R.string.creator_expired_title));
                    args.putString("MESSAGE", getString(R.string.creator_expired));
                }

                args.putString("BTN_NEUT", getString(R.string.learn_more));
                args.putString("URL", getString(R.string.creator_url));
                args.putInt("CARD_POSITION", -1);
                args.putString("BTN_NEG", getString(R.string.cancel));
                mCreatorDialogFragment.setArguments(args);
                // Setting this fragment as the target lets the dialog deliver onKeepCreating and
                // onShareDoc here.
                mCreatorDialogFragment.setTargetFragment(this, 0);
                mCreatorDialogFragment.show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());
            }
        }
    }

    @Override
    public void onKeepCreating(int cardPosition) {
        // Ignores cardPosition and opens deck creation from the menu path.
        activityHelper.createDeckFromMenu(getActivity(), null);
    }

    @Override
    public void onShareDoc() {

    }

    /* Register network receiver on resume */
    @Override
    public void onResume() {
        // Registered here and removed in onPause, so network callbacks arrive only while the
        // fragment is resumed. Unlike onCreateView, this resets the title unconditionally,
        // replacing any syncing text.
        super.onResume();
        NetworkReceiver.addNetworkStateListener(this);
        if (NetworkReceiver.isOnline()) {
            activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recents);
        } else {
            activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recentlystudied_offline);
        }

    }

    /* Remove network receiver on pause */
    @Override
    public void onPause() {
        super.onPause();
        NetworkReceiver.removeNetworkStateListener(this);
    }

    /* Clean up loader on detach */
    @Override
    public void onDetach() {
        super.onDetach();
        // Destroys loader 0 so a later attach starts a fresh load, and restores the no-op
        // callbacks so no reference to the old activity remains.
        getLoaderManager().destroyLoader(0);
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onDestroyView() {
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or the show call fails.
        super.onDestroyView();
        //Remove progress bar and make sure the action bar is shown again
        getActivity().setProgressBarIndeterminateVisibility(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Replaces the children of the android.R.id.empty view with one of three layouts: online with
     * the flag set, online without it, or offline. Nothing happens unless that view is an
     * SbSwipeRefreshLayout. removeAllViews runs before addView, so repeated empty loads do not
     * stack layouts. The method depends on v and inflater, which are set during view creation.
     */
    private void inflateEmptyRecentsView() {
        Button btn_lib;
        Button btn_cre;
        View emptyRecents = v.findViewById(android.R.id.empty);
        View emptyContent;
        if (NetworkReceiver.isOnline()) {
            if (hasClsIntstFldr) {
                if ((emptyRecents != null) && (emptyRecents instanceof SbSwipeRefreshLayout)) {
                    emptyContent = inflater.inflate(R.layout.fragment_recents_empty, null);
                    btn_lib = (Button) emptyContent.findViewById(R.id.button_lib);
                    btn_cre = (Button) emptyContent.findViewById(R.id.button_create);
                    btn_lib.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "search_lib");
                            activityHelper.showSearchFragment(getActivity());
                        }
                    });
                    btn_cre.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "add_deck");
                            activityHelper.createDeck(getActivity(), Bundle.EMPTY);
                        }
                    });
                    ((SbSwipeRefreshLayout) emptyRecents).removeAllViews();
                    ((SbSwipeRefreshLayout) emptyRecents).addView(emptyContent);
                }
            } else {
                if ((emptyRecents != null) && (emptyRecents instanceof SbSwipeRefreshLayout)) {
                    // This layout reuses the button_lib and button_create ids but wires them to
                    // add-class and add-interest screens.
                    emptyContent = inflater.inflate(R.layout.fragment_recents_empty_add, null);
                    btn_lib = (Button) emptyContent.findViewById(R.id.button_lib);
                    btn_cre = (Button) emptyContent.findViewById(R.id.button_create);
                    btn_lib.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "add_class");
                            activityHelper.showAddClassFragment(getActivity());
                        }
                    });
                    btn_cre.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            trackEvent(EventCategory.RECENTS_VIEW, EventAction.BUTTON_CLICK, "add_interest");
                            activityHelper.showAddInterestFragment(getActivity());
                        }
                    });
                    ((SbSwipeRefreshLayout) emptyRecents).removeAllViews();
                    ((SbSwipeRefreshLayout) emptyRecents).addView(emptyContent);
                }
            }
        } else {
            if ((emptyRecents != null) && (emptyRecents instanceof SbSwipeRefreshLayout)) {
                emptyContent = inflater.inflate(R.layout.fragment_recents_empty_offline, null);
                ((SbSwipeRefreshLayout) emptyRecents).removeAllViews();
                ((SbSwipeRefreshLayout) emptyRecents).addView(emptyContent);
            }
        }
    }

    /**
     * On click of an item, opens the document, or its editor if it is a draft.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The click position indexes content directly, which assumes the list rows map one-to-one
        // to content. Nodes that are not DocumentBase are ignored.
        ContentNode node = content.get(position);
        if (node instanceof DocumentBase) {
            DocumentBase doc = (DocumentBase) node;
            //drafts should be opened to edit mode in separate fragment
            if (doc.isDraft()) {
                Bundle bundle = new Bundle();
                // Drafts open the deck editor by numeric id instead of the document viewer.
                bundle.putInt("DOCUMENT_ID", doc.getKey().getId());
                activityHelper.editDeck(getActivity(), bundle);
            } else {
                activityHelper.openDocument(getActivity(), doc);
            }
        }
    }

    /*Loader callbacks*/
    @Override
    public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
        // Only the first load hides the list behind the progress state; later restarts keep the
        // current rows visible.
        if (!updateOnActionbar) {
            setListShown(false);
        }
        // The token is read each time a loader is created, so a restart uses the current token.
        return new RecentsLoader(getActivity(), PreferenceUtils.getToken());
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> loader, SbLoaderResult<List<ContentNode>> result) {
        Log.d(TAG, "Logging: " + "onLoadFinished ");
        // Runs before the isAdded check, so the refresh indicator stops even when the result is
        // otherwise dropped.
        setRefreshing(false); //stops the refresh indicator

        if (!isAdded()) {
            return;
        }

        // Set the list shown or animated as appropriate on the first load
        if (!updateOnActionbar) {
            // Animates the reveal only when the fragment is resumed.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
            updateOnActionbar = true;
        }

        // The error dialog appears only when the fragment is visible. Clearing the exception stops
        // a redelivered result from showing it again, while a hidden fragment keeps the exception
        // for a later delivery.
        if (result.getException() != null) {
            if (isVisible()) {
                activityHelper.showErrorDialog(getFragmentManager(), result.getException(), "Unable to load recents.");
                result.setException(null);
            }
        }

        // The list is cleared before refilling, so a result with null data leaves an empty list
        // without inflating the empty-state layout.
        content.clear();
        contentAdapter.notifyDataSetChanged();

            /* retrieve the data */
        if (result.getData() != null) {
            // An empty list inflates the empty-state layout; a non-empty one fills content.
            if (result.getData().size() == 0) {
                // since there is no list we inflate an empty view
                inflateEmptyRecentsView();
            } else {
                content.addAll(result.getData());
                contentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<ContentNode>>> loader) {
    }

    @Override
    public void networkStateChanged(boolean isConnected) {
        // Uses NetworkReceiver.isOnline() rather than the isConnected argument. The offline branch
        // only changes the title and keeps the current rows.
        if (NetworkReceiver.isOnline()) {
            activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recents);
            getLoaderManager().restartLoader(0, null, this);
        } else {
            activityHelper.setActionBarToStandardMode(getActionBar(), R.string.recentlystudied_offline);
        }
    }

    @Override
    public void onRefresh() {
        // Online, it restarts loader 0 and asks the host to restart offline syncing. Offline, it
        // shows the no-offline text in the title and stops the indicator at once.
        if (NetworkReceiver.isOnline()) {
            setRefreshing(true);
            getLoaderManager().restartLoader(0, null, this);
            mCallbacks.restartOfflineSyncing();
        } else {
            getActionBar().setTitle(getString(R.string.sync_no_offline));
            setRefreshing(false);
        }

    }

    /**
     * Sends the single key/value pair to putExperienceTips asynchronously. Failures are only
     * logged, and the local preference was already written, so the dialog still does not reappear.
     */
    private void putPcpVipSaw(String vipKey, String vipValue) {
        Map<String, String> body = new HashMap<>();
        body.put(vipKey, vipValue);
        ApiV2RestClient.getApiV2Client().putExperienceTips(body, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                response.getStatus();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, error.getMessage());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.add_cards:
                // Passes a null bundle here, whereas the empty-state create button passes
                // Bundle.EMPTY.
                activityHelper.createDeck(getActivity(), null);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The contribute menu is added only if the device is online when the menu is built;
        // networkStateChanged does not rebuild it.
        if (NetworkReceiver.isOnline()) {
            inflater.inflate(R.menu.recents_contribute, menu);
        }

    }

}
