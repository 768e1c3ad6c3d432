/*
 * Shows one textbook chapter's questions as a horizontal, snapping row of answer-step cards, with
 * a collapsible bottom sheet of three vertical lists for picking a chapter, a section and a
 * question. newInstance packs the chapter index, the chapter list and an optional type-title map
 * into arguments, and onCreate reads them and calls selectChapterAndLoad, which fills
 * textbookSections and currentQuestions. Answers are then fetched one question at a time: each
 * onNext appends to allAnswerStepsList and asks loadNextAnswers for the next index in questionCnt,
 * so card i always belongs to currentQuestions[i]. The click listeners and the scroll listener
 * update the three current indices and then redraw the peek line and header through
 * populatePeakVwAndHeader. Free users who tap blurred content on any card after the first are sent
 * to an upgrade screen, and a successful upgrade restarts loading at question 0.
 */
package com.calnorel.ui.classes

import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.InviteEvent
import com.sb.data.client.document.ChaptQstnAnswerStep
import com.sb.data.client.document.ChapterAnswers
import com.sb.data.client.document.DocumentDisplay
import com.sb.data.client.document.TextBookQuestion
import com.sb.data.client.document.TextBookSection
import com.sb.data.client.document.TextbookChapter
import com.sb.data.client.network.structure.FamilyKey
import com.sb.data.client.network.structure.GroupKey
import com.sb.data.client.user.billing.PremiumLevel
import com.calnorel.R
import com.calnorel.events.BlurTextClickEvent
import com.calnorel.exception.SbException
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.openapi.Sharing
import com.calnorel.referral.ShareApp
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity
import com.calnorel.ui.util.GravitySnapHelper
import com.calnorel.ui.widget.bottomsheet2.BottomSheetBehaviorRecyclerManager
import com.calnorel.ui.widget.bottomsheet2.BottomSheetBehaviorv2
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils

import de.greenrobot.event.EventBus

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Relies on retainInstance, so the loaded chapter, section and answer lists are kept by the same
 * fragment instance when the view is rebuilt.
 */
class ChapterFragment : AbstractSbFragment() {

    /**
     * Looked up by trackReferralSendEvent to report where the chosen share target sits in this
     * list.
     */
    private val shareAppList: MutableList<ShareApp> = mutableListOf()
    private var price: String? = ""

    private var progressDialog: ProgressDialog? = null

    private lateinit var bottomSheetView: View
    private lateinit var bottomsheetLayout: CoordinatorLayout

    private lateinit var toolbar: Toolbar

    private lateinit var bottomSheetBehaviorv2: BottomSheetBehaviorv2<*>

    private lateinit var bottomSheetRecyclerVw: RecyclerView
    private lateinit var bottomSheetRecyclerVw2: RecyclerView
    private lateinit var bottomSheetRecyclerVw3: RecyclerView

    private lateinit var chapterQuestionsAdapter: ChapterQuestionsAdapter
    private lateinit var chapBtmSheetChaptersAdapter: ChapBtmSheetChaptersAdapter
    private lateinit var chapBtmSheetSectionsAdapter: ChapBtmSheetSectionsAdapter
    private lateinit var chapBtmSheetQuestionsAdapter: ChapBtmSheetQuestionsAdapter

    private lateinit var textbookChapter: TextbookChapter

    private lateinit var filterBtn: ImageView
    private lateinit var btmShtTxtVw: TextView

    /**
     * Sections of the selected chapter. When the chapter has its own questions, index 0 is a
     * section built locally with id 0, and the real sections follow it.
     */
    private var textbookSections = mutableListOf<TextBookSection>()


    /**
     * Questions of the selected section, in the same order as the cards and as allAnswerStepsList.
     */
    private var currentQuestions = mutableListOf<TextBookQuestion>()

    private var currentQuestion: TextBookQuestion? = null

    private lateinit var currextbookSection: TextBookSection

    private var sectionCnt: Int = 0
    /**
     * Index into currentQuestions of the question whose answers are being requested. It advances
     * only from onNext, so requests run one after another.
     */
    private var questionCnt: Int = 0
    /**
     * Adapter position of the first fully visible card, kept by the horizontal scroll listener and
     * passed to new question adapters.
     */
    private var currentVisibleItem: Int = 0

    /**
     * Read from default preferences in onViewCreated and cleared there after the first successful
     * load, so the swipe-hand animation runs only until that flag has been saved.
     */
    private var handNotShown: Boolean = true
    private lateinit var sharedPrefs: SharedPreferences

