/*
 * Builds a class or folder screen as a ViewPager of tabbed pages listed in classPagerViewItemList;
 * this class adds the "my materials" page and subclasses supply the id, name, shared-page index
 * and reopen behaviour. Selecting or pulling to refresh the materials page starts loader 10, whose
 * callback sorts the loaded nodes, copies them into the adapter's backing list and decides whether
 * the study menu item is shown. Menu actions start studying, add a folder or deck, or archive,
 * delete or unarchive the class, with archive and delete confirmed through a dialog whose result
 * returns to onActivityResult. initializePagerViews runs in onCreate, before onCreateView sizes
 * the pager from the same list.
 */
package com.calnorel.ui.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.ContentNode.NODE_TYPE;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.events.AddFolderEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Requests;
import com.calnorel.loader.MyMaterialsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.UserClasses;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AddFolderDialogFragment;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.network.ClassViewPagerAdapter.ClassPagerViewItem;
import com.calnorel.ui.network.mymaterials.MyMaterialsAdapter;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout.OnRefreshListener;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as page-change, pull-to-refresh, list-click and network listener for the pages it builds,
 * handing itself to ClassViewPagerAdapter in those roles.
 */
abstract public class AbstractTabbedMaterialsFragment extends AbstractSbFragment implements OnPageChangeListener, OnRefreshListener, OnItemClickListener, INetworkStateListener {

	/**
	 * Fragment tag for the archive/delete confirmation dialog.
	 */
	private static final String TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE";
	private static final String TAG = AbstractTabbedMaterialsFragment.class.getSimpleName();
	/**
	 * These request codes are matched in onActivityResult after the ADD_CLASS check, so if
	 * Requests.ADD_CLASS had the same value its branch would win.
	 */
	private final static int REQUEST_CONFIRM_ARCHIVE = 0;
	private final static int REQUEST_CONFIRM_DELETE = 1;

	protected MenuItem menuStudy;
	/**
	 * Seeded from the MY_MATERIALS_EXIST argument and recomputed after every materials load; it
	 * drives the study item's visibility.
	 */
	protected boolean hasAPremiumUnlocked;
	/**
	 * Written only by networkStateChanged, so it stays false until the first network callback.
	 */
	protected boolean isOnline;
	protected FolderContentNode mFolderContentNode;
    protected String mFolderId;
	private String mGroupId;
	/**
	 * Set with indexOf right after the page is added, so it is that page's real position even if
	 * entries were added to the list before it.
	 */
	private int mMaterialsIndex;
	private MyMaterialsAdapter mMaterialsAdapter;
	/**
	 * The same instance is handed to mMaterialsAdapter, so loads change it in place with
	 * clear/addAll rather than replacing it.
	 */
	private List<ContentNode> myMaterialsList;
	private ViewPager mViewPager;
	protected final ArrayList<ClassPagerViewItem> classPagerViewItemList = new ArrayList<ClassPagerViewItem>();
	private ClassViewPagerAdapter classViewPagerAdapter;
	protected boolean mMaterialsExist;
	/**
	 * One handler serves every start of loader 10; it keeps the page position from the latest
	 * onCreateLoader.
	 */
	private MyMaterialsLoaderCallbackHandler mMaterialsLoaderCallbackHandler = new MyMaterialsLoaderCallbackHandler();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the host activity is an AppCompatActivity; any other host makes this cast throw.
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		activityHelper.setActionBarToStandardMode(actionbar, getClassOrFolderName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset first so that, without arguments, onCreateView opens on the shared-materials tab.
		mMaterialsExist = false;

        Bundle args = getArguments();
		if (args != null) {
			mMaterialsExist = args.getBoolean("MY_MATERIALS_EXIST", false);
			hasAPremiumUnlocked = mMaterialsExist;
            mFolderId = args.getString("FOLDER_ID");
			// Defaults to an empty string; RemoveClassTask checks empty versus non-empty to choose
			// its tag prefix.
			mGroupId = args.getString("GROUP_ID", "");

			if (!StringUtils.isNullOrEmpty(mFolderId)) {
				Crashlytics.setString("LAST_FOLDER_ID", mFolderId);
			}
		}
		// Also added in onResume and removed in onPause and onDestroy, so the listener is only
		// live while the fragment is resumed or just created.
		NetworkReceiver.addNetworkStateListener(this);

		// The node may be absent; add-deck and unarchive both check it for null before use.
		mFolderContentNode = (FolderContentNode) getArguments().getSerializable("FOLDER_CONTENT_NODE");

		// Must run before onCreateView, which sets the offscreen limit and builds the pager
		// adapter from classPagerViewItemList.
		initializePagerViews();

		// Registration lets onEvent(AddFolderEvent) receive posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		NetworkReceiver.removeNetworkStateListener(this);
	}

