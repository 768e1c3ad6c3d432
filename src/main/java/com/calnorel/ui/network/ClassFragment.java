/*
 * Shows one class screen: a header with title, school, instructor, deck and people counts and a
 * horizontal textbook strip, a three-page pager of materials, classmates and related classes, and
 * a bottom sheet of material filters. onViewCreated picks which Rx loads to start from the bundle
 * ids; each load fetches on the io scheduler, then on the main thread writes shared fields such as
 * allMyMatlsTypesList, classMatlsEntityList and allDocumentDisplayList and calls a populate method
 * that refills a page list in place and notifies its adapter. The merged materials page draws only
 * after both myMatlsDone and classMatlsDone are set, so those two loads may finish in either
 * order. The menu and toolbar join button drive the join, archive, delete, unarchive and share
 * flows through confirm dialogs, activity results and AsyncTasks.
 */
package com.calnorel.ui.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.text.emoji.EmojiCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.Entity;
import com.sb.data.client.document.ClassDocumentResults;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.TextBookV2;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.ClassMateResultV2;
import com.sb.data.client.network.structure.ClassMatesCourseMatesResults;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.events.AddFolderEvent;
import com.calnorel.events.ClassPagerPromptEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.EventLabels;
import com.calnorel.keyconstant.Requests;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.UserClasses;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyDisplayNetObjDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserSearchContainerDeserializer;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.classes.SuggestedClassesActivity;
import com.calnorel.ui.classes.TextbookFragment;
import com.calnorel.ui.dialog.AddFolderDialogFragment;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.search.ClassMateCourseMateRecycAdapter;
import com.calnorel.ui.search.ClassMaterialsRecycAdapter;
import com.calnorel.ui.search.ClassRelatedRecycAdapter;
import com.calnorel.ui.search.ClassResultsBaseAdapter;
import com.calnorel.ui.search.SlidingTabClassLayout;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnPageChangeListener because onViewCreated registers this fragment with the sliding
 * tab layout, so onPageSelected runs on every tab change. It implements RefreshDialogCallback so a
 * refresh dialog can report back through onRefreshResult.
 */
