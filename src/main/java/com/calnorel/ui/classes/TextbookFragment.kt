/*
 * Shows one textbook's details above a two-tab pager, with materials on tab 0 and solution
 * chapters on tab 1. onCreate unpacks the TextBookV2 and the folder id from the arguments that
 * newInstance sets. onViewCreated builds the tabs, fills the header and starts Rx requests; their
 * main-thread callbacks copy results into lists held by the RecyclerView adapters and then notify
 * those adapters. Materials come from the folder when a folder id is given and from the textbook
 * id otherwise, while solutions load only for a nonzero textbook id. Tab switches rebind click
 * listeners, and EventBus prompt events open deck creation, invites or search.
 */
package com.calnorel.ui.classes

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.sb.data.client.Entity
import com.sb.data.client.document.ClassDocumentResults
import com.sb.data.client.document.DocumentBase
import com.sb.data.client.document.DocumentDisplay
import com.sb.data.client.document.TextBookDetails
import com.sb.data.client.document.TextBookV2
import com.sb.data.client.document.TextbookChapter
import com.sb.data.client.document.storage.FolderContentNode
import com.sb.data.client.document.storage.FolderDisplay
import com.sb.data.client.document.storage.FolderDisplayV2
import com.sb.data.client.network.structure.FamilyKey
import com.sb.data.client.network.structure.FolderStatusEnum
import com.sb.data.client.network.structure.GroupKey
import com.sb.data.client.search.SearchRelevancy
import com.calnorel.R
import com.calnorel.events.ClassPagerPromptEvent
import com.calnorel.exception.SbException
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.keyconstant.EventLabels
import com.calnorel.loader.SearchResultLoader
import com.calnorel.openapi.UserClasses
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer
import com.calnorel.ui.dialog.RefreshDialogCallback
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.ui.search.SlidingTabClassLayout
import com.calnorel.util.Log
import com.calnorel.util.StringUtils

