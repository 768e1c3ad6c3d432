/*
 * Shows a class the user has not joined: a header with the class and school names, a join button,
 * and a list of the class's materials. onCreate reads the class, group and network ids from the
 * arguments. onActivityCreated fills in the school name, builds the adapter and starts the
 * materials loader, whose handler rebuilds the list grouped by relevancy. The join button and a
 * successful result from the unjoined-class screen both hand the family to the hosting activity
 * through Callbacks, which onAttach requires and onDetach swaps for a no-op. Retrofit callbacks
 * fetch the network's name and post joins or share requests, touching the UI only in the cases
 * they check.
 */
package com.calnorel.ui.network;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.referrers.ReferralSource;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.ClassMaterialsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.retrofit.ApiV1RestClient;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.classes.UnjoinedClassActivity;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.network.classmaterials.ClassMaterialsAdapter;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassJoinFragment extends AbstractSbFragment{

	private static final String TAG = "ClassJoinFragment";

	/**
	 * Backing list owned by classMaterialsAdapter; onLoadFinished clears and refills it in place,
	 * then notifies the adapter.
	 */
	private List<DocumentDisplay> classMaterialsList;
	private FamilyDisplay familyDisplay;
	private ClassMaterialsAdapter classMaterialsAdapter;
	private TextView schoolTextView;
	private LinearLayout topScrollingHeaderLay;
	private LinearLayout stickyHeaderView;
	private ListView listView;
	private View stickyViewSpacer;
	/**
	 * classFamilyId and groupId fall back to "-1" in onCreate when the arguments give none, and
	 * both are passed to the loader.
	 */
	private String className, classFamilyId, groupId, networkIdStr;

	private ClassJoinFragment.ClassMaterialsLoaderCallbackHandler classMaterialsLoaderCallbackHandler;
	private String title;

	/**
	 * Starts as the no-op sDummyCallbacks, so a join tap before onAttach or after onDetach does
	 * nothing.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	private static final Callbacks sDummyCallbacks = new Callbacks(){

		@Override
		public void openAddClassToJoin(FamilyDisplay family) {
		}
	};

	/**
	 * Request code matched in onActivityResult for the UnjoinedClassActivity started from
	 * onCreate.
	 */
	private static final int REQUEST_JOIN_CLASS = 690;

	/**
	 * The loader handler is created here when online at construction, or otherwise in
	 * onActivityCreated before the loader starts.
	 */
	public ClassJoinFragment(){

		if(NetworkReceiver.isOnline()){
			this.classMaterialsLoaderCallbackHandler = new ClassJoinFragment.ClassMaterialsLoaderCallbackHandler();
		}

		this.title = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments the ids and className stay null; networkIdStr then stays null and the
		// network lookup in onActivityCreated is skipped.
		Bundle args= getArguments();
		if(args!=null){
			className = args.getString("CLASS_NAME");
			if(StringUtils.isNullOrEmpty(className)){
				// Fallback text shown in classTextView when the argument is missing or empty.
				className = "a class";
			}
			classFamilyId = args.getString("CLASS_ID");
			familyDisplay = (FamilyDisplay) args.getSerializable("FAMILY");
			// The network key id becomes a decimal string, e.g. id 42 gives "42", which
			// loadV2NetorkInfo sends to the API.
			networkIdStr = Integer.toString(familyDisplay.getNetworkKey().getId());

			groupId = args.getString("GROUP_ID");
			Log.d(TAG,"Logging: onCreate groupId "+groupId);
			// Records the last viewed id in Crashlytics for crash reports; an empty id is replaced
			// by "-1" instead.
			if(!StringUtils.isNullOrEmpty(classFamilyId)){
				Crashlytics.setString("LAST_CLASS_ID", classFamilyId);
			}else{
				classFamilyId = "-1";
			}

			if(!StringUtils.isNullOrEmpty(groupId)){
				Crashlytics.setString("LAST_GROUP_ID", groupId);
			}else{
				groupId = "-1";
			}
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// One-shot flag: it is cleared before the activity launches, so the unjoined-class screen
		// opens once each time the flag is set.
		if(preferences.getBoolean("SHOW_UNJOINED_CLASS_SCREEN", false)) {
			preferences.edit().putBoolean("SHOW_UNJOINED_CLASS_SCREEN", false).apply();
			Intent intent = new Intent(getActivity(), UnjoinedClassActivity.class);
			startActivityForResult(intent, REQUEST_JOIN_CLASS);
		}
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching to container; the fragment framework adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_class_join,null);

		topScrollingHeaderLay = (LinearLayout) view.findViewById(R.id.topHeaderLay);
		TextView classTextView = (TextView) view.findViewById(R.id.classTextView);
		schoolTextView = (TextView) view.findViewById(R.id.schoolTextView);
		stickyHeaderView = (LinearLayout) view.findViewById(R.id.stickyView);
		listView = (ListView) view.findViewById(R.id.listView);

		classTextView.setText(className);
		Button joinButton = (Button) view.findViewById(R.id.button_join);

		joinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trackEvent(EventCategory.CLASS_VIEW,EventAction.join_class_click, "button");
				mCallbacks.openAddClassToJoin(familyDisplay);
			}
		});

		// The list header holds a placeholder view whose position tells where the sticky bar
		// belongs while the list scrolls.
		View headerListView = inflater.inflate(R.layout.list_header_join_class, null);

		stickyViewSpacer = headerListView.findViewById(R.id.stickyViewPlaceholder);

		listView.addHeaderView(headerListView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Positions change only while the header is the first visible row; once it scrolls
				// off, the sticky bar and top header keep their last Y.
				if(listView.getFirstVisiblePosition() == 0) {
					View headerView = listView.getChildAt(0);
					int headersScrollY = 0;
					if(headerView != null)
						headersScrollY = headerView.getTop();
					int viewsScrollY = stickyViewSpacer.getTop();

					// The sticky bar tracks its placeholder, clamped at 0 so it pins to the top:
					// header top -120 and placeholder top 200 give Y 80, while header top -250
					// gives -50, clamped to 0.
					int headersOffset = viewsScrollY+headersScrollY;

					stickyHeaderView.setY(Math.max(0, headersOffset));
					// The top header moves at half the scroll distance, e.g. header top -120
					// places it at -60, a parallax effect.
					topScrollingHeaderLay.setY(headersScrollY * 0.5f);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// Positions count the list header, so the item is taken from the parent rather
				// than by indexing the adapter directly.
				Object object = parent.getItemAtPosition(position);
				Log.d(TAG,"Logging: onItemClick object "+object);
				// Types are tested in this order, and the first match decides how the item opens.
				if(object instanceof FolderContentNode){
					FolderContentNode fcn = (FolderContentNode) object;
					activityHelper.openFolder(getActivity(), fcn, true, false, false);
				}else if(object instanceof DocumentUserDisplay){
					DocumentUserDisplay docUserDisplay = (DocumentUserDisplay) object;
					Log.d(TAG,"Logging: openDocument "+object);
					activityHelper.openDocument(getActivity(), docUserDisplay);
				}else if(object instanceof DocumentBase){
					DocumentBase doc = (DocumentBase) object;
					String docName = doc.getName();
					// Items whose name matches one of the section label strings are not opened.
					if(docName.equals(getString(R.string.with_my_instr)) || docName.equals(getString(R.string.with_other_instr))){
						//block
					}else{
						activityHelper.openDocument(getActivity(), doc);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listView.setDivider(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The instance is retained across configuration changes, so the ids and the loader handler
		// survive activity recreation.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The saved profile school is shown first, or a placeholder when it is empty, until the
		// network lookup answers.
		String schoolName = prefs.getString("PROFILE_SCHOOL", "");

		if (StringUtils.isNullOrEmpty(schoolName))
			schoolName = getString(R.string.no_school_found);
		schoolTextView.setText(schoolName);

		// The network lookup runs only with a network id. It replaces the school text only when
		// it returns a name.
		if(!StringUtils.isNullOrEmpty(networkIdStr)){
			loadV2NetorkInfo();
		}

		// The adapter must exist before the loader starts, because onLoadFinished writes into
		// classMaterialsList and notifies classMaterialsAdapter.
		initAdapters(className);

		if(NetworkReceiver.isOnline()){
			Bundle args = new Bundle();
			args.putInt("VIEWPAGER_POSITION", 0);
			// Created here when the constructor ran offline, so initLoader always receives a
			// handler.
			if(classMaterialsLoaderCallbackHandler == null){
				classMaterialsLoaderCallbackHandler = new ClassJoinFragment.ClassMaterialsLoaderCallbackHandler();
			}
			// initLoader reuses an existing loader with this id and redelivers its last result
			// rather than creating a new loader.
			getLoaderManager().initLoader(11, args, classMaterialsLoaderCallbackHandler);
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode: " + requestCode);
		Log.d(TAG, "resultCode: " + resultCode);
		
		// Only a successful result from the unjoined-class screen starts the join flow through the
		// host.
		if(requestCode == REQUEST_JOIN_CLASS && resultCode == Activity.RESULT_OK) {
			mCallbacks.openAddClassToJoin(familyDisplay);
		}
	}
	
	/**
	 * Each call replaces the backing list and adapter and sets the action bar title; callers pass
	 * the class name.
	 */
	private void initAdapters(String title){
		this.title = title;

		classMaterialsList = new ArrayList<DocumentDisplay>();
		classMaterialsAdapter = new ClassMaterialsAdapter(getActivity(),classMaterialsList);
		listView.setAdapter(classMaterialsAdapter);

		activityHelper.setActionBarToStandardMode(getActionBar(), this.title);
	}    

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// pages that implement this fragment are required to implement
		// this callback
		if (!(activity instanceof ClassJoinFragment.Callbacks)) {
			throw new ClassCastException(activity.getClass().getName()
					+ " must implement " + Callbacks.class.getName());
		}

		mCallbacks = (ClassJoinFragment.Callbacks) activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Hides the activity's indeterminate progress indicator once the view is gone.
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference so later taps or results reach the no-op.
		mCallbacks = sDummyCallbacks;
	}

	/**
	 * Implemented by the hosting activity, which receives the family to join.
	 */
	public interface Callbacks{
		void openAddClassToJoin(FamilyDisplay family);
	}

	private class ClassMaterialsLoaderCallbackHandler implements SbLoaderCallbacks<SearchResult<DocumentDisplay>> {

		@Override
		public Loader<SbLoaderResult<SearchResult<DocumentDisplay>>> onCreateLoader(int id, Bundle args) {

			// Uses the session token plus groupId and classFamilyId, either of which may be "-1"
			// when absent.
			return new ClassMaterialsLoader(getActivity(),
					PreferenceUtils.getToken(), groupId, classFamilyId);

		}

		@Override
		public void onLoadFinished(Loader<SbLoaderResult<SearchResult<DocumentDisplay>>> loader,SbLoaderResult<SearchResult<DocumentDisplay>> data) {

			// The dialog appears only while the fragment is visible, and the exception is cleared
			// so a redelivered result does not show it again.
			if(data.getException() != null && isVisible()){
				activityHelper.showErrorDialog(getFragmentManager(), data.getException(),"Unable to load class materials.");
				data.setException(null);
			}

			// Without data the current list is left unchanged.
			if(data.getData() == null)
				return;		

			Map<SearchRelevancy, List<DocumentDisplay>> searchResults = data.getData().getSearchResults();
			List<DocumentDisplay> tmpList = new ArrayList<DocumentDisplay>();

			classMaterialsList.clear();

			// Walks relevancies in enum order, so sections appear in that order; missing or empty
			// sections are skipped along with their labels.
			for(SearchRelevancy relevancy : SearchRelevancy.values()){
				List<DocumentDisplay> relevantClassItems = searchResults.get(relevancy);
				if (relevantClassItems == null || relevantClassItems.size() == 0)
					continue;

				// MY_GROUP and MY_FAMILY sections get a label row first; other relevancies are
				// appended without one.
				if(relevancy == SearchRelevancy.MY_GROUP)
					classMaterialsList.add(DocumentDisplay.WITH_MY_INSTRUCTOR);
				if(relevancy == SearchRelevancy.MY_FAMILY)
					classMaterialsList.add(DocumentDisplay.WITH_OTHER_INSTRUCTORS);

				// tmpList is reused for each section and sorted so each section's items follow
				// DocumentBase.STUDY_GUIDES_ON_TOP without reordering the result's own lists.
				tmpList.clear();
				tmpList.addAll(relevantClassItems);

				// Re-sort for combined multiple lists 
				Collections.sort(tmpList, DocumentBase.STUDY_GUIDES_ON_TOP);
				if(tmpList.size() > 0)
					classMaterialsList.addAll(tmpList); 			
			}
			// A single notification after all sections are appended redraws the list.
			classMaterialsAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<SearchResult<DocumentDisplay>>> loader) {
		}
	}

	/**
	 * Posts the join with the manifest's version parts and the platform name; the callback acts
	 * only on HTTP 200.
	 */
	public void joinClassOrInterest(String classFamilyId, String networkId, String interestFamilyId){
		String varMajor = Utils.getManifestMetadata("ver_major");
		String varMinor = Utils.getManifestMetadata("ver_minor");
		ApiV1RestClient.getApiV1Client().postAddClassInterest(classFamilyId, networkId, interestFamilyId, PreferenceUtils.getToken(), "ANDROID",
				varMajor, varMinor, new Callback<Object>(){

			@Override
			public void success(Object object, Response response) {

				if(response != null && response.getStatus() == 200){
					Log.d(TAG,"Logging: joinClassOrInterest "+response.getStatus());
					// The response can arrive after the fragment is removed; returning then keeps
					// it from reaching a detached activity.
					if(!isAdded())
						return;

					Log.d(TAG,"Logging:folderDisplay() "+familyDisplay);
					if(familyDisplay != null){
						if(getActivity() != null){
							Toast.makeText(getActivity(), R.string.class_added, Toast.LENGTH_SHORT).show();
						}
						trackEvent(EventCategory.SUCCESS, EventAction.join_class_success, "");

						// When a back stack entry exists, it is popped first; the add-class screen
						// is shown in both branches.
						if(getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
							getActivity().getSupportFragmentManager().popBackStackImmediate();
							activityHelper.showAddClassFragment(getActivity());
						}else{
							activityHelper.showAddClassFragment(getActivity());
						}

					}else{

						if(getActivity() != null){
							Toast.makeText(getActivity(), R.string.error_add_class, Toast.LENGTH_LONG).show();
						}
					}
				}else{
					// Non-200 responses are only logged, and the user sees no message.
					Log.e(TAG,"joinClassOrInterest V1 POST fail " );
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG,"joinClassOrInterest V1 " +error.getMessage());
			}
		});
	}

	/**
	 * Opens the share flow for the class with the given URL and records a share event named by the
	 * family's full name.
	 */
	private void startShare(String urlStr){
		activityHelper.shareClass(getActivity(),(className), urlStr);
		if(familyDisplay!=null){
			activityHelper.trackEvent(getActivity(), EventCategory.CLASS_VIEW, EventAction.share_class_click,familyDisplay.getFullName());
		}
	}

	/**
	 * Requests a referral URL for inviting classmates; the reply goes to retrofitCallbackListener,
	 * which starts sharing.
	 */
	private void loadV2ShareUrl(String key){
		HashMap<String,String> bodyMap = new HashMap<String,String>();
		bodyMap.put("type",ReferralContent.INVITECLASSMATE.name());
		bodyMap.put("key", key);
		bodyMap.put("source", ReferralSource.OTHER.name());
		Log.d(TAG,"Logging: bodyMap  "+bodyMap);
		ApiV2RestClient.getApiV2Client().getShareUrl(bodyMap, retrofitCallbackListener);
	}

	private Callback retrofitCallbackListener  = new Callback<Object>(){

		@Override
		public void success(Object object, Response response) {

			if(!ClassJoinFragment.this.isAdded())
				return;

			if(response.getStatus() == 200){

				if(object != null){
					// The body arrives as a generic object, so it is serialized to JSON and read
					// back as a string map to pick its "url" entry.
					String json = new Gson().toJson(object);
					HashMap<String,String> map = new Gson().fromJson(json,
							new TypeToken<HashMap<String, String>>(){}.getType());

					String urlStr =map.get("url");

					Log.d(TAG,"Logging: urlStr "+urlStr);
					startShare(urlStr);
				}else{
					Log.d(TAG, "no share url from V2 call");
				}

			}else{
				// Non-200 responses show a connection error toast.
				Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void failure(RetrofitError error) {
			Log.e(TAG,"Logging: loadV2ShareUrl "+error.getMessage());
			Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Fetches the network for networkIdStr and replaces the school text with its "name" only when
	 * that is non-empty.
	 */
	private void loadV2NetorkInfo(){

		final Callback<Object> callback = new Callback<Object>(){

			@Override
			public void success(Object object, Response response) {

				if(object != null){
					// Same JSON round-trip as the share callback, but with Object values so
					// non-string fields still parse; "name" is cast to String.
					String json = new Gson().toJson(object);
					HashMap<String,Object> map = new Gson().fromJson(json,
							new TypeToken<HashMap<String, Object>>(){}.getType());

					String schoolName =(String) map.get("name");
					if(!StringUtils.isNullOrEmpty(schoolName)){
						schoolTextView.setText(schoolName);
					}
					Log.d(TAG,"Logging:schoolName "+schoolName);
				}else{
					Log.d(TAG, "no getUserBillingInfo from V2 call");
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG,error.getMessage());
			}
		};

		ApiV2RestClient.getApiV2Client().getNetorkInfo(networkIdStr, callback);

	}

}