public class ClassFragment extends AbstractSbFragment implements ViewPager.OnPageChangeListener,
        RefreshDialogCallback {

    /**
     * Bundle key for the TextBookV2 parcelable handed to TextbookFragment when a book in the
     * horizontal textbook strip is tapped.
     */
    public static final String ARG_TBS_BOOK = "ARG_TBS_BOOK";
    public static final String EXTRA_DOCUMENT_BASE = "EXTRA_DOCUMENT_BASE";
    public static final int TITLE_ID = R.string.search_title;
    /**
     * REQUEST_CONFIRM_ARCHIVE and REQUEST_CONFIRM_DELETE go to ConfirmDialogFragment and come back
     * through onActivityResult. onActivityResult tells flows apart by request code alone, so these
     * must stay distinct from REQUEST_JOIN_CLASS and from Requests.ADD_CLASS.
     */
    private static final int REQUEST_CONFIRM_ARCHIVE = 0;
    private static final int REQUEST_CONFIRM_DELETE = 1;
    /**
     * Request code for SuggestedClassesActivity, started by joinClassSetup. Its OK result opens
     * the folder returned in EXTRA_ADDED_FOLDER_DISPLAY.
     */
    private static final int REQUEST_JOIN_CLASS = 999;
    /**
     * Same value as Activity.RESULT_OK, so the result codes compared in onActivityResult match
     * what the started activity and the confirm dialog report.
     */
    public static final int RESULT_OK = -1;

    /**
     * Page size sent as the limit to the family materials, textbook materials, related classes and
     * other-classes endpoints.
     */
    private static final int NUM_RESULTS_TO_GET = 50;
    private static final int NUM_ANSWERS_FOR_NOW = 15;
    /**
     * Set in onCreateOptionsMenu by matching groupId against allGroupIds. When true,
     * createClassMatesListForRecyc keeps only "classmates" entries and drops "coursemates". The
     * value is also sent with the view-class analytics event.
     */
    protected boolean hasJoinedClass;
    protected MenuItem menuStudy;
    /**
     * Passed in through FOLDER_CONTENT_NODE. Its status selects the archived menu, its folder key
     * is the fallback folder id for new decks, and unarchive sets it to CURRENT before reopening.
     */
    protected FolderContentNode folderContentNode;
    protected boolean hasAPremiumUnlocked;
    protected boolean isOnline;
    protected boolean mMaterialsExist;
    private static final int NUM_OFFSET = 0;
    private static final int NUM_LIMIT = 0;
    /**
     * Equal to NUM_RESULTS_TO_GET. unrollHelperMatls adds a load-more footer when a list size is a
     * whole multiple of this, which is what a full server page gives. unrollHelper shows at most
     * this many rows before a "more" row.
     */
    private static final int NUM_RESULTS_TO_SHOW = 50;
    private static final String TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE";
    /**
     * Pager tab titles, indexed by page position 0 to 2. Also used as the analytics label when a
     * recent search is clicked.
     */
    private String[] slidingTabsTitleArray;
    private static final String TAG = ClassFragment.class.getSimpleName();
    /**
     * Rebuilt on every non-empty text query in populateQueryFileredMaterialsRecycView. It holds
     * only the DocumentDisplay rows whose names matched.
     */
    private List<DocumentDisplay> filteredDocumentDisplayList;
    private ImageButton filterBtn;
    private String className;
    private String classId;
    private String folderId;
    private String groupId;
    /**
     * Documents from the latest textbook materials page only. The list is replaced on each page,
     * so the text-filter snapshot built from it covers just that page.
     */
    private List<DocumentDisplay> classDocumentDisplayList;
    private String instructName;
    private String schoolName;
    /**
     * Total from the family materials response. When non-null, setAllPlusTextbookDecksCnt shows
     * this total plus the user's own materials count instead of the number of rows loaded.
     */
    private Integer currTotalResults;
    private String query = "";
    /**
     * Flattened class-level materials, possibly ending in a load-more footer. The family, textbook
     * and other-classes loads all write this field, so its contents belong to whichever of them
     * finished last.
     */
    private List<Entity> classMatlsEntityList = new ArrayList<>();
    private List<DocumentDisplay> myDocumentDisplayList = new ArrayList<>();
    private String familyId;
    private LinearLayout llBottomSheet;
    private List<Entity> classMatesEntityList = new ArrayList<>();
    /**
     * Backing list for the classmates page. populateRecyclerView clears and refills this same list
     * and then notifies the adapter built from it in initializePagerViews.
     */
    private List<Object> classmatesResultList;
    private TextView instrText;
    private TextView schoolText;
    private EditText filterEdText;
    private ClassRelatedRecycAdapter classRelatedRecycAdapter;
    /**
     * Ids of the user's networks, filled by UserContainerManager once the user container loads.
     */
    private ArrayList<Integer> networkList;
    private ProgressBar progressBar;
    /**
     * Index of the page now shown, kept by onPageSelected. onItemClickRecycViews uses it to pick
     * the list and adapter for "more" rows. The school/instructor load starts the family loads
     * only while it is 0.
     */
    private int currentPage = 0;
    /**
     * myMatlsDone and classMatlsDone gate populateAllMaterialsRecyclerView. Each load sets its
     * flag in onNext, onError or onCompleted. onViewCreated sets myMatlsDone up front when no
     * my-materials request will run; otherwise the merged page would never draw.
     */
    private boolean myMatlsDone;
    private boolean classMatlsDone;
    private CoordinatorLayout coordinatorLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private ClassMaterialsRecycAdapter materialsResultsRecycAdapter;
    private ClassMateCourseMateRecycAdapter classmatesResultRecycAdapter;
    /**
     * Offset for the family materials request. Choice 1 resets it to 0 for a fresh load. A footer
     * click sets it to the number of documents loaded so far. unrollDocumentSearchResults sorts
     * only when it is 0.
     */
    private int currFamilyOffset;
    /**
     * The user's own materials for this class: folders (FolderDisplayV2) first, then their
     * documents, built by loadV2MyMaterialsRx.
     */
    private List<Entity> allMyMatlsTypesList;
    private List<Object> classRelatedClassesList;
    private TextView decksCntText;
    /**
     * Deck count text saved in onPause. onViewCreated writes it back when a retained instance
     * builds a new view and does not reload.
     */
    private String currDeckCntStr = "";
    /**
     * Makes the View_Class analytics event fire at most once per fragment instance. Either
     * setAllPlusTextbookDecksCnt or the textbook loader may send it, whichever runs first.
     */
    private boolean hasTrackedViewClass;
    /**
     * Family materials accumulated across pages. While it is null, onViewCreated treats the screen
     * as never loaded and starts the network loads. The MY_GROUP and NOT_MY_GROUP filters read
     * only from this list.
     */
    private List<DocumentDisplay> allDocumentDisplayList;
    /**
     * Current bottom-sheet choice, 1 to 6 in the order of the sheet's entries. A footer click
     * pages family materials when this is 1 and textbook materials when it is 4; other values
     * ignore the footer.
     */
    private int currFilter = 1;
    private RecyclerView textbooksHhorizRecycl;
    private ArrayList<TextBookV2> classTextbooksList;
    private boolean drawerMenuOpen = false;
    /**
     * Offset for the next textbook materials request. 0 means the page is replaced rather than
     * extended; popFiltrTxtbksMatlsRecyclerView advances it.
     */
    private int currTextBkOffset = 0;
    /**
     * Server total for textbook materials, shown as the deck count while the textbook filter is
     * active and sent with analytics.
     */
    private int textbookMatlsTotal = 0;
    /**
     * Snapshot that the text filter searches. Each filter result replaces it, so typing narrows
     * whichever filter is showing, and an empty query restores this snapshot to the page.
     */
    private List<Object> currFilteredDocumentDisplayList = new ArrayList<>();
    private Button joinBtn;
    private TextView peopleCntText;
    /**
     * Backing list for the materials page. initializePagerViews replaces this initial list before
     * building the adapter, and every filter refills it in place.
     */
    private List<Object> materialsResultsList = new ArrayList<>();
    /**
     * Passed to AddFolderDialogFragment as CONTENT_NODE_LIST when a folder is added.
     */
    private List<ContentNode> myMaterialsList = new ArrayList<>();
    /**
     * Group ids saved in shared preferences under GROUP_ID_SET_OF, read each time the view is
     * created. onCreateOptionsMenu checks groupId against it to set hasJoinedClass.
     */
    private Set<String> allGroupIds;

    /**
     * The position indexes classTextbooksList, the same list populateAndShowTextbooks built the
     * strip's adapter from. The folder and family ids travel with the book, and the navigation
     * item is added to the back stack so back returns here.
     */
    private TextbooksHorizRecycAdapter.OnItemClickListener onTextbookItemClickListener =
        new TextbooksHorizRecycAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "Logging: onTextbookItemClickListener " + position);
                TextBookV2 textBookv2 = classTextbooksList.get(position);
                NavigationItem navigationItem = new NavigationItem(TextbookFragment.class,
                        TextbookFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putParcelable(ARG_TBS_BOOK, textBookv2);
                bundle.putString("FOLDER_ID", folderId);
                bundle.putString("FAMILY_ID", familyId);
                navigationItem.setAddToBackStack(true);
                navigationItem.setBundle(bundle);
                activityHelper.replaceFragment(getActivity(), navigationItem);
            }
        };

    /**
     * Listener for the materials page. A main click goes to the shared dispatcher
     * onItemClickRecycViews; the second click target opens a document's creator or the folder
     * itself.
     */
    ClassResultsBaseAdapter.OnItemClickListener onItemClickListenerDeck =
        new ClassResultsBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Object currMaterialClicked = materialsResultsList.get(position);
            onItemClickRecycViews(currMaterialClicked, view, position);
        }

        @Override
        public void onSecondItemClick(View view, int position) {
            Object currMaterialClicked = materialsResultsList.get(position);
            if (currMaterialClicked instanceof DocumentDisplay) {
                DocumentDisplay documentDisplay = (DocumentDisplay) currMaterialClicked;
                // Both the creator and its key are checked because the id is unboxed with
                // intValue, which would throw on null. Documents built in loadV2MyMaterialsRx get
                // a UserKey only when the creator JSON had an id.
                if ((documentDisplay.getCreator() != null)
                        && (documentDisplay.getCreator().getUserKey() !=
                        null)) {
                    activityHelper.openClassmate(getActivity(),
                            documentDisplay.getCreator().getUserKey().getId()
                                    .intValue());
                }
            } else if (currMaterialClicked instanceof FolderDisplayV2) {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position);
                activityHelper.openFolderV2(getActivity(), (FolderDisplayV2)
                                currMaterialClicked, true /* findFolder */,
                            false /* openNewFolder */,
                            false /* clearFolderIdOpen */);
            }
        }
    };
    /**
     * Classmates only react to the main click, which routes through onItemClickRecycViews to open
     * the user's profile.
     */
    ClassResultsBaseAdapter.OnItemClickListener onItemClickListenerClassMate =
        new ClassResultsBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object currClassMateClicked = classmatesResultList.get(position);
                onItemClickRecycViews(currClassMateClicked, view, position);
            }

            @Override
            public void onSecondItemClick(View view, int position) {

            }
        };
    /**
     * A main click opens a new ClassFragment for the tapped family. Only CLASS_NAME and FAMILY_ID
     * are passed, so the new instance takes the family-only path in onViewCreated. The second
     * click goes through onItemClickRecycViews, which for a FamilyDisplay starts the join flow.
     */
    ClassResultsBaseAdapter.OnItemClickListener onItemClickListenerRelatedClasses =
        new ClassResultsBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FamilyDisplay currRelatedClass = (FamilyDisplay) classRelatedClassesList.get(
                        position);
                NavigationItem navItem = new NavigationItem(ClassFragment.class,
                        currRelatedClass.getShortName());
                Bundle bundle = new Bundle();
                bundle.putString("CLASS_NAME", currRelatedClass.getShortName());
                // The id is turned into a String because onCreate reads FAMILY_ID with getString;
                // an int extra would come back as null there.
                bundle.putString("FAMILY_ID", "" + currRelatedClass.getEntityKey()
                        .getId());
                navItem.setAddToBackStack(true);
                navItem.setBundle(bundle);
                // Shown with the root option set, unlike the textbook strip, which uses plain
                // replaceFragment.
                activityHelper.replaceFragmentRootOption(getActivity(), navItem, true);
            }

            @Override
            public void onSecondItemClick(View view, int position) {
                Object currClassMateClicked = classRelatedClassesList.get(position);
                onItemClickRecycViews(currClassMateClicked, view, position);
            }
        };

    private MenuItem searchMenuItem;
    private SearchView searchViewActionbar;
    /**
     * One entry per pager page, filled once by initializePagerViews. Index 0 to 2 lines up with
     * getSearchResultList, getSearchResultAdapter and slidingTabsTitleArray.
     */
    private final List<ClassViewPagerAdapterNew.PagerView> pagerViewList = new ArrayList<>();
    private UserContainer userContainer;
    /**
     * Loader callbacks registered under loader id 1 in onActivityCreated; they fill userContainer
     * and networkList.
     */
    private UserContainerManager userContainerManager = new UserContainerManager();

    /**
     * Selects the group test in popuFiltrdClassmatesOtherInstructMatlsRecycView. NONE matches
     * neither group branch, so with an empty query it yields no documents.
     */
    private enum FilterType {
        NONE, MY_GROUP, NOT_MY_GROUP
    }

    private ViewPager viewPager;

    /**
     * Makes server HTML fit a TextView: opening p tags are removed, each closing p becomes two
     * line breaks, and "<font color =" loses the space before "=". For example "<p>A</p><P>B</P>"
     * becomes "A<br /><br />B<br /><br />". The tag patterns are regexes matching either case of
     * p.
     */
    private String cleanUpHtml(String descriptionString) {
        String newText = "";
        newText = descriptionString;
        newText = newText.replaceAll("<[pP]>", "");
        newText = newText.replaceAll("</[pP]>", "<br /><br />");
        newText = newText.replace("<font color =", "<font color=");
        return newText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every id stays null, so onViewCreated starts no loads and the page
        // stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            className = bundle.getString("CLASS_NAME");
            classId = bundle.getString("CLASS_ID");
            familyId = bundle.getString("FAMILY_ID");
            groupId = bundle.getString("GROUP_ID");
            folderId = bundle.getString("FOLDER_ID");
            folderContentNode = (FolderContentNode) bundle
                    .getSerializable("FOLDER_CONTENT_NODE");

            Log.d(TAG, "Logging: classId " + classId);
            Log.d(TAG, "Logging: familyId " + familyId);
            Log.d(TAG, "Logging: folderId " + folderId);

            // Fresh lists are assigned here so the populate methods see empty lists rather than
            // null before any load returns.
            allMyMatlsTypesList = new ArrayList<>();
            classMatlsEntityList = new ArrayList<>();
            // The crash-report keys record the last class and group viewed, so a crash report
            // shows which screen data was involved.
            if (!StringUtils.isNullOrEmpty(classId)) {
                Crashlytics.setString("LAST_CLASS_ID", classId);
            }
            if (!StringUtils.isNullOrEmpty(groupId)) {
                Crashlytics.setString("LAST_GROUP_ID", groupId);
            }
        }
        slidingTabsTitleArray = getResources().getStringArray(R.array.class_sliding_tabs_titles);
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The join button belongs to the activity's toolbar, not this layout, so it is wired only
        // when that toolbar holds toolbar_btn. Otherwise joinBtn stays null, and every later use
        // of it checks for that.
        if (toolbar != null && toolbar.findViewById(R.id.toolbar_btn) != null) {
            joinBtn = (Button) toolbar.findViewById(R.id.toolbar_btn);
            joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(EventCategory.CLASS_VIEW, EventAction.join_class_click, "join");
                    joinClassSetup();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflated with a null parent, so root layout parameters from the XML are not applied
        // against a container.
        View view = inflater.inflate(R.layout.frag_class_sliding_tab, null);

        // Read on every view creation, so a class joined since the last visit counts as joined
        // when the menu is built.
        allGroupIds = PreferenceUtils.getSharedPrefValue(getActivity(), "GROUP_ID_SET_OF");
        slidingTabsTitleArray = getResources().getStringArray(R.array.class_sliding_tabs_titles);

        LinearLayout headerLay = (LinearLayout) view.findViewById(R.id.class_header_lay);

        TextView classTitle = (TextView) view.findViewById(R.id.class_title_textvw);
        if (!StringUtils.isNullOrEmpty(className)) {
            classTitle.setText(className);
        }
        schoolText = (TextView) view.findViewById(R.id.class_school_text);
        instrText = (TextView) view.findViewById(R.id.class_instr_text);
        decksCntText = (TextView) view.findViewById(R.id.decks_cnt_text);
        peopleCntText = (TextView) view.findViewById(R.id.classmate_cnt_text);
        textbooksHhorizRecycl = (RecyclerView) view.findViewById(R.id
                .textbooks_horiz_recyclerview);
        // Horizontal so the textbook strip scrolls sideways. It stays hidden until
        // populateAndShowTextbooks makes it visible.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        textbooksHhorizRecycl.setLayoutManager(horizontalLayoutManagaer);

        // pagerViewList is filled by initializePagerViews below. That call does nothing when pages
        // already exist, which happens when this retained instance builds a new view, so the old
        // pages and adapters are reused.
        ClassViewPagerAdapterNew classViewPagerAdapterNew =
                new ClassViewPagerAdapterNew(getActivity(), pagerViewList);
        initializePagerViews();
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(classViewPagerAdapterNew);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        llBottomSheet = (LinearLayout) view.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // Starts collapsed; filterBtn toggles it and each choice closes it again.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        TextView myMaterialsTxtVw = (TextView) llBottomSheet.findViewById(R.id
                .bottom_sheet_choice1);

        // "All materials" reloads both halves. Both done flags are cleared so the merged page
        // waits for both responses, and the family offset goes back to 0 with resetAllDocDispList
        // so paging restarts from the first page.
        myMaterialsTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currFilter = 1;
                myMatlsDone = false;
                loadV2MyMaterialsRx(0, classId, false /* myMatlsOnly */);
                currFamilyOffset = 0;
                classMatlsDone = false;
                loadV2ClassMaterialsByFamilyRx(0, familyId, true /* resetAllDocDispList */);
                closeBottomSheet();
            }
        });

        TextView myClassTxtVw = (TextView) llBottomSheet.findViewById(R.id.bottom_sheet_choice2);
        myClassTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters locally over the family materials already in allDocumentDisplayList; no
                // request is made, so only pages loaded so far are searched.
                currFilter = 2;
                popuFiltrdClassmatesOtherInstructMatlsRecycView(0, null, FilterType
                        .MY_GROUP);
                closeBottomSheet();
            }
        });

        TextView notMyClassTxtVw = (TextView) llBottomSheet.findViewById(R.id
                .bottom_sheet_choice3);
        notMyClassTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currFilter = 3;
                popuFiltrdClassmatesOtherInstructMatlsRecycView(0, null, FilterType
                        .NOT_MY_GROUP);
                closeBottomSheet();
            }
        });

        TextView tbMaterialsTextbk = (TextView) llBottomSheet.findViewById(R.id
                .bottom_sheet_choice4);
        tbMaterialsTextbk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Textbook materials start from offset 0, which makes
                // popFiltrTxtbksMatlsRecyclerView replace the page instead of appending.
                currFilter = 4;
                Log.d(TAG, "Logging: currFilter " + currFilter);
                currTextBkOffset = 0;
                loadV2TextbookMaterialsByFolderRx(0, folderId, currTextBkOffset);
                closeBottomSheet();
            }
        });

        TextView notMyCourseTxtVw = (TextView) llBottomSheet.findViewById(R.id
                .bottom_sheet_choice5);
        notMyCourseTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other classes' materials for this family; the result replaces
                // classMatlsEntityList.
                currFilter = 5;
                loadV2OtherClassesMatlsRx(0, familyId);
                closeBottomSheet();
            }
        });

        TextView sbMaterialsTxtVw = (TextView) llBottomSheet.findViewById(R.id
                .bottom_sheet_choice6);
        sbMaterialsTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // My materials only: myMatlsOnly routes the result to
                // populateMyMaterialsRecyclerView and snapshots just the documents for text
                // filtering.
                currFilter = 6;
                loadV2MyMaterialsRx(0, classId, true);
                closeBottomSheet();
            }
        });

        filterEdText = (EditText) view.findViewById(R.id.filter_edittext);
        filterEdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "Logging: onTextChanged() s = [" + s + "], start = [" + start + "], " +
                        "before = " +
                        "[" + before + "], count = [" + count + "]");

                // Queries of one character are ignored. Typing "c" changes nothing and "ch"
                // filters. Deleting back down to one character keeps the previous result until the
                // field is empty, which afterTextChanged handles.
                if (StringUtils.isNullOrEmpty(s) || (s.length() <= 1)) {
                    return;
                }

                // Lowercased here while populateQueryFileredMaterialsRecycView lowercases each
                // name, so matching ignores case.
                String charString = s.toString().toLowerCase();
                populateQueryFileredMaterialsRecycView(0, charString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "Logging: afterTextChanged() s = [" + s + "]");
                // An emptied field restores the unfiltered snapshot through the empty-query
                // branch.
                if (s.length() == 0) {
                    populateQueryFileredMaterialsRecycView(0, "");
                }
            }
        });

        filterEdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field collapses an open sheet so the sheet does not cover the
                // keyboard area being typed into.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // The filter button's icon shows the sheet state; toggleBottomSheet and closeBottomSheet
        // keep the two in step.
        filterBtn = (ImageButton) view.findViewById(R.id.filter_button);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomSheet();
            }
        });
        return view;
    }

    /**
     * Runs after onCreateView, so viewPager already exists when the tabs are bound to it. This
     * fragment becomes the tab layout's page-change listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SlidingTabClassLayout slidingTabClassLayout =
                (SlidingTabClassLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabClassLayout.setSelectedIndicatorColors(getResources()
                .getColor(R.color.bluelight));
        slidingTabClassLayout.setDistributeEvenly(true);
        slidingTabClassLayout.setViewPager(viewPager);
        slidingTabClassLayout.setOnPageChangeListener(this);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);

        // A null allDocumentDisplayList means a first load. With CLASS_ID, the school/instructor
        // request also finds familyId and then starts family materials and related classes, and
        // GROUP_ID adds my materials. With only FAMILY_ID, family materials and related classes
        // start directly. Classmates come from FOLDER_ID when present, otherwise from FAMILY_ID.
        if (allDocumentDisplayList == null) {
            if (!StringUtils.isNullOrEmpty(classId)) {
                loadV2schoolNameInstructNameRx(classId, false);
                if (!StringUtils.isNullOrEmpty(groupId)) {
                    loadV2MyMaterialsRx(0, classId, false);
                } else {
                    // No group means no my-materials request, so the flag is set now and the
                    // merged page can draw as soon as class materials arrive.
                    myMatlsDone = true;
                }
            } else if (!StringUtils.isNullOrEmpty(familyId)) {
                // The family-only path never loads my materials, so this is marked done before
                // class materials start.
                myMatlsDone = true;
                loadV2ClassMaterialsByFamilyRx(0, familyId, true);
                // Page index 2 is the related-classes page. Integer.parseInt needs familyId to be
                // a plain decimal integer.
                loadV2RelatedClassesRx(2, Integer.parseInt(familyId));
            }
            if (!StringUtils.isNullOrEmpty(folderId)) {
                // Page index 1 is the classmates page. The folder id is preferred because it is
                // the more specific id.
                loadV2ClassMatesFromFolderIdRx(1, folderId);
            } else if (!StringUtils.isNullOrEmpty(familyId)) {
                loadV2ClassMatesListFromFamilyRx(1, familyId);
            }
        } else { // get local ref data
            if (classTextbooksList != null) {
                populateAndShowTextbooks(classTextbooksList);
                decksCntText.setText(currDeckCntStr);
                peopleCntText.setText(Integer.toString(classMatesEntityList.size()));
            } else {
                decksCntText.setText(currDeckCntStr);
                peopleCntText.setText(Integer.toString(classMatesEntityList.size()));
            }
        }
    }

    /**
     * setRetainInstance keeps the fields across configuration changes. onViewCreated relies on
     * this when it finds allDocumentDisplayList already filled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Loader id 1 is the only id onCreateLoader builds a loader for.
        getLoaderManager().initLoader(1, null,
                userContainerManager);
    }

    /**
     * Clearing a non-empty field makes afterTextChanged refill the materials page from
     * currFilteredDocumentDisplayList, dropping any text filter when the user picks a sheet entry.
     * The icon goes back to grey to match the collapsed sheet.
     */
    private void closeBottomSheet() {
        if (!filterEdText.getText().toString().equals("")) {
            filterEdText.setText("");
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        filterBtn.setImageDrawable(getResources().getDrawable(R.drawable
                .ic_filter_list_grey_24dp));
    }

    /**
     * Any state other than expanded, such as collapsed or dragging, counts as closed and expands
     * the sheet. The blue icon marks the sheet as open.
     */
    private void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            filterBtn.setImageDrawable(getResources().getDrawable(R.drawable
                    .ic_filter_list_blue_24dp));
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            filterBtn.setImageDrawable(getResources().getDrawable(R.drawable
                    .ic_filter_list_grey_24dp));
        }
    }

    /**
     * Needs a familyId, which must parse as an int. The chosen class comes back to
     * onActivityResult under REQUEST_JOIN_CLASS.
     */
    private void joinClassSetup() {
        if (!StringUtils.isNullOrEmpty(familyId)) {
            Intent intent = new Intent(getActivity(), SuggestedClassesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FAMILY_ID_EXTRA", Integer.parseInt(familyId));
            bundle.putString("FAMILY_NAME_EXTRA", className);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_JOIN_CLASS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids registering twice when onResume repeats. Registration stays until
        // onDestroy, so events still arrive while paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the keyboard, and hides the join button because it lives in the shared activity
     * toolbar and would otherwise stay on the next screen. The deck count is saved because the
     * view may be destroyed while this instance is retained.
     */
    @Override
    public void onPause() {
        super.onPause();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if ((joinBtn != null) && (joinBtn.getVisibility() == View.VISIBLE)) {
            joinBtn.setVisibility(View.GONE);
        }

        currDeckCntStr = decksCntText.getText().toString();
        Log.d(TAG, "Logging: onPause() currDeckCntStr "
                + currDeckCntStr);
    }

    /**
     * Called from outside when the navigation drawer opens or closes; an open drawer collapses an
     * expanded action-bar search.
     */
    public void drawerMenuIsOpen(boolean isOpen) {
        drawerMenuOpen = isOpen;
        if (drawerMenuOpen) {
            if (searchViewActionbar != null && !searchViewActionbar.isIconified()) {
                searchViewActionbar.setIconified(true);
            }
        }
    }

    /**
     * Offline, no menu items are added. Otherwise the archived menu is used for an archived
     * folder, the join button is shown with no group or when the group is not joined, and the
     * overflow menu is shown for joined groups.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!NetworkReceiver.isOnline()) {
            return;
        }
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            // Lets overflow items show their icons; this is only possible through the support
            // MenuBuilder type.
            menuBuilder.setOptionalIconsVisible(true);

            if ((folderContentNode != null)
                    && (folderContentNode.getStatus() == FolderStatusEnum.ARCHIVED)) {
                if (joinBtn != null) {
                    joinBtn.setVisibility(View.GONE);
                }
                inflater.inflate(R.menu.class_archived_contribute, menu);
            } else {
                // No group id means the user is not in a group for this class, so the join button
                // is offered and the overflow group hidden.
                if (StringUtils.isNullOrEmpty(groupId)) {
                    hasJoinedClass = false;
                    if (joinBtn != null) {
                        joinBtn.setVisibility(View.VISIBLE);
                    }
                    menu.setGroupVisible(R.id.group_overflow, false);
                    Log.d(TAG, "groupId empty");
                } else {
                    inflater.inflate(R.menu.class_frag_overflow, menu);
                    hasJoinedClass = false;
                    // Linear scan of the saved group ids. hasJoinedClass ends true when any id
                    // equals groupId, for example "12" in {"7","12"}.
                    if (allGroupIds != null && allGroupIds.size() > 0) {
                        for (String id : allGroupIds) {
                            if (groupId.equals(id)) {
                                hasJoinedClass = true;
                            }
                        }
                    }
                    if (hasJoinedClass) {
                        if (joinBtn != null) {
                            joinBtn.setVisibility(View.GONE);
                        }
                    } else if (folderContentNode == null) {
                        if (joinBtn != null) {
                            joinBtn.setVisibility(View.VISIBLE);
                        }
                        menu.setGroupVisible(R.id.group_overflow, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_deck:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "add_deck");
                Bundle createDeckBundle = new Bundle();
                // The deck goes into folderId when present, otherwise into the node's folder key,
                // otherwise no FOLDER_ID is sent.
                if (folderId != null) {
                    createDeckBundle.putString("FOLDER_ID", folderId);
                } else if ((folderContentNode != null)
                        && (folderContentNode.getFolderKey() != null)) {
                    createDeckBundle.putString("FOLDER_ID", String.valueOf(
                            folderContentNode.getFolderKey().getId()));
                }
                activityHelper.createDeck(getActivity(), createDeckBundle);
                break;
            case R.id.add_folder:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "add_folder");
                AddFolderDialogFragment addFolderDialog = new AddFolderDialogFragment();
                Bundle bundle = new Bundle();
                // classId becomes the new folder's parent; Integer.parseInt needs it to be a
                // numeric string.
                bundle.putInt("PARENT_ID", Integer.parseInt(classId));
                bundle.putSerializable("CONTENT_NODE_LIST",
                        (Serializable) myMaterialsList);
                addFolderDialog.setArguments(bundle);
                addFolderDialog.show(getFragmentManager(), AddFolderDialogFragment.class
                        .getSimpleName());

                // This second tracking call logs the folder action under the folder-view category,
                // separate from the menu-click event above.
                activityHelper.trackEvent(getActivity(), EventCategory.FOLDER_VIEW,
                        EventAction.FOLDER_NEW_FOLDER);
                break;
            case R.id.archive:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "archive");
                archiveClass();
                break;
            case R.id.delete:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "delete");
                deleteClass();
                break;
            case R.id.share_class:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "share");
                shareClass();
                break;
            case R.id.unarchive:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "unarchive");
                unarchiveClass();
                break;
        }
        // The parent's result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Archive and delete share one confirmation path. Only the message and the delete flag differ,
     * and the removal itself waits for onActivityResult.
     */
    protected void archiveClass() {
        removeClassWithConfirmation(R.string.confirm_class_archive_format, false);
    }

    /**
     * Unarchive runs at once with no confirmation; errors show a dialog from the task.
     */
    protected void unarchiveClass() {
        UnarchiveClassTask rct = new UnarchiveClassTask(PreferenceUtils.getToken(), classId,
                getActivity());
        rct.execute();
    }

    protected void deleteClass() {
        removeClassWithConfirmation(R.string.confirm_class_delete_format, true);
    }

    /**
     * The message resource must contain one format slot for className. The request code tells
     * onActivityResult whether to delete or archive.
     */
    protected void removeClassWithConfirmation(int stringId, boolean delete) {
        ConfirmDialogFragment.show(String.format(getString(stringId), className), this,
                delete ? REQUEST_CONFIRM_DELETE : REQUEST_CONFIRM_ARCHIVE, TAG_CONFIRM_REMOVE,
                getFragmentManager());
    }

    private void shareClass() {
        // A share link needs a class id; Integer.valueOf needs it to be numeric.
        if (!StringUtils.isEmpty(classId)) {
            loadV2ShareUrl(Integer.valueOf(classId));
        } else {
            Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The request names an invite-classmate referral for the given key with source OTHER. The
     * untyped response is turned back into JSON and read as a String map, and its "url" entry
     * becomes the shared link.
     */
    private void loadV2ShareUrl(int folderKeyOrClassId) {
        Map<String, String> shareMap = new HashMap<>();
        shareMap.put("type", ReferralContent.INVITECLASSMATE.name());
        shareMap.put("key", Integer.toString(folderKeyOrClassId));
        shareMap.put("source", "OTHER");

        ApiV2RestClient.getApiV2Client().getShareUrl(shareMap, new Callback<Object>() {
            @Override
            public void success(Object objShare, Response response) {

                // Retrofit calls back after the request finishes, possibly after this fragment was
                // removed; getActivity would then be null.
                if (!isAdded()) {
                    //Return if not attached to activity.
                    return;
                }
                // Only status 200 is treated as success; other statuses show the connection error
                // toast.
                if (response.getStatus() == 200) {
                    if (objShare != null) {

                        String objJsonShare = new Gson().toJson(objShare);
                        Map<String, String> shareUrlMap = new Gson().fromJson(objJsonShare,
                                new TypeToken<HashMap<String, String>>() {
                                }.getType());
                        String shareUrl = shareUrlMap.get("url");

                        activityHelper.shareClass(getActivity(), className, shareUrl);
                        activityHelper.trackEvent(getActivity(), EventCategory.CLASS_VIEW,
                                EventAction.share_class_click, className);
                    } else {
                        Log.d(TAG, "no share url from V2 call");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_connect_sb, Toast
                            .LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Logging: loadV2ShareUrl " + error.getMessage());
                Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the class folder again with findFolder and openNewFolder set, so the screen is rebuilt
     * with the node's updated status.
     */
    protected void reopen() {
        activityHelper.openFolder(getActivity(), folderContentNode, true /* findFolder */,
                true /* openNewFolder */,
                false /* clearFolderIdOpen */);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adding a class and joining one both return the added folder in
        // EXTRA_ADDED_FOLDER_DISPLAY and open it directly, without a folder search.
        if ((requestCode == Requests.ADD_CLASS) && (resultCode == RESULT_OK)) {
            if (data != null) {
                FolderDisplay addedFolderDisplay =
                        (FolderDisplay) data.getSerializableExtra("EXTRA_ADDED_FOLDER_DISPLAY");
                Log.d(TAG, "Logging: addedFolderDisplay " + addedFolderDisplay);
                activityHelper.openFolder(getActivity(), addedFolderDisplay, false /* findFolder */,
                        true /* openNewFolder */,
                        false /* clearFolderIdOpen */);
            }
        } else if ((requestCode == REQUEST_CONFIRM_ARCHIVE) && (resultCode == RESULT_OK)) {
            // Archive and delete differ only in the flag passed to the task.
            RemoveClassTask rct = new RemoveClassTask(PreferenceUtils.getToken(), classId, false,
                    getActivity());
            rct.execute();
        } else if ((requestCode == REQUEST_CONFIRM_DELETE) && (resultCode == RESULT_OK)) {
            RemoveClassTask rct = new RemoveClassTask(PreferenceUtils.getToken(), classId, true,
                    getActivity());
            rct.execute();
        } else if ((requestCode == REQUEST_JOIN_CLASS) && (resultCode == RESULT_OK)) {
            if (data != null) {
                FolderDisplay selectedFolderDisplay =
                        (FolderDisplay) data.getSerializableExtra("EXTRA_ADDED_FOLDER_DISPLAY");
                Log.d(TAG, "Logging: onActivityResult REQUEST_JOIN_CLASS " +
                        selectedFolderDisplay);
                activityHelper.openFolder(getActivity(), selectedFolderDisplay, false /* findFolder */,
                        true /* openNewFolder */,
                        false /* clearFolderIdOpen */);
            }
        }
    }

    /**
     * Removes the class off the main thread. A false result or an SbException cancels the task,
     * and AsyncTask then runs onCancelled instead of onPostExecute, so exactly one of the error
     * dialog or the success steps follows.
     */
    private class RemoveClassTask extends AsyncTask<Void, Void, Void> {
        String mToken;
        String mClassId;
        boolean mDelete;
        Context mContext;

        RemoveClassTask(String token, String classId, boolean delete, Context context) {
            mToken = token;
            mClassId = classId;
            mDelete = delete;
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            try {
                boolean removeClassResult = UserClasses.removeClass(mToken, mClassId, mDelete);
                if (removeClassResult) {
                    return null;
                }
            } catch (SbException e) {
                Log.e(TAG, "Error removing class:", e);
            }
            // The error dialog is shown from onCancelled on the main thread.
            cancel(false);
            return null;
        }

        @Override
        protected void onCancelled(Void v) {
            super.onCancelled(v);
            showErrorDialog();
        }

        /**
         * Built with the context captured at creation, so it depends on that activity still being
         * alive when the task ends.
         */
        private void showErrorDialog() {
            AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(mContext);
            errorDialogBuilder.setMessage(getString(R.string.remove_class_error))
                    .setPositiveButton(android.R.string.ok, null);
            errorDialogBuilder.show();
        }

        /**
         * Sets the push tag for this class to "0". The "class_" prefix is used when there is a
         * group id, "interest_" otherwise. Then shows the recents screen and refreshes the classes
         * list.
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if(!StringUtils.isNullOrEmpty(groupId)){
                OneSignal.sendTag("class_" + mClassId, "0");
            } else {
                OneSignal.sendTag("interest_" + mClassId, "0");

            }
            activityHelper.showRecents(getActivity());
            activityHelper.refreshClassesInterests(getActivity());
        }
    }

    /**
     * Same cancel pattern as RemoveClassTask, but only an SbException cancels; the call gives no
     * result to check.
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
        protected Void doInBackground(Void... params) {
            try {
                UserClasses.unarchiveClass(mToken, mClassId);
            } catch (SbException e) {
                Log.e(TAG, "Error removing class:", e);
                // The error dialog is shown from onCancelled on the main thread.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled(Void v) {
            super.onCancelled(v);
            showErrorDialog();
        }

        private void showErrorDialog() {
            AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(mContext);
            errorDialogBuilder.setMessage(getString(R.string.unarchive_class_error))
                    .setPositiveButton(android.R.string.ok, null);
            errorDialogBuilder.show();
        }

        /**
         * On success the node is marked CURRENT before reopen, so the reopened screen no longer
         * takes the archived menu path in onCreateOptionsMenu.
         */
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            activityHelper.refreshClassesInterests(getActivity());
            if (folderContentNode != null) {
                folderContentNode.setStatus(FolderStatusEnum.CURRENT);
            }
            reopen();
        }
    }

    /**
     * A new folder changes my materials, so they are reloaded in merged mode. Without a classId
     * there is no content node id to load from.
     */
    public void onEvent(AddFolderEvent event) {
        if (!StringUtils.isNullOrEmpty(classId)) {
            loadV2MyMaterialsRx(0, classId, false /* myMatlsOnly */);
        }
    }

    /**
     * The position is the page index of the empty-page prompt that was tapped; negative values
     * carry no action.
     */
    public void onEvent(ClassPagerPromptEvent event) {
        if (event.getPosition() >= 0) {
            emptyListActionFromPromptBtn(event.getPosition());
        }
    }

    @Override
    public void onRefreshResult(boolean refreshed) {
        if (refreshed) {
            if (StringUtils.isNullOrEmpty(classId)) {
            } else {
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The page's click listener is set each time the page is selected. Only the materials adapter
     * gets one at creation, so classmates and related classes respond to clicks after their tab
     * has been selected. Page 3 has no adapter.
     */
    @Override
    public void onPageSelected(int position) {
        int oldPosition = currentPage;
        currentPage = position;
        switch (currentPage) {
            case 0:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_tab, EventLabels
                        .MATERIALS.name());
                materialsResultsRecycAdapter.setOnItemClickListener(onItemClickListenerDeck);
                break;
            case 1:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_tab, EventLabels
                        .CLASSMATES.name());
                classmatesResultRecycAdapter.setOnItemClickListener(onItemClickListenerClassMate);
                break;
            case 2:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_tab, EventLabels
                        .RELATED.name());
                classRelatedRecycAdapter.setOnItemClickListener(onItemClickListenerRelatedClasses);
                break;
            case 3:
                Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! " +
                        currentPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shrinks and fades pages as they slide. Position 0 is the centred page and ±1 is one page
     * away. At 0.1 the scale is max(0.85, 0.9) = 0.9 and alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈
     * 0.67. From 0.15 outward the scale stays at 0.85 and alpha at 0.5.
     */
    private static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static float MIN_SCALE = 0.85f;
        private static float MIN_ALPHA = 0.5f;
        /**
         * Suppresses the API-level lint check for the View alpha, translation and scale setters
         * used below.
         */
        @SuppressLint("NewApi")
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Margins are the space freed by scaling. For a 1000×2000 page at scale 0.9,
                // horzMargin is 50 and vertMargin is 100, so a page to the right gets translationX
                // −50 + 50 = 0.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Builds the three pages once, in tab order: materials, classmates, related classes, with
     * titles from slidingTabsTitleArray. Each page's list is created here and handed to its
     * adapter, and later refills keep those same lists.
     */
    private void initializePagerViews() {
        if (pagerViewList.size() == 0) {
            // Materials Menu Item
            ClassViewPagerAdapterNew.PagerView pagerViewMaterials =
                    new ClassViewPagerAdapterNew.PagerView(slidingTabsTitleArray[0]);
            pagerViewList.add(pagerViewMaterials);
            materialsResultsList = new ArrayList<>();
            materialsResultsRecycAdapter =
                    new ClassMaterialsRecycAdapter(getContext(), this, materialsResultsList);
            // Only the materials adapter gets its listener here; the other two get theirs in
            // onPageSelected.
            materialsResultsRecycAdapter.setOnItemClickListener(onItemClickListenerDeck);
            pagerViewMaterials.setAdapter(materialsResultsRecycAdapter);

            // Classmates Menu Item
            ClassViewPagerAdapterNew.PagerView pagerViewClsmts =
                    new ClassViewPagerAdapterNew.PagerView(slidingTabsTitleArray[1]);
            pagerViewList.add(pagerViewClsmts);
            classmatesResultList = new ArrayList<>();
            classmatesResultRecycAdapter =
                    new ClassMateCourseMateRecycAdapter(getContext(), this, classmatesResultList);
            pagerViewClsmts.setAdapter(classmatesResultRecycAdapter);

            // Related Classes Menu Item
            ClassViewPagerAdapterNew.PagerView pagerViewRel =
                    new ClassViewPagerAdapterNew.PagerView(slidingTabsTitleArray[2]);
            pagerViewList.add(pagerViewRel);
            classRelatedClassesList = new ArrayList<>();
            classRelatedRecycAdapter =
                    new ClassRelatedRecycAdapter(getContext(), classRelatedClassesList);
            pagerViewRel.setAdapter(classRelatedRecycAdapter);

        }
    }

    /**
     * Callbacks for loader id 1, which loads the signed-in user's container with the saved token.
     * A loaded container fills networkList with the id of each network the user belongs to.
     */
    private class UserContainerManager implements SbLoaderCallbacks<UserContainer> {

        @Override
        public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 1:
                    return new UserContainerLoader(getActivity(), PreferenceUtils.getToken());
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader,
                                   SbLoaderResult<UserContainer> result) {
            // While visible, an error is cleared and nothing more happens. When not visible, the
            // code goes on to the data check.
            if (result.getException() != null && isVisible()) {
                result.setException(null);
                return;
            }

            if (result.getData() != null) {
                userContainer = result.getData();
                networkList = new ArrayList<>();
                List<NetworkDisplay> networkDisplayList = userContainer.getNetworks();
                for (NetworkDisplay networkDisplay : networkDisplayList) {
                    networkList.add(networkDisplay.getNetworkKey().getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
        }
    }

    /**
     * Open the result clicked
     *
     * @param object, position
     */
    public void onItemClickRecycViews(Object object, View view, int position) {
        if (object instanceof SearchResultLoader.SearchResultMore) {
            SearchResultLoader.SearchResultMore searchResultMore = (SearchResultLoader
                    .SearchResultMore) object;
            if (searchResultMore.hasMore()) {
                List<Entity> entities = searchResultMore.getMore();
                if (entities != null) {
                    // Hidden entities are inserted at the "more" row's position, which pushes that
                    // row after them. With 50 rows and the row at index 50, the extra entities
                    // take indexes 50 onward and the row moves to the end.
                    getSearchResultList(currentPage).addAll(position, entities);
                    getSearchResultAdapter(currentPage).notifyDataSetChanged();
                }
            }

        } else if (object instanceof RecentSearch) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.performed_recent_search,
                    slidingTabsTitleArray[currentPage]);
            query = ((RecentSearch) object).getQuery();
            if (searchViewActionbar != null) {
                searchViewActionbar.setQuery(query, true);
            }
        } else if (object instanceof DocumentDisplay) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position);
            activityHelper.openDocument(getActivity(), (DocumentDisplay) object);
        } else if (object instanceof FolderDisplayV2) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position);
            activityHelper.openFolderV2(getActivity(), (FolderDisplayV2) object, true /* findFolder */,
                    false /* openNewFolder */,
                    false /* clearFolderIdOpen */);
        } else if (object instanceof UserDisplayV2) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_classmates, position);
            activityHelper.openClassmate(getActivity(), ((UserDisplayV2) object).getId().intValue());
        } else if (object instanceof UserDisplay) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_classmates, position);
            activityHelper.openClassmate(getActivity(), (UserDisplay) object);
        } else if (object instanceof FamilyDisplay) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_related_class, position);
            FamilyDisplay clickedFamilyDisplay = ((FamilyDisplay) object);
            // Clicking a related family retargets familyId and className before joinClassSetup, so
            // the join flow and its extras use the clicked family.
            familyId = Integer.toString(clickedFamilyDisplay.getEntityKey().getId());
            className = clickedFamilyDisplay.getFullName();
            joinClassSetup();
        } else if (object instanceof SearchResultLoader.SearchResultFooter) {
            if (currFilter == 1) {
                // The next family page starts at the number of documents loaded so far. After one
                // full page of 50, currFamilyOffset becomes 50 and the reload appends because
                // resetAllDocDispList is false.
                int docDispListSize = allDocumentDisplayList.size();
                currFamilyOffset = docDispListSize;
                Log.d(TAG, "Logging: onItemClickRecycViews currFamilyOffset " + currFamilyOffset);
                loadV2ClassMaterialsByFamilyRx(0, familyId, false /* resetAllDocDispList */);
            } else if (currFilter == 4) {
                Log.d(TAG, "Logging: onItemClickRecycViews currTextBkOffset " + currTextBkOffset);
                loadV2TextbookMaterialsByFolderRx(0, folderId, currTextBkOffset);
            }
            // Closing the sheet also clears the text filter, so the appended page is shown
            // unfiltered.
            closeBottomSheet();
        }
    }

    /**
     * Maps a page index to the list the page's adapter was built from; any other index gives null.
     */
    private List<Object> getSearchResultList(int pos) {
        switch (pos) {
            case 0:
                return materialsResultsList;
            case 1:
                return classmatesResultList;
            case 2:
                return classRelatedClassesList;
        }
        return null;
    }

    /**
     * Maps a page index to that page's adapter, in the same order as getSearchResultList; any
     * other index gives null.
     */
    private RecyclerView.Adapter getSearchResultAdapter(int pos) {
        switch (pos) {
            case 0:
                return materialsResultsRecycAdapter;
            case 1:
                return classmatesResultRecycAdapter;
            case 2:
                return classRelatedRecycAdapter;
        }
        return null;
    }

    /**
     * Maps a page index to a search type; unknown indexes fall back to materials.
     */
    private SearchResultLoader.SEARCH_TYPE getSearchType(int pos) {
        switch (pos) {
            case 0:
                return SearchResultLoader.SEARCH_TYPE.MATERIALS;
            case 1:
                return SearchResultLoader.SEARCH_TYPE.PEOPLE;
            case 2:
                return SearchResultLoader.SEARCH_TYPE.CLASSES;
            default:
                return SearchResultLoader.SEARCH_TYPE.MATERIALS;
        }
    }

    /**
     * Runs the empty-page prompt for page i: 0 creates a deck in this class's folder, using the
     * same folder id rules as the add_deck menu item, 1 opens invite, 2 opens library search.
     */
    private void emptyListActionFromPromptBtn(int i) {
        switch (i) {
            case 0:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "add_deck");
                Bundle createDeckBundle = new Bundle();
                if (folderId != null) {
                    createDeckBundle.putString("FOLDER_ID", folderId);
                } else if ((folderContentNode != null)
                        && (folderContentNode.getFolderKey() != null)) {
                    createDeckBundle.putString("FOLDER_ID", String.valueOf(
                            folderContentNode.getFolderKey().getId()));
                }
                activityHelper.createDeck(getActivity(), createDeckBundle);
                break;
            case 1:
                if (getActivity() != null) {
                    trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK,
                            "invite_classmate");
                    activityHelper.showInviteFragment(getActivity());
                }
                break;
            case 2:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "search_lib");
                activityHelper.showSearchFragment(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Unroll search results into flat list
     *
     * @param resultMap
     * @return
     */
    private List<Entity> unrollDocumentSearchResults(
            Map<SearchRelevancy, List<DocumentDisplay>> resultMap) {
        List<Entity> entityList = new ArrayList<>();
        for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {
            List<DocumentDisplay> documentDisplays = resultMap.get(searchRelevancy);
            if ((documentDisplays == null) || (documentDisplays.size() == 0)) {
                continue;
            }
            if (currFamilyOffset == 0) {
                Collections.sort(documentDisplays, DocumentBase.STUDY_GUIDES_ON_TOP);
            }
            unrollHelperMatls(entityList, documentDisplays);
        }
        return entityList;
    }

    /**
     * Unroll search results into flat list
     *
     * @param resultMap
     * @param uc
     * @return
     */
    private List<Entity> unrollFamilySearchResults(
            Map<SearchRelevancy, List<FamilyDisplay>> resultMap, UserContainer uc) {
        List<Entity> entityList = new ArrayList<>();
        for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {
            List<FamilyDisplay> familyDisplays = resultMap.get(searchRelevancy);
            if ((familyDisplays == null) || (familyDisplays.size() == 0)) {
                continue;
            }
            List<NetworkDisplay> networks = Collections.emptyList();
            if (uc != null) {
                if (uc.getNetworks() != null) {
                    networks = uc.getNetworks();
                }
            }
            if (searchRelevancy.equals(SearchRelevancy.MY_NETWORK) && !networks.isEmpty()) {
                SparseArray<List<FamilyDisplay>> map = new SparseArray<>();
                for (FamilyDisplay fd : familyDisplays) {
                    if (fd.getNetworkKey() != null) {
                        Integer id = fd.getNetworkKey().getId();
                        List<FamilyDisplay> list = map.get(id);
                        if (list == null) {
                            map.put(id, (list = new ArrayList<>()));
                        }
                        list.add(fd);
                    }
                }
                for (int i = 0; i < map.size(); i++) {
                    Integer id = map.keyAt(i);
                    String name = null;
                    for (NetworkDisplay network : networks) {
                        if (network.getEntityKey().getId().equals(id)) {
                            name = network.getName();
                            break;
                        }
                    }
                    unrollHelper(entityList, map.valueAt(i));
                }
            }
        }
        return entityList;
    }

    /**
     * Unroll search results into flat list
     *
     * @param resultMap
     * @return
     */
    private List<Entity> unrollUserSearchResults(
            Map<SearchRelevancy, List<UserDisplayV2>> resultMap) {
        List<Entity> entityList = new ArrayList<>();
        for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {
            List<UserDisplayV2> userDisplays = resultMap.get(searchRelevancy);
            if ((userDisplays == null) || (userDisplays.size() == 0)) {
                continue;
            }
            unrollHelper(entityList, userDisplays);
        }
        return entityList;
    }

    /**
     * Unroll helper
     *
     * @param results
     * @param list
     */
    private void unrollHelperMatls(List<Entity> results, List<? extends Entity> list) {
        if ((list.size() % NUM_RESULTS_TO_SHOW) == 0) {
            results.addAll(list);
            results.add(new SearchResultLoader.SearchResultFooter(
                    getString(R.string.load_more_results)));
        } else {
            results.addAll(list);
        }
    }

    /**
     * Unroll helper
     *
     * @param results
     * @param list
     */
    private void unrollHelper(List<Entity> results, List<? extends Entity> list) {
        if (list.size() > NUM_RESULTS_TO_SHOW) {
            results.addAll(list.subList(NUM_OFFSET, NUM_RESULTS_TO_SHOW));
            results.add(new SearchResultLoader.SearchResultMore(list.subList
                    (NUM_RESULTS_TO_SHOW, list.size())));
        } else {
            results.addAll(list);
        }
    }

    /**
     * A new adapter is built for each call, so the strip always shows the list passed in; the
     * click listener indexes classTextbooksList, which is the list callers pass.
     */
    private void populateAndShowTextbooks(List<TextBookV2> textBookV2List) {
        TextbooksHorizRecycAdapter textbooksHorizRecycAdapter = new TextbooksHorizRecycAdapter
                (textBookV2List, this);
        textbooksHorizRecycAdapter.setOnItemClickListener(onTextbookItemClickListener);
        textbooksHhorizRecycl.setVisibility(View.VISIBLE);
        textbooksHhorizRecycl.setAdapter(textbooksHorizRecycAdapter);
    }



    /**
     * Merged materials page: the user's own materials first, then class materials. It draws
     * nothing until both loads report done, or while the fragment is hidden. With both lists empty
     * it shows the create prompt and a count of 0; otherwise it saves the rows as the text-filter
     * snapshot.
     */
    public void populateAllMaterialsRecyclerView(int pos) {
        if (!myMatlsDone || !classMatlsDone) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        List<Object> myList = getSearchResultList(pos);
        myList.clear();

        if ((allMyMatlsTypesList != null) && (allMyMatlsTypesList.size() == 0)
                && (classMatlsEntityList != null)
                && (classMatlsEntityList.size() == 0)) {

            // The emoji string is passed through EmojiCompat so it can be drawn even where the
            // system font lacks the glyph.
            CharSequence str = EmojiCompat.get().process("\ud83e\udd47");
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(str, getResources().getString(R
                    .string.materials_empty_title), getResources().getString(R.string
                    .materials_empty_description), "Create", pos);

            decksCntText.setText(Integer.toString(0));

        } else {
            if (allMyMatlsTypesList != null) {
                if (allMyMatlsTypesList.size() > 0) {
                    int mySize = allMyMatlsTypesList.size();
                    myList.addAll(allMyMatlsTypesList);
                }
            }
            if (classMatlsEntityList != null) {
                if (classMatlsEntityList.size() > 0) {
                    myList.addAll(classMatlsEntityList);
                }
            }

            // Sets the deck count and may send the one-time view analytics event.
            setAllPlusTextbookDecksCnt();

            currFilteredDocumentDisplayList.clear();
            currFilteredDocumentDisplayList.addAll(myList);

            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources().getString(R
                    .string.search_no_search_results));
        }

        getSearchResultAdapter(pos).notifyDataSetChanged();
    }

    /**
     * With a server total, the count is that total plus the user's own materials: 120 + 7 = 127.
     * Without one, it is the size of classMatlsEntityList, which counts a footer row as well. The
     * first call also sends the view event with this count and the joined state.
     */
    private void setAllPlusTextbookDecksCnt() {
        int allMatlsSize = 0;
        if (currTotalResults != null) {
            if ((currTotalResults != null) && (currTotalResults.intValue() > 0)) {
                allMatlsSize = currTotalResults.intValue();
            }
            if ((allMyMatlsTypesList != null) && (allMyMatlsTypesList.size() > 0)) {
                allMatlsSize += allMyMatlsTypesList.size();
            }
        } else {
            allMatlsSize = classMatlsEntityList.size();
        }

        if (!hasTrackedViewClass) {
            Map<String, Object> classViewProps = new LinkedHashMap<>();
            classViewProps.put(AmplitudeProp.documents.name(), allMatlsSize);
            classViewProps.put(AmplitudeProp.joined.name(), hasJoinedClass);
            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.View_Class,
                    classViewProps);
            hasTrackedViewClass = true;
        }

        decksCntText.setText(Integer.toString(allMatlsSize));
    }

    /**
     * Shows only allMyMatlsTypesList. The deck count is the number of rows, so folders count
     * alongside documents.
     */
    public void populateMyMaterialsRecyclerView(int pos) {
        Log.d(TAG, "Logging: populateMyMaterialsRecyclerView() position = [" + pos + "]");
        if (!isVisible()) {
            return;
        }
        List<Object> myList = getSearchResultList(pos);
        myList.clear();
        if ((allMyMatlsTypesList != null) && (allMyMatlsTypesList.size() == 0)) {
            String str = getString(R.string.no_materials_found);
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(str);
            decksCntText.setText(Integer.toString(0));
        } else {
            if (allMyMatlsTypesList != null && (allMyMatlsTypesList.size() > 0)) {
                int mySize = allMyMatlsTypesList.size();
                myList.addAll(allMyMatlsTypesList);
            }
            if (myList != null) {
                decksCntText.setText(Integer.toString(myList.size()));
            }
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources().getString(R
                    .string.search_no_search_results));
        }
        getSearchResultAdapter(pos).notifyDataSetChanged();
    }

    /**
     * A null list keeps the previous snapshot rather than clearing it.
     */
    private void setCurrentDocDisplayList(List<DocumentDisplay> list) {
        if (list != null) {
            currFilteredDocumentDisplayList.clear();
            currFilteredDocumentDisplayList.addAll(list);
        }
    }

    /**
     * An empty query restores the snapshot and leaves the count text as it was. Otherwise only
     * DocumentDisplay rows whose lowercased names contain the query are kept, so folders and
     * footers drop out. From [folder, "Chem Notes", "Bio"], query "chem" gives ["Chem Notes"] and
     * a count of 1.
     */
    public void populateQueryFileredMaterialsRecycView(int pos, String query) {
        if (!isVisible()) {
            return;
        }
        if (query.equals("")) {
            materialsResultsList.clear();
            Log.d(TAG, "Logging: currFilteredDocumentDisplayList b "
                    + currFilteredDocumentDisplayList.size());
            materialsResultsList.addAll(currFilteredDocumentDisplayList);
        } else {
            filteredDocumentDisplayList = new ArrayList<>();
            for (Object object : currFilteredDocumentDisplayList) {
                if (!StringUtils.isNullOrEmpty(query)
                        && (object instanceof DocumentDisplay)) {
                    DocumentDisplay dd = ((DocumentDisplay) (object));
                    String name = dd.getName();
                    if (name.toLowerCase().contains(query)) {
                        filteredDocumentDisplayList.add(dd);
                    }
                }
            }
            materialsResultsList.clear();
            Log.d(TAG, "Logging: filteredDocumentDisplayList b " + filteredDocumentDisplayList
                    .size());
            materialsResultsList.addAll(filteredDocumentDisplayList);
            decksCntText.setText(Integer.toString(materialsResultsList.size()));
        }
        Log.d(TAG, "Logging: populateQueryFileredMaterialsRecycView materialsResultsList b "
                + materialsResultsList.size());
        getSearchResultAdapter(pos).notifyDataSetChanged();
        pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources()
                .getString(R.string.no_materials_found));
    }

    /**
     * Rebuilds the snapshot from allDocumentDisplayList, so a later text query narrows this
     * filter's result. A non-empty query takes priority over filterType and is matched
     * case-sensitively. Callers here pass null, so only the group test applies.
     */
    public void popuFiltrdClassmatesOtherInstructMatlsRecycView(int pos, String query, FilterType
            filterType) {
        if (!isVisible()) {
            return;
        }
        // A new list is assigned rather than clearing the old one, so a caller holding the
        // previous snapshot keeps its contents.
        currFilteredDocumentDisplayList = new ArrayList<>();
        if ((allDocumentDisplayList != null) && (allDocumentDisplayList.size() > 0)) {
            for (DocumentDisplay dd : allDocumentDisplayList) {
                if (!StringUtils.isNullOrEmpty(query)) {
                    // Filter by query string.
                    String name = dd.getName();
                    if (name.contains(query.toString())) {
                        currFilteredDocumentDisplayList.add(dd);
                    }
                } else if (filterType == FilterType.MY_GROUP) {
                    // Without a groupId no document counts as the user's group. Documents without a
                    // group key appear in neither the MY_GROUP nor the NOT_MY_GROUP result.
                    if ((dd.getGroupKey() != null) && !StringUtils.isNullOrEmpty(groupId) &&
                            (dd.getGroupKey().getId().intValue() == Integer.parseInt(groupId)))
                    {
                        currFilteredDocumentDisplayList.add(dd);
                    }
                } else if (filterType == FilterType.NOT_MY_GROUP) {
                    // With groupId "12", a document in group 7 passes and one in group 12 does
                    // not. With no groupId, every document that has a group key passes.
                    if ((dd.getGroupKey() != null) && (StringUtils.isNullOrEmpty(groupId) ||
                            (dd.getGroupKey().getId().intValue() != Integer.parseInt(groupId))))
                    {
                        currFilteredDocumentDisplayList.add(dd);
                    }
                }
            }
        }

        materialsResultsList.clear();
        materialsResultsList.addAll(currFilteredDocumentDisplayList);
        decksCntText.setText(Integer.toString(materialsResultsList.size()));
        Log.d(TAG, "Logging: popuFiltrdClassmatesOtherInstructMatlsRecycView " +
                "materialsResultsList b "
                + materialsResultsList.size());
        getSearchResultAdapter(pos).notifyDataSetChanged();
        pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources()
                .getString(R.string.no_materials_found));
    }

    /**
     * Shows classMatlsEntityList as the other-classes load left it; the count is the number of
     * rows, a footer included.
     */
    public void popFilterOtherClsMatlsRecyclerView(int pos) {
        Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView() position = [" + pos + "]");
        if (!isVisible()) {
            return;
        }
        List<Object> myList = getSearchResultList(pos);
        myList.clear();

        if ((classMatlsEntityList != null) && (classMatlsEntityList.size() == 0)) {
            String str = getString(R.string.no_materials_found);
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(str);
            decksCntText.setText(Integer.toString(0));
        } else {
            int mySize = classMatlsEntityList.size();
            Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView classMatlsEntityList "
                    + mySize);
            if (classMatlsEntityList != null) {
                if (classMatlsEntityList.size() > 0) {
                    myList.addAll(classMatlsEntityList);
                }
            }
            if (myList != null) {
                decksCntText.setText(Integer.toString(myList.size()));
            }
            Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView searchResultList "
                    + myList.size());
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources().getString(R
                    .string.search_no_search_results));
        }

        getSearchResultAdapter(pos).notifyDataSetChanged();
    }

    /**
     * Offset 0 starts a fresh page. Any other offset means a footer was clicked, so the last row,
     * that footer, is removed before the next page is appended. The count shows the server total
     * passed in, not the rows on screen.
     */
    public void popFiltrTxtbksMatlsRecyclerView(int pos, int numTxtbkMatls) {
        Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView() position = [" + pos + "]");
        if (!isVisible()) {
            return;
        }
        List<Object> myList = getSearchResultList(pos);
        if (currTextBkOffset == 0) {
            myList.clear();
        } else {
            int mySize = myList.size();
            // Takes the last row to be the footer that triggered this page; with offset above 0
            // the list is not expected to be empty.
            myList.remove(mySize - 1);
        }

        if ((classMatlsEntityList != null) && (classMatlsEntityList.size() == 0)) {
            String str = getString(R.string.no_materials_found);
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(str);
            decksCntText.setText(Integer.toString(0));
        } else {
            int mySize = classMatlsEntityList.size();
            Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView classMatlsEntityList "
                    + mySize);
            if (classMatlsEntityList != null) {
                if (classMatlsEntityList.size() > 0) {
                    myList.addAll(classMatlsEntityList);
                    // The next textbook request starts from the number of rows now shown, not
                    // counting the load-more footer. This value goes back into
                    // loadV2TextbookMaterialsByFolderRx when the footer is clicked.
                    currTextBkOffset = myList.size();
                    // After 50 documents plus a footer the list has 51 rows and the offset becomes
                    // 50. A second page of 20 removes the footer, adds 20 with no new footer, and
                    // sets the offset to 70.
                    if (myList.get(currTextBkOffset - 1)
                            instanceof SearchResultLoader.SearchResultFooter) {
                        currTextBkOffset--;
                    }
                }
            }
            if (myList != null) {
                decksCntText.setText(Integer.toString(numTxtbkMatls));
            }
            Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView searchResultList "
                    + myList.size());
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources().getString(R
                    .string.search_no_search_results));
        }

        getSearchResultAdapter(pos).notifyDataSetChanged();
    }

    /**
     * Populate the recycler view with the current entity list
     *
     * @param pos
     */
    public void populateRecyclerView(int pos, List<Entity> entities) {
        if (!isVisible()) {
            return;
        }
        List<Object> myList = getSearchResultList(pos);
        myList.clear();
        if (entities == null) {
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources().getString(R
                    .string.search_error_unable_to_load_results));
        } else {
            myList.addAll(entities);
            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg(getResources().getString(R
                    .string.search_no_search_results));
        }
        getSearchResultAdapter(pos).notifyDataSetChanged();
    }

    /**
     * Load ClassMaterials
     *
     * @param position
     * @param contentNodeId
     */
    private void loadV2ClassMaterialsByFamilyRx(final int position, String contentNodeId,
                                                final boolean resetAllDocDispList) {
        Log.d(TAG, "Logging: familyIdStr z " + contentNodeId);
        Log.d(TAG, "Logging: currFamilyOffset z " + currFamilyOffset);

        ApiV2RestClient.getApiV2Client(true, DocumentDisplay.class,
                new DocumentDisplayDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(),
                FamilyKey.class, new FamilyKeyDeserializer())
                .getMaterialsForFamilyRx(contentNodeId,
                currFamilyOffset, NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassDocumentResults>() {
                    @Override
                    public void onCompleted() {
                        // Set on completion as well, so the merged page is not held back if onNext
                        // never ran.
                        classMatlsDone = true;
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2ClassMaterialsByFamilyRx " + retrofitError);
                        // An error still marks class materials done, so a later my-materials
                        // response can draw the merged page with whatever class materials were
                        // loaded before.
                        classMatlsDone = true;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                                    Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassDocumentResults searchResult) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        if (searchResult != null) {
                            // The deck count is updated from the server total before the rows are
                            // processed.
                            currTotalResults = searchResult.getTotalResultsInGroups();
                            setAllPlusTextbookDecksCnt();
                            Log.d(TAG, "Logging: loadV2ClassMaterialsByFamilyRx currTotalResults " +
                                    currTotalResults);
                            List<SearchDocumentV2> searchDocumentV2List = searchResult.getResults();
                            if (searchDocumentV2List != null) {
                                if (searchDocumentV2List.size() > 0) {
                                    Map<SearchRelevancy, List<DocumentDisplay>> docsFullMap = new
                                            HashMap<>();
                                    // Reset happens only when the response has documents; an empty
                                    // response leaves the previous pages in place.
                                    if (resetAllDocDispList) {
                                        allDocumentDisplayList = new ArrayList<>();
                                    }
                                    int searchDocumentV2ListSize = searchDocumentV2List.size();
                                    Log.d(TAG, "Logging: loadV2ClassMaterialsByFamilyRx " +
                                            "searchDocumentV2List.size() " +
                                            (searchDocumentV2ListSize));
                                    for (SearchDocumentV2 currDoc : searchDocumentV2List) {
                                        DocumentDisplay documentDisplay = currDoc.getData();
                                        if ((currDoc.getNetwork() != null) && (currDoc.getNetwork().getName() != null)) {
                                            documentDisplay.setNetworkName(currDoc.getNetwork().getName());
                                        }
                                        allDocumentDisplayList.add(documentDisplay);
                                    }
                                    if (allDocumentDisplayList.size() > 0) {
                                        docsFullMap.put(SearchRelevancy.MY_FAMILY, allDocumentDisplayList);
                                    }
                                    if (docsFullMap.size() > 0) {
                                        classMatlsEntityList = unrollDocumentSearchResults(docsFullMap);
                                    }
                                }
                                // Marked done before populating so the merged page draws here if
                                // my materials are already done.
                                classMatlsDone = true;
                                populateAllMaterialsRecyclerView(position);
                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R
                                        .string.search_error_unable_to_load_results));
                            }
                        } else {
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                        // Covers the null-list and null-result branches too, so later my-materials
                        // responses are not blocked.
                        classMatlsDone = true;
                    }
                });
    }

    /**
     * Load My Materials
     *
     * @param position
     * @param folderId
     */
    private void loadV2MyMaterialsRx(final int position, String folderId, final boolean
            myMatlsOnly) {
        Log.d(TAG, "Logging: loadV2MyMaterialsRx() position = [" + position + "], contentNodeId = [" +
                folderId + "]");

        String folders[] = {"textbooks", "group"};

        ApiV2RestClient.getApiV2Client(FolderKey.class, new FolderKeyDeserializer())
                .getGroupClassInfoFromFolderContentIdRx(folderId, folders)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        // Completion marks my materials done even if onNext returned early.
                        myMatlsDone = true;
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2MyMaterialsRx retrofitError " + retrofitError);
                        myMatlsDone = true;
                        // An error draws the merged page with the class materials alone, because
                        // both flags may now be set.
                        populateAllMaterialsRecyclerView(position);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(Object groupDispResult) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        if (groupDispResult != null) {
                            List<Entity> myMatlsEntityList = new ArrayList<>();
                            Map<SearchRelevancy, List<DocumentDisplay>> myDocumentDisplayMap = new
                                    HashMap<>();

                            Gson gson = new Gson();
                            String objJsonGroupAll = gson.toJson(groupDispResult);
                            Map<String, Object> groupAllMap =
                                    new Gson().fromJson(objJsonGroupAll,
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            Object objGroupItems = groupAllMap.get("");
                            String objJsonGroupItems = new Gson().toJson(objGroupItems);

                            String textbooksStr = "";
                            Object objTextbooks = groupAllMap.get("textbooks");
                            String objJsonTextbooks = new Gson().toJson(objTextbooks);
                            textbooksStr = objJsonTextbooks;
                            if (textbooksStr != null) {
                                try {
                                    // Each textbook object is re-serialised and read with Gson
                                    // into TextBookV2. A JSONException skips the strip but lets
                                    // the children below still load.
                                    JSONArray jsonArrayTextbooks = new JSONArray(textbooksStr);
                                    classTextbooksList = new ArrayList<>();
                                    if (jsonArrayTextbooks != null) {
                                        int dataSize = jsonArrayTextbooks.length();
                                        for (int i = 0; i < dataSize; i++) {
                                            JSONObject object =
                                                    jsonArrayTextbooks.getJSONObject(i);
                                            String nodeStr = object.toString();
                                            TextBookV2 obj = gson.fromJson(nodeStr,
                                                    TextBookV2.class);
                                            classTextbooksList.add(obj);
                                        }
                                    }
                                    if (classTextbooksList.size() > 0) {
                                        populateAndShowTextbooks(classTextbooksList);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(objJsonGroupItems);
                                JSONArray jsonArrayClassMaterials = jsonObject.getJSONArray(
                                        "children");

                                myDocumentDisplayList = new ArrayList<>();
                                if (jsonArrayClassMaterials != null) {
                                    allMyMatlsTypesList = new ArrayList<>();
                                    // Children are read from last to first, so rows appear in
                                    // reverse server order. Folders are added to
                                    // allMyMatlsTypesList as they are read; documents are
                                    // collected separately and appended after all folders.
                                    for (int i = (jsonArrayClassMaterials.length() - 1);
                                         i >= 0;
                                         i--) {
                                        JSONObject json = jsonArrayClassMaterials.getJSONObject(i);
                                        String nodeType = jsonArrayClassMaterials.getJSONObject(i)
                                                .getString("nodeType");
                                        // Node types other than CONTAINER and ITEM are skipped.
                                        if (nodeType.equals("CONTAINER")) {
                                            JSONObject jFolder =
                                                    jsonArrayClassMaterials.getJSONObject(i)
                                                    .getJSONObject("folder");
                                            String folderStr = jFolder.toString();
                                            FolderDisplayV2 obj = gson.fromJson(folderStr,
                                                    FolderDisplayV2.class);
                                            Integer folderSize = jsonArrayClassMaterials
                                                    .getJSONObject(i).getInt("size");
                                            if (folderSize != null) {
                                                obj.setSize(folderSize);
                                            }
                                            allMyMatlsTypesList.add(obj);
                                        } else if (nodeType.equals("ITEM")) {
                                            Integer size = json.getInt("size");
                                            JSONObject jDocument = json.getJSONObject("document");
                                            Integer documentId = jDocument.getInt("id");
                                            String name = jDocument.getString("name");
                                            String type = jDocument.getString("type");
                                            JSONObject jCreator = jDocument.getJSONObject
                                                    ("creator");
                                            Integer creatorId = jCreator.getInt("id");
                                            UserDisplay creator = gson.fromJson(jCreator.toString
                                                            (), UserDisplay.class);
                                            // The creator's UserKey is set from its id so the
                                            // second click in onItemClickListenerDeck can open the
                                            // creator.
                                            if (null != creatorId) {
                                                creator.setUserKey(new UserKey(creatorId.intValue
                                                        ()));
                                            }
                                            DocumentDisplay documentDisplay = new DocumentDisplay
                                                    (documentId.intValue());
                                            documentDisplay.setName(name);
                                            if (!StringUtils.isNullOrEmpty(type)) {
                                                // Enum valueOf throws for a type name the enum
                                                // lacks. The outer catch then aborts the whole parse
                                                // and shows the empty-materials toast.
                                                documentDisplay.setType(DocumentBase.DOC_TYPE
                                                        .valueOf(type));
                                            }

                                            if (size != null)
                                                documentDisplay.setNumberOfCards(size);

                                            documentDisplay.setCreator(creator);

                                            myDocumentDisplayList.add(documentDisplay);
                                        }
                                    }

                                    if (myDocumentDisplayList.size() > 0) {
                                        myDocumentDisplayMap.put(SearchRelevancy.MY_FAMILY,
                                                myDocumentDisplayList);
                                    }
                                    if (myDocumentDisplayMap.size() > 0) {
                                        myMatlsEntityList = unrollDocumentSearchResults
                                                (myDocumentDisplayMap);
                                    }
                                    Log.d(TAG, "Logging: myMatlsEntityList size " + myMatlsEntityList
                                            .size());
                                    allMyMatlsTypesList.addAll(myMatlsEntityList);
                                    Log.d(TAG, "Logging: allMyMatlsTypesList "
                                            + allMyMatlsTypesList.size());
                                    Log.d(TAG, "Logging: myMatlsOnly " + myMatlsOnly);
                                    myMatlsDone = true;
                                    // In my-materials-only mode the text-filter snapshot holds
                                    // only the documents, not the folders, and the page shows just
                                    // the user's materials.
                                    if (myMatlsOnly) {
                                        setCurrentDocDisplayList(myDocumentDisplayList);
                                        populateMyMaterialsRecyclerView(position);
                                    } else {
                                        populateAllMaterialsRecyclerView(position);
                                    }

                                }

                            } catch (Exception e) {
                                // A missing "children" array or any JSON error lands here, leaving
                                // allMyMatlsTypesList from the last good parse or empty.
                                Log.e(TAG, "error loadV2MyMaterialsRx ", e);
                                Toast.makeText(getActivity(), R.string.error_materials_empty_text,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Log.e(TAG, "Logging: loadV2MyMaterialsRx fail");
                            pagerViewList.get(position)
                                    .showResultsOrPromptOrErrorMsg(getString(R.string
                                    .search_error_unable_to_load_results));
                            myMatlsDone = true;
                            if (myMatlsOnly) {
                                setCurrentDocDisplayList(myDocumentDisplayList);
                                populateMyMaterialsRecyclerView(position);
                            } else {
                                populateAllMaterialsRecyclerView(position);
                            }
                        }
                        // Runs after every branch, including after the catch above, so my
                        // materials are marked done and the page is drawn even when parsing
                        // failed.
                        myMatlsDone = true;
                        if (myMatlsOnly) {
                            setCurrentDocDisplayList(myDocumentDisplayList);
                            populateMyMaterialsRecyclerView(position);
                        } else {
                            populateAllMaterialsRecyclerView(position);
                        }
                    }
                });
    }

    /**
     * Load school and instructor names
     *
     * @param classId
     */
    private void loadV2schoolNameInstructNameRx(final String classId, final Boolean
            makeV2calls) {
        String folders[] = {"group"};
        ApiV2RestClient.getApiV2Client()
                .getGroupClassInfoFromFolderContentIdRx(classId, folders)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2schoolNameInstructNameRx retrofitError " +
                                retrofitError);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(Object groupDispResult) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        if (groupDispResult != null) {
                            Gson gson = new Gson();
                            String groupDispResultJson = gson.toJson(groupDispResult);
                            Map<String, Object> groupDispResultMap =
                                    new Gson().fromJson(groupDispResultJson,
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());

                            Object groupObj = groupDispResultMap.get("group");
                            String groupObjStrJson = gson.toJson(groupObj);
                            Map<String, Object> groupObjStrMap =
                                    new Gson().fromJson(groupObjStrJson,
                                            new TypeToken<HashMap<String, Object>>() {
                                            }.getType());

                            Object familyObj = groupObjStrMap.get("family");
                            Object instructorNameObj = groupObjStrMap.get("name");

                            String familyObjStrJson = gson.toJson(familyObj);
                            Map<String, Object> familyObjStrMap =
                                    new Gson().fromJson(familyObjStrJson,
                                            new TypeToken<HashMap<String, Object>>() {
                                            }.getType());

                            Object idObj = familyObjStrMap.get("id");
                            String idObjStrJson = gson.toJson(idObj);
                            // Gson reads untyped JSON numbers as Double, so the id arrives as text
                            // like "4521.0"; parsing and casting gives 4521, stored as "4521".
                            double familyIdNum = Double.parseDouble(idObjStrJson);
                            int intId = (int) familyIdNum;
                            familyId = Integer.toString(intId);

                            instructName = (String) instructorNameObj;
                            if (!StringUtils.isNullOrEmpty(instructName)) {
                                instrText.setText("Instructed by " + instructName);
                            }

                            String familyObjStrJson2 = gson.toJson(familyObj);

                            Map<String, Object> familyObjStrMap2 =
                                    new Gson().fromJson(familyObjStrJson2,
                                            new TypeToken<HashMap<String, Object>>() {
                                            }.getType());

                            Object networkObj = familyObjStrMap2.get("network");

                            String networkObjStrJson = gson.toJson(networkObj);

                            Map<String, Object> networkObjStrMap =
                                    new Gson().fromJson(networkObjStrJson,
                                            new TypeToken<HashMap<String, Object>>() {
                                            }.getType());

                            Object schoolNameObj = networkObjStrMap.get("name");
                            schoolName = (String) schoolNameObj;
                            if (!StringUtils.isNullOrEmpty(schoolName)) {
                                schoolText.setText(schoolName);
                            }

                            // Runs only while page 0 is showing, so a user who has already
                            // switched tabs does not trigger the family loads from here.
                            if (currentPage == 0 && (!StringUtils.isNullOrEmpty(familyId))) {
                                loadV2ClassMaterialsByFamilyRx(0, familyId,
                                        true /* resetAllDocDispList */);
                                loadV2RelatedClassesRx(2, Integer.parseInt(familyId));
                            }
                        } else {
                            Log.e(TAG, "Logging: loadV2schoolNameInstructNameRx fail");
                            Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast
                                    .LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Load class mates
     *
     * @param position
     * @param folderId
     */
    private void loadV2ClassMatesFromFolderIdRx(final int position, String folderId) {
        ApiV2RestClient.getApiV2Client(UserKey.class, new UserKeyDeserializer(),
                UserSearchContainer.class, new UserSearchContainerDeserializer())
                .getClassmateListFromFolderContentIdRx(folderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassMatesCourseMatesResults>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2ClassMatesFromFolderIdRx onError " +
                                retrofitError);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                                    Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassMatesCourseMatesResults searchResult) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        if (searchResult != null) {
                            List<ClassMateResultV2> classMateResultV2List = searchResult.getResults();
                            if (classMateResultV2List != null) {
                                createClassMatesListForRecyc(position, classMateResultV2List);
                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R
                                        .string.search_error_unable_to_load_results));
                            }
                        } else {
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                    }
                });
    }

    /**
     * Load class mates
     *
     * @param position
     * @param familyIdStr
     */
    private void loadV2ClassMatesListFromFamilyRx(final int position, String familyIdStr) {
        int familyId = Integer.parseInt(familyIdStr);

        ApiV2RestClient.getApiV2Client(UserKey.class, new UserKeyDeserializer(),
                UserSearchContainer.class, new UserSearchContainerDeserializer())
                .getClassmateListFromFamilyRx(familyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassMatesCourseMatesResults>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2ClassMatesListFromFamilyRx onError " +
                                retrofitError);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                                    Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassMatesCourseMatesResults searchResult) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        if (searchResult != null) {
                            List<ClassMateResultV2> classMateResultV2List =
                                    searchResult.getResults();
                            if (classMateResultV2List != null) {
                                createClassMatesListForRecyc(position, classMateResultV2List);
                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R
                                        .string.search_error_unable_to_load_results));
                            }
                        } else {
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                    }
                });
    }

    /**
     * Builds the people list for page 1. Entries keyed "classmates" are always kept; "coursemates"
     * are kept only when the class is not joined; other keys are dropped. Not joined, 3 classmates
     * and 5 coursemates give 8 people; joined, 3. The people count follows the list size.
     */
    private void createClassMatesListForRecyc(int pos, List<ClassMateResultV2>
            classMateResultV2List) {
        classMatesEntityList = new ArrayList<>();
        List<ClassMateResultV2> classmateResultV2List = new ArrayList<>();
        List<UserDisplayV2> classmateList = new ArrayList<>();
        List<ClassMateResultV2> courseMateResultV2List = new ArrayList<>();
        if (classMateResultV2List.size() > 0) {
            for (ClassMateResultV2 currClassMateResult : classMateResultV2List) {
                if (currClassMateResult.getKey().equals("classmates")) {
                    classmateResultV2List.add(currClassMateResult);
                    classmateList.add(currClassMateResult.getValue());
                } else if (!hasJoinedClass) {
                    if (currClassMateResult.getKey().equals("coursemates")) {
                        courseMateResultV2List.add(currClassMateResult);
                        classmateList.add(currClassMateResult.getValue());
                    }
                }
            }
            classMatesEntityList.addAll(classmateList);
        }
        // Rows are populated first, so an empty result can then be replaced by the invite prompt
        // on the same page.
        populateRecyclerView(pos, classMatesEntityList);
        if (classMatesEntityList.size() == 0) {

            if (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            }

            pagerViewList.get(pos).showResultsOrPromptOrErrorMsg("",
                    getResources().getString(R.string.classmates_empty_title),
                    getResources().getString(R.string.classmates_empty_description),
                    "Invite", pos);
            peopleCntText.setText("0");
        } else {
            peopleCntText.setText(Integer.toString(classMatesEntityList.size()));
        }
    }

    /**
     * Load related classes
     *
     * @param position
     * @param id
     */
    private void loadV2RelatedClassesRx(final int position, int id) {
        ApiV2RestClient.getApiV2Client(FamilyDisplay.class,
                new FamilyDisplayNetObjDeserializer())
                .getClassesSuggestedRx(id, NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>
                        >() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2RelatedClassesRx retrofitError " +
                                retrofitError);
                        if (getActivity() != null) {
                            CharSequence relEmoji = EmojiCompat.get().process("\ud83d\udd0d");
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(relEmoji,
                                    getResources().getString(R.string.related_empty_title),
                                    getResources().getString(R.string.related_empty_description),
                                    "Search", position);
                        }
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> familyDisplays
                    ) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        if (familyDisplays != null) {
                            if (familyDisplays.size() > 0) {
                                List<Entity> entities = new ArrayList<>();
                                entities.addAll(familyDisplays);
                                populateRecyclerView(position, entities);
                            } else {
                                // The empty list is populated first so stale rows from an earlier
                                // load are cleared before the prompt is shown.
                                ArrayList<Entity> entities = new ArrayList<>();
                                populateRecyclerView(position, entities);
                                CharSequence relEmoji = EmojiCompat.get().process("\ud83d\udd0d");
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(relEmoji,
                                        getResources().getString(R.string.related_empty_title),
                                        getResources().getString(R.string.related_empty_description),
                                        "Search", position);
                            }
                        } else {
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                            Log.d(TAG, "no results from V2 call");
                        }
                    }
                });
    }

    /**
     * Loads other families' materials into classMatlsEntityList and shows them on page 0. The
     * snapshot for text filtering is the raw document list, without the footer. Errors are only
     * logged, so the page keeps its previous rows.
     */
    private void loadV2OtherClassesMatlsRx(final int position, String familyIdStr) {
        int familyId = Integer.parseInt(familyIdStr);

        ApiV2RestClient.getApiV2Client(true,
                DocumentDisplay.class, new DocumentDisplayDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(),
                FamilyKey.class, new FamilyKeyDeserializer())
                .getOtherFamiliesClassesMatlsMatlsRx(familyId,
                        NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<DocumentDisplay>
                        >() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2OtherClassesMatlsRx " + retrofitError);
                    }

                    @Override
                    public void onNext(ArrayList<DocumentDisplay> matlsResults) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        Log.d(TAG, "Logging: loadV2OtherClassesMatlsRx result " + matlsResults);
                        List<DocumentDisplay> entities = new ArrayList<>();
                        if (matlsResults != null) {
                            if (matlsResults.size() > 0) {
                                Map<SearchRelevancy, List<DocumentDisplay>> resultsMap = new HashMap<>();
                                if (matlsResults.size() > 0) {
                                    resultsMap.put(SearchRelevancy.MY_FAMILY, matlsResults);
                                }
                                if (resultsMap.size() > 0) {
                                    classMatlsEntityList = unrollDocumentSearchResults(resultsMap);
                                    Log.d(TAG, "Logging: loadV2OtherClassesMatlsRx " +
                                            "classMatlsEntityList.size() " + classMatlsEntityList.size());
                                }

                                setCurrentDocDisplayList(matlsResults);
                                popFilterOtherClsMatlsRecyclerView(position);
                            } else {
                                // An empty response clears the class materials so the page shows
                                // the no-materials message with a count of 0.
                                classMatlsEntityList.clear();
                                setCurrentDocDisplayList(matlsResults);
                                popFilterOtherClsMatlsRecyclerView(position);
                            }
                        } else {
                            classMatlsEntityList.clear();
                            setCurrentDocDisplayList(entities);
                            popFilterOtherClsMatlsRecyclerView(position);
                            Log.d(TAG, "no results from V2 call");
                        }
                    }
                });
    }

    /**
     * Loads one textbook-folder page at the given offset. Unlike the family loader, only this page
     * is unrolled, and popFiltrTxtbksMatlsRecyclerView appends it to the rows already shown. The
     * server total becomes the shown count and is sent once with the view event.
     */
    private void loadV2TextbookMaterialsByFolderRx(final int position, String folderIdStr, int
                                                    offset) {
        Log.d(TAG, "Logging: folderIdStr a " + folderIdStr);

        ApiV2RestClient.getApiV2Client(true, DocumentDisplay.class,
                new DocumentDisplayDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(),
                FamilyKey.class, new FamilyKeyDeserializer())
                .getMaterialsFromFolderIdRx(folderIdStr, offset,NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassDocumentResults>() {
                    @Override
                    public void onCompleted() {
                        // Shares classMatlsDone with the family loader, so a textbook load can
                        // also satisfy the merged page's gate.
                        classMatlsDone = true;
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2TextbookMaterialsByFolderRx " + retrofitError);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                                    Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassDocumentResults searchResult) {
                        if (!isAdded()) {
                            //Return if not attached to activity.
                            return;
                        }
                        if (searchResult != null) {
                            List<SearchDocumentV2> searchDocumentV2List = searchResult.getResults();
                            Log.d(TAG, "Logging: loadV2TextbookMaterialsByFolderRx " +
                                    "searchDocumentV2List.size() " +
                                    (searchDocumentV2List != null ? searchDocumentV2List.size() : null));
                            if (searchDocumentV2List != null) {
                                if (searchDocumentV2List.size() > 0) {
                                    Map<SearchRelevancy, List<DocumentDisplay>> docsFullMap = new
                                            HashMap<>();
                                    // getTotalResults is read here, while the family loader reads
                                    // getTotalResultsInGroups.
                                    textbookMatlsTotal = searchResult.getTotalResults();
                                    setAllPlusTextbookDecksCnt();
                                    Log.d(TAG, "Logging: loadV2TextbookMaterialsByFolderRx " +
                                            "textbookMatlsTotal " + textbookMatlsTotal);
                                    classDocumentDisplayList = new ArrayList<>();
                                    for (SearchDocumentV2 currDoc : searchDocumentV2List) {
                                        DocumentDisplay documentDisplay = currDoc.getData();
                                        if ((currDoc.getNetwork() != null) && (currDoc.getNetwork()
                                                .getName() != null)) {
                                            documentDisplay.setNetworkName(currDoc.getNetwork()
                                                    .getName());
                                        }
                                        classDocumentDisplayList.add(documentDisplay);
                                    }
                                    Log.d(TAG, "Logging: loadV2TextbookMaterialsByFolderRx " +
                                            "classDocumentDisplayList.size() " +
                                            classDocumentDisplayList.size());
                                    if (classDocumentDisplayList.size() > 0) {
                                        docsFullMap.put(SearchRelevancy.MY_FAMILY,
                                                classDocumentDisplayList);
                                    }
                                    if (docsFullMap.size() > 0) {
                                        classMatlsEntityList =
                                                unrollDocumentSearchResults(docsFullMap);
                                    }
                                    setCurrentDocDisplayList(classDocumentDisplayList);
                                    popFiltrTxtbksMatlsRecyclerView(position, textbookMatlsTotal);
                                } else {
                                    // An empty page still goes through
                                    // popFiltrTxtbksMatlsRecyclerView. At offset 0 that clears the
                                    // page; above 0 it removes the clicked footer before the
                                    // no-materials message.
                                    classMatlsEntityList.clear();
                                    popFiltrTxtbksMatlsRecyclerView(position, textbookMatlsTotal);
                                    pagerViewList.get(position).showResultsOrPromptOrErrorMsg(
                                            getString(R.string.no_materials_found));
                                }
                                // Sends the textbook-materials count with the view event only if
                                // setAllPlusTextbookDecksCnt has not already sent it.
                                if (!hasTrackedViewClass) {
                                    Map<String, Object> classViewProps = new LinkedHashMap<>();
                                    classViewProps.put(AmplitudeProp.textbook_materials.name(),
                                            textbookMatlsTotal);
                                    classViewProps.put(AmplitudeProp.joined.name(), hasJoinedClass);
                                    Utils.sendAmplitudeTracking(getContext(),
                                            AmplitudeEvent.View_Class,
                                            classViewProps);
                                    hasTrackedViewClass = true;
                                }
                            } else {
                                // A null document list clears the class materials but leaves the
                                // page's rows untouched, showing only the no-materials message.
                                classMatlsEntityList.clear();
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R
                                        .string.no_materials_found));
                            }
                        } else {
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources()
                                    .getString(R.string.search_error_unable_to_load_results));
                        }
                    }
                });
    }
}