    private lateinit var textbookChapters: ArrayList<TextbookChapter>

    private lateinit var answerStepsList: List<ChaptQstnAnswerStep>

    private var isFreeUser: Boolean = false
    private lateinit var userProLevel: PremiumLevel

    /**
     * Zero-based indices shown one-based in the toolbar, header and peek line.
     */
    private var currChapterNum: Int = 0
    private var currSectionNum: Int = 0
    private var currQuestionNum: Int = 0

    /**
     * Maps a question type to a display title, and the type plus "_SHORT" to a short title. It
     * stays null when newInstance got no map.
     */
    private var questionsDictMap: HashMap<String, String>? = null

    /**
     * True when the selected chapter has chapter-level questions, which shifts how section numbers
     * are shown.
     */
    private var hasChaptQuestions = false

    /**
     * One list of answer steps per loaded question. The card adapter holds this same list, so it
     * must be cleared rather than replaced when the chapter or section changes.
     */
    private var allAnswerStepsList = mutableListOf<List<ChaptQstnAnswerStep>>()

    /**
     * The single in-flight answer request, cancelled before every new one.
     */
    private var answersSubscription: Subscription? = null

    /**
     * Handles a tap in the chapter list: loads that chapter and rebuilds the section and question
     * lists for it.
     */
    internal var onItemClickListenerChapter: ChapBtmSheetChaptersAdapter.OnItemClickListener = object : ChapBtmSheetChaptersAdapter.OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            Log.d(TAG, "Logging: onItemClickListenerChapter position " + position)
            // outer recyc view
            if (textbookChapters.isNotEmpty() && position < textbookChapters.size) {
                // Cleared here because selectChapterAndLoad clears it only when the new chapter
                // has questions. Otherwise the old chapter's cards would stay.
                allAnswerStepsList.clear()
                selectChapterAndLoad(position)
                // Rebuilt rather than notified because hasChaptQuestions may differ for the new
                // chapter.
                chapBtmSheetSectionsAdapter = ChapBtmSheetSectionsAdapter(textbookSections, hasChaptQuestions)
                chapBtmSheetSectionsAdapter.setOnItemClickListener(onItemClickListenerSection)
                bottomSheetRecyclerVw2.adapter = chapBtmSheetSectionsAdapter

                // inner most recyc view
                resetQuestionRecycView()
                chapBtmSheetQuestionsAdapter.notifyDataSetChanged()

                // The indices must be set before populatePeakVwAndHeader, which reads them.
                // Example: tapping position 2 shows "Chapter 3" with section and question reset to
                // the first.
                currChapterNum = position
                toolbar.title = "Chapter " + (currChapterNum+1)
                currSectionNum = 0
                currQuestionNum = 0
                populatePeakVwAndHeader(textbookSections)

                closeBottomSheet()
            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Handles a tap in the section list. Tapping the section that is already selected changes
     * nothing and leaves the sheet open.
     */
    internal var onItemClickListenerSection: ChapBtmSheetSectionsAdapter.OnItemClickListener = object : ChapBtmSheetSectionsAdapter.OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {

            Log.d(TAG, "Logging: onItemClickListenerSection position " + position)

            // middle recyc view
            if (textbookSections.isNotEmpty()) {

                if (position < textbookSections.size && currextbookSection != null && currextbookSection != textbookSections.get(position)) {

                // 1. reset misc
                    currextbookSection = textbookSections.get(position)
                    // Replaced in place because the question adapters hold this list.
                    currentQuestions.clear()

                    if (currextbookSection != null)
                        currentQuestions.addAll(currextbookSection.questions)

                // 2. reset answers
                    resetQuestionRecycView()
                    // Must be cleared before loadNextAnswers, since onNext appends and starting
                    // questionCnt at 0 rebuilds the card adapter from this list.
                    allAnswerStepsList.clear()
                    questionCnt = 0
                    loadNextAnswers(questionCnt)

                    currSectionNum = position
                    currQuestionNum = 0
                    populatePeakVwAndHeader(textbookSections)

                    closeBottomSheet()
                }

            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()

            }
        }
    }