	/**
	 * The materials adapter takes the online state as it stands now; later network changes only
	 * update isOnline.
	 */
	protected void initializePagerViews() {
		ClassPagerViewItem myMaterialsPagerViewItem = new ClassPagerViewItem(getString(R.string.mymaterials_viewpager_tab), R.string.mymaterials_empty_text);
		myMaterialsList = new ArrayList<>();
		mMaterialsAdapter = new MyMaterialsAdapter(NetworkReceiver.isOnline(), getActivity(), myMaterialsList);
		myMaterialsPagerViewItem.setAdapter(mMaterialsAdapter);
		classPagerViewItemList.add(myMaterialsPagerViewItem);
		mMaterialsIndex = classPagerViewItemList.indexOf(myMaterialsPagerViewItem);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class, null, false);
		// With setRetainInstance(true) the fragment instance outlives activity recreation, so a
		// recreated view reuses this adapter and its page list.
		if (classViewPagerAdapter == null) {
			classViewPagerAdapter = new ClassViewPagerAdapter(getActivity(), this, classPagerViewItemList, this, this);
		}
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// A limit equal to the page count keeps every page's view alive; for example two pages
		// give a limit of 2, so no page is torn down while swiping.
		mViewPager.setOffscreenPageLimit(classPagerViewItemList.size());
		mViewPager.setAdapter(classViewPagerAdapter);
		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		// Opens on the materials tab when the arguments said materials exist, otherwise on the
		// subclass's shared tab.
		indicator.setViewPager(mViewPager, mMaterialsExist ? mMaterialsIndex : getSharedMaterialsIndex());
		indicator.setOnPageChangeListener(this);
		// Marking the start page selected passes through the listener just set to this fragment's
		// onPageSelected, which starts the materials loader when that page is the starting one.
		indicator.onPageSelected(mMaterialsExist ? mMaterialsIndex : getSharedMaterialsIndex());

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps fields such as the page list and loaded materials across
		// configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A pending REFRESH value reattaches the indicator on the materials tab; the resulting
		// onPageSelected sees the value, forces a reload and clears it.
		if (activityHelper.getValue(getActivity(), "REFRESH") != null) {
			if (getView() != null) {
				TabPageIndicator indicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
				indicator.setViewPager(mViewPager, mMaterialsIndex);
				indicator.setOnPageChangeListener(this);
				indicator.onPageSelected(mMaterialsIndex);
			}
		}

