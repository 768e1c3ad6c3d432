/*
 * Pairs the signed-in user with a school network and then lets them pick a class and instructor,
 * all on one animated screen. On creation it reads the last known location and asks SchoolService
 * for nearby schools. Typing in the search box first filters those results locally, then falls
 * back to a remote name search. Tapping a school runs an animation chain that ends in addSchool. A
 * successful add restarts loader 30, whose families and groups fill an expandable class list with
 * instructors as children. Picking an instructor animates to a finish panel whose button returns
 * mNetworkNode as the result. The flag isSchoolSelected switches the text watcher from school
 * search to class filtering.
 */
package com.calnorel.ui.schoolpairing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkInfo;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.loader.FamilyAndGroupsAllLoader;
import com.calnorel.loader.FamilyLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.ui.widget.AnimatedExpandableListView;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements TextWatcher so the search box drives filtering. The watcher is attached in onResume
 * and removed in onPause, so text the framework restores before onResume does not trigger a
 * search.
 */
public class SelectSchoolActivity extends SbAbstractActivity implements TextWatcher {
	private static final String TAG = SelectSchoolActivity.class.getSimpleName();

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState; the three node lists are stored as Serializable ArrayLists.
	 */
	private static final String KEY_LOCATION_SEARCH_NODES = "locationSearchNodes";
	private static final String KEY_FILTERED_LOCATION_SEARCH_NODES = "filteredLocationSearchNodes";
	private static final String KEY_TEXT_SEARCH_NODES = "textSearchNodes";
	private static final String KEY_QUERY = "KEY_QUERY";
	private static final String KEY_LIST_FLIPPER_CHILD = "listFlipperChild";
	private static final String KEY_SEARCH_FLIPPER_CHILD = "searchFlipperChild";
	private static final String KEY_SCHOOL_NAME = "schoolName";
	private static final String KEY_LOCATION = "location";

	/**
	 * Argument keys for the loader bundles. KEY_SUBJECT_ID is optional and defaults to -1 when
	 * read.
	 */
	private static final String KEY_SUBJECT_ID = "KEY_SUBJECT_ID";
	private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";
	
	/**
	 * Child indexes of listFlipper: child 1 is shown while a search or load runs, child 2 once
	 * results are in, and child 0 is the default when nothing was saved.
	 */
	private final int FINDING_SCHOOLS = 1;
	private final int DISPLAY_SCHOOLS = 2;
	private final int LOCATION_LABEL = 0;
	private final int SEARCH_LABEL = 1;
	/**
	 * Child indexes of searchFlipper: SEARCH_ACTIVE is shown while a remote name search is in
	 * flight.
	 */
	private final int SEARCH_INACTIVE = 0;
	private final int SEARCH_ACTIVE = 1;
	/**
	 * Result code set by onSelectSubject when a tap lands past the end of the school adapter.
	 */
	public static final int RESULT_SELECT_SUBJECT = 1;
	
	/**
	 * True when onCreate found a location from a provider or the saved bundle; when false, an
	 * empty school list is shown and an event is tracked.
	 */
	private boolean hasLocationService = false;
	
	private ViewFlipper listFlipper;
	private ProgressBar progressView;
	private ViewFlipper searchFlipper;
	private ImageButton CancelSchoolmBtn;
	private TextView coloredTextView;

	/**
	 * Animator fields are reused across the animation methods, so each method overwrites whatever
	 * an earlier step left in them.
	 */
	private ObjectAnimator anim1, anim2, anim3, anim4, anim5, anim6;
	private ObjectAnimator schoolChoiceY;

	private TextView txt1;
	private TextView txt2;
	private TextView txtTitle;
	private View itemView;
	private ListView schoolListView;
	private AnimatedExpandableListView expListView;
	private EditText editTextView;
	private View mheaderView;
	private View mheaderView2;
	private View listitemview;

	
	private int itemPosition;
	private float height;
	private float listheight;
	private float itemH;
	
	private LocationManager mLocationManager;
	private Location mLocation;
	private ServiceConnection schoolSearchConnection;

	/**
	 * Views at API 11 and above are positioned with getY/setY; older versions fall back to getTop
	 * and one-millisecond ObjectAnimators.
	 */
	private final int currentapiVersion = Build.VERSION.SDK_INT;
	private final boolean mIsNonGingerbrd = currentapiVersion >= 11;
	private boolean isHighSchool;

	/**
	 * Extra slide distance per list row. onCreate sets it to 16.5% of the screen height, e.g. a
	 * 1920 px screen gives 316.8 px per row.
	 */
	private float multH = 200;
	/**
	 * Stays -1 until a school row is tapped; addSchool does nothing unless this is above 0.
	 */
	private int mSchoolKeyId = -1;

	private NetworkNode mNetworkNode;
	/**
	 * Together these allow at most one remote name search at a time: isQuerying marks one in
	 * flight, and lastQuery holds the newest text so TextSearchCallback can resend it when the
	 * older search returns.
	 */
	private boolean isQuerying;
	private String lastQuery;
	private SchoolContentAdapter schoolAdapter;

	private RelativeLayout mSchoolChoiceLay;
	private RelativeLayout mClassChoiceLay;
	private RelativeLayout mInstructChoiceLay;
	private RelativeLayout mAddButtonLay;
	private RelativeLayout mAllSetLay;
	private TextView mInstructChoiceTv;
	private TextView mClassChoiceTv;
	private TextView all_set_text2;
	/**
	 * Set at the start of schoolListChoice; from then on, text changes filter classes instead of
	 * schools.
	 */
	private boolean isSchoolSelected = false;
	private CharSequence mInstructorChoiceName = "";
	private String mClassChoiceName = "";
	private int mClassKeyId = -1;
	private int mInstructorChoiceId = -1;
	private int mClassChoiceId = -1;
	private float mHeadersHeight = 0;
	private float mClassExpListRowHeight = 0;
	/**
	 * Group last toggled in the class list, or -1 before any tap; openCloseExpListItem collapses
	 * it when another group is opened.
	 */
	private int mCurrExpListPosition = -1;
	private boolean mIsHighSchool;
	private int mNetworkId;
	private float mGroupClassV;
	private String mNetworkName;
	public static final String EXTRA_GROUP_DISPLAY = "EXTRA_GROUP_DISPLAY";
	
	private SparseArray<Group> groups = new SparseArray<Group>();
	private ExampleAdapter expAdapter;
	private LinearLayout mAddingLay;
	private RelativeLayout mClassFooterView;
	private View mQaSeparator;
	
	/**
	 * Starts as a plain instance and is replaced by the bound service in onServiceConnected (or
	 * set to null on disconnect), so calls made before the binding completes go to this first
	 * instance.
	 */
	private SchoolService schoolService = new SchoolService();
	