    /**
     * Handles a tap in the question list. The position is an index into currentQuestions and also
     * the card index, because answers are appended in question order.
     */
    internal var onItemClickListenerQuestion: ChapBtmSheetQuestionsAdapter.OnItemClickListener = object : ChapBtmSheetQuestionsAdapter.OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            Log.d(TAG, "Logging: ChapBtmSheetQuestionsAdapter position " + position)
            // outer recyc view
            if (position < currentQuestions.size) {
                // Scrolling the card row also fires the scroll listener, which updates the same
                // indices once the card is fully visible.
                view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).scrollToPosition(position)
                currQuestionNum = position
                populatePeakVwAndHeader(textbookSections)

                closeBottomSheet()
            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The toolbar is taken from the host activity, so the activity must be attached here. The
     * answer request started at the end of this method finishes later on the main thread, after
     * the view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true

        val activity = requireActivity()
        toolbar = activity.findViewById<View>(R.id.toolbar) as Toolbar
        if (toolbar != null)
            toolbar.title = "Chapter " + (currChapterNum+1)
        val args = arguments

        if (args != null) {
            currChapterNum = args.getInt(ARG_CHAPT_NUM)
            toolbar.title = "Chapter " + (currChapterNum+1)
            Log.d(TAG, "Logging: currChapterNum " + currChapterNum)
            // If the arguments lack this list, the lateinit field stays unset, and onViewCreated
            // and the listeners would throw on reading it.
            textbookChapters = args.getParcelableArrayList(ARG_TEXTBOOK_CHAPTERS)
            val sMap = args.getSerializable(ARG_QUESTIONS_DICT_MAP)
            if (sMap != null)
                questionsDictMap = sMap as HashMap<String, String>?

            userProLevel = PreferenceUtils.getPremiumLevel()
            // Only PremiumLevel.NONE counts as free; every paid level gets full content.
            if (userProLevel == PremiumLevel.NONE)
                isFreeUser = true

            selectChapterAndLoad(currChapterNum)
        }
    }

    /**
     * Finds the bottom sheet and binds BottomSheetBehaviorv2 to it. The lists inside the sheet are
     * set up in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_textbook_chapter, null)

        bottomsheetLayout = view.findViewById<View>(R.id.parent_container) as CoordinatorLayout
        // Keeps any child of the coordinator from taking focus.
        bottomsheetLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        bottomSheetView = view.findViewById<View>(R.id.main_bottomsheet) as View

        bottomSheetBehaviorv2 = BottomSheetBehaviorv2.from<View>(bottomSheetView)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val llm = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).layoutManager = llm
        // Hides the swipe hint on any scroll state change, and keeps the header in step with the
        // card that has settled in view.
        view.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (view.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).visibility == View.VISIBLE) {
                    view.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).visibility = View.GONE
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // findFirstCompletelyVisibleItemPosition returns -1 while no card is fully
                // visible, which the range check below filters out.
                currentVisibleItem = llm.findFirstCompletelyVisibleItemPosition()

                // The upper bound limits the check to cards that are already loaded. Example: card
                // index 4 with 12 questions shows "Q 5/12".
                if (currentVisibleItem >= 0 && currentVisibleItem < allAnswerStepsList.size) {
                    view.findViewById<TextView>(R.id.subheader_txt).text = "Q " + (currentVisibleItem+1) + "/" + currentQuestions.size
                    resetQuestionRecycView()
                    currQuestionNum = currentVisibleItem
                    populatePeakVwAndHeader(textbookSections)
                    bottomSheetRecyclerVw3.scrollToPosition(currQuestionNum)
                }
            }
        })

        btmShtTxtVw = bottomSheetView.findViewById<View>(R.id.chapt_btmsht_sections_top_txtvw) as TextView
        // without nested adapters
        bottomSheetRecyclerVw = bottomSheetView.findViewById<View>(R.id.btm_sht_sections_recyc_view) as RecyclerView
        bottomSheetRecyclerVw2 = bottomSheetView.findViewById<View>(R.id.btm_sht_sections_recyc_view2) as RecyclerView
        bottomSheetRecyclerVw3 = bottomSheetView.findViewById<View>(R.id.btm_sht_sections_recyc_view3) as RecyclerView

        // The three sheet lists are vertical: chapters, then sections, then questions.
        var llm2 = LinearLayoutManager(activity)
        llm2.orientation = LinearLayoutManager.VERTICAL
        bottomSheetRecyclerVw.layoutManager = llm2
        var llm3 = LinearLayoutManager(activity)
        llm3.orientation = LinearLayoutManager.VERTICAL
        bottomSheetRecyclerVw2.layoutManager = llm3
        var llm4 = LinearLayoutManager(activity)
        llm4.orientation = LinearLayoutManager.VERTICAL
        bottomSheetRecyclerVw3.layoutManager = llm4

        // without nested adapters
        // 4 = collapsed
        bottomSheetBehaviorv2.state = 4

        bottomSheetBehaviorv2.setBottomSheetCallback(object : BottomSheetBehaviorv2.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // React to state change: 4 = collapsed, 3 = expanded
                if (newState == 4) {
                    filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow_blue))
                } else if (newState == 3) {
                    filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_down_arrow_blue))
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // React to dragging events
            }
        })

        // Registers all three sheet lists with the manager before create(), which ties their
        // scrolling to the sheet behavior.
        val bottomSheetBehaviorManager = BottomSheetBehaviorRecyclerManager(bottomsheetLayout, bottomSheetBehaviorv2, bottomSheetView)
        bottomSheetBehaviorManager.addControl(bottomSheetRecyclerVw)
        bottomSheetBehaviorManager.addControl(bottomSheetRecyclerVw2)
        bottomSheetBehaviorManager.addControl(bottomSheetRecyclerVw3)
        bottomSheetBehaviorManager.create()

        // The chapter list scrolls to the current chapter so the selection is in view when the
        // sheet opens.
        if (textbookChapters.isNotEmpty()) {

            Log.d(TAG, "Logging:  textbookChapters.size " + textbookChapters.size)

            chapBtmSheetChaptersAdapter = ChapBtmSheetChaptersAdapter(currChapterNum, textbookChapters, currentVisibleItem)
            chapBtmSheetChaptersAdapter.setOnItemClickListener(onItemClickListenerChapter)
            bottomSheetRecyclerVw.adapter = chapBtmSheetChaptersAdapter
            // Turns off item animations on the sheet lists.
            bottomSheetRecyclerVw.itemAnimator = null
            bottomSheetRecyclerVw.visibility = View.VISIBLE
            bottomSheetRecyclerVw.scrollToPosition(currChapterNum)
        }

        Log.d(TAG, "Logging:  textbookSections.size " + textbookSections.size)

        chapBtmSheetSectionsAdapter = ChapBtmSheetSectionsAdapter(textbookSections, hasChaptQuestions)
        chapBtmSheetSectionsAdapter.setOnItemClickListener(onItemClickListenerSection)
        bottomSheetRecyclerVw2.adapter = chapBtmSheetSectionsAdapter
        bottomSheetRecyclerVw2.itemAnimator = null
        bottomSheetRecyclerVw2.visibility = View.VISIBLE

        Log.d(TAG, "Logging:  onCreateView ChapBtmSheetQuestionsAdapter currentQuestions.size " + currentQuestions.size)
        chapBtmSheetQuestionsAdapter = ChapBtmSheetQuestionsAdapter(currentVisibleItem, currentQuestions, questionsDictMap)
        chapBtmSheetQuestionsAdapter.setOnItemClickListener(onItemClickListenerQuestion)
        bottomSheetRecyclerVw3.adapter = chapBtmSheetQuestionsAdapter
        bottomSheetRecyclerVw3.itemAnimator = null
        bottomSheetRecyclerVw3.visibility = View.VISIBLE

        filterBtn = bottomSheetView.findViewById(R.id.btmsht_uparrow)
        filterBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleBottomSheet()
            }
        })

        // populateHeader reads currextbookSection, so selectChapterAndLoad must already have set
        // it. That happens only when the chapter has questions or sections.
        val currQstIdx = 0
        populateHeader(currQstIdx)

        val endIdx = currentQuestions.size
        val subHeaderTxt = view.findViewById<TextView>(R.id.subheader_txt)
        subHeaderTxt.text = "Q 1" + "/" + endIdx

        populatePeakVwAndHeader(textbookSections)


        // The hint is hidden at once if an earlier load already saved the flag as false.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        handNotShown = sharedPrefs.getBoolean("HAND_NOT_SHOWN_TBS", true)

        if (handNotShown == false)
            view.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).visibility = View.GONE
    }

    /**
     * Fills textbookSections and currentQuestions for a chapter index and starts loading answers.
     * An index out of range does nothing.
     */
    private fun selectChapterAndLoad(thisChapt: Int) {
        if (textbookChapters.size > 0 && thisChapt < textbookChapters.size) {
            textbookChapter = textbookChapters.get(thisChapt)
            textbookSections.clear()
            currentQuestions.clear()
            // Chapter-level questions get a section with id 0 at the front of the list.
            // populateHeader uses that id to tell it apart from real sections.
            if (textbookChapter.questions.isNotEmpty()) {
                // no Section
                currextbookSection = TextBookSection(0,null, null,null, textbookChapter.questions)

                textbookSections.add(currextbookSection)

                currentQuestions.addAll(textbookChapter.questions)
                hasChaptQuestions = true
            } else {
                hasChaptQuestions = false
            }

            // The chapter's real sections follow any chapter-level one. When the chapter has its
            // own questions, those stay the current questions and the sections are only listed.
            if (!textbookChapter.sections.isNullOrEmpty()) {
                textbookSections.addAll(textbookChapter.sections)
                // sectionCnt is never changed in this class, so this picks the first real section.
                if (textbookChapter.questions.isEmpty()) {
                    // get 1st section if no chapter level questions
                    currextbookSection = textbookSections[sectionCnt]

                    currentQuestions.addAll(currextbookSection.questions)
                }




            }
            // load answers question by question, starting with the first
            if (currentQuestions.size > 0) {
                // Answers for a new chapter always start at question 0.
                allAnswerStepsList.clear()
                questionCnt = 0
                loadNextAnswers(questionCnt)
            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
            }


        }
    }

    /**
     * Returns the mapped title for a type, or "" when the map is null or has no entry.
     */
    private fun getTypeTitleFromQstnsDictMap(type: String) : String {
        var typeStr: String? = ""
        if (questionsDictMap?.get(type) != null) {
            typeStr = questionsDictMap?.get(type)
        }
        return typeStr.orEmpty()
    }


    /**
     * Builds a new question adapter instead of notifying the old one, so it gets the current
     * currentVisibleItem. The click listener must be attached again each time.
     */
    private fun resetQuestionRecycView() {
        chapBtmSheetQuestionsAdapter = ChapBtmSheetQuestionsAdapter(currentVisibleItem, currentQuestions, questionsDictMap)
        chapBtmSheetQuestionsAdapter.setOnItemClickListener(onItemClickListenerQuestion)
        bottomSheetRecyclerVw3.adapter = chapBtmSheetQuestionsAdapter
    }

    /**
     * The registration check keeps repeated resumes from registering twice.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Destroys the loaders with ids 0 and 1 once the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        loaderManager.destroyLoader(0)
        loaderManager.destroyLoader(1)
    }

    /**
     * EventBus calls this handler by its onEvent name for every posted BlurTextClickEvent while
     * the fragment is registered.
     */
    fun onEvent(event: BlurTextClickEvent) {

        // Card position 0 is exempt, so free users see the first question's answer.
        if (isFreeUser && event.getRecycPosition() > 0) {
            val intent = Intent(activity, UpgradeInterstitialActivity::class.java)
            intent.putExtra("EXTRA_PAGE_START", 6)
            startActivityForResult(intent, REQUEST_PRO_PRICING)
        }
    }

    /**
     * After returning from the upgrade screen, the premium level is read again from preferences.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PRO_PRICING) {
            userProLevel = PreferenceUtils.getPremiumLevel()
            Log.d(TAG, "Logging: onActivityResult userProLevel " + userProLevel)
            // Restarting at questionCnt 0 makes onNext build a new ChapterQuestionsAdapter with
            // isFreeUser now false.
            if (userProLevel != PremiumLevel.NONE) {
                isFreeUser = false
                // refresh with new data
                questionCnt = 0
                loadNextAnswers(questionCnt)
                currQuestionNum = 0
                populatePeakVwAndHeader(textbookSections)
            }
        }
    }

    /**
     * Builds a plain-text send intent. Only when both a share app and a URL are given is it filled
     * with the invite subject and text and aimed at that app's activity.
     */
    private fun createShareIntent(shareApp: ShareApp? = null , shareUrl: String? = null) : Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        if (shareApp != null && shareUrl != null ) {
            val inviteSubject = shareApp.getInviteSubject(activity, PreferenceUtils.getUserDisplayName(), price)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, inviteSubject)
            val inviteText = shareApp.getInviteText(activity, PreferenceUtils.getUserDisplayName(), price, shareUrl)
            shareIntent.putExtra(Intent.EXTRA_TEXT, inviteText)
            shareIntent.setClassName(shareApp.getPackageName(), shareApp.getActivityName())
        }
        return shareIntent
    }

    /**
     * Starts the request for currentQuestions[currCnt]. An index past the end does nothing, which
     * is what ends the chain.
     */
    private fun loadNextAnswers(currCnt: Int) {

        Log.d(TAG, "Logging: loadNextAnswers currCnt " + currCnt)

        if (currentQuestions.isNotEmpty() && currCnt < currentQuestions.size) {
            val intQuestionId1: Int?
            var intQuestionId2: Int?

            currentQuestion = currentQuestions.get(currCnt)

            // The parent edition id is preferred. Example: parent id 0 and own id 815 makes the
            // request for 815.
            val questionId1 = currentQuestion?.parentEditionQuestionId
            if (questionId1 != null) {
                intQuestionId1 = questionId1.toInt()
                // A positive parent id is used. Otherwise the question's own id is tried. When
                // neither is positive, an error toast is shown and no request is made.
                if (intQuestionId1 > 0) {
                    loadV2AnswersForChapterQuestionsIdRx(intQuestionId1)

                } else {
                    val questionId2 = currentQuestion?.id
                    if (questionId2 != null) {
                        intQuestionId2 = questionId2.toInt()
                        if (intQuestionId2 > 0) {
                            loadV2AnswersForChapterQuestionsIdRx(intQuestionId2)
                        } else {
                            Toast.makeText(
                                activity,
                                R.string.search_error_unable_to_load_results, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the sheet's peek line from the three current indices and redraws the page header.
     * currQuestionNum must be a valid index whenever currentQuestions is not empty.
     */
    private fun populatePeakVwAndHeader(sectionsList: List<TextBookSection>) {
        Log.d(TAG, "populatePeakVwAndHeader  Logging: () currChapterNum " + currChapterNum)

        // Ch n   Sec n   Qn<type>
        var subTypeStr = ""
        // With chapter-level questions, index 0 is that built-in section and shows "-", while real
        // sections keep their index (index 2 shows "2"). Without them, index 2 shows "3".
        val sectionStr = if (hasChaptQuestions) if (currSectionNum == 0) "-" else  currSectionNum.toString() else (currSectionNum+1).toString()

        if (currentQuestions.isNotEmpty()) {
            subTypeStr = currentQuestions[currQuestionNum].type
        }

        // A known type is swapped for its "_SHORT" entry, which gives "" if that entry is missing.
        // A type not in the map is shown as it is.
        if (questionsDictMap?.get(subTypeStr) != null) {
            subTypeStr = subTypeStr + "_SHORT"
            subTypeStr = questionsDictMap?.get(subTypeStr).orEmpty()
        }

        populateHeader(currQuestionNum)

        // Length of "Ch ", so the first span starts at the chapter number.
        val chNumLetters = 3
        val chNumStr = "Ch " + (currChapterNum+1)
        val secNumStr =  "Sec " + sectionStr
        val qNumStr =  "Q" + (currQuestionNum+1)

        // Fifteen spaces separate the three parts of the peek line.
        val qtyLetters = 15
        val buf = StringBuilder();
        var qtyNum = 0;
        do {
            buf.append(' ');
            qtyNum++;
        } while (qtyNum < qtyLetters);

        // Start index of the section number. For chapter 3: "Ch 3" is 4 characters, plus 15
        // spaces, plus "Sec " (4), gives 23.
        val secStartIdx = (chNumStr + buf + "Sec ").length

        val finalPeakStr = chNumStr + buf + secNumStr + buf + qNumStr + subTypeStr

        val mWordToSpan = SpannableString(finalPeakStr)

        // Only the numbers are colored black; the "Ch ", "Sec " and "Q" labels keep the view's own
        // color.
        mWordToSpan.setSpan(ForegroundColorSpan(Color.BLACK), chNumLetters, chNumStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mWordToSpan.setSpan(ForegroundColorSpan(Color.BLACK), secStartIdx, secStartIdx + sectionStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors the question number together with its type suffix. Example: Q12 with a two-letter
        // short title colors the last 4 characters.
        mWordToSpan.setSpan(ForegroundColorSpan(Color.BLACK), mWordToSpan.length - ((currQuestionNum+1).toString().length + subTypeStr.length), mWordToSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        btmShtTxtVw.setText(mWordToSpan, TextView.BufferType.SPANNABLE)
    }

    /**
     * Writes the header as "Section n | type title", only the type title for the id-0 section, or
     * "Section -" when both are empty. Needs the view and currextbookSection to be set.
     */
    private fun populateHeader(thisQstn: Int) {

        var section = ""
        // Id 0 marks the section built from chapter-level questions, which has no number to show.
        if (currextbookSection.id != 0) {
            section = "Section " + currextbookSection.number
        }

        if (!currentQuestions.isEmpty()) {
            if (section.isEmpty()) {
                section = section + getTypeTitleFromQstnsDictMap(currentQuestions[thisQstn].type)
            } else {
                val typeTitle = getTypeTitleFromQstnsDictMap(currentQuestions[thisQstn].type)
                if (typeTitle.length > 0) {
                    section = section + " | " + typeTitle
                }
            }
        }

        if (section.isEmpty())
            section = "Section -"


        var mWordToSpan = view!!.findViewById<TextView>(R.id.header_txt)
        mWordToSpan.setText(section)
    }

    /**
     * Moves the sheet to state 4 and resets the arrow icon, since the state callback may not fire
     * when the state is already 4.
     */
    private fun closeBottomSheet() {
        // 4 = collapsed
        bottomSheetBehaviorv2.state = 4
        filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow_blue))
    }

    /**
     * The arrow icon is set here as well as in the state callback, so it changes on tap without
     * waiting for the callback.
     */
    private fun toggleBottomSheet() {

        // 3 = expanded, 4 = collapsed
        if (bottomSheetBehaviorv2.state != 3) {
            bottomSheetBehaviorv2.state = 3
            filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_down_arrow_blue))
        } else {
            bottomSheetBehaviorv2.state = 4
            filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow_blue))
        }

    }
    /**
     * Reports a share both through trackEvent and as an Answers invite event. The position is -1
     * when the app is not in shareAppList.
     */
    private fun trackReferralSendEvent(shareApp: ShareApp?) {
        if (shareApp != null) {
            val position = shareAppList.indexOf(shareApp)
            trackEvent(EventCategory.REFERRAL, EventAction.SEND, shareApp.getPackageName() + "/" + shareApp.getActivityName(), position.toLong())

            val event = InviteEvent()
            Answers.getInstance().logInvite(event)
        }
    }

    /**
     * Builds the invite link from the user's token and the app's referral source. SbException is
     * declared so Java callers must handle it.
     */
    @Throws(SbException::class)
    private fun getShareUrl(shareApp: ShareApp) : String {
        return Sharing.getInviteShareLink(PreferenceUtils.getToken(), shareApp.getReferralSource())
    }

    /**
     * The dialog is indeterminate and cancelable, and cancelling it calls onCancelProgressDialog.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog.show(activity,getString(R.string.please_wait),getString(R.string.preparing_invitation),true,true,{ _ -> onCancelProgressDialog() })
    }

    /**
     * The dialog is dismissed only if it is still showing. The field is always cleared, so a later
     * call does nothing.
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
        progressDialog = null
    }

    private fun onCancelProgressDialog() {
    }

    /**
     * Fetches one question's answers on an IO thread and handles the result on the main thread,
     * where onNext continues the chain.
     */
    private fun loadV2AnswersForChapterQuestionsIdRx(questionId: Int) {
        val apiV2Interface = ApiV2RestClient.getApiV2Client(true, DocumentDisplay::class.java, DocumentDisplayDeserializer(), GroupKey::class.java, GroupKeyDeserializer(), FamilyKey::class.java, FamilyKeyDeserializer())
        val callGet = apiV2Interface.getAnswersForChapterQuestionsIdRx(questionId)

        // Cancelling first leaves only one request active, and it also drops a request still
        // pending from a previous chapter or section so its result cannot land in the freshly
        // cleared list.
        answersSubscription?.unsubscribe()
        answersSubscription = callGet.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ChapterAnswers> {
                    // An error ends the chain: later questions are not requested and no
                    // placeholder is added.
                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Logging: loadV2AnswersForChapterQuestionsIdRx error " + e)
                        if (activity != null)
                            Toast.makeText(activity, R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show()
                    }

                    override fun onNext(result: ChapterAnswers?) {

                        // After the fragment is detached, view!! below would throw.
                        // Returning here also stops the chain, so no further questions are
                        // requested.
                        if (!isAdded) return

                        // A null result on question 0 still goes this way, because the adapter
                        // must be created on the first load. The elvis then puts in one
                        // placeholder step, which also covers a result with no steps.
                        if (result != null || questionCnt == 0) {
                            answerStepsList = ArrayList<ChaptQstnAnswerStep>()
                            answerStepsList = result?.steps ?: listOf(ChaptQstnAnswerStep("No Name", "no steps available for this question"))

                            allAnswerStepsList.add(answerStepsList)

                            // Question 0 creates the card adapter once. Later results are only
                            // appended. Example with 3 questions: q0 creates the adapter with 1
                            // card and asks for q1; q1 appends; q2 appends and notifies, so 3
                            // cards show.
                            if (questionCnt == 0) {
                                chapterQuestionsAdapter = ChapterQuestionsAdapter(context, allAnswerStepsList, isFreeUser)
                                chapterQuestionsAdapter.setHasStableIds(true)
                                view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).adapter = chapterQuestionsAdapter
                                view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).itemAnimator = null
                                view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).visibility = View.VISIBLE
                                // SnapHelper.attachToRecyclerView throws if a fling listener is
                                // already set, and this runs again on every reload, so the old one
                                // is cleared first.
                                view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).onFlingListener = null
                                val snapHelperStart = GravitySnapHelper(Gravity.END) //Gravity.END/START/TOP/BOTTOM
                                snapHelperStart.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view))

                                // The next request goes out only if another question remains, so a
                                // one-question list stops here.
                                if (questionCnt < currentQuestions.size-1) {
                                    questionCnt++
                                    loadNextAnswers(questionCnt)
                                }

                                // Saving the flag on the first successful load keeps the hint from
                                // showing in later views.
                                if (handNotShown) {
                                    view!!.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_sideways))
                                    val editor = sharedPrefs.edit()
                                    editor.putBoolean("HAND_NOT_SHOWN_TBS", false)
                                    editor.commit()
                                }

                            } else {
                                // Appended results are shown only when the last question arrives,
                                // through one notifyDataSetChanged.
                                if (questionCnt < currentQuestions.size-1) {
                                    questionCnt++
                                    loadNextAnswers(questionCnt)

                                } else {
                                    chapterQuestionsAdapter.notifyDataSetChanged()
                                }
                            }
                        } else {
                            // inject a empty result for Questions
                            val qstnAnswereStep = ChaptQstnAnswerStep("No Name", "no steps available for this question")
                            // A null result after question 0 becomes a single placeholder step, so
                            // card indices stay in step with currentQuestions.
                            val swipeArrowStepList = ArrayList<ChaptQstnAnswerStep>()
                            swipeArrowStepList.add(qstnAnswereStep)

                            allAnswerStepsList.add(swipeArrowStepList)


                            // Here the adapter is notified on every placeholder, not just at the
                            // end.
                            if (questionCnt < currentQuestions.size-1) {
                                chapterQuestionsAdapter.notifyDataSetChanged()
                                questionCnt++
                                loadNextAnswers(questionCnt)
                            } else {
                                chapterQuestionsAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onCompleted() {
                    }

                })
    }

    companion object {

        private val TAG = "ChapterFragment"

        /**
         * Bundle keys shared by newInstance and onCreate.
         */
        private val ARG_CHAPT_NUM = "ARG_CHAPT_NUM"
        private val ARG_TEXTBOOK_CHAPTERS = "ARG_TEXTBOOK_CHAPTERS"
        private val ARG_QUESTIONS_DICT_MAP = "ARG_QUESTIONS_DICT_MAP"

        const val NUM_LIMIT = 0
        const val NUM_RESULTS_TO_GET = 50
        const val NUM_RESULTS_TO_SHOW = 50

        const val NUM_ANSWERS_FOR_NOW = 15


        const val REQUEST_CONFIRM_ARCHIVE = 0
        const val REQUEST_CONFIRM_DELETE = 1
        const val RESULT_OK = -1
        const val TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE"

        const val REQUEST_PRO_PRICING = 0
        const val REQUEST_JOIN_CLASS = 999

        @JvmStatic
        fun newInstance(position: Int, textbookChapters: ArrayList<TextbookChapter>, questionsDictMap: HashMap<String, String>?): ChapterFragment {
            val fragment = ChapterFragment()

            val args = Bundle()
            args.putInt(ARG_CHAPT_NUM, position)
            args.putParcelableArrayList(ARG_TEXTBOOK_CHAPTERS, textbookChapters)
            // The map key is left out when the map is null, so onCreate's getSerializable returns
            // null and questionsDictMap stays null.
            if (questionsDictMap != null) {
                args.putSerializable(ARG_QUESTIONS_DICT_MAP, questionsDictMap)
            }
            fragment.arguments = args

            return fragment
        }
    }

}