		// Re-registered on every resume because onPause removes the listener.
		NetworkReceiver.addNetworkStateListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		NetworkReceiver.removeNetworkStateListener(this);
	}

	@Override
	public void networkStateChanged(boolean isOnline) {
		this.isOnline = isOnline;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		Log.d(TAG, "onCreateContextMenu(" + menu + ", " + v + ", " + menuInfo + ")");
		// Only rows of the materials page's list get a context menu; lists on other pages get
		// none.
		if (v == classPagerViewItemList.get(mMaterialsIndex).getListView()) {
			ContentNode contentNode = getContentNode(menuInfo);
			if (contentNode != null) {
				// Only ITEM nodes offer removal; folders and other node types get no menu.
				if (contentNode.getNodeType() == NODE_TYPE.ITEM) {
					getActivity().getMenuInflater().inflate(R.menu.class_row_context, menu);
					menu.setHeaderTitle(contentNode.getName());
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.remove_this:
			ContentNode contentNode = getContentNode(item.getMenuInfo());
			// getContentNode returns null when the menu info has no adapter position, and getKey()
			// is then called on that null.
			activityHelper.showRemoveDocumentDialog(getActivity(), this, contentNode.getKey().getId(), contentNode.getName());
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Maps the long-pressed row's adapter position to a node of mMaterialsAdapter; any other menu
	 * info type leaves position at -1 and gives null.
	 */
	private ContentNode getContentNode(ContextMenuInfo menuInfo) {
		int position = -1;
		if (menuInfo instanceof AdapterContextMenuInfo) {
			position = ((AdapterContextMenuInfo) menuInfo).position;
		} else if (menuInfo instanceof AdapterContextMenuInfo) {
			position = ((AdapterContextMenuInfo) menuInfo).position;
		}
		if (position >= 0) {
			ContentNode item = (ContentNode) mMaterialsAdapter.getItem(position);
			return item;
		}
		return null;
	}

	/**
	 * A page may wrap its list in one swipe layout and its empty view in another, so both are
	 * stopped; either may be absent.
	 */
	protected void stopRefreshing(final ClassPagerViewItem item) {
		View view = item.getView();
		SbSwipeRefreshLayout swipeLayout = (SbSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
		swipeLayout = (SbSwipeRefreshLayout) view.findViewById(android.R.id.empty);
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// Forces a restart for whichever page is current; in this class only the materials page
		// reacts.
		onPageSelected(mViewPager.getCurrentItem(), true);

	}

	/**
	 * restart=true makes restartLoader drop the old loader and load again; otherwise initLoader
	 * reuses an existing loader with this id and its cached result. The position travels in args
	 * so the callbacks know which page to update.
	 */
	protected void startLoader(int loaderId, int position, LoaderManager.LoaderCallbacks loaderCallbackHandler, boolean restart) {

		Bundle args = new Bundle();
		args.putInt("VIEWPAGER_POSITION", position);
		if (restart) {
			getLoaderManager().restartLoader(loaderId, args, loaderCallbackHandler);
		} else if (loaderCallbackHandler != null) {
			getLoaderManager().initLoader(loaderId, args, loaderCallbackHandler);
		}
	}

	/**
	 * Delivered by EventBus through the onEvent naming convention; a failed add does nothing.
	 */
	public void onEvent(AddFolderEvent event) {
		onRefreshResult(event.isSuccessful());
	}

	public void onRefreshResult(boolean success) {
		if (success){
			mViewPager.setCurrentItem(mMaterialsIndex);
			// Id 10 is the materials loader used by every start here, so this restart replaces the
			// same loader.
			startLoader(10, mMaterialsIndex, mMaterialsLoaderCallbackHandler, true);
		}
	}

	/**
	 * Runs after each load: list shown, then the study flag becomes true if any node is a
	 * premium-unlocked DocumentUserDisplay. For [folder, locked doc, unlocked doc] the loop stops
	 * at the third entry with true; an empty list leaves false.
	 */
	private void onMyMaterialsListChanged() {
		mMaterialsAdapter.notifyDataSetChanged();
		classPagerViewItemList.get(mMaterialsIndex).showListView();

		hasAPremiumUnlocked = false;
		if (myMaterialsList.size() > 0) {
			for (ContentNode item : myMaterialsList) {
				if (item instanceof DocumentUserDisplay && ((DocumentUserDisplay) item).isPremiumUnlocked()) {
					hasAPremiumUnlocked = true;
					break;
				}
			}
		}
		// The menu item may not exist yet; then only the flag is updated.
		if (menuStudy != null) {
			menuStudy.setVisible(hasAPremiumUnlocked);
		}
	}

	@Override
	public void onPageScrolled(int positionAfter, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int positionAfter) {
		// The REFRESH value is one-shot: the first page change after it is set forces a reload and
		// clears it, and later changes use initLoader.
		onPageSelected(positionAfter, activityHelper.getValue(getActivity(), "REFRESH") != null);
		activityHelper.clearValue(getActivity(), "REFRESH");
	}

	/**
	 * The chosen request code is what onActivityResult later matches to archive or delete.
	 */
	protected void removeClassWithConfirmation(int titleFormatId, boolean delete) {
		String titleFormat = getString(titleFormatId);
		String className = getClassOrFolderName();
		String title = String.format(titleFormat, className);
		ConfirmDialogFragment.show(title, this, delete ? REQUEST_CONFIRM_DELETE : REQUEST_CONFIRM_ARCHIVE, TAG_CONFIRM_REMOVE, getFragmentManager());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three booleans are helper-defined flags passed through as they stand.
		if (requestCode == Requests.ADD_CLASS && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				FolderDisplay folder = (FolderDisplay) data.getSerializableExtra("EXTRA_ADDED_FOLDER_DISPLAY");
				activityHelper.openFolder(getActivity(), folder, false, true, false);
			}
		} else if (requestCode == REQUEST_CONFIRM_ARCHIVE && resultCode == Activity.RESULT_OK) {
			// Archive and delete share RemoveClassTask; the boolean asks UserClasses.removeClass
			// to delete rather than archive.
			new RemoveClassTask(PreferenceUtils.getToken(), getClassOrFolderId(), false, getActivity()).execute();
		} else if (requestCode == REQUEST_CONFIRM_DELETE && resultCode == Activity.RESULT_OK) {
			new RemoveClassTask(PreferenceUtils.getToken(), getClassOrFolderId(), true, getActivity()).execute();
		}
	}

	/**
	 * getClassOrFolderId must be a decimal integer string here, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	protected void study() {
		Log.d(TAG, "study");
		Bundle args = new Bundle();
		NavigationItem navItem = new NavigationItem(DeckPageFragment.class, getString(R.string.class_placeholder));
		args.putInt("ID", Integer.parseInt(getClassOrFolderId()));
		args.putString("TITLE", getClassOrFolderName());
		args.putString("SESSION_BUCKET", SessionBucket.FOLDER.name());

		navItem.setAddToBackStack(true);
		navItem.setBundle(args);

		activityHelper.replaceFragment(getActivity(), navItem);
	}

	protected void archiveClass() {
		removeClassWithConfirmation(R.string.confirm_class_archive_format, false);
	}

	/**
	 * Unlike archive and delete, unarchiving runs at once without a confirmation dialog.
	 */
	protected void unarchiveClass() {
		new UnarchiveClassTask(PreferenceUtils.getToken(), getClassOrFolderId(), getActivity()).execute();
	}

	protected void deleteClass() {
		removeClassWithConfirmation(R.string.confirm_class_delete_format, true);
	}

	/**
	 * Every case logs a tracking event first; all cases then fall through to the superclass
	 * result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.study:
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "study");
			study();
			break;
		case R.id.archive:
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "archive");
			archiveClass();
			break;
		case R.id.unarchive:
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "unarchive");
			unarchiveClass();
			break;
		case R.id.delete:
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "delete");
			deleteClass();
			break;
		case R.id.add_folder:
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "add_folder");

			AddFolderDialogFragment addFolderDialogFragment = new AddFolderDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("PARENT_ID", Integer.parseInt(getClassOrFolderId()));
			// Hands the dialog the currently shown materials; the cast holds because the list was
			// created as an ArrayList.
			bundle.putSerializable("CONTENT_NODE_LIST", (Serializable) myMaterialsList);
			addFolderDialogFragment.setArguments(bundle);
			addFolderDialogFragment.show(getFragmentManager(), AddFolderDialogFragment.class.getSimpleName());
			activityHelper.trackEvent(getActivity(), EventCategory.FOLDER_VIEW, EventAction.FOLDER_NEW_FOLDER);
			break;
		case R.id.add_deck:
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "add_deck");
			Bundle args = new Bundle();
			// A FOLDER_ID argument wins, then the folder node's key id; with neither, the deck is
			// created without a folder id.
			if (mFolderId != null) {
				args.putString("FOLDER_ID", mFolderId);
			} else if (mFolderContentNode != null && mFolderContentNode.getFolderKey() != null) {
				args.putString("FOLDER_ID", String.valueOf(mFolderContentNode.getFolderKey().getId()));
			}

			activityHelper.createDeck(getActivity(), args);

			break;
		case R.id.share_class:
			// Share is only tracked here and starts no action.
			trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "share");
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * onCreateLoader runs only when a loader is newly created, so position keeps its earlier value
	 * when initLoader reuses a loader; every caller passes mMaterialsIndex.
	 */
	private class MyMaterialsLoaderCallbackHandler implements SbLoaderCallbacks<List<ContentNode>> {

		int position;

		@Override
		public Loader<SbLoaderResult<List<ContentNode>>> onCreateLoader(int id, Bundle args) {
			position = args.getInt("VIEWPAGER_POSITION");
			String groupId = getClassOrFolderId();
			Loader<SbLoaderResult<List<ContentNode>>> loader = new MyMaterialsLoader(getActivity(), PreferenceUtils.getToken(), groupId);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<SbLoaderResult<List<ContentNode>>> loader, SbLoaderResult<List<ContentNode>> result) {
		    // Results can arrive after the fragment is detached; they are then ignored without
		    // touching views.
		    if (!isAdded()) {
                return;
            }
			ClassPagerViewItem item = classPagerViewItemList.get(position);
			stopRefreshing(item);

			// The error is shown only while visible and then cleared from the result, so a
			// redelivered cached result does not show it again; an error seen while hidden stays
			// for a later delivery. Loading continues with whatever data came back.
			if (result.getException() != null) {
				if (isVisible()) {
					activityHelper.showErrorDialog(getFragmentManager(), result.getException(), "Unable to load your content.");
					result.setException(null);
				}
			}

			List<ContentNode> data = result.getData();
			// This sorts the result's own list in place, by updatedOn descending. Non-documents and
			// documents without a date come first, keeping their original order.
			if (data != null && result.getData().size() > 0) {
				// Newest documents first
				Collections.sort(data, new Comparator<ContentNode>() {
					@Override
					public int compare(ContentNode pojo1, ContentNode pojo2) {
						int comparisonResult = 0;
						boolean dated1 = pojo1 instanceof DocumentBase && ((DocumentBase) pojo1).getUpdatedOn() != null;
						boolean dated2 = pojo2 instanceof DocumentBase && ((DocumentBase) pojo2).getUpdatedOn() != null;

						if (dated1 && dated2) {
							DocumentBase document1 = (DocumentBase) pojo1;
							DocumentBase document2 = (DocumentBase) pojo2;
							// Reversed comparison puts newer first: if A was updated after B,
							// compare(A, B) is negative and A sorts ahead.
							comparisonResult = document2.getUpdatedOn().compareTo(document1.getUpdatedOn());
						} else if (dated1 != dated2) {
							// A dated node against an undated one returns 1, so the undated node
							// sorts ahead of it.
							comparisonResult = dated1 ? 1 : -1;
						}
						return comparisonResult;
					}
				});
			}

			// Cleared even when the result has no data, so a failed or empty load shows an empty
			// list.
			myMaterialsList.clear();
			if (data != null && result.getData().size() > 0) {
				myMaterialsList.addAll(data);
			}
			onMyMaterialsListChanged();
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<List<ContentNode>>> loader) {

		}

	}

	/**
	 * Positions other than the materials page do nothing here; forceRefresh picks restartLoader
	 * over initLoader.
	 */
	protected void onPageSelected(int position, boolean forceRefresh) {
		if (position == mMaterialsIndex) {
			startLoader(10, position, mMaterialsLoaderCallbackHandler, forceRefresh);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.d(TAG, "onItemClick: " + position);

		// Branches are tested in order, so a DocumentUserDisplay is opened by the second branch
		// even if it also matches DocumentBase.
		Object item = parent.getItemAtPosition(position);

		if (item instanceof FolderContentNode) {

			activityHelper.openFolder(getActivity(), (FolderContentNode) item, true, false, false);

		} else if (item instanceof DocumentUserDisplay) {

			activityHelper.openDocument(getActivity(), (DocumentUserDisplay) item);
		} else if (item instanceof DocumentBase) {
			DocumentBase document = (DocumentBase) item;

			String name = document.getName();
			// Documents named exactly as either of these two string resources are not opened.
			if (!name.equals(getString(R.string.with_my_instr)) && !name.equals(getString(R.string.with_other_instr))) {
				activityHelper.openDocument(getActivity(), (DocumentBase) item);
			}
		} else if (item instanceof UserDisplay) {
			activityHelper.openClassmate(getActivity(), (UserDisplay) item);
		}

	}

	/**
	 * Runs removeClass off the UI thread; a false result or SbException cancels the task, and
	 * AsyncTask then calls onCancelled instead of onPostExecute.
	 */
	private class RemoveClassTask extends AsyncTask<Void, Void, Void> {

		String mToken;
		String mClassId;
		boolean mDelete;
		/**
		 * The activity captured at creation, used only to build the error dialog.
		 */
		Context mContext;

		RemoveClassTask(String token, String classId, boolean delete, Context context) {
			mToken = token;
			mClassId = classId;
			mDelete = delete;
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			boolean result;
			try {
				result = UserClasses.removeClass(mToken, mClassId, mDelete);
			} catch (SbException e) {
				Log.e(TAG, "Error removing class:", e);
				result = false;
			}
			if (!result) {
				// The error dialog is shown from onCancelled on the UI thread
				cancel(false);
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			showErrorDialog();
		}

		private void showErrorDialog() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setMessage(getString(R.string.remove_class_error)).setPositiveButton(android.R.string.ok, null).show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The tag prefix depends on whether a GROUP_ID argument was given; either way the
			// class id's tag is set to "0".
			if (!StringUtils.isNullOrEmpty(mGroupId)) {
				OneSignal.sendTag("class_" + mClassId, "0");
			} else {
				OneSignal.sendTag("interest_" + mClassId, "0");
			}
			// After success, the helper shows recents and refreshes the classes and interests
			// lists.
			activityHelper.showRecents(getActivity());
			activityHelper.refreshClassesInterests(getActivity());
		}
	}

	/**
	 * Same cancel-on-error pattern as RemoveClassTask, but any SbException cancels since
	 * unarchiveClass returns no status.
	 */
	private class UnarchiveClassTask extends AsyncTask<Void, Void, Void> {

		String mToken;
		String mClassId;
		Context mContext;

		UnarchiveClassTask(String token, String classId, Context context) {
			mToken = token;
			mClassId = classId;
			mContext = context;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				UserClasses.unarchiveClass(mToken, mClassId);
			} catch (SbException e) {
				Log.e(TAG, "Error removing class:", e);
				// The error dialog is shown from onCancelled on the UI thread
				cancel(false);
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			showErrorDialog();
		}

		private void showErrorDialog() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setMessage(getString(R.string.unarchive_class_error)).setPositiveButton(android.R.string.ok, null).show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			activityHelper.refreshClassesInterests(getActivity());

			if (mFolderContentNode != null) {
				// Updating the held node first means reopen works with a folder marked CURRENT.
				mFolderContentNode.setStatus(FolderStatusEnum.CURRENT);
			}

			reopen();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Tab shown first when the MY_MATERIALS_EXIST argument is false or missing.
	 */
	protected abstract int getSharedMaterialsIndex();

	/**
	 * Must be a decimal integer string for study and add-folder, which parse it.
	 */
	protected abstract String getClassOrFolderId();

	protected abstract void notifySharedMaterialsChanged();

	protected abstract String getClassOrFolderName();

	protected abstract void reopen();

}