import de.greenrobot.event.EventBus

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import kotlin.jvm.JvmStatic

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TextbookFragment : AbstractSbFragment(), ViewPager.OnPageChangeListener,
        RefreshDialogCallback {

    /**
     * Set true when the folder-materials request completes or fails, and when the solutions
     * request completes.
     */
    private var classMatlsDone: Boolean = false
    private var familyId: String? = null
    private var folderId: String? = null
    private var isOnline: Boolean = false
    /**
     * Folder node used by reopen, by the unarchive task, and by the deck prompt as a second source
     * of the folder id; each use first checks it for null or casts it to FolderDisplay.
     */
    protected var mFolderContentNode: FolderContentNode? = null
    private lateinit var materialsResultsRecycAdapter: TextBookMatlsAdapter
    private var showTBS: Boolean = false
    private lateinit var slidingTabsTitleArray: Array<String>
    private lateinit var textBookSolutionsChaptsAdapterRecycAdapter: TextBookSolutionsChaptsAdapter
    private lateinit var textbookAuthors: String
    private var textbookDbId: Int? = null
    private lateinit var textbookEdition: String
    private lateinit var textbookIsbn: String
    private var textbookLink: String? = null
    private var textbookTitle: String? = null
    /**
     * Question dictionary taken from the solutions response. It stays null until that response is
     * parsed, and a chapter click passes whatever it holds at that moment to ChapterFragment.
     */
    private var txtBkQstnsDictMap: HashMap<String, String>? = null
    private lateinit var txtBkSolutionsBook: TextBookV2
    private lateinit var viewPager: ViewPager
    /**
     * Backing list of the materials adapter. After initializePagerViews hands it to the adapter it
     * is cleared and refilled in place rather than reassigned, and the click handlers look rows up
     * in it by adapter position.
     */
    private var materialsResultsList: ArrayList<Entity> = ArrayList<Entity>()
    private var allMyMatlsTypesList: MutableList<Entity> = ArrayList<Entity>()
    /**
     * Staging list that both material loaders rebuild from unrolled results, with a more row after
     * 50 entries; populateMaterialsRecyclerView copies it into materialsResultsList.
     */
    private var textbookMatlsEntityList: MutableList<Entity> = ArrayList<Entity>()
    /**
     * Chapter list given to the solutions adapter and, on a chapter click, to ChapterFragment; the
     * solutions loader clears and refills it in place.
     */
    private var solutionsResultsList: ArrayList<TextbookChapter> = ArrayList<TextbookChapter>()
    /**
     * Reused by getMaterialsFromTextBookId to hold the raw response before it is grouped and
     * unrolled.
     */
    private var materialsFromTxtBkIdResultsList: ArrayList<DocumentDisplay> = ArrayList<DocumentDisplay>()
    /**
     * Rebuilt on each non-empty folder response, holding one DocumentDisplay per result with its
     * network name copied on.
     */
    private var textbookDocumentDisplayList: ArrayList<DocumentDisplay> = ArrayList<DocumentDisplay>()

    /**
     * Listener for clicks on the materials tab. Both handlers look the row up in
     * materialsResultsList by position, so that list must match what the adapter shows.
     */
    internal var onItemClickListenerDeck: TextBookMatlsAdapter.OnItemClickListener = object : TextBookMatlsAdapter.OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            val thisObj = materialsResultsList[position]
            onItemClickRecycViews(thisObj, v, position)
        }
        override fun onSecondItemClick(view: View, position: Int) {
            val thisObj = materialsResultsList[position]
            if (thisObj is DocumentDisplay) {
                // The second click target of a document opens its creator's classmate page, but
                // only when both the creator and the creator's user key are present; the key id is
                // converted to Int for the helper.
                if (thisObj.creator != null && thisObj.creator.userKey != null) {
                    activityHelper.openClassmate(activity, thisObj.creator
                            .userKey.id!!.toInt())
                }
            } else if (thisObj is FolderDisplayV2) {
                // The second click target of a folder logs the same event as a primary click and
                // opens the folder with the same flags.
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position.toLong())
                activityHelper.openFolderV2(activity, thisObj, true, false, false)
            }
        }
    }

    /**
     * Chapter clicks on the solutions tab pass the chapter index, the whole chapter list and the
     * question dictionary to ChapterFragment. That fragment replaces the content container and
     * goes on the back stack, so Back returns here.
     */
    internal var onItemClickListenerSolution: TextBookSolutionsChaptsAdapter.OnItemClickListener =
            object : TextBookSolutionsChaptsAdapter.OnItemClickListener {

        override fun onItemClick(v: View, position: Int) {
            val chapterFragment  = ChapterFragment.newInstance(position,solutionsResultsList,txtBkQstnsDictMap)
            activity!!
                    .supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left)
                    .replace(R.id.content_fragment, chapterFragment).addToBackStack("ChapterFragment").commit()
        }
    }

    private var pagerViewList: MutableList<TextBookPagerAdapter.PagerView> = ArrayList()
    private  var query   :   String? = ""
    /**
     * Index of the selected tab, kept up to date by onPageSelected. It starts at 0 to match the
     * pager's first page, and it decides which list a more row expands into.
     */
    private var currentPage: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments come from newInstance. The lateinit text fields set here are read without
        // checks in onViewCreated, so the fragment needs these arguments to be present.
        val args = arguments
        if (args != null) {
            txtBkSolutionsBook = args.getParcelable(ARG_TBS_BOOK)
            folderId = args.getString("FOLDER_ID")
            familyId = args.getString("FAMILY_ID")
            textbookTitle = txtBkSolutionsBook.title
            textbookLink = txtBkSolutionsBook.pictureLink
            textbookEdition = txtBkSolutionsBook.edition
            textbookIsbn = txtBkSolutionsBook.isbn
            textbookAuthors = txtBkSolutionsBook.author
            textbookDbId = txtBkSolutionsBook.id
            // A textbook id of 0 marks a book with no solutions, and onViewCreated then shows the
            // no-solutions message instead of requesting chapters. A null id also makes this true,
            // but onViewCreated skips both branches when the id is null.
            showTBS = textbookDbId != 0

            Log.d(TAG, "Logging: folderId $folderId")
            Log.d(TAG,"Logging: textbookDbId $textbookDbId")

            // Both lists are replaced each time the arguments are read; the loaders later replace
            // textbookMatlsEntityList again.
            allMyMatlsTypesList = ArrayList()
            textbookMatlsEntityList = ArrayList()

            // Blanks the host activity's toolbar title. This needs the fragment to be attached,
            // which is the case during onCreate.
            val toolbar = activity!!.findViewById(R.id.toolbar) as Toolbar
            toolbar?.title = ""
       }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.frag_textbook_sliding_tab, null)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Titles for the two pages that initializePagerViews builds; they must be loaded before
        // that call reads entries 0 and 1.
        slidingTabsTitleArray = resources.getStringArray(R.array.textbook_sliding_tabs_titles)
        val pagerAdapter = TextBookPagerAdapter(activity, pagerViewList)

        // Fills pagerViewList before the pager gets its adapter and before pagerViewList[1] is
        // read below. Because of retainInstance the list survives recreation, and this call then
        // adds nothing.
        initializePagerViews()
        viewPager = view.findViewById(R.id.textbook_pager) as ViewPager
        viewPager.adapter = pagerAdapter
        viewPager.setPageTransformer(true, ZoomOutPageTransformer())
        val tabs = view.findViewById(R.id.sliding_tabs) as SlidingTabClassLayout
        tabs.setSelectedIndicatorColors(resources.getColor(R.color.bluelight))
        tabs.setDistributeEvenly(true)
        tabs.setViewPager(viewPager)
        tabs.setOnPageChangeListener(this)
        // A non-empty folder id loads tab 0 from that folder; otherwise tab 0 is filled from the
        // textbook id further down.
        if (!StringUtils.isNullOrEmpty(folderId)) {
            loadV2TextbookMaterialsFromFolderRx(0, folderId)
        }
        if (textbookDbId != null) {
            // A book without an id has no solutions: the solutions tab shows the no-solutions
            // message and makes no request.
            if (showTBS) {
                loadV2TextbookSolutionsFromFolderRx(1, textbookDbId)
            } else {
                pagerViewList[1].showResultsOrPromptOrErrorMsg(resources.getString(
                        R.string.no_solutions))
            }
            // Runs only when there is no folder id, so the two material loaders never both write
            // to tab 0.
            if (StringUtils.isNullOrEmpty(folderId)) {
                getMaterialsFromTextBookId(0, textbookDbId)
            }
        }
        // For the cover image, Glide loads the link with the textbook icon as both placeholder and
        // error image and caches every form on disk; with no link, the icon is set directly.
        if (!StringUtils.isNullOrEmpty(textbookLink)) {
            val options = RequestOptions().placeholder(R.drawable.ic_textbook_icon2)
                    .error(R.drawable.ic_textbook_icon2).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
            Glide.with(this)
                    .load(textbookLink)
                    .apply(options)
                    .into(getView()!!.findViewById<ImageView>(R.id.textbook_image))
        } else {
            getView()!!.findViewById<ImageView>(R.id.textbook_image).setImageResource(R.drawable
                    .ic_textbook_icon2)
        }
        getView()!!.findViewById<TextView>(R.id.textbook_title).text = textbookTitle
        // A numeric edition gets the suffix from StringUtils.ordinalAbbrev, so "3" becomes 3, that
        // suffix and " Edition". Other text such as "2nd" does not parse and becomes "2nd
        // Edition". An empty edition hides the row.
        val editionNum:Int? = textbookEdition.toIntOrNull()
        if (editionNum != null) {
            val edition = editionNum.toString() + StringUtils.ordinalAbbrev(editionNum) +
                    " Edition"
            getView()!!.findViewById<TextView>(R.id.textbook_edition).text = (edition)
        } else {
            if (textbookEdition.isEmpty()) {
                getView()!!.findViewById<TextView>(R.id.textbook_edition).visibility = View.GONE
            } else {
                val edition = StringBuilder().append(textbookEdition).append(" Edition")
                        .toString()
                getView()!!.findViewById<TextView>(R.id.textbook_edition).text = (edition)
            }
        }
        getView()!!.findViewById<TextView>(R.id.textbook_authors).text = textbookAuthors
        getView()!!.findViewById<TextView>(R.id.textbook_isbn).text = ("ISBN: " + textbookIsbn)
        // Registering a no-op listener makes the details block clickable, so taps on it stop at
        // this layout.
        getView()!!.findViewById<LinearLayout>(R.id.textbook_details_lay).setOnClickListener(TextbookDetailsClickListener)

    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this instance across configuration changes, so its fields and pagerViewList
        // persist; the empty check in initializePagerViews depends on this.
        retainInstance = true
        setHasOptionsMenu(true)
   }


    override fun onResume() {
        super.onResume()

        // onResume runs on every return to the foreground, so the isRegistered check prevents a
        // second registration. The only unregister is in onDestroy, so events still arrive while
        // the fragment is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause()
    {
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item!!.itemId
        return super.onOptionsItemSelected(item)
    }

    protected fun reopen() {
        // Reopens the current folder node as a FolderDisplay; the unarchive task calls this after
        // it succeeds.
        activityHelper.openFolder(activity, mFolderContentNode as FolderDisplay?, true, true, false)
    }

    /**
     * EventBus delivers ClassPagerPromptEvent here through the onEvent naming convention. Negative
     * positions are ignored, and any other position chooses that page's prompt action.
     */
    fun onEvent(event: ClassPagerPromptEvent) {
        if (event.position >= 0) {
            emptyListActionFromPromptBtn(event.position)
        }
    }

    override fun onRefreshResult(refresh: Boolean) {
        if (refresh) {
            if (!StringUtils.isNullOrEmpty(folderId)) {
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Stores the new tab in currentPage first, because onItemClickRecycViews reads it. It then
     * logs a tab event for materials and rebinds the matching adapter's listener; pages 2 and 3
     * are only logged.
     */
    override fun onPageSelected(newCurrentPage: Int) {
        val prevCurrentPage = currentPage
        currentPage = newCurrentPage
        when (currentPage) {
            0 -> {
                trackEvent(EventCategory.CLASS_VIEW,
                        EventAction.clicked_tab, EventLabels.MATERIALS.name)
                materialsResultsRecycAdapter.setOnItemClickListener(onItemClickListenerDeck)
            }
            1 ->{
                textBookSolutionsChaptsAdapterRecycAdapter.setOnItemClickListener(onItemClickListenerSolution)
            }
            2 ->{
                Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! " +
                        currentPage)
            }
            3 ->{
                Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! " +
                        currentPage)
            }
            else -> {

            }
        }
    }

    private fun initializePagerViews() {
        // The body runs only while the list is empty, so a retained instance keeps its two pages
        // and adapters instead of gaining duplicates. The order of the adds makes page 0 materials
        // and page 1 solutions, and every index elsewhere relies on that.
        if (pagerViewList.isEmpty()) {
            // deck
            var pagerView: TextBookPagerAdapter.PagerView = TextBookPagerAdapter.PagerView(slidingTabsTitleArray[0])
            pagerViewList.add(pagerView)
            // A new list is created here and handed to the adapter; after this point the fragment
            // changes it only in place.
            materialsResultsList = ArrayList<Entity>()
            materialsResultsRecycAdapter = TextBookMatlsAdapter(this, materialsResultsList)
            materialsResultsRecycAdapter.setOnItemClickListener(onItemClickListenerDeck)
            pagerView.setAdapter(materialsResultsRecycAdapter)

            // solutions
            pagerView = TextBookPagerAdapter.PagerView(slidingTabsTitleArray[1])
            pagerViewList.add(pagerView)
            solutionsResultsList = ArrayList<TextbookChapter>()
            textBookSolutionsChaptsAdapterRecycAdapter = TextBookSolutionsChaptsAdapter(this,solutionsResultsList)
            textBookSolutionsChaptsAdapterRecycAdapter.setOnItemClickListener(onItemClickListenerSolution)
            pagerView.setAdapter(textBookSolutionsChaptsAdapterRecycAdapter)
        }
    }

    /**
     * Handles a materials row by its type: a more row expands in place, documents and folders open
     * after a tracked click, and chapters are only logged.
     */
    fun onItemClickRecycViews(thisObj: Any, view: View, position: Int) {
        if (thisObj is SearchResultLoader.SearchResultMore) {
            val more = thisObj
            if (more.hasMore()) {
                val moreList = more.more
                if (moreList != null) {
                    // Inserts the hidden entries at the more row's index, which pushes the more
                    // row after them. For example, with 50 entries and the more row at 50, 70
                    // extra entries fill indices 50 to 119 and the more row moves to 120.
                    val searchResultList = getSearchResultList(currentPage)
                    searchResultList!!.addAll(position, moreList)
                    val adapter = getSearchResultAdapter(currentPage)
                    adapter!!.notifyDataSetChanged()
                }
            }
        } else if (thisObj is DocumentDisplay) {
            trackEvent(EventCategory.CLASS_VIEW,
                    EventAction.clicked_materials, position.toLong())
            activityHelper.openDocument(activity, thisObj as DocumentBase?)
        } else if (thisObj is FolderDisplayV2) {
            trackEvent(EventCategory.CLASS_VIEW,
                    EventAction.clicked_materials, position.toLong())
            activityHelper.openFolderV2(activity, thisObj as FolderDisplayV2?, true, false, false)
        } else if (thisObj is TextbookChapter)
        {
           Log.d(TAG, "Logging: onItemClickRecycViews TextbookChapters")
        }
    }

    /**
     * Maps a tab to its mutable result list. Only page 0 has one, so callers that apply !! to the
     * result have to be on the materials tab.
     */
    private fun getSearchResultList(page: Int): MutableList<Entity>? {
        return when (page) {
            0 -> materialsResultsList
            1 -> null
            else -> null
        }
    }

    /**
     * Maps a tab to the adapter that must be notified after its list changes: materials for 0,
     * chapters for 1, none otherwise.
     */
    private fun getSearchResultAdapter(page: Int): RecyclerView.Adapter<*>? {
        return when (page) {
            0 -> materialsResultsRecycAdapter
            1 -> textBookSolutionsChaptsAdapterRecycAdapter
            else -> null
        }
    }

    /**
     * Maps a tab to a SearchResultLoader search type, with MATERIALS for any page other than 1.
     */
    private fun getSearchType(page: Int): SearchResultLoader.SEARCH_TYPE {
        return when (page) {
            0 -> SearchResultLoader.SEARCH_TYPE.MATERIALS
            1 -> SearchResultLoader.SEARCH_TYPE.PEOPLE
            else -> SearchResultLoader.SEARCH_TYPE.MATERIALS
        }
    }

    /**
     * Runs the empty-list prompt action for a page. Page 0 starts deck creation in the current
     * folder, page 1 opens the invite screen while attached, page 2 opens search, and other pages
     * do nothing.
     */
    private fun emptyListActionFromPromptBtn(page: Int) {
        when (page) {
            0 -> {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "add_deck")
                val args = Bundle()
                // The folder id from the arguments comes first. Failing that, the folder node's
                // key id is converted to an Int string, and with neither the deck is created with
                // empty arguments.
                if (folderId != null) {
                    args.putString("FOLDER_ID", folderId)
                } else if (mFolderContentNode != null && mFolderContentNode!!.folderKey != null) {
                    args.putString("FOLDER_ID", mFolderContentNode!!.folderKey.id.toInt().toString())
                }
                activityHelper.createDeck(activity, args)
            }
        1 -> {
             if (activity != null) {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "invite_classmate")
                activityHelper.showInviteFragment(activity)
            }
        }
        2 -> {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "search_lib")
            activityHelper.showSearchFragment(activity)
        }
            else ->{}
        }
    }

    /**
     * Flattens the groups into one list in SearchRelevancy declaration order, not map order, and
     * skips missing or empty groups. Each group is sorted in place with study guides on top, so
     * the caller's lists are reordered as well.
     */
    private fun unrollDocumentSearchResults(searchResults: Map<SearchRelevancy, List<DocumentDisplay>>): MutableList<Entity> {
        val allResults = ArrayList<Entity>()
        for (relevancy in SearchRelevancy.values()) {
            val results = searchResults[relevancy]
            if (results != null && !results.isEmpty()) {
                Collections.sort(results, DocumentBase.STUDY_GUIDES_ON_TOP)
                unrollHelper(allResults, results)
            }
        }

        return allResults
    }

    /**
     * Caps each group at 50 visible rows and puts the rest into one more row. For example, 120
     * results give 50 rows plus a more row holding 70, so 51 entries; exactly 50 results give 50
     * rows and no more row.
     */
    private fun unrollHelper(allResults: MutableList<Entity>, results: List<Entity>) {
        if (results.size > 50) {
            allResults.addAll(results.subList(0, 50))
            val more = SearchResultLoader.SearchResultMore(results.subList(50, results.size))
            allResults.add(more)
        } else {
            allResults.addAll(results)
        }
    }

    fun populateMaterialsRecyclerView(position: Int) {
        // Does nothing while the fragment is not visible, which leaves the list and adapter as
        // they were.
        if (!isVisible) {// we've gone away
            return
        }
        // Clears the tab's list and refills it in place from textbookMatlsEntityList, then
        // notifies its adapter. Only page 0 has a list, so position must be 0.
        val searchResultList = getSearchResultList(position)
        searchResultList!!.clear()
        if (textbookMatlsEntityList.isEmpty()) {
            pagerViewList[position].showResultsOrPromptOrErrorMsg(resources.getString(R.string
                    .search_no_search_results))
        } else {
            if (!textbookMatlsEntityList.isEmpty()) {
                searchResultList.addAll(textbookMatlsEntityList)
            }
            pagerViewList[position].showResultsOrPromptOrErrorMsg(resources.getString(R.string
                    .search_no_search_results))
        }
        val adapter = getSearchResultAdapter(position)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Requests one page of a folder's materials, at PAGE_OFFSET with NUM_RESULTS_TO_SHOW items,
     * using Gson deserializers for documents, group keys and family keys. The request runs on the
     * IO scheduler and the callbacks run on the main thread, so they can touch views.
     */
    private fun loadV2TextbookMaterialsFromFolderRx(position: Int, folderIdStr: String?) {
        val apiV2Client = ApiV2RestClient.getApiV2Client(true,
                DocumentDisplay::class.java,
                DocumentDisplayDeserializer(),
                GroupKey::class.java,
                GroupKeyDeserializer(),
                FamilyKey::class.java,
                FamilyKeyDeserializer())
        apiV2Client.getMaterialsFromFolderIdRx(folderIdStr,
                PAGE_OFFSET,
                NUM_RESULTS_TO_SHOW)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ClassDocumentResults> {
                    override fun onCompleted() {
                        classMatlsDone = true
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Logging: loadV2TextbookMaterialsFromFolderRx " + e)
                        classMatlsDone = true
                        // The toast and the tab message both need the activity and resources, so
                        // they appear only while the fragment is attached.
                        if (activity != null) {
                            Toast.makeText(activity, R.string.search_error_unable_to_load_results,
                                    Toast.LENGTH_SHORT).show()
                            pagerViewList[position].showResultsOrPromptOrErrorMsg(
                                    resources.getString(R.string.search_error_unable_to_load_results))
                        }
                    }

                    override fun onNext(classDocumentResultRx: ClassDocumentResults?) {
                        // Drops a response that arrives after the fragment was detached, because
                        // populating the tab needs resources.
                        if (!isAdded) {// we've gone away
                            return
                        }
                        // A null response or a null result list shows the error on the tab and
                        // leaves the current list untouched. An empty result list resets
                        // textbookMatlsEntityList, so the tab is refilled as empty.
                        if (classDocumentResultRx != null && classDocumentResultRx.results != null) {
                            val results = classDocumentResultRx.results
                            textbookMatlsEntityList = ArrayList()
                            val aLLresults = HashMap<SearchRelevancy, MutableList<DocumentDisplay>>()
                            if (!results!!.isEmpty()) {
                                textbookDocumentDisplayList = ArrayList<DocumentDisplay>()
                                for (classDoc in results) {
                                    val doc = classDoc.data
                                    // Copies each result's network name onto its document, when
                                    // one is present, before grouping.
                                    if (classDoc.network != null && classDoc.network.name != null) {
                                        doc.networkName = classDoc.network.name
                                    }
                                    textbookDocumentDisplayList.add(doc)
                                }
                                if (textbookDocumentDisplayList.size > 0) {
                                    // All folder results form a single MY_FAMILY group, so
                                    // unrolling only sorts them and caps them at 50 rows.
                                    aLLresults.put(SearchRelevancy.MY_FAMILY, textbookDocumentDisplayList)
                                }
                                if (aLLresults.size > 0) {
                                    textbookMatlsEntityList = unrollDocumentSearchResults(aLLresults)
                                }
                            }
                            populateMaterialsRecyclerView(position)

                        } else {
                            pagerViewList[position].showResultsOrPromptOrErrorMsg(getString(R.string.search_error_unable_to_load_results))
                        }
                    }


                })
    }

    /**
     * Requests the solution chapters for a textbook id, on the same schedulers as the material
     * loader.
     */
    private fun loadV2TextbookSolutionsFromFolderRx(position: Int, dbId: Int?) {
        val apiV2Client = ApiV2RestClient.getApiV2Client(true,
                DocumentDisplay::class.java,
                DocumentDisplayDeserializer(),
                GroupKey::class.java,
                GroupKeyDeserializer(),
                FamilyKey::class.java,
                FamilyKeyDeserializer())
        apiV2Client.getSolutionsForTextbookIdRx(dbId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<TextBookDetails> {
                    override fun onCompleted() {
                        classMatlsDone = true
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Logging: loadV2TextbookSolutionsFromFolderRx " + e)
                        // Shows a toast and the load error on the tab, but only while attached.
                        if (activity != null) {
                            Toast.makeText(activity, R.string.search_error_unable_to_load_results,
                                    Toast.LENGTH_SHORT).show()
                            pagerViewList[position].showResultsOrPromptOrErrorMsg(
                                    resources.getString(R.string.search_error_unable_to_load_results))
                        }
                    }

                    override fun onNext(textBookSolutionsValueList: TextBookDetails?) {
                        if (!isAdded) {// we've gone away
                            return
                        }

                        if (textBookSolutionsValueList != null ) {
                            val chapterList =  textBookSolutionsValueList.chapters
                            // Refills the list held by the solutions adapter in place, then
                            // notifies the adapter when there are chapters.
                            solutionsResultsList.clear()
                            solutionsResultsList.addAll(chapterList)
                            if (solutionsResultsList.size > 0) {
                                textBookSolutionsChaptsAdapterRecycAdapter.notifyDataSetChanged()
                                pagerViewList[position].showResultsOrPromptOrErrorMsg(getString(R.string.no_solutions))
                            } else {
                                pagerViewList[position].showResultsOrPromptOrErrorMsg(getString(R.string.no_solutions))
                            }
                            // Extracts the question dictionary by a JSON round trip. The whole
                            // response becomes a generic string-keyed map, its "dictionaryMap"
                            // entry is serialized again, and QuestionDictTypeToken parses that
                            // into string keys and string values.
                            val gson = Gson()
                            val solutionsQuestionJson: String = gson.toJson(textBookSolutionsValueList)
                            // parse just the dict map using a token
                            val dictMap = Gson().fromJson(solutionsQuestionJson, DictionaryMapTypeToken().type) as HashMap<String, Any>
                            val dictQuestions: String  = gson.toJson(dictMap["dictionaryMap"])
                            txtBkQstnsDictMap =  gson.fromJson(dictQuestions, QuestionDictTypeToken().type) as HashMap<String,String>

                        } else {
                            pagerViewList[position].showResultsOrPromptOrErrorMsg(resources.getString(R.string.no_solutions))
                        }
                    }


                })
    }

    /**
     * Requests documents linked to the textbook id, using PAGE_OFFSET and NUM_RESULTS_TO_SHOW for
     * paging; a null id makes no request.
     */
    private fun getMaterialsFromTextBookId(position: Int, textbookId: Int?) {
        if (textbookId != null) {
            val searchParams = HashMap<String,Any>()
            searchParams["scope"] = "ALL"
            searchParams["sort"] = "DEFAULT"
            searchParams["direction"] = "ASCENDING"
            searchParams["textbook"] = textbookId
            searchParams["limit"] = 4

            val apiV2Client = ApiV2RestClient.getApiV2Client(true,
                    DocumentDisplay::class.java,
                    DocumentDisplayDeserializer(),
                    GroupKey::class.java,
                    GroupKeyDeserializer(),
                    FamilyKey::class.java,
                    FamilyKeyDeserializer())
            apiV2Client.getMaterialsFromTextBookIdRx(textbookId, PAGE_OFFSET, NUM_RESULTS_TO_SHOW).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<java.util.ArrayList<DocumentDisplay>> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    // On failure only a toast is shown, and the tab keeps whatever it showed
                    // before.
                    Log.e(TAG, "Logging: getMaterialsFromTextBookId " + e)
                    if (activity != null) {
                        Toast.makeText(activity, R.string.search_error_unable_to_load_results,
                                Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onNext(textbookSearchResults: java.util.ArrayList<DocumentDisplay>) {
                    if (!isAdded) {// we've gone away
                        return
                    }
                    val aLLresults = HashMap<SearchRelevancy, MutableList<DocumentDisplay>>()
                    // Replaces the contents of the reused raw list, groups it as MY_FAMILY and
                    // unrolls it. An empty response keeps the previous textbookMatlsEntityList,
                    // which on first load is the empty list from onCreate.
                    materialsFromTxtBkIdResultsList.clear()
                    materialsFromTxtBkIdResultsList.addAll(textbookSearchResults)
                    if (materialsFromTxtBkIdResultsList.size > 0) {
                        aLLresults.put(SearchRelevancy.MY_FAMILY, materialsFromTxtBkIdResultsList)
                    }
                    if (aLLresults.size > 0) {
                        textbookMatlsEntityList = unrollDocumentSearchResults(aLLresults)
                    }
                    populateMaterialsRecyclerView(position)
                }
            })

        }
    }

    /**
     * Pager animation: pages within one page width of the center shrink toward MIN_SCALE and fade
     * toward MIN_ALPHA, and pages farther out become fully transparent.
     */
    private class ZoomOutPageTransformer : ViewPager.PageTransformer {

        @SuppressLint("NewApi")
        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width
            val pageHeight = view.height

            if (position < -1) {
                // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.alpha = 0f
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
                // For example, position 0.1 on a 1080x1920 page gives scale 0.9, a horizontal
                // margin of 54 and a vertical margin of 96. translationX is then -54 + 48 = -6,
                // and alpha is 0.5 + (0.05 / 0.15) * 0.5, about 0.67. From an absolute position of
                // 0.15 outward, scale stays at 0.85 and alpha at 0.5.
                val vertMargin = pageHeight * (1 - scaleFactor) / 2
                val horzMargin = pageWidth * (1 - scaleFactor) / 2
                if (position < 0) {
                    // Pages on the left move right and pages on the right move left, by the
                    // horizontal margin less half the vertical margin, which pulls shrunken pages
                    // toward the center.
                    view.translationX = horzMargin - vertMargin / 2
                } else {
                    view.translationX = -horzMargin + vertMargin / 2
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

                // Fade the page relative to its size.
                view.alpha = (MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA))

            } else {
                // (1,+Infinity]
                // This page is way off-screen to the right.
                view.alpha = 0f
            }
        }

        companion object {
            private val MIN_SCALE = 0.85f
            private val MIN_ALPHA = 0.5f
        }
    }

    /**
     * Unarchives a class on a background thread, then refreshes the user's classes and reopens the
     * folder with the node marked current.
     */
    private inner class UnarchiveClassTask(internal var mToken: String, internal var mClassId: String,
                                           internal var mContext: Context) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {
            try {
                UserClasses.unarchiveClass(mToken, mClassId)
            } catch (e: SbException) {
                Log.e(TAG, "Error removing class:", e)
                // Because of cancel(false), AsyncTask skips onPostExecute, so a failed unarchive
                // neither refreshes nor reopens.
                cancel(false)
                showErrorDialog()
            }

            return null
        }

        private fun showErrorDialog() {
            AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.unarchive_class_error))
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }

        /**
         * Runs on the main thread after a successful call. It refreshes the classes, marks the
         * folder node CURRENT when there is one, and then reopens it.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            activityHelper.refreshClassesInterests(activity)
            if (mFolderContentNode != null) {
                mFolderContentNode!!.status = FolderStatusEnum.CURRENT
            }
            reopen()
        }
    }

    companion object {
        const val ARG_TBS_BOOK = "ARG_TBS_BOOK"
        private val TAG = "TextbookFragment"
        /**
         * Page size for both material requests; its value equals the 50-row cap that unrollHelper
         * applies.
         */
        const val NUM_RESULTS_TO_SHOW = 50
        const val NUM_RESULTS_TO_GET = 50
        const val PAGE_OFFSET = 0
        const val NUM_ANSWERS_FOR_NOW = 15
        const val NUM_LIMIT = 0
        const val RESULT_OK = -1

        /**
         * Packs the book and both ids under the keys that onCreate reads, so "FOLDER_ID" and
         * "FAMILY_ID" must match the keys used there.
         */
        @JvmStatic
        fun newInstance(txtBkSolutionsBook: TextBookV2?, folderId: String,familyId: String): TextbookFragment {
            val fragment = TextbookFragment()

            val args = Bundle()
            args.putParcelable(ARG_TBS_BOOK, txtBkSolutionsBook)
            args.putString("FOLDER_ID", folderId)
            args.putString("FAMILY_ID", familyId)
            fragment.arguments = args
            return fragment
        }
    }
}
