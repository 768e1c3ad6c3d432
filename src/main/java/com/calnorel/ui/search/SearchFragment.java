/*
 * Runs a four-tab search screen: a ViewPager of PagerView pages for answers, decks, classes and
 * people, each backed by its own result list and RecyclerView adapter, with one action-bar
 * SearchView serving all tabs. Text typed while tab 0 is selected is stored in trendingQuery; on
 * any other tab it is stored in query. Submitting runs searchForQueryAndType, which picks the
 * endpoint by tab index and subscribes to it on the io scheduler. Each search callback groups rows
 * by SearchRelevancy, caps each group with unrollHelper, refills the tab's list and notifies its
 * adapter. Before any query, the tabs show recent searches and trending questions, and a user
 * container loaded through the loader manager supplies the network ids sent with class searches.
 * Saving an answer to a deck, moving it to another deck and undoing its removal are handled
 * through activity results and snackbars that call the card endpoints.
 */
package com.calnorel.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sb.data.client.Entity;
import com.sb.data.client.document.DocFamilyKey;
import com.sb.data.client.document.DocKey;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.HomeworkHelpAuthor;
import com.sb.data.client.document.HomeworkHelpResult;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.HomeworkHelpV2;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.card.DeleteCard;
import com.sb.data.client.document.card.DeleteCardWrapper;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.EventLabels;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocFamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.DocKeyDeserializer;
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.SearchClassesFamilyDeserializer;
import com.calnorel.retrofit.Deserializers.SubjectDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserSearchContainerDeserializer;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.search.SearchResultBaseAdapter.OnItemClickListener;
import com.calnorel.ui.search.SearchViewPagerAdapterNew.PagerView;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Tab indices 0 to 3 are shared by pagerViewList, getSearchResultList, getSearchResultAdapter and
 * getSearchType, so all four must keep the same order. Page-change events reach this class through
 * the ViewPager.OnPageChangeListener methods, which are registered on the sliding tab layout.
 */
public class SearchFragment extends AbstractSbFragment implements ViewPager.OnPageChangeListener
{
    private static final String TAG = "SearchFragment";

    /**
     * Intent extra key under which a serialized DocumentBase comes back with request code 1007;
     * onActivityResult opens that document when it is present.
     */
    public static final String EXTRA_DOCUMENT_BASE = "EXTRA_DOCUMENT_BASE";
    /**
     * Title string resource exposed to callers; onCreateView sets the action bar to the same
     * resource.
     */
    public static final int TITLE_ID = R.string.search_title;

    /**
     * Per-group cap used by unrollHelper: a relevancy group longer than this shows its first 50
     * rows, followed by one SearchResultMore row that holds the rest.
     */
    private static final int NUM_RESULTS_TO_SHOW = 50;
    /**
     * Page size sent with every search request, as "limit" or, for answers, "numItems". Every
     * request sends offset 0, so only the first page is fetched.
     */
    private static final int NUM_RESULTS_TO_GET = 50;
    private ViewPager viewPager;

    /**
     * Tab titles from resources, indexed like the tabs; they name each PagerView and also serve as
     * analytics labels.
     */
    private String[] slidingTabsTitleArray;
    private SearchView searchViewActionbar;
    /**
     * Set by drawerMenuIsOpen; when true, onCreateOptionsMenu finishes by dropping focus from the
     * search field.
     */
    private boolean drawerMenuOpen = false;
    private MenuItem searchMenuItem;
    /**
     * Backing lists for tabs 0 to 3, created once in initializePagerViews and handed to their
     * adapters. Callbacks clear and refill these same instances and then call notifyDataSetChanged
     * on the matching adapter.
     */
    private List<Object> answersSearchResultList;
    private List<Object> classSearchResultList;
    private List<Object> classmateSearchResultList;
    private List<Object> materialSearchResultList;
    private AnswersSearchResultRecycAdapter answersSearchResultRecycAdapter;
    private ClassSearchResultRecycAdapter classSearchResultRecycAdapter;
    private PeopleSearchResultRecycAdapter classmateSearchResultRecycAdapter;
    private DecksSearchResultRecycAdapter decksSearchResultRecycAdapter;

    /**
     * Number of trending questions requested as the answers tab's content before any question is
     * asked.
     */
    private static final int NUM_ANSWERS_FOR_NOW = 15;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Shown while undoRemoveCardFromDeck waits for the add-card call, and hidden by either of its
     * callbacks.
     */
    private ProgressBar progressBar;