	/**
	 * Callbacks for loader id 30 (families and groups of a network) and loader id 24 (families
	 * filtered by subject).
	 */
	private ClassLoaderManager classLoaderManager = new ClassLoaderManager();
	private ClassSearchLoaderManager mClassSearchLoaderManager = new ClassSearchLoaderManager();

	/**
	 * Location results begin with two header nodes, followed by one node per school. The filtered
	 * list is the subset matching the typed text, and the text list holds the remote search
	 * results. Each list is saved to the bundle only when non-empty.
	 */
	private final ArrayList<NetworkNode> locationSearchNodes = new ArrayList<NetworkNode>();
	private final ArrayList<NetworkNode> filteredLocationSearchNodes = new ArrayList<NetworkNode>();
	private final ArrayList<NetworkNode> textSearchNodes = new ArrayList<NetworkNode>();
	/**
	 * Filled by loader 30 and read by showFilteredResults to rebuild the class list for each
	 * keystroke.
	 */
	private List<GroupDisplay> mAllGroups;
	private List<FamilyDisplay> mAllFamilies;
	private EditText mClassName;
	private LinearLayout mJoinTitle;
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_select);
		mInflater = getLayoutInflater();

		// Replacing a null bundle with an empty one lets every later getInt, getParcelable and
		// getSerializable call fall back to its default on a fresh start.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}

		Log.d(TAG, "Logging: SelectSchoolActivity onCreate" + savedInstanceState);
		// Binding starts before the location lookup, but the connection arrives asynchronously, so
		// onLocationFound below may still call the field's initial SchoolService instance.
		bindServices();
		// Lists are refilled from the bundle before any view is built; keys that are missing leave
		// the lists empty.
		loadNodesFromBundle(locationSearchNodes, savedInstanceState, KEY_LOCATION_SEARCH_NODES);
		loadNodesFromBundle(filteredLocationSearchNodes, savedInstanceState, KEY_FILTERED_LOCATION_SEARCH_NODES);
		loadNodesFromBundle(textSearchNodes, savedInstanceState, KEY_TEXT_SEARCH_NODES);

		mAllSetLay = (RelativeLayout) findViewById(R.id.finishSB);
		
		mAllSetLay.getHeight(); 
		// The all-set panel stays hidden until animateToFinish2 fades it in.
		mAllSetLay.setVisibility(View.GONE);
		mSchoolChoiceLay = (RelativeLayout) findViewById(R.id.list_choice_lay);
		
		mClassChoiceLay = (RelativeLayout) findViewById(R.id.class_choice_lay);
		
		mClassChoiceTv = (TextView) findViewById(R.id.class_choice_tv);

		mInstructChoiceLay = (RelativeLayout) findViewById(R.id.instructor_choice_lay);
		mAddButtonLay = (RelativeLayout) findViewById(R.id.btn_finish_layout);
		mAddButtonLay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The paired school goes back as the user networks screen sends it.
				Intent d = new Intent();
				d.putExtra("EXTRA_NETWORK_NODE", mNetworkNode);
				setResult(RESULT_OK, d);
				finish();
			}});
		mInstructChoiceTv = (TextView) findViewById(R.id.instructor_choice_tv);

		txt1 = (TextView) findViewById(R.id.school_choice_tv);
		txt2 = (TextView) findViewById(R.id.textview_school_info);
		FontUtils.setTypeface(this, R.id.all_set_text, R.string.font_light);
		all_set_text2 = (TextView) findViewById(R.id.all_set_text2);
		FontUtils.setTypeface(this, R.id.all_set_text2, R.string.font_light);

		mJoinTitle = (LinearLayout) findViewById(R.id.join_title);
		txtTitle = (TextView) findViewById(R.id.join_title_txt);
		FontUtils.setTypeface(this, R.id.join_title_txt, R.string.font_light);
		// The school overlay is hidden until a row is tapped; schoolListChoice positions it over
		// that row.
		mSchoolChoiceLay.setVisibility(View.GONE);

		CancelSchoolmBtn = (ImageButton) findViewById(R.id.cancelbtn);
		// Finishing and then restarting with the same intent throws away all selection and
		// animation state, so the school list is rebuilt from scratch.
		CancelSchoolmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentSchoolList = getIntent();
				finish();
				startActivity(intentSchoolList);
			}
		});

		// Screen height in pixels is the base distance for sliding list rows on and off screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		multH = height * 0.165F;

		listFlipper = (ViewFlipper) findViewById(R.id.list_flipper);
		progressView = (ProgressBar) findViewById(R.id.location_spinner);
		// Restores which flipper pages were showing, defaulting to child 0 for the list and the
		// inactive search page.
		listFlipper.setDisplayedChild(savedInstanceState.getInt(KEY_LIST_FLIPPER_CHILD, LOCATION_LABEL));
		searchFlipper = (ViewFlipper) findViewById(R.id.search_flipper);
		searchFlipper.setDisplayedChild(savedInstanceState.getInt(KEY_SEARCH_FLIPPER_CHILD, SEARCH_INACTIVE));

		// Uses the best enabled provider (the true flag excludes disabled ones) under default
		// Criteria and takes its last fix without waiting for a new one. If there is no provider
		// or no fix, it falls back to a location saved in the bundle. If that is also absent, it
		// shows a toast pointing to name search and marks location as unavailable.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		String bestProvider = mLocationManager.getBestProvider(criteria, true);
		if (bestProvider != null) {
			mLocation = mLocationManager.getLastKnownLocation(bestProvider);
			if (mLocation != null) {
				hasLocationService = true;
				onLocationFound(mLocation);
			} else {
				mLocation = savedInstanceState.getParcelable(KEY_LOCATION);
				if ((savedInstanceState == null) || (mLocation == null)) {
					hasLocationService = false;
					Toast.makeText(this, getString(R.string.loc_quick_search), Toast.LENGTH_SHORT).show();
				} else {
					hasLocationService = true;
					onLocationFound(mLocation);
				}
			}
		} else {
			mLocation = savedInstanceState.getParcelable(KEY_LOCATION);
			if ((savedInstanceState == null) || (mLocation == null)) {
				hasLocationService = false;
				Toast.makeText(this, getString(R.string.loc_quick_search), Toast.LENGTH_SHORT).show();
			} else {
				hasLocationService = true;
				onLocationFound(mLocation);
			}
		}

		// The adapter starts empty here; LocationSearchCallback fills it when nearby results come
		// back.
		schoolListView = (ListView) findViewById(R.id.listView_schools);
		schoolAdapter = new SchoolContentAdapter(this);
		schoolListView.setAdapter(schoolAdapter);
		
		
		//Container for the "expandable" list item
		
		expListView = (AnimatedExpandableListView) findViewById(R.id.listView_classes);
		
		
		// The two header rows are list children of expListView, so they take its first two
		// positions and are also slid in by animClassListIn.
		mheaderView = mInflater.inflate(R.layout.listview_item_class_header, null);
		TextView folderName1 = (TextView) mheaderView.findViewById(R.id.folder_name);
		FontUtils.setTypeface(mheaderView, R.id.folder_name, R.string.font_light);
		folderName1.setText(getString(R.string.class_name_message));
		mheaderView2 = mInflater.inflate(R.layout.listview_item_class_header, null);
		TextView folderName2 = (TextView) mheaderView2.findViewById(R.id.folder_name);
		FontUtils.setTypeface(mheaderView2, R.id.folder_name, R.string.font_thinitalic);
		folderName2.setText( getString(R.string.class_name_popular));
		if (mheaderView != null) expListView.addHeaderView(mheaderView);
		if (mheaderView2 != null) expListView.addHeaderView(mheaderView2);

		// A null indicator removes the default expand arrow from group rows.
		expListView.setGroupIndicator(null);
		expListView.setVisibility(View.GONE);
		expListView.setVerticalScrollBarEnabled(true);
		
		editTextView = (EditText) findViewById(R.id.school_name_search_et);
		mQaSeparator = findViewById(R.id.qa_separator);

		// Search and Done only hide the keyboard and consume the action; searching itself is
		// driven by onTextChanged.
		editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		// Without a location, this shows the list page with an empty adapter so the user can still
		// search by name.
		if (!hasLocationService) {
			super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_NO_LOCATION_SERVICE);
			listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
			locationSearchNodes.clear();
			schoolAdapter.updateContent(locationSearchNodes);
		}

	}

	/**
	 * Appends the saved nodes to the given list; a missing key leaves the list unchanged. The
	 * unchecked cast holds because onSaveInstanceState stores these keys as ArrayLists of
	 * NetworkNode.
	 */
	private void loadNodesFromBundle(List<NetworkNode> nodes, Bundle savedInstanceState, String key) {
		@SuppressWarnings("unchecked")
		List<NetworkNode> bundledNodes = (List<NetworkNode>) savedInstanceState.getSerializable(key);
		if (bundledNodes != null) {
			nodes.addAll(bundledNodes);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		editTextView.addTextChangedListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		editTextView.removeTextChangedListener(this);
	}

	/**
	 * Unbinds the connection made in bindServices; connections are only made there, so the null
	 * check covers a failure before binding.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (schoolSearchConnection != null) {
			unbindService(schoolSearchConnection);
		}
		mLocationManager = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if (locationSearchNodes.size() > 0) {
			out.putSerializable(KEY_LOCATION_SEARCH_NODES, locationSearchNodes);
		}
		if (filteredLocationSearchNodes.size() > 0) {
			out.putSerializable(KEY_FILTERED_LOCATION_SEARCH_NODES, filteredLocationSearchNodes);
		}
		if (textSearchNodes.size() > 0) {
			out.putSerializable(KEY_TEXT_SEARCH_NODES, textSearchNodes);
		}
		out.putInt(KEY_LIST_FLIPPER_CHILD, listFlipper.getDisplayedChild());
		out.putInt(KEY_SEARCH_FLIPPER_CHILD, searchFlipper.getDisplayedChild());
		out.putString(KEY_SCHOOL_NAME, editTextView.getText().toString());
		out.putParcelable(KEY_LOCATION, mLocation);
	}

	@Override
	protected void onRestoreInstanceState(Bundle in) {
		super.onRestoreInstanceState(in);
		String searchTerm = in.getString(KEY_SCHOOL_NAME);
		updateAdapterContent(searchTerm, false);
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The connection is kept for
	 * unbinding in onDestroy, and the binder cast assumes SchoolService returns its LocalBinder in
	 * this process.
	 */
	private void bindServices() {
		Intent serviceIntent = new Intent(this.getApplicationContext(), SchoolService.class);
		schoolSearchConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				schoolService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				SchoolService.LocalBinder binder = (SchoolService.LocalBinder) service;
				schoolService = binder.getService();
			}
		};
		bindService(serviceIntent, schoolSearchConnection, Context.BIND_AUTO_CREATE);

	}
	
	/**
	 * Shows the searching page and asks for nearby schools. Coordinates are narrowed to float, and
	 * a null location sends 0,0. Results arrive in LocationSearchCallback.
	 */
	private void onLocationFound(final Location location) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listFlipper.setDisplayedChild(FINDING_SCHOOLS);
				mLocation = location;
				float lat = 0;
				float lon = 0;
				if (location != null) {
					lat = (float) location.getLatitude();
					lon = (float) location.getLongitude();
				}
				schoolService.getSchoolsByLocation(PreferenceUtils.getToken(), lat, lon, new LocationSearchCallback());	
			}
		});

	}

	/**
	 * Runs after the list has been laid out (it is posted from LocationSearchCallback). Each
	 * visible row starts below its place by height + multH * i and slides back up over one second,
	 * so deeper rows travel further; e.g. with height 1920 and multH 316.8, row 2 starts 2553.6 px
	 * lower. getChildAt(i) matches position i here because a freshly filled list shows from
	 * position 0.
	 */
	@SuppressLint("NewApi")
	private void animSchoolListIn() {
		if (currentapiVersion >= 11) {
			for (int i = this.schoolListView.getLastVisiblePosition(); i >= 0; i--) {	
				listitemview = this.schoolListView.getChildAt(i);
				ObjectAnimator moveIn = ObjectAnimator.ofFloat(listitemview, "y",
						listitemview.getY() + (float) ((this.height + (this.multH*i))),  listitemview.getY());
				moveIn.setDuration(1000);
				moveIn.start();
				
			}
		} else {
			for (int i = this.schoolListView.getLastVisiblePosition(); i >= 0; i--) {
				
				listitemview = this.schoolListView.getChildAt(i);
				ObjectAnimator moveIn = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getTop() + (this.height + (this.multH*i)), listitemview.getTop());
				moveIn.setDuration(1000);
				moveIn.start();
				
			}
		}
		
		// The list was made INVISIBLE before its content changed; it reappears only once the
		// animators have moved rows off screen.
		this.schoolListView.setVisibility(View.VISIBLE);

	}
	
	
	/**
	 * Same slide-in as animSchoolListIn, applied to the class list; its header views are among the
	 * children, so they slide too and are then made visible.
	 */
	@SuppressLint("NewApi")
	private void animClassListIn() {
		if (currentapiVersion >= 11) {
			for (int i = this.expListView.getLastVisiblePosition(); i >= 0; i--) {	
				Log.d(TAG, "Logging: animClassListIn");
				listitemview = this.expListView.getChildAt(i);
				ObjectAnimator moveIn = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getY() + (float) ((this.height + (this.multH*i))),  listitemview.getY());
				moveIn.setDuration(1000);
				moveIn.start();
				
			}
		} else {
			for (int i = this.expListView.getLastVisiblePosition(); i >= 0; i--) {
				
				listitemview = this.expListView.getChildAt(i);
				ObjectAnimator moveIn = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getTop() + (this.height + (this.multH*i)), listitemview.getTop());
				moveIn.setDuration(1000);
				moveIn.start();
				
			}
		}
		mheaderView.setVisibility(View.VISIBLE);
		mheaderView2.setVisibility(View.VISIBLE);
		this.expListView.setVisibility(View.VISIBLE);

	}
	
	@SuppressLint("NewApi")
	private void animateToFinish() {
		Log.d(TAG, "Logging: animateToFinish");
		editTextView.setVisibility(View.INVISIBLE);
		mQaSeparator.setVisibility(View.INVISIBLE);
		int itemPosition = 3;
		Object thisLvItem = expListView.getItemAtPosition(itemPosition);
		Log.d(TAG, "Logging: thisLvItem.toString() " + thisLvItem.toString());

		anim2 = ObjectAnimator.ofFloat(expListView, "alpha",  1f, 0f);
		anim2.setDuration(800);
		anim2.start();

		if (mIsNonGingerbrd) {
			anim6 = ObjectAnimator.ofFloat(expListView, "y", expListView.getY(), height);
			anim6.setDuration(800);
			anim6.start();
		} else {
			anim6 = ObjectAnimator.ofFloat(expListView, "y", expListView.getTop(), height);
			anim6.setDuration(800);
			anim6.start();
		
		}

		anim5 = ObjectAnimator.ofFloat(mInstructChoiceLay, "alpha", 0, 1);
		anim5.setDuration(100);

		anim5.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mInstructChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
				mInstructChoiceTv.setTextColor(getResources().getColor(R.color.blue_txt));
			}
		});

		anim5.start();
		
		anim6.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) { 
				Resources r = getResources();
				float top = r.getDimension(R.dimen.onboard_welcome_top);
				if (mIsNonGingerbrd) {
					Log.d(TAG, "Logging:mAllSetLay.getY() " + mAllSetLay.getY());
					Log.d(TAG, "Logging:mAllSetLay.getHeight() " + mAllSetLay.getHeight());

					anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", mClassChoiceLay.getY(), 500 + top);
					anim1.setDuration(1000);
					anim1.start();
					
					anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", mInstructChoiceLay.getY(), 650 + top);
					anim4.setDuration(1000);
				
					anim4.start();

					
				} else {
					anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", mClassChoiceLay.getTop(), 500 + top);
					anim1.setDuration(1000);
					anim1.start();
					
					anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", mInstructChoiceLay.getTop(), 650 + top);
					anim4.setDuration(1000);
					anim4.start();
					
				
				}
				
				anim4.setDuration(1000);
				anim4.start();
				
				// The listener is added after start, but the animator runs asynchronously, so the
				// listener is in place when it ends and still chains to animateToFinish2.
				anim4.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) { 
						animateToFinish2();
					}
                });
				
			}

		});
		
		
		
		// Both chosen rows must be visible while the list falls away; their start positions were
		// set by the child click handler just before this call.
		mClassChoiceLay.setVisibility(View.VISIBLE);
		mInstructChoiceLay.setVisibility(View.VISIBLE);
		Log.d(TAG, "Logging:mInstructorChoiceId " + mInstructorChoiceId);
		Log.d(TAG, "Logging:mInstructorChoiceName " + mInstructorChoiceName);
		Log.d(TAG, "Logging:mSchoolKeyId " + mSchoolKeyId);
		Log.d(TAG, "Logging:mClassChoiceId " + mClassChoiceId);
	}

	@SuppressLint("NewApi")
	private void animateToFinish2() {

		if (mIsNonGingerbrd)
		  mAllSetLay.setAlpha(0);
		mAllSetLay.setVisibility(View.VISIBLE);
		anim1 = ObjectAnimator.ofFloat(mAllSetLay, "alpha", 0, 1);
		anim1.setDuration(1000);
		anim1.start();

		anim1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {		
				all_set_text2.setVisibility(View.VISIBLE);

				anim3 = ObjectAnimator.ofFloat(all_set_text2, "alpha", 0, 1);
				anim3.setDuration(1000);
				anim3.start();
				mAddButtonLay.setVisibility(View.VISIBLE);

			anim6 = ObjectAnimator.ofFloat(mAddButtonLay, "alpha", 0, 1);				
			anim6.setDuration(3000);
			anim6.start();
			}//onAnimationEnd End
		});//addlistener addListener End

	}//animateToFinish2 End
	
	
	@SuppressLint("NewApi")
	public void schoolListChoice(int position, View v, ViewGroup parent, int schoolId, boolean isHighSchool, NetworkNode networkNode) {
		// Must be set before the text is cleared on the next lines: setText("") fires
		// onTextChanged, and with this flag set it builds the class list rather than re-running
		// the school search.
		isSchoolSelected  = true;
		Log.d(TAG, "Logging: testtest");
		Log.d(TAG, "Logging:position " + position);
		Log.d(TAG, "Logging:v " + v);
		Log.d(TAG, "Logging:parent " + parent);
		Log.d(TAG, "Logging:schoolId " + schoolId);
		Log.d(TAG, "Logging:isHighSchool " + isHighSchool);
		Log.d(TAG, "Logging:isHighSchool " + networkNode);

		mSchoolKeyId = schoolId;
		this.isHighSchool = isHighSchool;
		mNetworkNode = networkNode;
		// With no families loaded yet, the resulting showFilteredResults call installs an empty
		// class adapter and hides the school list behind the overlay.
		editTextView.setText("");
		if (position < schoolAdapter.getCount()) {
			itemView = v;
			itemPosition = position;

			FontUtils.setTypeface(this, R.id.school_choice_tv, R.string.font_light);
			String itemText = ((TextView)v.findViewById(R.id.school_choice_tv)).getText().toString();
			txt1.setText(itemText);
			
			FontUtils.setTypeface(this, R.id.textview_school_info, R.string.font_light);
			String infoText = ((TextView) v.findViewById(R.id.textview_school_info)).getText().toString();
			txt2.setText(infoText);

			itemH = ((View) v).getHeight();
			Log.d(TAG, "Logging: itemH " + itemH);
			Log.d(TAG, "Logging: v.getTop() " + v.getTop());

			// The overlay lives outside the list, so the row's own y (relative to the list) is
			// offset by the flipper's y to land on top of the row.
			if (currentapiVersion >= 11) {
				listheight = listFlipper.getY();
				mSchoolChoiceLay.setY(v.getY() + listheight);
			} else {
				listheight = listFlipper.getTop();
				schoolChoiceY = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", mSchoolChoiceLay.getTop(), v.getTop()+listheight+itemH);
				schoolChoiceY.setDuration(1);
				schoolChoiceY.start();
			}
			mSchoolChoiceLay.setVisibility(View.VISIBLE);

			// Short press effect on the chosen row, then slide it to the top
			ObjectAnimator shrink1 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleX", 0.96f);
			ObjectAnimator shrink2 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleY",  0.96f);
			shrink1.setDuration(20);
			shrink2.setDuration(20);
			ObjectAnimator grow1 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleX", 1);
			ObjectAnimator grow2 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleY", 1);
			grow1.setDuration(40);
			grow2.setDuration(40);

			ObjectAnimator scoot;
			if (currentapiVersion >= 11) {
				listheight = listFlipper.getY();
				scoot = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", v.getY()+listheight, 36);
			} else {
				listheight = listFlipper.getTop();
				scoot = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", v.getTop()+listheight+itemH, 36);
			}
			scoot.setDuration(1100);
			scoot.setInterpolator(new DecelerateInterpolator());

			ObjectAnimator merge = ObjectAnimator.ofFloat(mSchoolChoiceLay, "alpha", 1, 0);
			merge.setDuration(200);
			final ObjectAnimator vanish = ObjectAnimator.ofFloat(txtTitle, "alpha", 1, 0);
			vanish.setDuration(200);

			// Runs the moment the press effect finishes, so the other rows drop away and the title
			// fades while the overlay is still sliding up.
			grow1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animListDown(schoolListView, itemView, itemPosition);
					vanish.start();
				}
			});

			// While the overlay is fully transparent, it is restyled into the header form: white
			// background, blue text that can wrap to two lines, and the info line hidden. It then
			// fades back in.
			merge.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mSchoolChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
					CancelSchoolmBtn.setVisibility(View.VISIBLE);
					txt1.setEllipsize(null);
					txt1.setSingleLine(false);
					txt1.setMaxLines(2);
					txt1.setTextColor(getResources().getColor(R.color.blue_txt));
					txt2.setVisibility(View.GONE);
					anim5 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "alpha", 0, 1);
					anim5.setDuration(200);
					anim5.start();
					
					anim5.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							Log.d(TAG, "Logging: start classes search");
							mJoinTitle.setVisibility(View.INVISIBLE);
							
							// Pairing and the class load start only after the last fade, so the
							// spinner page does not cut into the school animation.
							addSchool();

						}
						
					});

				}

			});
			
			AnimatorSet schoolChoiseAnim = new AnimatorSet();
			// Order: both shrinks run together, then both grows, then the slide, then the fade;
			// the slide start uses the same coordinates as the overlay placement above.
			schoolChoiseAnim.play(shrink1).with(shrink2).before(grow1);
			schoolChoiseAnim.play(grow1).with(grow2);
			schoolChoiseAnim.play(scoot).after(grow1);
			schoolChoiseAnim.play(merge).after(scoot);
			
			schoolChoiseAnim.start();

		} else {
			onSelectSubject();
		}
	}
	
	@SuppressLint("NewApi")
	private void animListDown(ListView listView, View v, int position) {
		Log.d(TAG, "Logging:animSchoolChoice ");
		int firstVisiblePos = listView.getFirstVisiblePosition();
		if (currentapiVersion >= 11) {
			for (int i = listView.getLastVisiblePosition(); i >= 0; i--) {
				if ((i-listView.getFirstVisiblePosition()) >= 0) {
					listitemview = listView.getChildAt(i - listView.getFirstVisiblePosition());
					ObjectAnimator moveIn = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getY(), listitemview.getY()+(float) ((height + (multH*i))));
					moveIn.setDuration(1200);
					moveIn.start();
				}
			}
		} else {
			for (int i = listView.getLastVisiblePosition(); i >= 0; i--) {
				Log.d(TAG, "Logging:position " + i);
				if ((i-listView.getFirstVisiblePosition()) >= 0) {
					listitemview = listView.getChildAt(i - listView.getFirstVisiblePosition());
					Log.d(TAG, "Logging:listitemview.getTop() " + listitemview.getTop());
					Log.d(TAG, "Logging:height + (multH*i) " + ((height + (multH*i))));
					ObjectAnimator moveIn = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getTop(), listitemview.getTop()+(float) ((height + (multH*i))));
					moveIn.setDuration(1200);
					moveIn.start();
				}
			}
		}
	}
	
	/**
	 * Puts the chosen group under EXTRA_GROUP_DISPLAY with RESULT_OK; the activity stays open and
	 * this result is delivered when it finishes.
	 */
	public void onGroupSelected(GroupDisplay result) {
		Log.d(TAG, "Logging:onGroupSelected callback " + result);
		Intent d = new Intent();
		d.putExtra(EXTRA_GROUP_DISPLAY, result);
		setResult(RESULT_OK, d);		
	}
	public void onSelectSubject() {
		Log.d(TAG, "Logging: callback onSelectSubject");
		
		setResult(RESULT_SELECT_SUBJECT);		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!isSchoolSelected) {
		  updateAdapterContent(s.toString(), true);
		} else {
			Log.d(TAG, "Logging: onTextChanged " + s.toString());
			showFilteredResults();
		}
	}
	
	public void showFilteredResults() {
		// Keeps families whose lowercased title contains the trimmed, lowercased query, or all
		// families when the query is empty. For example, "bio" keeps both "Biology 101" and
		// "Microbiology". Titles are sorted case-insensitively, with null titles sorted as "".
		final String query = getQuery();
		Log.d(TAG, "Logging: " +query);
		List<FamilyDisplay> families = new ArrayList<FamilyDisplay>();
		if (mAllFamilies != null) {
				if (isValidQuery(query)) {
					for (FamilyDisplay fam : mAllFamilies) {
						if (fam.getTitle() != null && fam.getTitle().toLowerCase().contains(query)) {
								families.add(fam);
						}
					}
				} else {
					families.addAll(mAllFamilies);
				}
		}
		Collections.sort(families, new Comparator<FamilyDisplay>() {
			public int compare(FamilyDisplay f1, FamilyDisplay f2) {
				String t1 = f1.getTitle() == null ? "" : f1.getTitle();
				String t2 = f2.getTitle() == null ? "" : f2.getTitle();
				return String.CASE_INSENSITIVE_ORDER.compare(t1, t2);
			}
		});


		Log.d(TAG, "Logging: families.size() " + families.size());
		List<GroupItem> items = new ArrayList<GroupItem>();

		// One group per family, with its instructors as children
		for (FamilyDisplay family: families) {
			family.getGroupNames();
			if (!StringUtils.isNullOrEmpty(family.getTitle())) {
				GroupItem item = new GroupItem();

				item.title = family.getFullName();

				boolean found = false;
				for (GroupDisplay gd: mAllGroups) {
					if (gd.getFamilyKey().equals(family.getFamilyKey())) {
						ChildItem child = new ChildItem();
						child.title = gd.getName().toUpperCase();
						child.groupKey = gd.getGroupKey().getId();
						
						item.items.add(child);
						found = true;
					}
				}
				if (!found) {
					ChildItem child = new ChildItem();
					child.title = getString(R.string.unknown_caps);
					item.items.add(child);
				}
				items.add(item);
			}
		}
		Log.d(TAG, "listAllGroupsAndFamilies2: System.currentTimeMillis() = " + System.currentTimeMillis());

		Log.d(TAG, "Logging:groups.size( " + groups.size());
		// Set our adapter once
		expAdapter = new ExampleAdapter(this);
		expAdapter.setData(items);
		schoolListView.setVisibility(View.INVISIBLE);
		
		expListView.setAdapter(expAdapter);
		// Returning true stops the default expand handling; openCloseExpListItem does the animated
		// toggle instead.
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				openCloseExpListItem(groupPosition);
				
				return true;
			}
		});
		
		expListView.setVisibility(View.VISIBLE);
	
	}	

	
	/**
	 * Trimmed and lowercased so it can be compared with the lowercased family titles.
	 */
	protected String getQuery() {
		return this.editTextView.getText().toString().trim().toLowerCase();
	}

	protected boolean isValidQuery(CharSequence query) {
		return !StringUtils.isNullOrEmpty(query);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * An empty query restores the unfiltered location list and clears lastQuery. Otherwise it
	 * keeps the location nodes of RowType NODE (header rows are excluded) whose name contains the
	 * query, ignoring case. If none match, it starts a name search when none is in flight, or just
	 * records the text in lastQuery. For example, typing "ab" then "abc" quickly searches "ab";
	 * when that returns, "abc" differs from it and is searched next.
	 */
	protected void updateAdapterContent(final String query, final boolean useRemoteSearch) {
		Log.d(TAG, "Logging: updateAdapterContent");

		if (StringUtils.isNullOrEmpty(query)) {
			schoolAdapter.updateContent(locationSearchNodes);
			lastQuery = "";
			searchFlipper.setDisplayedChild(SEARCH_INACTIVE);
			return;
		}
		filteredLocationSearchNodes.clear();
		boolean found = false;
		String queryLowerCase = query.trim().toLowerCase();
		for (NetworkNode node : locationSearchNodes) {
			if (node.getRowType() == NetworkNode.RowType.NODE) {
				if (node.getName().toLowerCase().indexOf(queryLowerCase) >= 0) {
					filteredLocationSearchNodes.add(node);
					found = true;
				}
			}
		}

		if (found) {
			super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOCATION_LIST_FILTERED);
			schoolAdapter.updateContent(filteredLocationSearchNodes);

		} else {
			if (!isQuerying) {
				searchFlipper.setDisplayedChild(SEARCH_ACTIVE);
				lastQuery = query;
				isQuerying = true;
				if (useRemoteSearch) {
					schoolService.searchSchoolsByName(PreferenceUtils.getToken(), query, new TextSearchCallback());
				} else {
					new TextSearchCallback().onSchoolsLoaded(query);
				}
			} else {
				lastQuery = query;
			}
		}
	}
	
	
		

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case Results.DONE_NOW_CONTINUE: {
				Intent returnIntent = new Intent();
				if ((data != null) && (data.getExtras() != null)) {
					returnIntent.putExtra("SCHOOL_NETWORK_NODE", data.getExtras().getSerializable("SCHOOL_NETWORK_NODE"));
				}
				setResult(Results.DONE_NOW_CONTINUE, returnIntent);
				finish();
				break;
			}
			case Results.NEW_SCHOOL_REQUEST: {
				if ((data != null) && (data.getExtras() != null)) {
					DoneNowContinueActivity.ActionType result = (DoneNowContinueActivity.ActionType) data.getExtras().getSerializable("SCHOOL_REQUEST_RESULT");
					Intent returnIntent = new Intent();
					returnIntent.putExtra("SCHOOL_REQUEST_RESULT", result);
					setResult(Results.NEW_SCHOOL_REQUEST, returnIntent);
					super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_NEW_SCHOOL_REQUEST);
					finish();	
				}
				break;
			}
			default: {

			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "Logging: onOptionsItemSelected");
		// Home closes the screen; the caller gets whatever result was last set, or RESULT_CANCELED
		// if none.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private class LocationSearchCallback implements SchoolService.SchoolLocationCallback {

		@Override
		public void onSchoolsLoaded(final List<NetworkDistanceDisplay> schools, final String query) {
			Log.d(TAG, "Logging: onSchoolsLoaded");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);

					locationSearchNodes.clear();
					locationSearchNodes.add(NetworkNode.HEADER_ADDING_SCHOOL);
					locationSearchNodes.add(NetworkNode.SCHOOLS_HEADER);
					if (schools != null) {
						for (NetworkDistanceDisplay nwd : schools) {
							locationSearchNodes.add(new NetworkNode(nwd));
						}

						SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_SEARCH_RETURNED, schools.size());
					}
					schoolListView.setVisibility(View.INVISIBLE);
					schoolAdapter.updateContent(locationSearchNodes);
					Log.d(TAG, "Logging:x onSchoolsLoaded");

					schoolListView.post(new Runnable(){
	                    public void run() {
	                    	animSchoolListIn();
	                    }});
					
				}
			});
		}
	}

	private class TextSearchCallback implements SchoolService.SchoolSearchCallback {

		@Override
		public void onSchoolsLoaded(final List<NetworkDisplay> schools, final String query) {
			Log.d(TAG, "Logging:1 onSchoolsLoaded");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isQuerying = false;
						if (lastQuery.equals("")) {
							return;
						}
						textSearchNodes.clear();

						if (schools != null) {
							SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_TEXT_SEARCH_RETURNED, schools.size());
							Log.d(TAG, "Logging:1 textSearchNodes.add SCHOOLS_SEARCHTIP_HEADER_ID");
							textSearchNodes.add(NetworkNode.SCHOOLS_SEARCHTIP_HEADER);

							for (NetworkDisplay nwd : schools) {
								Log.d(TAG, "Logging:1 textSearchNodes.add");
								textSearchNodes.add(new NetworkNode(nwd));
							}
						}
						textSearchNodes.add(NetworkNode.ADD_SCHOOL);
						
						onSchoolsLoaded(query);
					}
				});
		}

		/**
		 * Shows textSearchNodes for the current box text. If the text changed while the search
		 * ran, it immediately searches again for lastQuery, which keeps the single in-flight rule
		 * from dropping the user's latest text.
		 */
		public void onSchoolsLoaded(final String query) {
			Log.d(TAG, "Logging:2 onSchoolsLoaded");
			isQuerying = false;
			if (!lastQuery.equals("")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
						schoolAdapter.updateContent(textSearchNodes, editTextView.getText().toString());
						searchFlipper.setDisplayedChild(SEARCH_INACTIVE);
						if (!lastQuery.equals(query)) {
							isQuerying = true;
							searchFlipper.setDisplayedChild(SEARCH_ACTIVE);
							schoolService.searchSchoolsByName(PreferenceUtils.getToken(), lastQuery, new TextSearchCallback());
						}
					}
				});
			}
		}
	}


	/**
	 * Registers the chosen network for the user, only when a node and a positive school id are
	 * set. On success it updates the cached user, tracks the pairing and starts loader 30 for the
	 * network's classes. On failure it opens DoneNowContinueActivity in error mode, whose result
	 * comes back through onActivityResult.
	 */
	public void addSchool() {
		if ((mNetworkNode != null) && (mSchoolKeyId > 0)) {
			Log.d(TAG, "Logging: addSchool");
			schoolService.addNetworkForUser(PreferenceUtils.getToken(), mNetworkNode.getKey().getId(), new SchoolService.UserSchoolAttachCallback() {

				@Override
				public void onSuccessfulAdd() {
					updateCachedUserSettings(mNetworkNode);

					switch (mNetworkNode.getSearchType()) {
					case TEXT: {
						SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_TEXT_SEARCH_PAIRED);
						break;
					}

					case LOCATION: {
						// Distance is tracked in tenths, truncated; e.g. 2.37 becomes 23.
						int roundedDistance = (int) (mNetworkNode.getDistance() * 10.0f);
						SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_SEARCH_PAIRED, roundedDistance);
						break;
					}

					default: {

					}

					}
					Log.d(TAG, "Logging: final finish, start class search");
					// These fields feed the class load and the instructor row labels;
					// mIsHighSchool picks the teacher rather than the professor wording.
					mNetworkId = mNetworkNode.getKey().getId();
				    mIsHighSchool = mNetworkNode.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
				    mNetworkName = mNetworkNode.getName();
				    Log.d(TAG, "Logging:mNetworkName " + mNetworkName );
					final Bundle args = new Bundle();
					Log.d(TAG, "Logging:KEY_NETWORK_ID KEY_NETWORK_ID");
					Log.d(TAG, "Logging:mNetworkId " + mNetworkId);
					args.putInt(KEY_NETWORK_ID, mNetworkId);
					// initLoader reuses an existing loader with the same id and ignores the new
					// args. Destroying loader 30 first makes a second pairing load the new network
					// id rather than the old one's data.
					// The service calls back on its own thread; loaders start on the main one.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getSupportLoaderManager().destroyLoader(30);
							getSupportLoaderManager().initLoader(30, args, classLoaderManager);
						}
					});
				
				}

				@Override
				public void onFailedAdd(String errorMessage) {
				
					Intent e = new Intent();
					e.putExtra("SCHOOL_REQUEST_RESULT", DoneNowContinueActivity.ActionType.Error);
					e.setClass(SelectSchoolActivity.this, DoneNowContinueActivity.class);
					startActivityForResult(e, Results.DONE_NOW_CONTINUE);

				}
			});
		}
	}

	/**
	 * Adds the network to the cached user data and promotes a NONSTUDENT user to STUDENT; other
	 * user types are left unchanged.
	 */
	protected void updateCachedUserSettings(NetworkNode node) {
		UserUtils.addUserNetwork(node);
		if (PreferenceUtils.getUserType() == UserTypeEnum.NONSTUDENT) {
			PreferenceUtils.saveUserType(UserTypeEnum.STUDENT);
		}
	}

	private class ClassSearchLoaderManager implements SbLoaderCallbacks<List<FamilyDisplay>>  {

		@Override
		public Loader<SbLoaderResult<List<FamilyDisplay>>> onCreateLoader(int id, Bundle args) {
			
		
			if (id == 24) {
				return new FamilyLoader(SelectSchoolActivity.this, PreferenceUtils.getToken(), args.getInt(KEY_NETWORK_ID), args.getInt(KEY_SUBJECT_ID, -1));
			} else { 
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<SbLoaderResult<List<FamilyDisplay>>> loader, SbLoaderResult<List<FamilyDisplay>> data) {
				
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<List<FamilyDisplay>>> loader) {
			
		}
		}
	
	/**
	 * Posted to the UI thread because it switches the flipper and loading text from
	 * onCreateLoader.
	 */
	private void turnOnSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView) findViewById(R.id.schools_loading_text);
				textView.setText(R.string.finding_classes);
				listFlipper.setDisplayedChild(FINDING_SCHOOLS);
			}
		});
	}
	
	private class ClassLoaderManager implements LoaderManager.LoaderCallbacks<SbLoaderResult<NetworkInfo>> {

		@SuppressLint("NewApi")
		@Override
		public Loader<SbLoaderResult<NetworkInfo>> onCreateLoader(int id, Bundle args) {
			if (id == 30) {
				Log.d(TAG, "Logging:bundle.getInt(KEY_NETWORK_ID) " + args.getInt(KEY_NETWORK_ID));
				turnOnSpinner();
				return new FamilyAndGroupsAllLoader(SelectSchoolActivity.this, PreferenceUtils.getToken(), args.getInt(KEY_NETWORK_ID));
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<SbLoaderResult<NetworkInfo>> loader, SbLoaderResult<NetworkInfo> listSbLoaderResult) {
			listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
			Log.d(TAG, "Logging:onLoadFinished ");
			List<Integer> list = UserUtils.getUserGroupIds();
			Log.d(TAG,  "Logging: " + list);
			Log.d(TAG,  "Logging: " +  list.size());
			
			
			NetworkInfo networkInfo = null;
			List<GroupItem> items = new ArrayList<GroupItem>();
	        networkInfo = listSbLoaderResult != null ? listSbLoaderResult.getData() : null;
	        Log.d(TAG, "listAllGroupsAndFamilies: networkInfo = " + networkInfo);
	        if (networkInfo != null) {
	        		Log.d(TAG, "listAllGroupsAndFamilies: System.currentTimeMillis() = " + System.currentTimeMillis());
	        		Log.d(TAG, "listAllGroupsAndFamilies: network = " + networkInfo.getNetwork());
	        		mAllFamilies = networkInfo.getFamilies();
	        		mAllGroups = networkInfo.getGroups();
	        		Log.d(TAG, "listAllGroupsAndFamilies: groupsall size = " + (mAllGroups != null ? mAllGroups.size() : 0));
	        		Log.d(TAG, "listAllGroupsAndFamilies: families size = " + (mAllFamilies != null ? mAllFamilies.size() : 0));
	        		if (mAllFamilies != null ) Log.d(TAG,  "listAllGroupsAndFamilies: " + mAllFamilies.size() + " families = " + String.valueOf(mAllFamilies));
	        		if (mAllGroups != null ) Log.d(TAG,  "listAllGroupsAndFamilies: " + mAllGroups.size() + " groups = " + String.valueOf(mAllGroups));
	        	} else {
	        		Log.d(TAG, "listAllGroupsAndFamilies: "  + networkInfo);
	        		mAllFamilies = null;
	        	}
			Log.d(TAG, "Logging:listSbLoaderResult ");
			 if (mAllFamilies != null && mAllGroups != null)
			 for (FamilyDisplay family: mAllFamilies) {
		        	family.getGroupNames();
		        	if (!StringUtils.isNullOrEmpty(family.getTitle())) {
		        		GroupItem item = new GroupItem();
		        		item.title = family.getFullName();

		        		boolean found = false;
		        		for (GroupDisplay gd: mAllGroups) {
		        			if (gd.getFamilyKey().equals(family.getFamilyKey())) {
		        				ChildItem child = new ChildItem();
		        				child.title = gd.getName().toUpperCase();
		        				child.groupKey = gd.getGroupKey().getId();
		        				child.familyKey = gd.getFamilyKey().getId();
		        				item.items.add(child);
		        				found = true;
		        			}
		        		}
		        		if (!found) {
		        			ChildItem child = new ChildItem();
		        			child.title = getString(R.string.unknown_caps);
		        			item.items.add(child);
		        		}
		        		items.add(item);
		        		addInstructorRowForFamily(null);
		        	}
		        }
		Log.d(TAG, "listAllGroupsAndFamilies2: System.currentTimeMillis() = " + System.currentTimeMillis());

		Log.d(TAG, "Logging:groups.size( " + groups.size());
			// Set our adapter once
			expAdapter = new ExampleAdapter(SelectSchoolActivity.this);
			expAdapter.setData(items);
			schoolListView.setVisibility(View.INVISIBLE);
		
			expListView.setAdapter(expAdapter);
			expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					openCloseExpListItem(groupPosition);
					
					return true;
				}
			});
			
			expListView.setVisibility(View.INVISIBLE);
			
				
			expListView.post(new Runnable(){
                public void run() {
                	animClassListIn();
                }});
					
		}
		
		/**
		 * Returns at once on a null family. Otherwise it builds a GroupDisplay with id -1 for the
		 * family, named for a teacher at a high school and a professor elsewhere.
		 */
		private void addInstructorRowForFamily(FamilyDisplay family) {
			if (family == null) return;
			 GroupDisplay gd = new GroupDisplay(-1);
			 gd.setFamily(family);
			 if (mIsHighSchool) {
				 gd.setName(getString(R.string.add_your_teacher));
			 } else {
				 gd.setName(getString(R.string.add_your_professor));
			 }
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<NetworkInfo>> loader) {
			
		}
		
	}
	

	

	/**
	 * Collapses the previously toggled group when a different one is tapped, then toggles the
	 * tapped one. For example, with group 0 open, tapping 2 closes 0 and opens 2; tapping 2 again
	 * closes it.
	 */
	private void openCloseExpListItem(int groupPosition) {
		Log.d(TAG, "Logging: openCloseExpListItem " + groupPosition);
		if ((groupPosition != mCurrExpListPosition) && (mCurrExpListPosition >= 0)) {
			expListView.collapseGroupWithAnimation(mCurrExpListPosition);
		}
		mCurrExpListPosition = groupPosition;
		
		// Get the one clicked now
    		if (expListView.isGroupExpanded(groupPosition)) {
    			expListView.collapseGroupWithAnimation(groupPosition);
    			
    		} else {
    			expListView.expandGroupWithAnimation(groupPosition);
    			
    		}
	}

	

	// Data for this class
	public class Group {
		public String string;
		public final List<String> children = new ArrayList<String>();

		public Group(String string) {
			this.string = string;
		}

	}
	
	/**
	 * One class row: the family's full name plus its instructor children.
	 */
	private static class GroupItem {
		String title;
		List<ChildItem> items = new ArrayList<ChildItem>();
	}

	/**
	 * One instructor row; groupKey and familyKey become the chosen instructor and class ids on
	 * tap.
	 */
	private static class ChildItem {
		String title;
		String hint;
		int groupKey;
		int familyKey;
	}

	/**
	 * Stored as the child view's tag, so the click handler reads the title and keys of the row
	 * actually tapped.
	 */
	private static class ChildHolder {
		TextView title;
		TextView hint;
		int groupKey;
		int familyKey;
	}

	private static class GroupHolder {
		TextView title;
	}

	/**
	 * Adapter over the GroupItem list; setData must be called before it is attached, since every
	 * getter reads items directly.
	 */
	private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater inflater;

		private List<GroupItem> items;

		public void setData(List<GroupItem> items) {
			this.items = items;
		}

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public ChildItem getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).items.get(childPosition);
		}

		@SuppressLint("NewApi")
		@Override
		public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Views are recycled, and the click listener is replaced on every bind, so the
			// captured childPosition and group title always match the row as currently shown.
			ChildHolder holder;
			final ChildItem item = getChild(groupPosition, childPosition);
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.listview_exp_subitem_instructor, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			
			// The final copy below is what the click uses; the field itself ends up holding the
			// group of whichever child was bound last.
			mClassChoiceName = getGroup(groupPosition).title;
			final String mClassChoiceStr = mClassChoiceName;
			
			holder.title.setText(item.title);
			holder.groupKey = item.groupKey;
			holder.familyKey = item.familyKey;
			
			final View v = convertView; 
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					Log.d(TAG, "Logging:getRealChildView  " + childPosition);
					final ChildHolder v1 = (ChildHolder) view.getTag();
					mClassChoiceTv.setText(mClassChoiceStr);
					mInstructorChoiceName = v1.title.getText();
					mInstructorChoiceId = v1.groupKey;
					mClassChoiceId = v1.familyKey;
					mInstructChoiceTv.setText(mInstructorChoiceName);

					int listitemH = view.getHeight();
					Log.d(TAG, "Logging:listitemH  " + listitemH);
					
					// Places the class and instructor rows relative to the tapped child before the
					// finish animation. For example, with rows 100 px high, childPosition 0 and
					// view y 600, the class row goes to 600 + 2·102 = 804 and the instructor row
					// to 600 + 4·102 = 1008.
					if (currentapiVersion >= 11) {
						Log.d(TAG, "Logging:v.getY()   " + view.getY());
						mClassChoiceLay.setY(view.getY() - (childPosition - 2)*(listitemH + 2));
						mInstructChoiceLay.setY(view.getY() + 4 * (listitemH + 2));
						
					} else {
						ObjectAnimator classChoiceY = ObjectAnimator.ofFloat(mClassChoiceLay, "y", mClassChoiceLay.getTop(), v.getTop()-(childPosition - 2)*(listitemH + 2));
						classChoiceY.setDuration(1);

						ObjectAnimator instructChoiceY = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", mInstructChoiceLay.getTop(), v.getTop() + 4 * (listitemH + 2));
						instructChoiceY.setDuration(1);
						classChoiceY.start();
						instructChoiceY.start();
							}

					// Starts the finish sequence only after both rows have been positioned, since
					// animateToFinish slides them from where they now sit.
					animateToFinish();
					
				}	
				

			});
			
			return convertView;
		}
		

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return items.get(groupPosition).items.size();
		}

		@Override
		public GroupItem getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;
			GroupItem item = getGroup(groupPosition);
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.listview_exp_item_class, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.class_listitem_tv);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			holder.title.setText(item.title);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

	}

	
}