    /**
     * Click handler for the answers tab. Positions index answersSearchResultList, which can hold a
     * header, trending questions or HomeworkHelpResult rows.
     */
    OnItemClickListener onItemClickListenerAnswers = new OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            Object clickedObject = answersSearchResultList.get(position);
            onItemClickRecycViews(clickedObject, view, position);
        }

        @Override
        public void onSecondItemClick(View view, int position)
        {
            // The row is cast without a type check, so the second click must only be raised for
            // HomeworkHelpResult rows. Rows without an author ignore the click; otherwise the
            // author's profile opens by user id.
            HomeworkHelpResult homeworkHelpResult = (HomeworkHelpResult) answersSearchResultList
                .get(position);
            if (homeworkHelpResult.getAuthor() != null)
            {
                Log.d(TAG, "Logging: getAuthor " + homeworkHelpResult.getAuthor().getUserKey()
                    .getId().toString());
                trackEvent(EventCategory.SEARCH_RESULTS, EventAction.clicked_answer_result,
                    homeworkHelpResult.getAuthor().getUserKey().getId().toString());
                activityHelper.openClassmate(getActivity(), homeworkHelpResult.getAuthor()
                    .getUserKey().getId().intValue());
            }
        }
    };
    /**
     * Click handler for the decks tab; a second click on a DocumentDisplay row opens the deck
     * creator's profile.
     */
    OnItemClickListener onItemClickListenerDeck = new OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            Object clickedObject = materialSearchResultList.get(position);
            onItemClickRecycViews(clickedObject, view, position);
        }

        @Override
        public void onSecondItemClick(View view, int position)
        {
            // The cast assumes the row is a DocumentDisplay, so header, recent-search and more
            // rows must never raise a second click.
            DocumentDisplay documentDisplay = (DocumentDisplay) materialSearchResultList
                .get(position);
            if (documentDisplay.getCreator() != null)
            {
                trackEvent(EventCategory.SEARCH_RESULTS, EventAction.clicked_decks_result,
                    documentDisplay.getCreator().getUserKey().getId().toString());
                activityHelper.openClassmate(getActivity(), documentDisplay.getCreator()
                    .getUserKey().getId().intValue());
            }
        }
    };
    /**
     * The classes and people tabs only route primary clicks; their second-click callbacks do
     * nothing.
     */
    OnItemClickListener onItemClickListenerClass = new OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            Object clickedObject = classSearchResultList.get(position);
            onItemClickRecycViews(clickedObject, view, position);
        }

        @Override
        public void onSecondItemClick(View view, int position)
        {
        }
    };
    OnItemClickListener onItemClickListenerClassMate = new OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            Object clickedObject = classmateSearchResultList.get(position);
            onItemClickRecycViews(clickedObject, view, position);
        }

        @Override
        public void onSecondItemClick(View view, int position)
        {
        }
    };
    /**
     * One PagerView per tab, in tab order. It is filled once by initializePagerViews and kept
     * across activity recreation because the instance is retained.
     */
    private final List<PagerView> pagerViewList = new ArrayList<>();
    /**
     * Receives the user container loaded under loader id 1.
     */
    private UserContainerManager userContainerManager;
    /**
     * Holds the text for tabs 1 to 3. The answers tab keeps its own text in trendingQuery, so
     * switching tabs does not mix the two.
     */
    private String query = "";
    private String trendingQuery = "";
    /**
     * Index of the selected tab. onPageSelected updates it, and it routes query text, analytics
     * labels and search calls.
     */
    private int currentPage = 0;
    /**
     * Last non-empty class search response, stored by searchForClassesV2Rx.
     */
    private List<SearchClassesFamily> searchClassesFamilyV2List;
    /**
     * Network ids from the loaded user container, sent as "networks" with class searches. It stays
     * null until the loader has delivered data.
     */
    private ArrayList<Integer> networkList;
    private UserContainer userContainer;

    /**
     * The loader callbacks object is created up front so onActivityCreated can pass it to
     * initLoader.
     */
    public SearchFragment()
    {
        userContainerManager = new UserContainerManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_search_sliding_tab, null);

        // Titles must be read before initializePagerViews runs, because it names each PagerView
        // from this array.
        slidingTabsTitleArray = getResources().getStringArray(R.array.sliding_tabs_titles);
        activityHelper.setActionBarToStandardMode(getActionBar(),
            R.string.search_title);

        // Sets up ViewPager
        SearchViewPagerAdapterNew adapter = new SearchViewPagerAdapterNew(getActivity(),
            pagerViewList);
        // initializePagerViews fills pagerViewList only while it is empty. With a retained
        // instance, a recreated view therefore reuses the existing pages and their results, and
        // the adapter created above is attached only after the list is filled.
        initializePagerViews();

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // ZoomOutPageTransformer scales and fades neighbouring pages while swiping; passing true
        // draws the pages in reverse order.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The tab strip drives the ViewPager and forwards page changes to this fragment, which is
        // how onPageSelected gets called.
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(false);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(this);

        // Snackbars anchor to coordinatorLayout, and undoRemoveCardFromDeck toggles progressBar,
        // so both must be looked up here before either is used.
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // With an empty query, the text the current page already holds is reused, which matters
        // when a retained instance recreates its view.
        if (StringUtils.isNullOrEmpty(query))
        {
            query = pagerViewList.get(currentPage).getQuery();
        }

        // Retaining the instance keeps query, trendingQuery, currentPage and the pages alive
        // across activity recreation; the resume branch below depends on this.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Id 1 is the only id for which UserContainerManager builds a loader.
        getLoaderManager().initLoader(1, null, userContainerManager);

        // This branch runs when the selected tab has no text of its own (trendingQuery on tab 0,
        // query elsewhere). Every tab is reset to loading, and the recent-search and trending
        // lists are fetched. Example: a first launch with currentPage 0 and an empty trendingQuery
        // takes this branch.
        if ((currentPage == 0 && trendingQuery.length() == 0) ||
            (currentPage != 0 && query.length() == 0))
        {
            for (PagerView pagerView : pagerViewList)
            {
                pagerView.setQuery("");
                pagerView.showProgressBar();
            }

            // Loading recent searches
            loadRecentSearches();

            // Trending questions fill tab 0, while recent searches fill tabs 1 to 3.
            loadV2HomeworkHelpTrendingRx();
        }
        else
        {
            // Resuming the previous query
            Bundle args = new Bundle();
            args.putInt("VIEWPAGER_POSITION", currentPage);
            args.putString("QUERY", query);
            // Reruns the selected tab's search with the retained text, for example after rotation
            // on tab 2 with a non-empty query.
            searchForQueryAndType(currentPage);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (searchViewActionbar != null)
        {
            // Clearing the field can fire onQueryTextChange, which empties the current tab's text
            // field. The field is then collapsed and the keyboard hidden.
            searchViewActionbar.setQuery("", false);
            searchViewActionbar.setIconified(true);
            Utils.hideSoftKeyboard(getActivity());
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Keeps the soft keyboard hidden when this window regains focus later.
        getActivity().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void drawerMenuIsOpen(boolean isOpen)
    {
        // Called when the navigation drawer opens or closes. It must only be called after
        // onCreateOptionsMenu has created searchViewActionbar, which is dereferenced here.
        drawerMenuOpen = isOpen;
        // default status of search view is open
        if (drawerMenuOpen && !searchViewActionbar.isIconified())
        {
            searchViewActionbar.setIconified(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The search view is the action view of the inflated menu item, so all of the setup below
        // depends on R.id.search being in this menu.
        inflater.inflate(R.menu.search_contribute, menu);
        searchViewActionbar = (SearchView) menu.findItem(R.id.search).getActionView();

        SearchManager searchManager = (SearchManager) getActivity()
            .getSystemService(getActivity().SEARCH_SERVICE);
        // The searchable configuration comes from the host activity's component.
        searchViewActionbar
            .setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchViewActionbar.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                trackEvent(EventCategory.SEARCH, EventAction.clicked_search_field);
            }
        });

        searchViewActionbar.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                trackEvent(EventCategory.SEARCH, EventAction.clicked_clear);
                // Returning false lets the search view carry out its own close handling.
                return false;
            }
        });

        // search_src_text is the SearchView's inner text field; it is recoloured here to suit the
        // action bar.
        EditText searchPlate = (EditText) searchViewActionbar
            .findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.blue_btn_light));
        searchPlate.setTextColor(getResources().getColor(R.color.white));

        searchViewActionbar.setQueryHint(getResources().getString(R.string.search_query_hint));
        // The search view opens expanded by default; drawerMenuIsOpen and onResume collapse it
        // again.
        searchViewActionbar.setIconified(false);
        int imeOptions = searchViewActionbar.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from replacing the screen with a full-screen
        // editor in landscape.
        imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        searchViewActionbar.setImeOptions(imeOptions);

        searchViewActionbar.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String newQuery)
            {
                // Submitted text goes to trendingQuery on the answers tab and to query on any
                // other tab, and then the selected tab's search runs. Returning true marks the
                // submit as handled, so the search view does no default handling of its own.
                if (currentPage == 0)
                {
                    trendingQuery = newQuery;
                }
                else
                {
                    query = newQuery;
                }
                trackEvent(EventCategory.SEARCH, EventAction.performed_keyboard_search,
                    slidingTabsTitleArray[currentPage]);
                searchForQueryAndType(currentPage);
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newQuery)
            {
                // Each keystroke updates the current tab's field, so the text is kept until a
                // submit or a tab change.
                if (currentPage == 0)
                {
                    trendingQuery = newQuery;
                }
                else
                {
                    query = newQuery;
                }
                return true;
            }
        });

        // Restores retained text into the search view. If query differs from what the page shows,
        // it is filled in and focus is kept; with no query, the field takes focus for typing; if
        // it matches the page, it is filled in and focus is dropped.
        String existingQuery = pagerViewList.get(currentPage).getQuery();
        Log.d(TAG, "Logging: onQueryTextChange existingQuery " + existingQuery);
        if (query.length() > 0 && !query.equals(existingQuery))
        {
            searchViewActionbar.setQuery(query, false);
        }
        else if (StringUtils.isNullOrEmpty(query))
        {
            // if query is null then set focus on action view
            searchViewActionbar.requestFocus();
        }
        else
        {
            searchViewActionbar.setQuery(query, false);
            searchViewActionbar.clearFocus();
        }

        // An open drawer must not be left with a keyboard-focused search field in front of it.
        if (drawerMenuOpen)
        {
            searchViewActionbar.clearFocus();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    // ViewPager pageListener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // setQuery with empty text can fire onQueryTextChange, which still sees the old
        // currentPage and writes to that tab's field. query is saved here and restored after the
        // call.
        String lastQuery = query;
        if (searchViewActionbar != null)
        {
            searchViewActionbar.setQuery("", false);
        }
        query = lastQuery;
        int previousPage = currentPage;
        currentPage = position;
        // A new search runs only when moving between two non-answers tabs and the tab just left
        // had a query. search then skips it if the new tab already shows that same text. Example:
        // leaving tab 1 showing "cell" for tab 2 showing nothing runs a class search for "cell".
        if (currentPage != 0 && previousPage != 0 &&
            !StringUtils.isNullOrEmpty(pagerViewList.get(previousPage).getQuery()))
        {
            search(currentPage);
        }

        // Each tab change logs the category and rebinds that tab's click listener; index 4 only
        // logs.
        switch (currentPage)
        {
            case 0:
                trackEvent(EventCategory.SEARCH, EventAction.clicked_category,
                    EventLabels.HOMEWORK_HELP.name());
                answersSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerAnswers);
                break;
            case 1:
                trackEvent(EventCategory.SEARCH, EventAction.clicked_category,
                    EventLabels.DECKS.name());
                decksSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerDeck);
                break;
            case 2:
                trackEvent(EventCategory.SEARCH, EventAction.clicked_category,
                    EventLabels.CLASSES.name());
                classSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerClass);
                break;
            case 3:
                trackEvent(EventCategory.SEARCH, EventAction.clicked_category,
                    EventLabels.PEOPLE.name());
                classmateSearchResultRecycAdapter
                    .setOnItemClickListener(onItemClickListenerClassMate);
                break;
            case 4:
                Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! " +
                    currentPage);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1007, result codes 3, 5 and 6 all refresh the decks list and open the
        // DocumentBase that came back in EXTRA_DOCUMENT_BASE. Any other result code does nothing.
        if (requestCode == 1007)
        {
            Log.d(TAG, "onActivityResult(STUDY_GUIDE_INTERSTITIAL, " + resultCode + ", " + data +
                ")");
            switch (resultCode)
            {
                case 3:
                    // falls through
                case 5:
                    // falls through
                case 6:
                    decksSearchResultRecycAdapter.notifyDataSetChanged();
                    DocumentBase documentBase = (DocumentBase) data
                        .getSerializableExtra(EXTRA_DOCUMENT_BASE);
                    if (documentBase != null)
                    {
                        SbActivityHelper.getInstance().openDocument(getActivity(), documentBase);
                    }
                    break;
            }
        }
        else if (requestCode == SaveCardToDeckActivity.REQUEST_SAVE_CARD_TO_DECK && resultCode == Activity.RESULT_OK
                && data != null)
        {
            // A card was saved to a deck; the deck name and id, the new card id and the row
            // position come back as extras.
            final String deckName = data.getStringExtra("EXTRA_DECK_NAME");
            final String deckId = data.getStringExtra("EXTRA_DECK_ID");
            final String newId = data.getStringExtra("EXTRA_NEW_ID");
            final int position = data.getIntExtra("EXTRA_POSITION", -1);

            // The row at that position is marked checked and records the new card id, deck id and
            // deck name, after which the answers adapter is refreshed.
            Object result = answersSearchResultList.get(position);
            if (result instanceof HomeworkHelpResult)
            {
                HomeworkHelpResult r = (HomeworkHelpResult) result;
                r.setChecked(true);
                r.setIdAfterAddedToDeck(newId);
                r.setDeckId(deckId);
                r.setDeckName(deckName);
                answersSearchResultRecycAdapter.notifyDataSetChanged();
            }
            // A final copy is needed because the snackbar listener is an anonymous class.
            final Object result2 = result;
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Saved to " +
                deckName, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(getResources().getColor(R.color.blue));
            // The change action reverses the save. It unchecks the row and deletes the just-added
            // card by its new id. On success it reopens SaveCardToDeckActivity with the original
            // card data and position, and that result returns through this same branch.
            snackbar.setAction("change", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SbApplication application = (SbApplication) getContext()
                        .getApplicationContext();
                    application.sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS, EventAction
                        .clicked_change_card_location, "", (long) 0);
                    if (result2 != null && result2 instanceof HomeworkHelpResult)
                    {
                        HomeworkHelpResult r2 = (HomeworkHelpResult) result2;
                        r2.setChecked(false);
                        answersSearchResultRecycAdapter.notifyDataSetChanged();
                    }
                    // These extras are read only when the action is tapped, which is why the
                    // Intent parameter is declared final.
                    final String originalId = data.getStringExtra("EXTRA_ORIGINAL_ID");
                    final String term = data.getStringExtra("EXTRA_DOCUMENT_TERM");
                    final String definition = data.getStringExtra("EXTRA_DOCUMENT_DEFINITION");

                    // remove the card first
                    List<DeleteCardWrapper> deleteCardWrapperList = new ArrayList<>();
                    deleteCardWrapperList.add(new DeleteCardWrapper(new DeleteCard(Integer.valueOf
                        (newId).intValue())));
                    // The subscription calls observeOn(AndroidSchedulers.mainThread()), so the
                    // callbacks run on the main thread. newId must parse as an int, or
                    // Integer.valueOf throws before the request is made.
                    ApiV2RestClient.getApiV2Client().removeCardsFromDeck(deckId,
                        deleteCardWrapperList).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>()
                        {
                            @Override
                            public void call(Object o)
                            {
                                Intent intent = new Intent(getActivity(), SaveCardToDeckActivity
                                    .class);
                                intent.putExtra("EXTRA_ORIGINAL_ID", originalId);
                                intent.putExtra("EXTRA_DOCUMENT_TERM", term);
                                intent.putExtra("EXTRA_DOCUMENT_DEFINITION", definition);
                                intent.putExtra("EXTRA_POSITION", position);
                                startActivityForResult(intent, SaveCardToDeckActivity.REQUEST_SAVE_CARD_TO_DECK);
                            }
                        }, new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {
                                Log.e(TAG, throwable.getMessage());
                                Toast.makeText(getActivity(), "Failed to delete card from deck",
                                    Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            });
            snackbar.show();

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Builds each tab's PagerView, result list and adapter in tab order, once; the size check
     * makes repeat calls from a recreated view do nothing. slidingTabsTitleArray must already be
     * loaded.
     */
    private void initializePagerViews()
    {
        if (pagerViewList.size() == 0)
        {
            // ANSWERS view
            if (slidingTabsTitleArray.length >= 4)
            {
                PagerView pagerView = new PagerView(slidingTabsTitleArray[0]);
                pagerViewList.add(pagerView);
                answersSearchResultList = new ArrayList<>();
                answersSearchResultRecycAdapter = new AnswersSearchResultRecycAdapter(getContext()
                    , this, answersSearchResultList);
                pagerView.setAdapter(answersSearchResultRecycAdapter);

                // Set OnItemClickListener
                answersSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerAnswers);
            }

            // MATERIALS view
            PagerView pagerView = new PagerView(slidingTabsTitleArray[1]);
            pagerViewList.add(pagerView);
            materialSearchResultList = new ArrayList<>();
            decksSearchResultRecycAdapter = new DecksSearchResultRecycAdapter(getContext(), this,
                materialSearchResultList);
            pagerView.setAdapter(decksSearchResultRecycAdapter);

            // CLASSES view
            pagerView = new PagerView(slidingTabsTitleArray[2]);
            pagerViewList.add(pagerView);
            classSearchResultList = new ArrayList<>();
            classSearchResultRecycAdapter = new ClassSearchResultRecycAdapter(getContext(),
                classSearchResultList);
            pagerView.setAdapter(classSearchResultRecycAdapter);

            // CLASSMATES view
            pagerView = new PagerView(slidingTabsTitleArray[3]);
            pagerViewList.add(pagerView);
            classmateSearchResultList = new ArrayList<>();
            classmateSearchResultRecycAdapter = new PeopleSearchResultRecycAdapter(getContext(),
                this, classmateSearchResultList);
            pagerView.setAdapter(classmateSearchResultRecycAdapter);

        }
    }

    // onclick views
    public void onItemClickRecycViews(Object clickedObject, View v, int position)
    {
        // Dispatches a clicked row by its runtime type, and row types not listed here are ignored.
        // A more row expands in place, recent and trending rows resubmit through the search view,
        // and result rows open their detail screens.
        if (clickedObject instanceof SearchResultLoader.SearchResultMore)
        {
            SearchResultLoader.SearchResultMore more = (SearchResultLoader.SearchResultMore)
                clickedObject;
            if (more.hasMore())
            {
                // The hidden remainder is inserted where the more row sits, which pushes that row
                // to the end. Example: with 50 rows shown and the more row at 50 holding 23 rows,
                // addAll(50, …) places them at 50 to 72 and the more row moves to 73.
                List<Entity> deckList = more.getMore();
                if (deckList != null)
                {
                    if (position > 0)
                    {
                        // The page label is position / 10, so a more row at 50 logs the tab title
                        // followed by "_5".
                        trackEvent(EventCategory.SEARCH_RESULTS, EventAction.loaded_results_page,
                            slidingTabsTitleArray[currentPage] + "_" + (position / 10));
                    }
                    getSearchResultList(currentPage).addAll(position, deckList);
                    getSearchResultAdapter(currentPage).notifyDataSetChanged();
                }
            }
        }
        else if (clickedObject instanceof RecentSearch)
        {
            RecentSearch recentSearch = (RecentSearch) clickedObject;
            query = recentSearch.getQuery();
            trackEvent(EventCategory.SEARCH, EventAction.performed_recent_search,
                slidingTabsTitleArray[currentPage]);
            // Submitting through the search view goes to onQueryTextSubmit, which stores the text
            // for the current tab and runs that tab's search.
            searchViewActionbar.setQuery(query, true);
        }
        else if (clickedObject instanceof HomeworkHelpTrending)
        {
            trackEvent(EventCategory.SEARCH, EventAction.performed_trending_search,
                EventLabels.HOMEWORK_HELP.name());
            trendingQuery = ((HomeworkHelpTrending) clickedObject).getQuestion();
            // Uses the same submit path; on tab 0, onQueryTextSubmit writes trendingQuery and runs
            // the answers search.
            searchViewActionbar.setQuery(trendingQuery, true);
        }
        else if (clickedObject instanceof DocumentDisplay)
        {
            trackEvent(EventCategory.SEARCH, EventAction.clicked_decks_result);
            activityHelper.openDocument(getActivity(), (DocumentDisplay) clickedObject);
        }
        else if (clickedObject instanceof UserDisplay)
        {
            activityHelper.openClassmate(getActivity(), (UserDisplay) clickedObject);
            trackEvent(EventCategory.SEARCH, EventAction.clicked_people_result);
        }
        else if (clickedObject instanceof FamilyDisplay)
        {
            // Opens ClassFragment on the back stack; the family id is passed as a string built
            // from the entity key id.
            NavigationItem navItem =
                new NavigationItem(ClassFragment.class,
                    ((FamilyDisplay) clickedObject).getFullName());

            Bundle bundle = new Bundle();
            bundle.putString("CLASS_NAME",
                ((FamilyDisplay) clickedObject).getFullName());
            bundle.putString("FAMILY_ID", "" + ((FamilyDisplay) clickedObject).getEntityKey().getId());
            navItem.setAddToBackStack(true);

            navItem.setBundle(bundle);
            activityHelper.replaceFragment(getActivity(), navItem);
        }
        else if (clickedObject instanceof HomeworkHelpResult)
        {
            HomeworkHelpResult homeworkHelpResult = (HomeworkHelpResult) clickedObject;
            HomeworkHelpAuthor homeworkHelpAuthor = homeworkHelpResult.getAuthor();
            // An answer without an author has no deck to open, so the click is ignored.
            if (homeworkHelpAuthor != null)
            {
                trackEvent(EventCategory.SEARCH_RESULTS, EventAction.clicked_answer_result,
                    homeworkHelpResult.getResultId().toString() + "_" + homeworkHelpAuthor
                        .getDocKey().getId());
                // A minimal DocumentBase of type DECK is built from the author's document key,
                // name and creator key, and opened through the answers flow.
                DocumentBase documentBase = new DocumentBase(homeworkHelpAuthor.getDocKey().getId
                    ().intValue());
                documentBase.setName(homeworkHelpAuthor.getDocumentName());
                documentBase.setCreatorKey(homeworkHelpAuthor.getUserKey());
                documentBase.setType(DocumentBase.DOC_TYPE.DECK);
                activityHelper.openDocumentFromAnswers(getActivity(),
                    documentBase, false, true);
            }
        }
    }

    private void searchForQueryAndType(int position)
    {
        // Runs the search for the tab at position using the text that tab owns; it does nothing
        // when both query and trendingQuery are empty.
        if (query.length() > 0 || trendingQuery.length() > 0)
        {
            if (position == 0)
            {
                pagerViewList.get(position).setQuery(trendingQuery);
            }
            else
            {
                pagerViewList.get(position).setQuery(query);
            }
            // The page shows its query and a progress bar until a callback calls
            // showSearchResults.
            pagerViewList.get(position).showProgressBar();

            SearchResultLoader.SEARCH_TYPE searchType = getSearchType(position);
            if (position == 0)
            {
                // Page views are logged as /search/type/text, and Locale.ENGLISH keeps the
                // lowercased type name independent of the device locale. Example: tab 1 with query
                // "cell" logs /search/materials/cell.
                activityHelper.trackPageView(getActivity(), "/search/" + searchType.name()
                    .toLowerCase(Locale.ENGLISH) + "/" + trendingQuery);
            }
            else
            {
                activityHelper.trackPageView(getActivity(), "/search/" + searchType.name()
                    .toLowerCase(Locale.ENGLISH) + "/" + query);
            }

            switch (searchType)
            {
                // Decks and answers searches also send an analytics event carrying the search
                // text.
                case MATERIALS:
                    Map<String, Object> properties = new LinkedHashMap<>();
                    properties.put(AmplitudeProp.string.name(), query);
                    Utils.sendAmplitudeTracking(getContext(),
                        AmplitudeEvent.Search, properties);
                    searchForDecksV2Rx(position, query);
                    break;

                case CLASSES:

                    searchForClassesV2Rx(position, query);
                    break;

                case PEOPLE:

                    searchForClassMatesV2Rx(position, query);
                    break;

                case ANSWERS:
                    properties = new LinkedHashMap<>();
                    properties.put(AmplitudeProp.string.name(), trendingQuery);
                    Utils.sendAmplitudeTracking(getContext(),
                        AmplitudeEvent.Search_QA, properties);
                    // The answers tab searches with trendingQuery, and every other tab searches
                    // with query.
                    searchHomeworkHelpV2Rx(position, trendingQuery);

                    break;
            }
        }
    }

    private void search(int position)
    {
        // Searches only when query has text and differs from what the target page already shows,
        // so the same text is not requested twice.
        if (query.length() > 0 && !query.equals(pagerViewList.get(position).getQuery()))
        {
            searchForQueryAndType(currentPage);
        }

    }

    private void loadRecentSearches()
    {
        // Fetches the user's recent searches and shows them, under a recent-searches header, as
        // the default content of tabs 1 to 3.
        ApiV2RestClient.getApiV2Client(true).getRecentSearchesRx().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<RecentSearch>
                    >()
        {
            @Override
            public void call(ArrayList<RecentSearch> result)
            {
                // The callback can arrive after the fragment is detached, when getResources would
                // throw.
                if (!isAdded())
                {
                    return;
                }

                if (result != null)
                {
                    if (result.size() > 0)
                    {
                        final List<List<Object>> results = separateRecentSearchResults(result);
                        String headerString = getResources().getString(R.string.search_recent_searches);

                        // Indices follow separateRecentSearchResults: 1 documents, 2 classes, 3
                        // people. A tab's list is only replaced when its group is non-empty, so an
                        // empty group leaves that tab's rows as they were.
                        List<Object> documentDisplaysList = results.get(1);
                        if (documentDisplaysList.size() > 0)
                        {
                            materialSearchResultList.clear();
                            materialSearchResultList.add(new SearchResultLoader
                                .SearchResultHeader(headerString));
                            materialSearchResultList.addAll(documentDisplaysList);
                        }

                        List<Object> classList = results.get(2);
                        if (classList.size() > 0)
                        {
                            classSearchResultList.clear();
                            classSearchResultList.add(new SearchResultLoader.SearchResultHeader
                                (headerString));
                            classSearchResultList.addAll(classList);
                        }

                        List<Object> peopleList = results.get(3);
                        if (peopleList.size() > 0)
                        {
                            classmateSearchResultList.clear();
                            classmateSearchResultList.add(new SearchResultLoader.SearchResultHeader
                                (headerString));
                            classmateSearchResultList.addAll(peopleList);
                        }

                        decksSearchResultRecycAdapter.notifyDataSetChanged();
                        classSearchResultRecycAdapter.notifyDataSetChanged();
                        classmateSearchResultRecycAdapter.notifyDataSetChanged();
                    }
                    // Every page leaves its loading state even when no recent searches came back,
                    // each with its own message string.
                    pagerViewList.get(0)
                        .showSearchResults(getString(R.string.search_answers_type_question));
                    pagerViewList.get(1)
                        .showSearchResults(getString(R.string.search_no_recent_material_searches));
                    pagerViewList.get(2)
                        .showSearchResults(getString(R.string.search_no_recent_class_searches));
                    pagerViewList.get(3)
                        .showSearchResults(getString(R.string.search_no_recent_people_searches));
                    Utils.hideSoftKeyboard(getActivity());
                }
                else
                {
                    // A null list is treated as a load failure rather than as no history.
                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                        Toast.LENGTH_SHORT).show();
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                Log.e(TAG, "Logging: loadRecentSearches " + throwable.getMessage());
                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private List<List<Object>> separateRecentSearchResults(List<RecentSearch> resultList)
    {
        // Splits recent searches by type into four lists in fixed order: answers, documents,
        // courses, people. Entries with a null or other type are dropped. Null or empty input
        // returns four empty lists, so callers can always index 0 to 3.
        List<Object> answersList = new ArrayList<>();
        List<Object> documentDisplaysList = new ArrayList<>();
        List<Object> classList = new ArrayList<>();
        List<Object> peopleList = new ArrayList<>();

        if (resultList != null && resultList.size() > 0)
        {
            for (RecentSearch recentSearch : resultList)
            {
                if (recentSearch.getSearchType() != null)
                {
                    switch (recentSearch.getSearchType())
                    {
                        case ANSWERS:
                            answersList.add(recentSearch);
                            break;
                        case COURSES:
                            classList.add(recentSearch);
                            break;
                        case DOCUMENTS:
                            documentDisplaysList.add(recentSearch);
                            break;
                        case PEOPLE:
                            peopleList.add(recentSearch);
                            break;
                    }
                }
            }
        }

        List<List<Object>> results = new ArrayList<>();
        results.add(answersList);
        results.add(documentDisplaysList);
        results.add(classList);
        results.add(peopleList);

        return results;
    }

    private List<Object> getSearchResultList(int index)
    {
        // Maps a tab index to its backing list; any index outside 0 to 3 gives null.
        List<Object> resultList = null;
        switch (index)
        {
            case 0:
                resultList = answersSearchResultList;
                break;

            case 1:
                resultList = materialSearchResultList;
                break;

            case 2:
                resultList = classSearchResultList;
                break;

            case 3:
                resultList = classmateSearchResultList;
                break;
        }
        return resultList;
    }

    private RecyclerView.Adapter getSearchResultAdapter(int index)
    {
        // Maps a tab index to its adapter; any index outside 0 to 3 gives null.
        RecyclerView.Adapter resultAdapter = null;
        switch (index)
        {
            case 0:
                resultAdapter = answersSearchResultRecycAdapter;
                break;

            case 1:
                resultAdapter = decksSearchResultRecycAdapter;
                break;

            case 2:
                resultAdapter = classSearchResultRecycAdapter;
                break;

            case 3:
                resultAdapter = classmateSearchResultRecycAdapter;
                break;
        }
        return resultAdapter;
    }

    private SearchResultLoader.SEARCH_TYPE getSearchType(int position)
    {
        // Maps a tab index to a search type; index 0 and any index not listed give ANSWERS.
        SearchResultLoader.SEARCH_TYPE searchType = SearchResultLoader.SEARCH_TYPE.ANSWERS;
        switch (position)
        {
            case 1:
                searchType = SearchResultLoader.SEARCH_TYPE.MATERIALS;
                break;

            case 2:
                searchType = SearchResultLoader.SEARCH_TYPE.CLASSES;
                break;

            case 3:
                searchType = SearchResultLoader.SEARCH_TYPE.PEOPLE;
                break;
        }
        return searchType;
    }

    private List<Entity> unrollDocumentSearchResults(Map<SearchRelevancy,
        List<DocumentDisplay>> search)
    {
        // Flattens relevancy groups into one list in SearchRelevancy declaration order. Each group
        // is sorted in place with DocumentBase.STUDY_GUIDES_ON_TOP and then capped by
        // unrollHelper, so every long group gets its own more row.
        List<Entity> answers = new ArrayList<>();
        SearchRelevancy[] relevancies = SearchRelevancy.values();

        for (SearchRelevancy key : relevancies)
        {
            List<DocumentDisplay> list = search.get(key);
            if (list != null && list.size() != 0)
            {
                Collections.sort(list, DocumentBase.STUDY_GUIDES_ON_TOP);
                unrollHelper(answers, list);
            }
        }

        return answers;
    }

    private List<Entity> unrollFamilySearchResults(Map<SearchRelevancy,
        List<FamilyDisplay>> search,
                                                   UserContainer userContainer)
    {
        // Uses the networks from userContainer. A null container or a null network list counts as
        // no networks, in which case nothing is added.
        List<Entity> answers = new ArrayList<>();
        for (SearchRelevancy key : SearchRelevancy.values())
        {
            List<FamilyDisplay> familyList = search.get(key);
            if (familyList != null && familyList.size() != 0)
            {
                // only MY_NETWORK results are unrolled, grouped by network
                List<NetworkDisplay> networkDisplayList = Collections.emptyList();
                if (userContainer != null && userContainer.getNetworks() != null)
                {
                    networkDisplayList = userContainer.getNetworks();
                }
                if (key.equals(SearchRelevancy.MY_NETWORK) && !networkDisplayList.isEmpty())
                {
                    SparseArray<List<FamilyDisplay>> networkToFamilyDisplays =
                        new SparseArray<List<FamilyDisplay>>();
                    for (FamilyDisplay familyDisplay : familyList)
                    {
                        // Families without a network key go into no bucket and are never shown.
                        if (familyDisplay.getNetworkKey() != null)
                        {
                            Integer currentNetwork = familyDisplay.getNetworkKey().getId();
                            if (networkToFamilyDisplays.get(currentNetwork) == null)
                            {
                                networkToFamilyDisplays
                                    .put(currentNetwork, new ArrayList<FamilyDisplay>());
                            }
                            networkToFamilyDisplays.get(currentNetwork).add(familyDisplay);
                        }
                    }
                    // SparseArray keeps its keys in ascending order, so buckets come out by
                    // increasing network id. Example: families on networks 42, 7 and 42 give
                    // bucket 7 first, then bucket 42 with two families.
                    for (int i = 0; i < networkToFamilyDisplays.size(); i++)
                    {
                        Integer networkId = networkToFamilyDisplays.keyAt(i);

                        //find the appropriate networkDisplay
                        for (NetworkDisplay networkDisplay : networkDisplayList)
                        {
                            if (networkDisplay.getEntityKey().getId().equals(networkId))
                            {
                                String networkName = networkDisplay.getName();
                                break;
                            }
                        }

                        //unroll the education groups underneath the appropriate network
                        List<FamilyDisplay> list = networkToFamilyDisplays.valueAt(i);
                        unrollHelper(answers, list);
                    }
                }
            }
        }

        return answers;
    }

    private List<Entity> unrollUserSearchResults(Map<SearchRelevancy,
        List<UserSearchContainer>> search)
    {
        // Uses the same flattening as for documents but without sorting, so users keep their
        // response order within each relevancy.
        List<Entity> answers = new ArrayList<>();
        SearchRelevancy[] relevancies = SearchRelevancy.values();

        for (SearchRelevancy key : relevancies)
        {
            List<UserSearchContainer> list = search.get(key);
            if (list != null && list.size() != 0)
            {
                unrollHelper(answers, list);
            }
        }

        return answers;
    }

    @SuppressWarnings("unchecked")
    private void unrollHelper(List<Entity> answer, List<? extends Entity> list)
    {
        // Appends list to answer, capped at NUM_RESULTS_TO_SHOW. Example: 73 items give items 0 to
        // 49 plus one SearchResultMore holding items 50 to 72, while exactly 50 items are appended
        // with no more row. The more row holds a subList view backed by list, so list must not be
        // structurally changed afterwards.
        if (list.size() > NUM_RESULTS_TO_SHOW)
        {
            answer.addAll(list.subList(0, NUM_RESULTS_TO_SHOW));
            answer.add(new SearchResultLoader.SearchResultMore(list.subList(NUM_RESULTS_TO_SHOW,
                list.size())));
        }
        else
        {
            answer.addAll(list);
        }
    }

    public void populateList(int position, List<Entity> searchResults)
    {
        // Fill the list unless the page is already showing search results
        if (position == -1 || !pagerViewList.get(position).isShowingSearchResults())
        {
            // Returning while the fragment is invisible leaves the tab in its loading state.
            if (!isVisible())
            {
                return;
            }
            // Existing rows are always replaced, never appended to.
            List<Object> toUpdate = getSearchResultList(position);
            toUpdate.clear();

            if (searchResults == null)
            {
                pagerViewList.get(position).showSearchResults(getResources().getString(R.string
                    .search_error_unable_to_load_results));
            }
            else
            {
                toUpdate.addAll(searchResults);
                pagerViewList.get(position).showSearchResults(getResources().getString(R.string
                    .search_no_search_results));
            }

            getSearchResultAdapter(position).notifyDataSetChanged();
        }
    }

    public void undoDelete(final int position, final String deckName, final String deckId,
                           final String originalId, final String term, final String definition)
    {
        // Called when a saved answer has been removed from a deck. It unchecks the row at position
        // and offers an undo snackbar carrying what is needed to re-add the card.
        final Object result = answersSearchResultList.get(position);
        if (isAdded() && result instanceof HomeworkHelpResult)
        {
            // runOnUiThread lets this be called from a background callback, since the row and
            // adapter must change on the UI thread.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    HomeworkHelpResult r = (HomeworkHelpResult) result;
                    r.setChecked(false);
                    answersSearchResultRecycAdapter.notifyDataSetChanged();
                    showUndoSnackbar(position, deckName, deckId, originalId, term, definition);
                }
            });
        }
    }

    private void showUndoSnackbar(final int position, final String deckName, final String deckId,
                                  final String originalId, final String term, final String
                                      definition)
    {
        // The undo action logs an analytics event and re-adds the card through
        // undoRemoveCardFromDeck.
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Removed from " + deckName,
            Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.blue));
        snackbar.setAction("undo", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SbApplication application = (SbApplication) getContext().getApplicationContext();
                application.sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS, EventAction
                    .clicked_undo_add_card, "", (long) 0);
                undoRemoveCardFromDeck(position, deckId, originalId, term, definition);
            }
        });
        snackbar.show();
    }

    private void undoRemoveCardFromDeck(final int position, String deckId, final String originalId,
                                        String term,
                                        String definition)
    {
        // Re-adds the removed card to deckId as a text front from term and a text back from
        // definition, both passed through cleanUpHtml and linked to originalId. The progress bar
        // stays visible until one of the callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        List<AddCardWrapper> addCardList = new ArrayList<>();
        AddCardFront addcardFront = new AddCardFront("TEXT", cleanUpHtml(term), 1);
        AddCardBack addcardBack = new AddCardBack("TEXT", cleanUpHtml(definition), 2);

        AddCard addCard = new AddCard(addcardFront, addcardBack, "0", originalId, 1515151515);
        addCardList.add(new AddCardWrapper(addCard));
        // observeOn here targets Schedulers.io(), so both callbacks move to the UI thread with
        // runOnUiThread before touching views. Each callback checks isAdded first because
        // getActivity is null after detach.
        ApiV2RestClient.getApiV2Client().addCardsToDeck(deckId, addCardList)
            .observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                  Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
                if (isAdded())
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.GONE);

                            // On success, the row at the same position is marked checked again,
                            // which assumes the answers list has not been refilled since the undo
                            // was offered.
                            Object result = answersSearchResultList.get(position);
                            if (result instanceof HomeworkHelpResult)
                            {
                                HomeworkHelpResult r = (HomeworkHelpResult) result;
                                r.setChecked(true);
                                answersSearchResultRecycAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                Log.e(TAG, throwable.getMessage());
                if (isAdded())
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Failed to add answer back to deck",
                                Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private String cleanUpHtml(String term)
    {
        // Prepares card text: opening p tags are removed, closing ones become two line breaks, and
        // a spaced font colour attribute is tightened. Example: "<p>Mitosis</p>" becomes
        // "Mitosis<br /><br />". term must be non-null.
        term = term.replaceAll("<[pP]>","");
        term = term.replaceAll("</[pP]>","<br /><br />");
        term = term.replace("<font color =", "<font color=");
        return term;
    }

    /**
     * Query backend through API with search parameters
     *
     * @param position tabPosition
     * @param query    word to query
     */
    private void searchForDecksV2Rx(final int position, String query)
    {
        // Request body for the decks endpoint: "text", "limit", "offset", "sort" and "direction".
        // The class search sends the same keys plus "networks".
        Map<String, Object> query_map = new HashMap<>();
        query_map.put("text", query);
        query_map.put("limit", NUM_RESULTS_TO_GET);
        query_map.put("offset", 0);
        query_map.put("sort", "DEFAULT");
        query_map.put("direction", "ASCENDING");

        // The client is built with a DocumentDisplay deserializer so each SearchDocumentV2 carries
        // a typed DocumentDisplay.
        ApiV2RestClient.getApiV2Client(DocumentDisplay.class, new DocumentDisplayDeserializer())
            .userDocumentsSearchPostRx(query_map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<SearchDocumentV2>>()
                  {
                      @Override
                      public void call(ArrayList<SearchDocumentV2> result)
                      {
                          if (!isAdded())
                          {
                              return;
                          }

                          if (result != null)
                          {
                              // An empty response still goes through populateList with an empty
                              // list, so the tab shows its no-results message.
                              List<Entity> unrolledAnswers = new ArrayList<>();
                              if (result.size() > 0)
                              {
                                  Map<SearchRelevancy, List<DocumentDisplay>> answers =
                                      new HashMap<>();
                                  // Results are bucketed with one pass over the response per
                                  // SearchRelevancy value, and empty buckets stay out of the map.
                                  // Example: a response where two of three results are MY_NETWORK
                                  // puts those two in the MY_NETWORK bucket, in response order.
                                  for (SearchRelevancy key : SearchRelevancy.values())
                                  {
                                      List<DocumentDisplay> sortedByRelevancy = new ArrayList<>();
                                      for (SearchDocumentV2 answer : result)
                                      {
                                          if (!StringUtils.isNullOrEmpty(answer.getRelevancy().name()) &&
                                              answer.getRelevancy() == key)
                                          {
                                              DocumentDisplay doc = answer.getData();
                                              // The network name from the wrapper is copied onto
                                              // the DocumentDisplay itself, since only
                                              // DocumentDisplay objects reach the list.
                                              if (answer.getNetwork() != null &&
                                                  answer.getNetwork().getName() != null)
                                              {
                                                  doc.setNetworkName(answer.getNetwork().getName());
                                              }
                                              sortedByRelevancy.add(doc);
                                          }
                                      }
                                      if (sortedByRelevancy.size() > 0)
                                      {
                                          answers.put(key, sortedByRelevancy);
                                      }
                                  }

                                  if (answers.size() > 0)
                                  {
                                      unrolledAnswers = unrollDocumentSearchResults(answers);
                                  }
                              }

                              populateList(position, unrolledAnswers);
                          }
                          else
                          {
                              // A null response is treated as a failed load, not as an empty
                              // search.
                              pagerViewList.get(position).showSearchResults(getString(R.string
                                  .search_error_unable_to_load_results));
                          }
                      }
                  }, new

                  Action1<Throwable>()
                  {
                      @Override
                      public void call(Throwable throwable)
                      {
                          Log.e(TAG, "Logging: searchForDecksV2Rx " + throwable.getMessage());
                          // getActivity is null once the fragment is detached, and the error is
                          // then dropped.
                          if (getActivity() != null)
                          {
                              Toast.makeText(getActivity(), R.string
                                  .search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                              pagerViewList.get(position).showSearchResults(getString(R.string
                                  .search_error_unable_to_load_results));
                          }
                      }
                  }
                  );
    }

    /**
     * Query backend through API with search parameters
     *
     * @param position tabPosition
     * @param query    word to query
     */
    private void searchForClassesV2Rx(final int position, String query)
    {
        //Get v2 API
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("text", query);
        queryMap.put("limit", NUM_RESULTS_TO_GET);
        queryMap.put("offset", 0);
        queryMap.put("sort", "DEFAULT");
        queryMap.put("direction", "ASCENDING");
        // networkList stays null until the user container loader delivers, so class searches made
        // before then send a null networks value.
        queryMap.put("networks", networkList);

        // Deserializers for class families, subjects, group keys and family keys let the response
        // map onto SearchClassesFamily objects.
        ApiV2RestClient.getApiV2Client(SearchClassesFamily.class,
            new SearchClassesFamilyDeserializer(),
            SubjectDisplay.class, new SubjectDisplayDeserializer(), GroupKey.class, new
                GroupKeyDeserializer(), FamilyKey.class, new FamilyKeyDeserializer())
            .userClassesSearchPostRx(queryMap)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
            .mainThread()).subscribe(new Action1<ArrayList<SearchClassesFamily>>()
        {
            @Override
            public void call(final ArrayList<SearchClassesFamily> result)
            {
                if (!isAdded())
                {
                    return;
                }

                if (result != null)
                {
                    List<Entity> unrolledAnswers = new ArrayList<>();
                    if (result.size() > 0)
                    {
                        Map<SearchRelevancy, List<FamilyDisplay>> answers = new HashMap<>();
                        // The response is kept in searchClassesFamilyV2List and bucketed by
                        // relevancy the same way as decks.
                        searchClassesFamilyV2List = result;
                        for (SearchRelevancy key : SearchRelevancy.values())
                        {
                            List<FamilyDisplay> sortedByRelevancy = new ArrayList<>();

                            for (SearchClassesFamily answer : searchClassesFamilyV2List)
                            {
                                if (!StringUtils.isNullOrEmpty(answer.getRelevancy().name()) &&
                                    answer.getRelevancy() == key)
                                {
                                    SearchRelevancy relevancy = answer.getRelevancy();
                                    FamilyDisplay familyDisplay = answer.getData();
                                    sortedByRelevancy.add(familyDisplay);
                                    key = relevancy;
                                }
                            }
                            if (sortedByRelevancy.size() > 0)
                            {
                                answers.put(key, sortedByRelevancy);
                            }
                        }

                        if (answers.size() > 0)
                        {
                            // Unrolling needs userContainer so that MY_NETWORK classes can be
                            // grouped by network.
                            unrolledAnswers = unrollFamilySearchResults(answers, userContainer);
                        }
                    }
                    populateList(position, unrolledAnswers);
                }
                else
                {
                    pagerViewList.get(position).showSearchResults(getString(R.string
                        .search_error_unable_to_load_results));
                }
            }
        }, new Action1<Throwable>()
        {
            // Unlike the decks search, a failure here only changes the page message and shows no
            // toast.
            @Override
            public void call(Throwable throwable)
            {
                Log.e(TAG, "Logging: searchForClassesV2Rx " + throwable.getMessage());
                if (getActivity() != null)
                {
                    pagerViewList.get(position).showSearchResults(getString(R.string
                        .search_error_unable_to_load_results));
                }
            }
        });
    }

    /**
     * Query backend through API with search parameters
     *
     * @param position tabPosition
     * @param query    word to query
     */
    private void searchForClassMatesV2Rx(final int position, String query)
    {
        //Get v2 API
        Map<String, Object> query_map = new HashMap<>();
        // Uses the same parameters as the decks search; each UserSearchContainer row is kept as
        // returned.
        query_map.put("text", query);
        query_map.put("limit", NUM_RESULTS_TO_GET);
        query_map.put("offset", 0);
        query_map.put("sort", "DEFAULT");
        query_map.put("direction", "ASCENDING");

        ApiV2RestClient.getApiV2Client(UserSearchContainer.class, new
            UserSearchContainerDeserializer()).userClassMatesSearchPostRx(query_map).subscribeOn
            (Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                      Action1<ArrayList<UserSearchContainer>>()
        {
            @Override
            public void call(ArrayList<UserSearchContainer> result)
            {
                if (!isAdded())
                {
                    return;
                }

                if (result != null)
                {
                    List<Entity> unrolledAnswers = new ArrayList<>();
                    if (result.size() > 0)
                    {
                        Map<SearchRelevancy, List<UserSearchContainer>> answers = new HashMap<>();
                        // Rows are bucketed by relevancy like the other searches, then unrolled
                        // and capped per bucket.
                        for (SearchRelevancy key : SearchRelevancy.values())
                        {
                            List<UserSearchContainer> sortedByRelevancy = new ArrayList<>();
                            for (UserSearchContainer answer : result)
                            {
                                if (!StringUtils.isNullOrEmpty(answer.getRelevancy().name()) &&
                                    answer.getRelevancy() == key)
                                {
                                    sortedByRelevancy.add(answer);
                                }
                            }
                            if (sortedByRelevancy != null && sortedByRelevancy.size() > 0)
                            {
                                answers.put(key, sortedByRelevancy);
                            }
                        }

                        if (answers != null && answers.size() > 0)
                        {
                            unrolledAnswers = unrollUserSearchResults(answers);
                        }
                    }
                    populateList(position, unrolledAnswers);
                }
                else
                {
                    pagerViewList.get(position).showSearchResults(getString(R.string
                        .search_error_unable_to_load_results));
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                Log.e(TAG, "Logging: searchForClassMatesV2Rx " + throwable.getMessage());
                if (getActivity() != null)
                {
                    pagerViewList.get(position).showSearchResults(getString(R.string
                        .search_error_unable_to_load_results));
                }
            }
        });

    }

    /**
     * Unlike the other searches, this endpoint takes "query" and "numItems" rather than "text" and
     * "limit". Results are written to the tab at pageIndex.
     */
    private void searchHomeworkHelpV2Rx(final int pageIndex, String query)
    {
        Map<String, Object> query_map = new HashMap<>();
        query_map.put("query", query);
        query_map.put("numItems", NUM_RESULTS_TO_GET);
        query_map.put("offset", 0);

        ApiV2RestClient.getApiV2Client(UserKey.class, new UserKeyDeserializer(), DocKey.class,
            new DocKeyDeserializer(), DocFamilyKey.class, new DocFamilyKeyDeserializer())
            .homeworkHelpSearchPostRx(query_map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HomeworkHelpV2>()
        {
            @Override
            public void call(HomeworkHelpV2 result)
            {
                if (!isAdded())
                {
                    return;
                }

                if (result != null)
                {
                    // Answers are neither bucketed nor capped: the list is replaced with every
                    // returned result.
                    List<HomeworkHelpResult> responses = result.getResults();

                    // On an empty response the previous rows stay in the list; only a toast and
                    // the no-results message are shown.
                    if (responses.size() > 0)
                    {
                        // A raw List is used because the backing list is typed for Object rows
                        // while the results are HomeworkHelpResult.
                        List data = getSearchResultList(pageIndex);
                        data.clear();
                        data.addAll(responses);

                        pagerViewList.get(pageIndex)
                            .showSearchResults(getString(R.string.search_no_search_results));
                        getSearchResultAdapter(pageIndex).notifyDataSetChanged();
                    }
                    else
                    {
                        // show some no results found error
                        Toast.makeText(getActivity(), R.string.search_no_search_results,
                            Toast.LENGTH_SHORT).show();
                        pagerViewList.get(pageIndex)
                            .showSearchResults(getString(R.string.search_no_search_results));
                    }
                }
                else
                {
                    // show error
                    Toast.makeText(getActivity(), R.string.search_no_search_results, Toast
                        .LENGTH_SHORT).show();
                    // A null body is reported as no results, not as a load error.
                    pagerViewList.get(pageIndex)
                        .showSearchResults(getString(R.string.search_no_search_results));
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                Log.e(TAG, "Logging: searchHomeworkHelpV2Rx " + throwable.getMessage());
                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                        Toast.LENGTH_SHORT).show();
                    pagerViewList.get(pageIndex)
                        .showSearchResults(getString(R.string.search_error_unable_to_load_results));
                }
            }
        });
    }

    /**
     * load trending questions
     */
    private void loadV2HomeworkHelpTrendingRx()
    {
        // Requests NUM_ANSWERS_FOR_NOW trending questions as the answers tab's default content.
        ApiV2RestClient.getApiV2Client().getHomeworkHelpTrendingRx(NUM_ANSWERS_FOR_NOW)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                  Action1<ArrayList<HomeworkHelpTrending>>()
        {
            @Override
            public void call(ArrayList<HomeworkHelpTrending> result)
            {
                if (!isAdded())
                {
                    return;
                }

                if (result != null)
                {
                    if (result.size() > 0)
                    {
                        // Replaces tab 0 with a header row followed by the trending questions;
                        // clicking a question resubmits it as a search.
                        answersSearchResultList.clear();
                        String headerString = getResources().getString(R.string
                            .trending_questions_title);
                        answersSearchResultList.add(new SearchResultLoader.SearchResultHeader
                            (headerString));
                        answersSearchResultList.addAll(result);
                        if (answersSearchResultRecycAdapter != null)
                        {
                            answersSearchResultRecycAdapter.notifyDataSetChanged();

                            // Set OnItemClickListener
                            answersSearchResultRecycAdapter.setOnItemClickListener
                                (onItemClickListenerAnswers);
                            // Tab 0 leaves its loading state here only when trending rows were
                            // added.
                            pagerViewList.get(0).showSearchResults(getString(R.string
                                .search_answers_type_question));
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.search_no_search_results, Toast
                            .LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                        Toast.LENGTH_SHORT).show();
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                Log.e(TAG, "Logging: loadV2HomeworkHelpTrendingRx " + throwable.getMessage());
                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                        Toast.LENGTH_SHORT).show();
                    // The error message goes to whichever tab is current when the failure arrives,
                    // which need not be tab 0.
                    pagerViewList.get(currentPage)
                        .showSearchResults(getString(R.string.search_error_unable_to_load_results));
                }
            }
        });
    }

    /**
     * Loader callbacks that fetch the user container with the stored token and cache it, together
     * with its network ids, for class searches.
     */
    private class UserContainerManager implements SbLoaderCallbacks<UserContainer>
    {
        @Override
        public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id, Bundle args)
        {
            // Only id 1 is served; any other id returns null.
            if (id == 1)
            {
                return new UserContainerLoader(getActivity(), PreferenceUtils.getToken());
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader,
                                   SbLoaderResult<UserContainer> userContainerSbLoaderResult)
        {
            // An error that arrives while the fragment is visible is cleared on the result and
            // otherwise ignored, so userContainer and networkList keep their previous values.
            if (userContainerSbLoaderResult.getException() != null && isVisible())
            {
                userContainerSbLoaderResult.setException(null);
                return;
            }
            else if (userContainerSbLoaderResult.getData() != null)
            {
                userContainer = userContainerSbLoaderResult.getData();
                // networkList is rebuilt from scratch on each delivery, from the container's
                // networks.
                networkList = new ArrayList<>();
                for (NetworkDisplay networkDisplay: userContainer.getNetworks())
                {
                    networkList.add(networkDisplay.getNetworkKey().getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader)
        {
        }
    }

    /**
     * Handles how the viewPager transforms from page to page. Shrinks the adjacent tabs to 85%
     * and fades them to 50% alpha
     */
    private static class ZoomOutPageTransformer implements ViewPager.PageTransformer
    {
        /**
         * Smallest scale and alpha, reached by a page one full width or more from centre.
         */
        private static float MIN_SCALE = 0.85f;
        private static float MIN_ALPHA = 0.5f;

        @Override
        @SuppressLint("NewApi")
        public void transformPage(View view, float position)
        {
            // position is the page's offset from centre in page widths: 0 when centred, -1 and 1
            // one page to either side.
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Pages further than one width away are hidden.
            if (position < -1)
            { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            }
            else if (position <= 1)
            { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: position 0.1 gives scaleFactor max(0.85, 0.9) = 0.9. For a 1000 by 1600
                // page, horzMargin is 50 and vertMargin is 80, so translationX becomes -50 + 40 =
                // -10.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The translation pulls a shrunken page back towards the centre from whichever
                // side it sits on.
                if (position < 0)
                {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                }
                else
                {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // The alpha set next rises linearly from MIN_ALPHA at MIN_SCALE to 1 at full size;
                // scaleFactor 0.9 gives 0.5 + (0.05 / 0.15) × 0.5, about 0.67.
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            }
            else
            { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
