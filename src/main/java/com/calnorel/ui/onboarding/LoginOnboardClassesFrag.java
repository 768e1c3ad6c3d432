/*
 * Lets a user find or add the class they study or teach, pick its instructor, and join it on the
 * server, then reports the result to the host activity through Callbacks. Typing more than two
 * characters in the search box queries classes on the school network and fills the RecyclerView
 * with one row per result, plus a footer row for adding a new class. Tapping a row either opens a
 * teacher confirmation dialog or loads the class's instructor groups into a chooser dialog, and
 * the footer opens a university or high-school add-class dialog. A successful choice or addition
 * ends in addChosenInstructorAndClass, which joins the group as a folder and then, through
 * finishExit, calls selectedClassRegd after a delay. Shared fields such as
 * popularFamilyDisplayList, chosenInstructorList, classListItemPosition and waitForDialog link the
 * tapped row, the dialogs and the network callbacks, so they must be set before a dialog or
 * callback reads them.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.BindingAdapter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.sb.client.utils.StringClientUtils;
import com.sb.data.client.Entity;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.NetworkKeyDeserializer;
import com.calnorel.retrofit.Deserializers.SubjectDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.EditTextBackEvent;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is itself the TextWatcher for the main search box, attached in onResume, and the
 * IME back listener, so the Skip button can come back when the keyboard is dismissed with Back.
 */
public class LoginOnboardClassesFrag extends AbstractSbFragment implements TextWatcher, EditTextBackEvent.EditTextImeBackListener {

    private static final String TAG = "LoginOnboardClassesFrag";

    /**
     * unrollHelper keeps this many results and moves the rest into one SearchResultMore entry. For
     * example, 14 results give 10 entities followed by one "more" entry holding the other 4, while
     * exactly 10 results give just the 10.
     */
    private static final int NUM_RESULTS_TO_SHOW = 10;
    /**
     * Sent as the result limit with both the popular-classes request and the class search request.
     */
    private static final int NUM_RESULTS_TO_GET = 50;

    /**
     * Bundle keys written by newInstance and read back in onCreate. The network id is stored under
     * the literal key SCHOOL_NETWORK_ID instead. onCreate also reads PARENT_ID and FAMILY_DISPLAY,
     * which newInstance does not put, so with a bundle from newInstance they fall back to 0 and
     * null.
     */
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    private static final String ARG_USERTYPE = "ARG_USERTYPE";
    private static final String KEY_QUERY = "KEY_QUERY";
    private static final String ARG_SCHOOLTYPE = "ARG_SCHOOLTYPE";
    private static final String ARG_INSTR_NAME = "ARG_INSTR_NAME";
    private static final String ARG_CLASS_NAME = "ARG_CLASS_NAME";
    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";
    private static final String ARG_GROUP_ID = "ARG_GROUP_ID";

    /**
     * Full names of the classes the user has already registered. The popular list drops any class
     * whose full name equals one of them, and the list size picks the number in the class_name tag
     * sent after a join.
     */
    private static final String ARG_REGD_CLASS_NAMES = "ARG_REGD_CLASS_NAMES";
    /**
     * No-op Callbacks held in mCallbacks before onAttach and again after onDetach. Delayed
     * runnables and network callbacks that call mCallbacks then reach these empty methods instead
     * of a detached activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userType,
                boolean isNewClassOrSkip, String instructorStr, String newClassName,
                int currFolderOrFamilyId, FolderDisplay currFolderDisplay) {

        }

        @Override
        public void updateListsForBackNav(String instructorStr, String newClassName,
                int currFolderOrFamilyId) {

        }

        @Override
        public void resetAdjust() {

        }
    };

    /**
     * True while a class and instructor are shown as chosen. onCreate sets it when an instructor
     * name arrives in the arguments, and showSingleItem sets it on a new choice. onCreateView
     * reads it to show the chosen card and Next button in place of the list.
     */
    private boolean hasChosenClass;
    /**
     * Department field of the university add-class dialog. It is replaced each time that dialog is
     * built, and mTextWatcher is attached to it so any edit clears mSubjectKey.
     */
    private AutoCompleteTextView mEdTxtDeptName;
    private LinearLayout googleProgressBar;
    private GifImageView googleProgressBarGif;
    /**
     * Classes shown as rows, replaced wholesale by whichever loader ran last. Row positions index
     * both this list and chosenInstructorList, and also chosenClassIdList when that was filled
     * alongside it. It stays null until a load succeeds, which the Next button relies on.
     */
    private List<FamilyDisplay> popularFamilyDisplayList;
    private UserTypeEnum userType;
    private NetworkSubTypeEnum schoolType;
    /**
     * One instructor name per row, in the same order as popularFamilyDisplayList, with an empty
     * string for a row that has no chosen instructor. It is passed to the adapter, so setting an
     * entry and calling notifyItemChanged shows the instructor on that row.
     */
    private ArrayList<String> chosenInstructorList;
    /**
     * One joined folder id per row, with -1 for a row not joined. Entries are appended only while
     * initAndLoadLists is true. A successful join stores its folder id at suggListCurrPosition,
     * and onCheckImgClick reads the id back to delete the class.
     */
    private List<Integer> chosenClassIdList;

    /**
     * Groups listed in the instructor chooser, kept in the same order as the names shown there, so
     * a chooser position maps straight to the group to join.
     */
    private List<GroupDisplay> groupDisplayList;
    /**
     * Index of the row last tapped. The dialogs and network callbacks that run after the tap read
     * the class, its name and its size through it. A 400 response from the join resets it to -1.
     */
    private int classListItemPosition;
    /**
     * From the arguments. True shows the stepper bar and Skip button, takes user and school type
     * from the arguments, posts onboarding events and uses the longer exit delays. False takes the
     * user type from preferences and treats the school as a university.
     */
    private boolean isOnboarding;

    /**
     * School network the classes belong to. It is sent with the popular-classes request, the
     * new-class post and the department request, and through networkList with the search.
     */
    private int networkId;
    private int parentId;
    /**
     * Single-element list holding networkId, sent as the "networks" value of the class search.
     */
    private ArrayList<Integer> networkList;

    /**
     * Whichever dialog was created last. Click handlers dismiss through this field, so when the
     * new-instructor dialog is created it replaces the chooser here, and the chooser is then
     * closed through the DialogInterface passed to its button handler.
     */
    private AlertDialog alertDialog;

    /**
     * Root view of the teacher confirmation dialog or of the new-instructor dialog, whichever was
     * inflated last.
     */
    private View view2;
    /**
     * Family id of the row last tapped. The teacher and new-instructor paths pass it as a string
     * to postInstructorRx to add a group under that class.
     */
    private int familyId;
    private boolean waitForDialog;
    /**
     * Class-number field of the university dialog. mTextWatcher reads it, so it must be assigned
     * before mTextWatcher is attached, as setupAddClassDialogUniv does.
     */
    private EditText dialogClassNumEdTv;

    private TextView dialogTxtVwName;
    private TextView dialogTxtVwNumStr;
    /**
     * Teacher's last name read from preferences. For a teacher it is offered as the instructor,
     * and an empty value stops the teacher confirmation.
     */
    private String tempTeacherLastNm;
    private View view3;
    /**
     * Instructor field of the add-class or new-instructor dialog, whichever was built last. Text
     * watchers and click handlers read it through this field rather than a local.
     */
    private EditText edittxtInstruct;
    /**
     * Button of the tapped row in the non-teacher path. The new-instructor dialog deselects it
     * when it closes.
     */
    private Button currRecycItemBtn;

    /**
     * Adapter for the current rows. Each load builds a new adapter over the new lists instead of
     * updating the old one, and onItemClickListener is attached every time.
     */
    private OnboardClassesRecycAdapter onboardClassesRecycAdapter;
    private TextView classNameTextVw; //chosen class item "selected" under search box
    private TextView instrNameTextVw; //chosen class item "selected" under search box

    private Button mSkipBtn;
    private Button mNextBtnFooter;
    private RecyclerView mRecyclerView;
    private EditTextBackEvent editTxtSearch;
    private TextView titleTxtVw;
    private LinearLayout mHeaderLay;
    private LinearLayout mChosenClassLay;
    /**
     * Card inside mChosenClassLay that holds the class and instructor text views of the chosen
     * item.
     */
    private View chosenClassCard;
    /**
     * Full name of the tapped row, or an empty string when the row entry is null.
     */
    private String familyName;
    /**
     * Title-cased name of the tapped row, shown as the title of the instructor dialogs. It starts
     * as the no_class_avail string and is replaced only when the row entry is not null.
     */
    private String familyNameTitleCase;
    /**
     * Group id from the arguments. When it and currFolderOrFamilyId are both positive,
     * onViewCreated loads that single class, and the instructor chooser then lists only the group
     * with this id. A failed join resets it to -1, after which the chooser lists every group.
     */
    private int adjustGroupId;

    /**
     * True while chosenInstructorList and chosenClassIdList still need one entry per row. Loaders
     * that see it append an empty name and -1 per row and then clear it, and removeSingleItemReset
     * sets it again along with fresh empty lists.
     */
    private boolean initAndLoadLists;
    /**
     * Guard so only one delayed Skip-button reveal is pending at a time; the runnable clears it
     * when it runs.
     */
    private boolean isRunnableSet;
    /**
     * True when the result is a new class or a skip, in which case the host receives a null
     * family. finishExit reads it when its delayed runnable runs, not when it is posted.
     */
    private boolean isNewClassOrSkip;
    /**
     * Class name of the current selection, passed to the host. It starts from the arguments and is
     * cleared to an empty string by removeSingleClass.
     */
    private String newClassName;
    /**
     * Instructor of the current selection, passed to the host. It starts from the arguments, and a
     * non-empty value at creation marks a class as already chosen.
     */
    private String newInstructorStr;
    /**
     * Folder returned by the last successful join, passed to the host and cleared by
     * removeSingleClass.
     */
    private FolderDisplay currFolderDisplay;
    /**
     * Holds a family id when an instructor is picked in the chooser, then the folder id once the
     * join succeeds, and -1 when nothing is joined. removeSingleItemReset deletes by it whenever
     * it is above -1.
     */
    private int currFolderOrFamilyId;
    /**
     * Department names, in the same order as mAllSubjects, used as suggestions in the university
     * dialog. It is an empty array until loadV2DeptList succeeds, and the dialog copies it into
     * its adapter when built, so a later response does not reach an open dialog.
     */
    private String[] schoolTypeArr;
    /**
     * Confirm button of whichever dialog was built last. The text watchers light it with the
     * bluelight background and enable it once the needed fields are filled.
     */
    private Button mJoinClassBtn;
    /**
     * Class passed under FAMILY_DISPLAY. When present, onViewCreated shows it as the only row
     * instead of opening the search.
     */
    private FamilyDisplay mClassJoinFamilyDisplay;
    private RelativeLayout mStepper_bar;
    /**
     * Subject of the tapped row, or of the department chosen in the university dialog, which is
     * then sent with the new class.
     */
    private int subjectId;
    /**
     * Departments returned by loadV2DeptList, matched by name when a suggestion is picked.
     */
    private List<SubjectDisplay> mAllSubjects;
    /**
     * Subject of the department picked from the suggestions. mTextWatcher clears it on any edit,
     * so it stays set only when the text equals a subject name picked from the list.
     */
    private SubjectKey mSubjectKey;
    /**
     * Classes already registered, from the arguments; may be null.
     */
    private ArrayList<String> regdClassNames;
    /**
     * Inflater saved by onCreateView; the dialogs inflate their layouts with it, so they can only
     * be built after the view exists.
     */
    private LayoutInflater inflater;
    private View mFragView;
    /**
     * Updated by the global layout listener; the scroll listener closes the keyboard only while
     * this is true.
     */
    private boolean mKeyboardOpened;
    /**
     * Row index where a successful join stores the folder id in chosenClassIdList. It is set
     * together with classListItemPosition on a row tap, but the 400 path that resets
     * classListItemPosition leaves it alone.
     */
    private int suggListCurrPosition;

    private final int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * The fragment's current callback context, which will be notified of class selections.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Watcher for the department field of the university dialog. Picking a suggestion replaces the
     * text, which clears mSubjectKey here, before the item-click listener looks the subject up
     * again and sets it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // typed department text no longer matches a chosen subject
            Log.d(TAG, "Logging:onTextChanged mSubjectKey = null");
            mSubjectKey = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Dimming only changes the background and does not disable the button; the click
            // handler in setupAddClassDialogUniv rechecks all three fields before posting
            // anything.
            if (s.length() == 0) {
                mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
            } else if (edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv.getText()
                    .length() > 0) {
                mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                mJoinClassBtn.setEnabled(true);
            }

        }
    };
    /**
     * Shared listener attached to every adapter built here, handling taps on class rows, on the
     * add-new footer and on a row's check image.
     */
    OnboardClassesRecycAdapter.OnItemClickListener onItemClickListener
            = new OnboardClassesRecycAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            Log.d(TAG, "Logging: onItemClick position " + position);

            // waitForDialog blocks further row taps until the instructor dialog flow settles. It
            // is cleared when an instructor is picked, when "add a new instructor" is pressed,
            // when the dialog is cancelled, when loading the groups fails or finds none, and when
            // the teacher or add-class dialog closes.
            if (!waitForDialog) {
                waitForDialog = true;
            } else {
                return;
            }

            Utils.hideSoftKeyboard(getActivity());
            // The footer row and the class rows share one position space, so the view type tells
            // them apart.
            int viewType = onboardClassesRecycAdapter.getItemViewType(position);

            // 222 is the footer row for adding a new class
            if (viewType == OnboardClassesRecycAdapter.TYPE_FOOTER) {

                //Not found? Add new option
                if (schoolType == NetworkSubTypeEnum.UNIVERSITY) {
                    setupAddClassDialogUniv(position);
                } else {
                    setupAddClassDialogHS(position);
                }
                postOnboardingEvent(OnboardingEvent.CLASS_NOT_FOUND);

            } else {
                // Both indices record the tapped row for the dialogs and network callbacks that
                // run later.
                classListItemPosition = position;
                suggListCurrPosition = classListItemPosition;
                familyName = "";
                // Default title for a row whose entry is null, replaced by the title-cased full
                // name when the entry exists.
                familyNameTitleCase = getResources().getString(R.string.no_class_avail);

                if (popularFamilyDisplayList.get(classListItemPosition) != null) {
                    familyName = popularFamilyDisplayList.get(classListItemPosition).getFullName();
                    familyNameTitleCase = StringUtils.titleCaseSkipAlphNum(familyName);
                    Log.d(TAG,
                            "Logging: familyNameTitleCase ? " + (familyNameTitleCase));
                }

                // For example, tapping row 3 stores that row's family id here for use by the
                // instructor post.
                familyId = popularFamilyDisplayList.get(classListItemPosition).getFamilyKey()
                        .getId();
                Log.d(TAG, "Logging: onItemClick familyId " + familyId);
                // A teacher does not pick from existing instructors; confirming this dialog adds a
                // group named after the teacher's own last name and joins it.
                if (userType == UserTypeEnum.TEACHER) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.AppCompatAlertDialogStyle);
                    view2 = inflater.inflate(R.layout.dialog_onboard_teach_class, null);

                    mJoinClassBtn = (Button) view2.findViewById(R.id.teach_class);

                    // Read from preferences each time, and also used as the instructor name shown
                    // on the chosen card.
                    tempTeacherLastNm = PreferenceUtils.getUserLastName();

                    String addInstStr = String
                            .format(getResources().getString(R.string.note_teacher_for_this_class),
                                    tempTeacherLastNm);
                    TextView subtitleTxtVw = (TextView) view2.findViewById(R.id.subtitle_txt);
                    subtitleTxtVw.setText(addInstStr);

                    dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);
                    dialogTxtVwName.setText(familyNameTitleCase);

                    dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);

                    // The member count comes first and the space_people string follows it; a class
                    // of 25 members shows "25" followed by that string.
                    dialogTxtVwNumStr.setText(
                            Integer.toString(popularFamilyDisplayList.get(classListItemPosition)
                                    .getSize())
                                    + getResources().getString(R.string.space_people));

                    mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no stored last name, a toast is shown and the dialog stays
                            // open.
                            if (tempTeacherLastNm.length() > 0) {

                                newClassName = familyNameTitleCase;
                                newInstructorStr = tempTeacherLastNm;

                                isNewClassOrSkip = false;
                                // The chosen card is shown at once, before the server answers; a
                                // 400 from the later join hides it again through removeSingleItem.
                                showSingleItem(newClassName, tempTeacherLastNm);
                                Log.d(TAG,
                                        "Logging: onItemClick postInstructorRx familyId " + familyId);
                                Log.d(TAG, "Logging: onItemClick postInstructorRx tempTeacherLastNm "
                                        + tempTeacherLastNm);
                                // postInstructorRx adds the group and, when it comes back, joins
                                // it through addChosenInstructorAndClass.
                                postInstructorRx(Integer.toString(familyId), tempTeacherLastNm);
                                alertDialog.dismiss();
                            } else {

                                Toast.makeText(getActivity(), R.string.error_add_instructor,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    builder.setView(view2);
                    // Runs on cancel and on the dismiss call above alike, so the row-tap guard is
                    // cleared however the dialog closes.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mJoinClassBtn.setSelected(false);
                            waitForDialog = false;
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Saved so the new-instructor dialog can deselect this row's button when it
                    // closes.
                    currRecycItemBtn = (Button) view.findViewById(R.id.placeBtn);
                    if (popularFamilyDisplayList.get(classListItemPosition).getSubject() != null) {
                        subjectId = popularFamilyDisplayList.get(classListItemPosition).getSubject()
                                .getSubjectKey().getId();
                    }

                    // The instructor chooser opens when the groups arrive; if the load fails or
                    // finds none, the tap guard is cleared without a dialog.
                    loadV2GroupsForFamilyRx(familyId);
                }
            }
        }

        // Unchecking a row restores its markup button, clears its instructor and, when the row
        // holds a joined folder id above zero, deletes that class on the server and resets the row
        // and currFolderOrFamilyId to -1. A row whose check image is not visible is left as it is.
        @Override
        public void onCheckImgClick(ImageView chkImgIcon, Button markupButton, int position) {
            Log.d(TAG, "Logging: onCheckImgClick onClick " + chkImgIcon.toString());
            if (chkImgIcon.getVisibility() == View.VISIBLE) {
                markupButton.setVisibility(View.VISIBLE);
                chkImgIcon.setVisibility(View.GONE);

                hasChosenClass = false;
                // The position must exist in the instructor list before either list is touched.
                if (chosenInstructorList != null && position < chosenInstructorList.size()) {
                    chosenInstructorList.set(position, "");

                    // -1 marks a row that was never joined, so only a positive folder id leads to
                    // a delete request.
                    if (chosenClassIdList.get(position) > 0) {

                        removeSingleClass(chosenClassIdList.get(position));

                        currFolderOrFamilyId = -1;
                        chosenClassIdList.set(position, -1);
                    }
                }
            }
        }

    };

    /**
     * Result of postClassRx. A 200 response carrying a group joins that group; a 200 with no body
     * shows the add-instructor error; any other status and any failure show the possible-duplicate
     * error.
     */
    private Callback retrofitPostClassRegisterCallbackListener
            = new Callback<GroupDisplay>() {
        @Override
        public void success(GroupDisplay groupDisplay, Response response) {
            if (response.getStatus() == 200) {
                // The response can arrive after the fragment has left its activity, in which case
                // it is ignored.
                if (!isAdded()) {
                    return;
                }

                if (groupDisplay != null) {
                    Log.d(TAG, "Logging: postClassRx o " + groupDisplay.toString());
                    addChosenInstructorAndClass(groupDisplay, -1);
                } else {
                    Log.e(TAG, "Logging: postInstructorRx fail");
                    Toast.makeText(getActivity(), R.string.error_to_add_instructor,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (response != null) {
                    Log.e(TAG, "Logging: addChosenInstructorAndClass postClassRx "
                            + response.getStatus());
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Builds the arguments read by onCreate. With isOnboarding true, onCreate parses the user and
     * school type from these strings, so schoolType must not be null there, since valueOf of an
     * empty name throws IllegalArgumentException.
     */
    public static LoginOnboardClassesFrag newInstance(int networkId, UserTypeEnum userType,
            NetworkSubTypeEnum schoolType, String instrStr, String className, int currGroupId,
            int folderOrFamilyId, boolean isOnboarding, ArrayList<String> regdClassNames) {
        LoginOnboardClassesFrag fragment = new LoginOnboardClassesFrag();
        Log.d(TAG, "Logging: newInstance currGroupId " + currGroupId);
        Bundle args = new Bundle();
        args.putInt("SCHOOL_NETWORK_ID", networkId);
        args.putString(ARG_USERTYPE, userType.name());
        if (schoolType != null) {
            args.putString(ARG_SCHOOLTYPE, schoolType.name());
        }
        args.putString(ARG_INSTR_NAME, instrStr);
        args.putString(ARG_CLASS_NAME, className);

        // The folder or family id and the group id are stored separately; when both are positive,
        // onViewCreated loads that single class instead of opening the search.
        args.putInt(ARG_CLASS_ID, folderOrFamilyId);
        args.putInt(ARG_GROUP_ID, currGroupId);
        args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        args.putStringArrayList(ARG_REGD_CLASS_NAMES, regdClassNames);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the no-op callbacks with the host activity, throwing ClassCastException if the host
     * does not implement Callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // the host activity must implement Callbacks in order to receive event notifications
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(
                    activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as the chosen lists and loaded departments
        // across configuration changes, while onCreateView still runs again and rebuilds the views
        // from them.
        setRetainInstance(true);
        Bundle bundle = getArguments();

        if (bundle != null) {
            networkId = bundle.getInt("SCHOOL_NETWORK_ID", 0);
            networkList = new ArrayList<>();

            parentId = bundle.getInt("PARENT_ID", 0);

            isOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
            // During onboarding the user and school type come from the arguments; elsewhere the
            // user type comes from preferences and the school counts as a university, so the
            // department list is loaded.
            if (isOnboarding) {
                userType = UserTypeEnum.valueOf(bundle.getString(ARG_USERTYPE, ""));
                schoolType = NetworkSubTypeEnum.valueOf(bundle.getString(ARG_SCHOOLTYPE, ""));
            } else {
                userType = PreferenceUtils.getUserType();
                schoolType = NetworkSubTypeEnum.UNIVERSITY;
            }
            // The search request sends this list as its networks value.
            networkList.add(networkId);

            // Each value falls back to the field's current value when the key is missing.
            newInstructorStr = bundle.getString(ARG_INSTR_NAME, newInstructorStr);
            newClassName = bundle.getString(ARG_CLASS_NAME, newClassName);
            // -1 means no class was passed in, which keeps removeSingleItemReset from deleting
            // anything.
            currFolderOrFamilyId = bundle.getInt(ARG_CLASS_ID, -1);

            adjustGroupId = bundle.getInt(ARG_GROUP_ID, -1);

            Log.d(TAG, "Logging: networkId " + networkId);
            Log.d(TAG, "Logging: adjustGroupId " + adjustGroupId);
            Log.d(TAG, "Logging: currFolderOrFamilyId " + currFolderOrFamilyId);

            regdClassNames = bundle.getStringArrayList(ARG_REGD_CLASS_NAMES);
            mClassJoinFamilyDisplay = (FamilyDisplay) bundle
                    .getSerializable("FAMILY_DISPLAY");
        }

        // An instructor name in the arguments means a class was already chosen, so the view opens
        // on the chosen card.
        if (!StringUtils.isNullOrEmpty(newInstructorStr)) {
            hasChosenClass = true;
        }

        // The lists are created once per instance; on a retained instance they already exist and
        // keep their entries. The department array starts empty until loadV2DeptList fills it.
        if (chosenInstructorList == null) {
            schoolTypeArr = new String[0];
            chosenInstructorList = new ArrayList<>();
            chosenClassIdList = new ArrayList<>();
            initAndLoadLists = true;
        }
        Log.d(TAG, "Logging: initAndLoadLists " + initAndLoadLists);

        // Only the university add-class dialog offers departments, so the list is fetched only for
        // that school type.
        if (schoolType == NetworkSubTypeEnum.UNIVERSITY) {
            loadV2DeptList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "Logging: onCreateView ");
        this.inflater = inflater;
        // Inflated with no parent, so the root view is not attached here and is returned to the
        // framework below.
        mFragView = inflater.inflate(R.layout.frag_onboard_classes, null);

        // Keyboard visibility is inferred by comparing the visible window frame with the root view
        // height on every layout pass.
        mFragView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        mFragView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = mFragView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        // For example, with a root height of 1920 px and a visible bottom of 1100,
                        // keypadHeight is 820, above the threshold of 288, so the keyboard counts
                        // as open; a gap of 100 px for device buttons stays below it.
                        if (keypadHeight > screenHeight * 0.15) {
                            // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            mKeyboardOpened = true;
                        } else {
                            // keyboard is closed
                            mKeyboardOpened = false;
                        }
                    }
                });

        mStepper_bar = (RelativeLayout) mFragView.findViewById(R.id.stepper_bar);
        googleProgressBar = (LinearLayout) mFragView.findViewById(R.id.google_progress);
        googleProgressBarGif = (GifImageView) mFragView.findViewById(R.id.google_progress_gif);

        mChosenClassLay = (LinearLayout) mFragView.findViewById(R.id.item_onboard_class_lay);
        chosenClassCard = (CardView) mFragView.findViewById(R.id.chosen_class_card);
        classNameTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName);
        instrNameTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName2);

        // When the PRO_FOR_ALL shared preference is true, one stepper icon is hidden.
        if (PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL",
                false)) {
            ImageView iconImgVw = (ImageView) mFragView.findViewById(R.id.stepper_school4);
            iconImgVw.setVisibility(View.GONE);
        }

        mRecyclerView = (RecyclerView) mFragView.findViewById(R.id.recyclelist);

        // Vertical list that starts at the first row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, notifyItemChanged redraws a row straight away without a change
        // animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVisibility(View.VISIBLE);

        // Any scroll while the keyboard is open closes it and, during onboarding, brings the Skip
        // button back after a short delay.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (mKeyboardOpened) {
                    closeKeyboard();

                    if (isOnboarding) {
                        showSkipBtnOnKeyboardClose();
                    }
                }
            }
        });

        mHeaderLay = (LinearLayout) mFragView.findViewById(R.id.classes_lay);
        mSkipBtn = (Button) mFragView.findViewById(R.id.skip_school_btn);

        // Skipping reports a null family with isNewClassOrSkip set, together with whatever
        // instructor, class name and folder the fragment holds at that moment.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                postOnboardingEvent(OnboardingEvent.SKIP_CLASS);
                isNewClassOrSkip = true;
                mCallbacks.selectedClassRegd(null, userType, isNewClassOrSkip, newInstructorStr,
                        newClassName, currFolderOrFamilyId, currFolderDisplay);
            }
        });

        mNextBtnFooter = (Button) mFragView.findViewById(R.id.next_to_classes);
        // Outside onboarding there is no stepper and no way to skip.
        if (!isOnboarding) {
            mStepper_bar.setVisibility(View.GONE);
            mSkipBtn.setVisibility(View.GONE);
        }

        mNextBtnFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next reports the row at classListItemPosition as the chosen family, together
                // with the current instructor, name and folder. Opened on a class chosen earlier,
                // with no list loaded, it reports no family, as a new class does.
                isNewClassOrSkip = popularFamilyDisplayList == null;
                // For example, after picking row 2 from a loaded list, the family at index 2 is
                // reported with isNewClassOrSkip false.
                mCallbacks.selectedClassRegd(isNewClassOrSkip ? null : popularFamilyDisplayList.get(classListItemPosition),
                        userType, isNewClassOrSkip, newInstructorStr, newClassName,
                        currFolderOrFamilyId, currFolderDisplay);
            }
        });

        titleTxtVw = (TextView) mFragView.findViewById(R.id.title_textvw);
        editTxtSearch = (EditTextBackEvent) mFragView.findViewById(R.id.hint_edittextvw3);
        // Only during onboarding does the search box wire the back listener and hide the Skip
        // button on touch. The touch listener returns false so the edit text still handles the
        // touch itself.
        if (isOnboarding) {
            editTxtSearch.setOnEditTextImeBackListener(this);
            editTxtSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mSkipBtn.getVisibility() == View.VISIBLE) {
                            mSkipBtn.setVisibility(View.GONE);
                        }
                    }
                    return false;
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            titleTxtVw.setTransitionName("txtview1");
        }

        // Teachers get a different title and lose two stepper icons; every other user type gets
        // the study title.
        switch (userType) {
            case TEACHER:
                titleTxtVw.setText(R.string.what_class_teaching);
                ImageView iconImgVw = (ImageView) mFragView.findViewById(R.id.stepper_school4);
                iconImgVw.setVisibility(View.GONE);
                iconImgVw = (ImageView) mFragView.findViewById(R.id.stepper_school4b);
                iconImgVw.setVisibility(View.GONE);
                break;
            default:
                titleTxtVw.setText(R.string.what_class_study);
        }

        FontUtils.setTypeface(mHeaderLay, R.string.font_light);

        editTxtSearch.setHint(R.string.example_class_bio);

        // With a class already chosen, the chosen card and Next button replace the list and Skip.
        // Tapping the card or its checkbox removes the choice through removeSingleItemReset.
        if (hasChosenClass) {
            mChosenClassLay.setVisibility(View.VISIBLE);
            mChosenClassLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSingleItemReset();
                }
            });
            CheckBox iconImg = (CheckBox) mFragView.findViewById(R.id.item_checkbox);
            iconImg.setVisibility(View.VISIBLE);
            iconImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSingleItemReset();
                }
            });

            // Empty names are not written, so the card keeps its layout text in that case.
            if (!StringUtils.isNullOrEmpty(newClassName)) {
                classNameTextVw.setText(newClassName);
            }
            if (!StringUtils.isNullOrEmpty(newInstructorStr)) {
                instrNameTextVw.setText(getString(R.string.instructor_colon) + newInstructorStr);
            }

            mRecyclerView.setVisibility(View.GONE);
            mSkipBtn.setVisibility(View.GONE);
            mNextBtnFooter.setVisibility(View.VISIBLE);
        } else {
            mNextBtnFooter.setVisibility(View.GONE);
        }

        return mFragView;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "Logging:onViewCreated hasChosenClass " + hasChosenClass);
        // The search and done actions only hide the keyboard and consume the event; the search
        // itself runs from onTextChanged as the user types.
        editTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });
        // Three ways in: a class passed in is shown as the only row; a positive group id together
        // with a positive class id loads that single class and tells the host to reset the adjust
        // values; otherwise the search box gets focus and the keyboard.
        if (mClassJoinFamilyDisplay != null) {
            displaySearchedForClass(mClassJoinFamilyDisplay);
        } else if (adjustGroupId > 0 && currFolderOrFamilyId > 0) {

            loadV2singleClassRx(currFolderOrFamilyId);
            mCallbacks.resetAdjust();
        } else {
            // Puts the cursor after any existing text before focusing.
            editTxtSearch.setSelection(editTxtSearch.getText().length());
            editTxtSearch.requestFocus();
            mSkipBtn.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
            // show it.
            imm.showSoftInput(editTxtSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Called when Back closes the keyboard from the search box.
     */
    @Override
    public void onImeBack(EditTextBackEvent ctrl, String text) {
        showSkipBtnOnKeyboardClose();
    }

    /**
     * Shows the Skip button 200 ms later, only during onboarding. The isRunnableSet guard drops
     * further calls while a reveal is pending, and the runnable clears the guard when it runs.
     */
    public void showSkipBtnOnKeyboardClose() {
        if (isOnboarding) {
            if (!isRunnableSet) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mSkipBtn.setVisibility(View.VISIBLE);
                        isRunnableSet = false;
                    }
                };
                isRunnableSet = true;
                handler.postDelayed(runnable, 200);
            }
        }
    }

    //hide when scrolling
    private void closeKeyboard() {

        // hide virtual keyboard
        View view = getActivity().getCurrentFocus();
        // Uses the window token of whichever view has focus in the activity; with no focused view,
        // nothing happens.
        if (view != null) {
            InputMethodManager inputManager
                    = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // clear the old search text
        editTxtSearch.setText("");
        // removed first so the watcher is never registered twice
        editTxtSearch.removeTextChangedListener(this);
        editTxtSearch.addTextChangedListener(this);

        // Intercom in-app messages are hidden while this screen is shown.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    /**
     * Back to the no-op callbacks, so delayed runnables posted by finishExit or
     * setSingleItemBeforeExit that fire after detach reach empty methods.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Required by TextWatcher; only onTextChanged acts on the search text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Onboarding events are posted with the user's token, and only while onboarding.
     */
    private void postOnboardingEvent(OnboardingEvent onboardingEvent) {
        if (isOnboarding) {
            UserActivity.postOnboardingEvent(PreferenceUtils.getToken(),
                    onboardingEvent);
        }
    }

    /**
     * Shows a single class as the only row, with no add-new footer. The chosen lists get an entry
     * only if they are waiting to be initialized, so a retained list may already hold entries from
     * an earlier load. A null class shows the no-classes toast instead.
     */
    private void displayClassFromAdjust(FamilyDisplay familyDisplay) {

        if (familyDisplay != null) {
            popularFamilyDisplayList = new ArrayList<>();
            popularFamilyDisplayList.add(familyDisplay);
            Log.d(TAG, "Logging: displaySearchedForClass familyDisplay " + familyDisplay);
            // The list holds exactly one class here, so this loop runs once.
            for (int i = 0; i < popularFamilyDisplayList.size(); i++) {

                if (initAndLoadLists) {
                    chosenInstructorList.add("");
                    chosenClassIdList.add(-1);
                }
            }

            initAndLoadLists = false;

            onboardClassesRecycAdapter
                    = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
                    getResources().getString(R.string.space_people),
                    getResources().getString(R.string.add_new_class),
                    getResources().getString(R.string.instructor_colon),
                    userType
            );

            mRecyclerView.setAdapter(onboardClassesRecycAdapter);
            onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Used by onViewCreated for a class passed in under FAMILY_DISPLAY. It builds the one-row list
     * and adapter in the same way as displayClassFromAdjust, and a null class shows the no-classes
     * toast.
     */
    private void displaySearchedForClass(FamilyDisplay familyDisplay) {

        if (familyDisplay != null) {
            popularFamilyDisplayList = new ArrayList<>();
            popularFamilyDisplayList.add(familyDisplay);
            Log.d(TAG, "Logging: displaySearchedForClass familyDisplay " + familyDisplay);
            for (int i = 0; i < popularFamilyDisplayList.size(); i++) {

                if (initAndLoadLists) {
                    chosenInstructorList.add("");
                    chosenClassIdList.add(-1);
                }
            }

            initAndLoadLists = false;

            onboardClassesRecycAdapter
                    = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
                    getResources().getString(R.string.space_people),
                    getResources().getString(R.string.add_new_class),
                    getResources().getString(R.string.instructor_colon),
                    userType
            );

            mRecyclerView.setAdapter(onboardClassesRecycAdapter);
            onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**
     * Reverts only the screen to the list view. Unlike removeSingleItemReset, it deletes nothing
     * on the server and keeps the chosen lists; the 400 join failure uses it.
     */
    private void removeSingleItem() {
        Log.d(TAG, "Logging: removeSingleItemReset currFolderOrFamilyId " + currFolderOrFamilyId);
        mChosenClassLay.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mNextBtnFooter.setVisibility(View.GONE);
    }

    /**
     * Reverts a user's choice: deletes the class when currFolderOrFamilyId is above -1, returns
     * the screen to the list, and starts new empty chosen lists marked for filling by the next
     * load.
     */
    private void removeSingleItemReset() {
        Log.d(TAG, "Logging: removeSingleItemReset currFolderOrFamilyId " + currFolderOrFamilyId);
        if (currFolderOrFamilyId > -1) {
            removeSingleClass(currFolderOrFamilyId);
        }

        mChosenClassLay.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mNextBtnFooter.setVisibility(View.GONE);

        // reset the lists so they are rebuilt on the next load
        initAndLoadLists = true;
        chosenInstructorList = new ArrayList<>();
        chosenClassIdList = new ArrayList<>();
    }

    /**
     * Binding adapter for the xml attribute "font" that sets the typeface of the
     * TextView from a font file in the assets' fonts folder.
     *
     * @param view TextView to set font on
     * @param font font file name in the assets' fonts folder
     */
    @BindingAdapter("font")
    public static void setFont(TextView view, String font) {
        Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(),
                "fonts/" + font);
        view.setTypeface(typeface);
    }

    /**
     * Detaches the adapter, mTextWatcher and click listener from the department field; does
     * nothing if no field has been assigned yet.
     */
    private void clearAutoCompleteEditText() {
        if (mEdTxtDeptName != null) {
            mEdTxtDeptName.setAdapter(null);
            mEdTxtDeptName.removeTextChangedListener(mTextWatcher);
            mEdTxtDeptName.setOnClickListener(null);
        }
    }

    /**
     * Builds the university add-class dialog with a department field that autocompletes, a class
     * number field and an instructor field. Join lights up once all three are filled and the
     * department matches a subject. On Join the class name becomes department plus number, the
     * chosen card is shown, and the new class is posted.
     */
    private void setupAddClassDialogUniv(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyle);
        view3 = inflater.inflate(R.layout.dialog_onboard_add_class, null);

        mJoinClassBtn = (Button) view3.findViewById(R.id.next_btn);
        edittxtInstruct = (EditText) view3.findViewById(R.id.instructor_name);
        dialogClassNumEdTv = (EditText) view3.findViewById(R.id.class_number_ed);

        mEdTxtDeptName = (AutoCompleteTextView) view3.findViewById(R.id.class_type);

        clearAutoCompleteEditText();
        mEdTxtDeptName.setText("");
        ArrayAdapter adapter;
        // Onboarding uses its own black list item layout for the suggestions; elsewhere the
        // platform's simple list item is used.
        if (isOnboarding) {
            adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.listview_item_simple_black, schoolTypeArr);
        } else {
            adapter
                    = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                    schoolTypeArr);
        }

        mEdTxtDeptName.setAdapter(adapter);
        // The filtered suggestion list's positions do not line up with mAllSubjects, so the
        // subject is found by comparing the field's text with each subject name instead of by
        // position.
        mEdTxtDeptName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A position past the end of the subject list is ignored.
                if (position >= mAllSubjects.size()) {
                    //This is a "No Results" item, ignore it.

                } else {
                    int size = mAllSubjects.size();
                    String curr = mEdTxtDeptName.getText().toString();

                    for (int i = 0; i < size; i++) {

                        // The match is exact and case sensitive, and the first subject with that
                        // name is taken.
                        if (mAllSubjects.get(i).getName().equals(curr)) {
                            mSubjectKey = mAllSubjects.get(i).getSubjectKey();
                            if (edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv
                                    .getText().length() > 0) {
                                mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                                mJoinClassBtn.setEnabled(true);
                            }

                            break;
                        } else {
                            continue;
                        }
                    }
                }
            }
        });
        // Attached after the field was cleared above, so that clearing does not run the watcher.
        mEdTxtDeptName.addTextChangedListener(mTextWatcher);

        // For a teacher the instructor field is hidden and filled with the teacher's last name, so
        // Join needs only a class number and a matched department.
        if (userType == UserTypeEnum.TEACHER) {

            tempTeacherLastNm = PreferenceUtils.getUserLastName();

            String addTeacherName = String
                    .format(getResources().getString(R.string.note_teacher_for_this_class),
                            tempTeacherLastNm);
            TextView subtitleTxtVw = (TextView) view3.findViewById(R.id.subtitle_txt);
            subtitleTxtVw.setText(addTeacherName);
            subtitleTxtVw.setVisibility(View.VISIBLE);

            edittxtInstruct.setVisibility(View.GONE);

            LinearLayout notes = (LinearLayout) view3.findViewById(R.id.instructor_title);
            notes.setVisibility(View.GONE);

            edittxtInstruct.setText(tempTeacherLastNm);

            dialogClassNumEdTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                    } else if (mSubjectKey != null) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                        mJoinClassBtn.setEnabled(true);
                    }
                }
            });
        } else {
            // For other users, each of the three fields lights Join when the other two are already
            // valid.
            edittxtInstruct.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // When either the class number or the subject is missing, editing the
                    // instructor leaves the button as it is.
                    if (dialogClassNumEdTv.getText().length() > 0 && mSubjectKey != null) {
                        if (s.length() == 0) {
                            mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                        } else {
                            mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                            mJoinClassBtn.setEnabled(true);
                        }
                    }
                }
            });
            dialogClassNumEdTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                    } else if (edittxtInstruct.getText().length() > 0 && mSubjectKey != null) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                        mJoinClassBtn.setEnabled(true);
                    }
                }
            });
        }

        // Nothing is posted unless the instructor, class number and matched subject are all
        // present.
        mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv.getText()
                        .length() > 0 && mSubjectKey != null) {

                    // Stored so it goes out with the new class post.
                    subjectId = mSubjectKey.getId();
                    // For example, the department "Biology" and the number "101" give the class
                    // name "Biology 101".
                    newClassName = mEdTxtDeptName.getText().toString() + " " + dialogClassNumEdTv
                            .getText()
                            .toString();

                    mEdTxtDeptName.clearFocus();
                    dialogClassNumEdTv.clearFocus();
                    Utils.hideSoftKeyboard(alertDialog);

                    Log.d(TAG, "Logging: mJoinClassBtn.setOnClickListener newClassName "
                            + newClassName);

                    // With isNewClassOrSkip true, finishExit later reports a null family together
                    // with this new class name.
                    isNewClassOrSkip = true;
                    showSingleItem(newClassName, edittxtInstruct.getText().toString());
                    // Only the number is sent as the family name; the department reaches the
                    // server as the subject id.
                    postClassRx(dialogClassNumEdTv.getText().toString(), subjectId,
                            edittxtInstruct.getText().toString());


                    alertDialog.dismiss();
                } else if (edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv.getText()
                        .length() > 0 && mSubjectKey == null) {
                    // Instructor and number are filled but the department text matches no picked
                    // subject, so the department field is cleared and focused for a new choice.
                    mEdTxtDeptName.setText("");
                    mEdTxtDeptName.requestFocus();

                    Toast.makeText(getActivity(), R.string.error_add_department,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Reached when the instructor or the class number is empty.
                    Toast.makeText(getActivity(), R.string.error_add_all, Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setView(view3);
        // Clears the row-tap guard however the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "Logging: dialog_onboard_add_class setOnDismissListener " + dialog);
                waitForDialog = false;
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the high-school add-class dialog: a free-text class name prefilled from the search
     * box and an instructor name, with no department. A teacher's name is filled in and hidden, so
     * only the class name is needed.
     */
    private void setupAddClassDialogHS(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyle);
        view3 = inflater.inflate(R.layout.dialog_onboard_add_highschool_class, null);

        final EditText mEdTxtClassName = (EditText) view3.findViewById(R.id.class_name);

        // Starts from what the user searched for, with the cursor at the end.
        mEdTxtClassName.setText(editTxtSearch.getText().toString());

        mEdTxtClassName.setSelection(mEdTxtClassName.getText().length());
        mEdTxtClassName.requestFocus();

        mJoinClassBtn = (Button) view3.findViewById(R.id.next_btn);
        edittxtInstruct = (EditText) view3.findViewById(R.id.instructor_name);

        // Both views are null-checked here before use.
        if (userType == UserTypeEnum.TEACHER) {

            tempTeacherLastNm = PreferenceUtils.getUserLastName();

            String addTeacherName = String
                    .format(getResources().getString(R.string.note_teacher_for_this_class),
                            tempTeacherLastNm);
            TextView subtitleTxtVw = (TextView) view3.findViewById(R.id.subtitle_txt);

            if (subtitleTxtVw != null && !StringUtils.isNullOrEmpty(addTeacherName)) {
                subtitleTxtVw.setText(addTeacherName);
                subtitleTxtVw.setVisibility(View.VISIBLE);
            }
            edittxtInstruct.setText(tempTeacherLastNm);
            edittxtInstruct.setVisibility(View.GONE);

            LinearLayout notes = (LinearLayout) view3.findViewById(R.id.instructor_title);
            if (notes != null) {
                notes.setVisibility(View.GONE);
            }

            mEdTxtClassName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                    } else {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                        mJoinClassBtn.setEnabled(true);
                    }
                }
            });
        } else {
            // For other users, each field lights Join once the other field also has text.
            mEdTxtClassName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                    } else if (edittxtInstruct.getText().length() > 0) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                        mJoinClassBtn.setEnabled(true);
                    }
                }
            });

            edittxtInstruct.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                    } else if (mEdTxtClassName.getText().length() > 0) {
                        mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                        mJoinClassBtn.setEnabled(true);
                    }
                }
            });
        }
        // Both the class name and the instructor must be non-empty before anything is posted.
        mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mEdTxtClassName.getText().length() > 0 && edittxtInstruct.getText().length()
                        > 0) {

                    newClassName = mEdTxtClassName.getText().toString();

                    Log.d(TAG, "Logging: mJoinClassBtn.setOnClickListener classNameEdTv newClassName "
                            + newClassName);

                    Utils.hideSoftKeyboard(alertDialog);

                    isNewClassOrSkip = true;
                    showSingleItem(newClassName, edittxtInstruct.getText().toString());

                    // -1 tells postClassRx to leave out the subject.
                    postClassRx(mEdTxtClassName.getText().toString(), -1,
                            edittxtInstruct.getText().toString());
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), R.string.error_add_all, Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setView(view3);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "Logging: dialog_onboard_add_class setOnDismissListener " + dialog);
                waitForDialog = false;
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Each change with more than two characters sends a search; one or two characters do nothing.
     * For example, typing "Bio" sends no request for "B" or "Bi" and one request for "Bio", and
     * "Biol" sends another. Clearing the box empties the list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!StringUtils.isNullOrEmpty(s)) {
            if (s.length() > 2) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_QUERY, s.toString());

                loadV2SearchClassesListRx(s.toString());
            }
        } else {
            // An empty box swaps in an empty adapter, but only if a list and adapter already
            // exist.
            if (mRecyclerView != null && onboardClassesRecycAdapter != null) {
                chosenInstructorList = new ArrayList<>();
                popularFamilyDisplayList = new ArrayList<>();
                onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(popularFamilyDisplayList,
                        chosenInstructorList,
                        getResources().getString(R.string.space_people),
                        getResources().getString(R.string.add_new_class),
                        getResources().getString(R.string.instructor_colon),
                        userType
                );
                mRecyclerView.setAdapter(onboardClassesRecycAdapter);
                onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
            }
        }
    }

    /**
     * Shows the chosen card, then reports the choice to the host after a delay of 2200 ms during
     * onboarding or 300 ms otherwise. A non-null class name is reported as a new class with a null
     * family; a null name reports the tapped row's family instead.
     */
    private void setSingleItemBeforeExit(String newClassName, String instructorStr) {
        this.newClassName = newClassName;

        // Redraws the tapped row so it picks up its instructor entry.
        onboardClassesRecycAdapter.notifyItemChanged(classListItemPosition);
        mChosenClassLay.setVisibility(View.VISIBLE);
        mSkipBtn.setVisibility(View.GONE);
        hasChosenClass = true;

        if (this.newClassName != null) {
            classNameTextVw.setText(this.newClassName);
        } else {
            classNameTextVw.setText(
                    StringUtils.titleCaseSkipAlphNum(
                            popularFamilyDisplayList.get(classListItemPosition).getFullName()));
        }
        instrNameTextVw.setText(getString(R.string.instructor_colon) + instructorStr);

        // The handler is created on the calling thread, the main thread here, so the runnable runs
        // there.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (LoginOnboardClassesFrag.this.newClassName != null) {
                    mCallbacks.selectedClassRegd(null, userType, true, newInstructorStr,
                            LoginOnboardClassesFrag.this.newClassName, currFolderOrFamilyId,
                            currFolderDisplay);
                } else {
                    mCallbacks.selectedClassRegd(popularFamilyDisplayList.get(classListItemPosition),
                            userType, false, newInstructorStr,
                            LoginOnboardClassesFrag.this.newClassName, currFolderOrFamilyId,
                            currFolderDisplay);
                }
            }
        };
        // delay so the chosen item is shown before leaving
        if (isOnboarding) {
            handler.postDelayed(runnable, 2200);
        } else {
            handler.postDelayed(runnable, 300);
        }
    }

    /**
     * Shows the choice before the server confirms it: the chosen card replaces the list, Skip is
     * hidden, and during onboarding a progress view appears. A null class name falls back to the
     * tapped row's title-cased name when the index is in range.
     */
    private void showSingleItem(String newClassName, String newInstructorStr) {
        this.newClassName = newClassName;

        onboardClassesRecycAdapter.notifyItemChanged(classListItemPosition);
        mChosenClassLay.setVisibility(View.VISIBLE);
        mSkipBtn.setVisibility(View.GONE);
        hasChosenClass = true;

        // The class name from the dialog takes precedence over the row's name.
        if (this.newClassName != null) {
            classNameTextVw.setText(this.newClassName);
        } else {
            if (classListItemPosition > -1
                    && classListItemPosition < popularFamilyDisplayList.size()) {
                classNameTextVw.setText(
                        StringUtils.titleCaseSkipAlphNum(
                                popularFamilyDisplayList.get(classListItemPosition).getFullName()));
            }
        }
        instrNameTextVw.setText(getString(R.string.instructor_colon) + newInstructorStr);

        // Hiding the list here is undone by removeSingleItem or removeSingleItemReset.
        mRecyclerView.setVisibility(View.GONE);
        if (isOnboarding) {
            googleProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after a successful join. It posts the host callback with a delay of 1800 ms during
     * onboarding or 200 ms otherwise, using the class and instructor names passed in.
     */
    private void finishExit(final String newClassName, final String newInstructorStr) {
        Log.d(TAG, "Logging: finishExit() called with: " + "newClassName = [" + newClassName + "], " +
                "newInstructorStr = [" + newInstructorStr + "]");

        // delay so the chosen item is shown before leaving
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Read when the runnable runs, so a change made during the delay decides between a
                // null family and the row at classListItemPosition.
                if (isNewClassOrSkip) {
                    mCallbacks.selectedClassRegd(null, userType, true, newInstructorStr,
                            newClassName, currFolderOrFamilyId, currFolderDisplay);
                } else {
                    mCallbacks.selectedClassRegd(popularFamilyDisplayList.get(classListItemPosition),
                            userType, false, newInstructorStr, newClassName, currFolderOrFamilyId,
                            currFolderDisplay);
                }
            }
        };
        if (isOnboarding) {
            handler.postDelayed(runnable, 1800);
        } else {
            handler.postDelayed(runnable, 200);
        }
    }

    /**
     * Flattens the search results by relevancy, grouping results from the user's networks by school
     *
     * @param searchResults search results from the network request, keyed by relevancy
     */
    private List<Entity> unrollFamilySearchResults(
            Map<SearchRelevancy, List<FamilyDisplay>> searchResults, UserContainer user) {
        List<Entity> unrolledResults = new ArrayList<>();
        // Relevancy levels are visited in the enum's declaration order.
        for (SearchRelevancy relevancy : SearchRelevancy.values()) {
            List<FamilyDisplay> familyResults = searchResults.get(relevancy);
            if (familyResults != null && familyResults.size() != 0) {
                // With no user or no user networks, the list stays empty and nothing is grouped.
                List<NetworkDisplay> networks = Collections.emptyList();
                if (user != null && user.getNetworks() != null) {
                    networks = user.getNetworks();
                }

                // Only the MY_NETWORK bucket adds entries; the other relevancy levels are visited
                // and logged but add nothing to the result.
                if (relevancy.equals(SearchRelevancy.MY_NETWORK) && !networks.isEmpty()) {
                    // SparseArray keeps its keys sorted, so schools come out in ascending id
                    // order. For example, results from schools 7, 3 and 7 give a header for school
                    // 3 with one class, then a header for school 7 with two classes in their
                    // original order.
                    SparseArray<List<FamilyDisplay>> resultsBySchoolMap
                            = new SparseArray<>();
                    for (FamilyDisplay familyDisplay : familyResults) {
                        // Results with no network key are left out.
                        if (familyDisplay.getNetworkKey() != null) {
                            Integer schoolId = familyDisplay.getNetworkKey().getId();
                            if (resultsBySchoolMap.get(schoolId) == null) {
                                resultsBySchoolMap
                                        .put(schoolId, new ArrayList<FamilyDisplay>());
                            }
                            resultsBySchoolMap.get(schoolId).add(familyDisplay);
                        }
                    }

                    for (int i = 0; i < resultsBySchoolMap.size(); i++) {
                        Integer schoolId = resultsBySchoolMap.keyAt(i);
                        // Used as the header when no user network has this school's id.
                        String schoolName = "My School";
                        for (NetworkDisplay network : networks) {
                            if (network.getEntityKey().getId().equals(schoolId)) {
                                schoolName = network.getName();
                                break;
                            }
                        }
                        unrolledResults.add(
                                new SearchResultLoader.SearchResultHeader(schoolName));
                        unrollHelper(unrolledResults, resultsBySchoolMap.valueAt(i));
                    }
                }
                Log.d(TAG, "Logging: relevancy " + relevancy);
            }
        }
        return unrolledResults;
    }

    /**
     * Helper function for adding and truncating a list of results
     *
     * @param unrolledResults Destination loaded with results
     * @param item Entities being loaded, e.g. Family etc
     */
    private void unrollHelper(List<Entity> unrolledResults, List<? extends Entity> item) {
        // Lists of up to NUM_RESULTS_TO_SHOW entries are added whole.
        if (item.size() > NUM_RESULTS_TO_SHOW) {

            // Add the elements to be shown, then a "More Items" item holding the hidden elements
            List<? extends Entity> itemHeadSubset = item.subList(0, NUM_RESULTS_TO_SHOW);
            // Both parts are subList views of the given list, so later changes to that list show
            // through.
            unrolledResults.addAll(itemHeadSubset);
            unrolledResults.add(
                    new SearchResultLoader.SearchResultMore(item.subList(NUM_RESULTS_TO_SHOW, item.size())));
        } else {
            unrolledResults.addAll(item);
        }
    }

    /**
     * Fetches up to NUM_RESULTS_TO_GET popular classes on the network, drops classes already
     * registered, and shows the rest without an add-new footer. An empty response shows the
     * no-classes toast, and a failure shows the server error.
     */
    private void loadV2PopularClassesRx() {
        ApiV2RestClient.getApiV2Client(
                FamilyDisplay.class, new FamilyDisplayDeserializer())
                .getClassesPopularRx(networkId, NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2PopularClassesRx retrofitError " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> familyDisplays) {

                        // The response can come back after the fragment has left its activity, so
                        // it is ignored then.
                        if (!isAdded()) {
                            return;
                        }

                        if (familyDisplays == null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The registered-name filter below runs only when the server returned at
                        // least one class.
                        if (familyDisplays.size() > 0) {

                            // this removes already registered classes
                            if (regdClassNames != null && regdClassNames.size() > 0) {
                                // For example, popular classes A, B and C with B already
                                // registered leave A and C. A match needs the full names to be
                                // exactly equal.
                                popularFamilyDisplayList = new ArrayList<FamilyDisplay>();
                                for (int i = 0; i < familyDisplays.size(); i++) {
                                    boolean isED = false;
                                    for (int j = 0; j < regdClassNames.size(); j++) {

                                        if (familyDisplays.get(i).getFullName()
                                                .equals(regdClassNames.get(j))) {
                                            isED = true;
                                        }
                                    }
                                    if (!isED) {

                                        popularFamilyDisplayList.add(familyDisplays.get(i));
                                    }
                                }
                            } else {
                                popularFamilyDisplayList = familyDisplays;
                            }

                            // Per-row entries are added only on the first fill, so a later reload
                            // keeps the old entries.
                            for (int i = 0; i < popularFamilyDisplayList.size(); i++) {

                                if (initAndLoadLists) {
                                    chosenInstructorList.add("");
                                    chosenClassIdList.add(-1);
                                }
                            }

                            initAndLoadLists = false;

                            onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(
                                    popularFamilyDisplayList,
                                    chosenInstructorList,
                                    getResources().getString(R.string.space_people),
                                    getResources().getString(R.string.add_new_class),
                                    getResources().getString(R.string.instructor_colon),
                                    userType
                            );

                            mRecyclerView.setAdapter(onboardClassesRecycAdapter);
                            onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
                        } else {
                            Toast.makeText(getActivity(), R.string.error_no_classes_found,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void loadV2SearchClassesListRx(String querySearched) {

        // The request body carries the text, the result limit and the network list.
        Map<String, Object> map = new HashMap<>();
        map.put("text", querySearched);

        map.put("limit", NUM_RESULTS_TO_GET);
        map.put("networks", networkList);

        ApiV2RestClient
                .getApiV2Client(
                        NetworkKey.class, new NetworkKeyDeserializer(),
                        SubjectDisplay.class, new SubjectDisplayDeserializer(),
                        GroupKey.class, new GroupKeyDeserializer(),
                        FamilyKey.class, new FamilyKeyDeserializer())
                .addClassSearchQuery(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getRecentSearchesRx " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> familyDisplays) {
                        if (!isAdded()) {
                            return;
                        }

                        // A null response shows the no-classes toast.
                        if (familyDisplays != null) {

                            // Results are shown only if the box still holds more than two
                            // characters, so a response that comes back after the text was cut to
                            // two or fewer characters is dropped.
                            if (editTxtSearch.getText() != null
                                    && editTxtSearch.getText().length() > 2) {

                                if (familyDisplays.size() >= 0) {
                                    popularFamilyDisplayList = familyDisplays;
                                    // Every search result starts with no chosen instructor;
                                    // chosenClassIdList is not rebuilt here.
                                    chosenInstructorList = new ArrayList<>();
                                    for (int i = 0; i < popularFamilyDisplayList.size(); i++) {

                                        chosenInstructorList.add("");
                                    }

                                    // footer row for adding a new class
                                    View footerView
                                            = inflater.inflate(R.layout.recyc_item_class_add_new, null);

                                    String searchTxt = "";
                                    if (editTxtSearch.getText() != null
                                            && editTxtSearch.getText().length() > 0) {
                                        searchTxt = editTxtSearch.getText().toString();
                                    }
                                    // Unlike the other loaders, the search result gets the add-new
                                    // footer, passed the current search text.
                                    onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(
                                            popularFamilyDisplayList,
                                            chosenInstructorList,
                                            getResources().getString(R.string.space_people),
                                            getResources().getString(R.string.add_new_class),
                                            getResources().getString(R.string.instructor_colon),
                                            userType
                                    );

                                    onboardClassesRecycAdapter.addFooter(footerView, searchTxt);

                                    mRecyclerView.setAdapter(onboardClassesRecycAdapter);
                                    onboardClassesRecycAdapter
                                            .setOnItemClickListener(onItemClickListener);
                                }
                            } else if (editTxtSearch.getText() != null
                                    && editTxtSearch.getText().length() > 2) {
                                Toast.makeText(getActivity(), R.string.error_no_classes_found,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.error_no_classes_found,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void postClassRx(String classNumStr, int subjectId, String instructorStr) {

        // Fires the submit event first, even if the post later fails.
        postOnboardingEvent(OnboardingEvent.SUBMIT_CLASS_ADD);

        newInstructorStr = instructorStr;
        Map<String, Object> topicFolderMap = new HashMap<>();
        topicFolderMap.put("familyName", classNumStr);
        topicFolderMap.put("groupName", newInstructorStr);

        // A negative subject id, as the high-school dialog passes, leaves the subject key out of
        // the request.
        if (subjectId >= 0) {
            topicFolderMap.put("subject", subjectId);
        }

        topicFolderMap.put("network", networkId);

        // Uses a Retrofit Callback instead of an Observable; the result goes to
        // retrofitPostClassRegisterCallbackListener, which joins the returned group.
        ApiV2RestClient.getApiV2Client(
                FamilyDisplay.class, new FamilyDisplayDeserializer(),
                GroupKey.class, new GroupKeyDeserializer())
                .addFamilyPost(topicFolderMap, retrofitPostClassRegisterCallbackListener);
    }

    private void postInstructorRx(String familyIdStr, String instructorStr) {

        // The new group carries only the instructor's name; the class is chosen by the family id
        // in the request path.
        Map<String, String> map = new HashMap<>();
        map.put("groupName", instructorStr);

        ApiV2RestClient
                .getApiV2Client(
                        FamilyDisplay.class, new FamilyDisplayDeserializer(),
                        GroupKey.class, new GroupKeyDeserializer())
                .addGroupPostRx(familyIdStr, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupDisplay>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: postInstructorRx " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(GroupDisplay groupDisplay) {

                        if (!isAdded()) {
                            return;
                        }
                        // The event is posted before the null check, so it is sent even when no
                        // group comes back.
                        postOnboardingEvent(OnboardingEvent.PROF_NOT_FOUND);
                        if (groupDisplay != null) {

                            addChosenInstructorAndClass(groupDisplay, -1);
                        } else {
                            Log.e(TAG, "Logging: postInstructorRx fail");
                            Toast.makeText(getActivity(), R.string.error_to_add_instructor,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    //load instructors for a given class

    private void loadV2GroupsForFamilyRx(int thisFamilyId) {

        // Fetches the groups of a class and shows them as an instructor chooser titled with
        // familyNameTitleCase. Picking one joins that group; "add a new instructor" opens a dialog
        // that creates a group and then joins it.
        Log.d(TAG, "Logging: thisFamilyId " + thisFamilyId);
        ApiV2RestClient
                .getApiV2Client(
                        FamilyDisplay.class, new FamilyDisplayDeserializer(),
                        GroupKey.class, new GroupKeyDeserializer())
                .getGroupsForFamilyRx(thisFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<GroupDisplay>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2GroupsForFamilyRx retrofitError " + e);
                        waitForDialog = false;
                    }

                    @Override
                    public void onNext(ArrayList<GroupDisplay> result) {

                        if (!isAdded()) {
                            return;
                        }

                        Log.d(TAG, "Logging: loadV2GroupsForFamilyRx result " + result);
                        if (result != null) {

                            // An empty result clears the row-tap guard and shows no dialog.
                            if (result.size() > 0) {
                                groupDisplayList = new ArrayList<>();

                                ArrayList<String> instructorStrList = new ArrayList<String>();

                                // Names and groups are added in the same order, so chooser
                                // position n maps to groupDisplayList entry n.
                                for (GroupDisplay groupDisplay : result) {

                                    // When an adjust group id is set, only the group with that id
                                    // gets a name in the list, and all other groups are skipped.
                                    // With no adjust id, every group name is listed in server
                                    // order. groupDisplayList keeps the listed groups, in the
                                    // order of their names.
                                    if (adjustGroupId > 0 && groupDisplay.getGroupKey() != null) {

                                        if (groupDisplay.getGroupKey().getId() == adjustGroupId) {

                                            groupDisplayList.add(groupDisplay);
                                            instructorStrList.add(groupDisplay.getName());
                                        }
                                        continue;
                                    }
                                    Log.d(TAG,
                                            "Logging: loadV2GroupsForFamilyRx groupDisplay.getName() " +
                                                    groupDisplay.getName());

                                    groupDisplayList.add(groupDisplay);
                                    instructorStrList.add(groupDisplay.getName());
                                }

                                /*
                                 *show dialog with all available instructors
                                 */

                                ArrayAdapter instructorsAdapter;
                                // Same choice of list item layout as the department suggestions.
                                if (isOnboarding) {
                                    instructorsAdapter = new ArrayAdapter<>(getActivity(),
                                            R.layout.listview_item_simple_black,
                                            instructorStrList);
                                } else {
                                    instructorsAdapter = new ArrayAdapter<>(
                                            getActivity(),
                                            android.R.layout.simple_list_item_1,
                                            instructorStrList);
                                }

                                // The title view shows the tapped class's name.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                                        R.style.MatlDesignDialogTheme);

                                View titleView
                                        = inflater.inflate(
                                        R.layout.dialog_custom_title_choose_instruct, null);

                                TextView titleTxtVw = (TextView) titleView.findViewById(R.id.class_name);
                                titleTxtVw.setText(familyNameTitleCase);

                                builder.setCustomTitle(titleView);

                                View view = inflater.inflate(R.layout.dialog_onboard_listitem, null);
                                ListView instructorListView
                                        = (ListView) view.findViewById(R.id.instrctListView);

                                // Without loaded rows there is no class to attach a pick to, so
                                // the guard is cleared and no dialog is shown.
                                if (popularFamilyDisplayList == null || popularFamilyDisplayList
                                        .isEmpty()) {
                                    waitForDialog = false;
                                    return;
                                }

                                // A pick writes the instructor into the tapped row, keeps the
                                // class's family id in currFolderOrFamilyId until the join returns
                                // a folder id, shows the chosen card, and joins the group at the
                                // same chooser position.
                                instructorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                                        waitForDialog = false;
                                        if (classListItemPosition >= 0) {

                                            if (position < adapterView.getCount()) {

                                                chosenInstructorList.set(classListItemPosition,
                                                        adapterView
                                                                .getItemAtPosition(position).toString());
                                                onboardClassesRecycAdapter
                                                        .notifyItemChanged(classListItemPosition);
                                                // For example, picking an instructor for row 0
                                                // stores row 0's family id here; a successful join
                                                // then replaces it with the folder id.
                                                currFolderOrFamilyId
                                                        = popularFamilyDisplayList.get(
                                                        classListItemPosition).getFamilyKey()
                                                        .getId();

                                                newClassName = popularFamilyDisplayList
                                                        .get(classListItemPosition).getFullName();

                                                newClassName
                                                        = StringUtils.titleCaseSkipAlphNum(newClassName);
                                                Log.d(TAG,
                                                        "Logging: loadV2GroupsForFamilyRx newClassName " +
                                                                newClassName);

                                                newInstructorStr
                                                        = adapterView.getItemAtPosition(position)
                                                        .toString();

                                                isNewClassOrSkip = false;
                                                showSingleItem(newClassName, newInstructorStr);
                                                // showSingleItem shows progress only during
                                                // onboarding, so the adjust path turns it on here in
                                                // every mode.
                                                if (adjustGroupId > 0) {
                                                    Log.d(TAG,
                                                            "Logging: googleProgressBarGif onNext ");
                                                    googleProgressBar.setVisibility(View.VISIBLE);
                                                }

                                                // Valid because groupDisplayList was built in the
                                                // same order as the chooser's names.
                                                addChosenInstructorAndClass(groupDisplayList.get(position), -1);

                                            }
                                        }
                                        alertDialog.dismiss();
                                    }
                                });

                                instructorListView.setAdapter(instructorsAdapter);

                                builder.setView(view);

                                // Clears the guard, builds the new-instructor dialog, stores it in
                                // alertDialog, and then dismisses the chooser through the
                                // handler's own dialog argument.
                                builder.setPositiveButton(R.string.add_a_new_instructor,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                waitForDialog = false;
                                                AlertDialog.Builder builder
                                                        = new AlertDialog.Builder(getActivity(),
                                                        R.style.AppCompatAlertDialogStyle);
                                                view2 = inflater.inflate(
                                                        R.layout.dialog_onboard_new_instructor,
                                                        null);

                                                mJoinClassBtn = (Button) view2
                                                        .findViewById(R.id.join_class);

                                                edittxtInstruct = (EditText) view2.findViewById(R.id.edittxtInstruct);

                                                edittxtInstruct
                                                        .addTextChangedListener(new TextWatcher() {
                                                            @Override
                                                            public void beforeTextChanged(
                                                                    CharSequence s,
                                                                    int start, int count,
                                                                    int after) {
                                                            }

                                                            @Override
                                                            public void onTextChanged(
                                                                    CharSequence s,
                                                                    int start, int before,
                                                                    int count) {
                                                            }

                                                            @Override
                                                            public void afterTextChanged(
                                                                    Editable s) {
                                                                if (s.length() == 0) {
                                                                    mJoinClassBtn.setBackgroundResource(
                                                                            R.color.bluelight_alpha);
                                                                } else {
                                                                    mJoinClassBtn.setBackgroundResource(
                                                                            R.color.bluelight);
                                                                    mJoinClassBtn.setEnabled(true);
                                                                }
                                                            }
                                                        });
                                                dialogTxtVwName = (TextView) view2.findViewById(R.id
                                                        .placeName);

                                                dialogTxtVwName.setText(familyNameTitleCase);

                                                dialogTxtVwNumStr
                                                        = (TextView) view2.findViewById(R.id.placeName2);

                                                dialogTxtVwNumStr.setText(Integer.toString(
                                                        popularFamilyDisplayList
                                                                .get(classListItemPosition).getSize())
                                                        + getResources().getString(
                                                        R.string.space_people));

                                                // An empty instructor name shows a toast and keeps
                                                // the dialog open; otherwise the group is created
                                                // and joined through postInstructorRx.
                                                mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (edittxtInstruct.getText().length()
                                                                > 0) {

                                                            newClassName = popularFamilyDisplayList
                                                                    .get(classListItemPosition)
                                                                    .getFullName();
                                                            newClassName
                                                                    = StringUtils.titleCaseSkipAlphNum(newClassName);
                                                            newInstructorStr
                                                                    = edittxtInstruct.getText()
                                                                    .toString();

                                                            Utils.hideSoftKeyboard(alertDialog);

                                                            isNewClassOrSkip = false;
                                                            showSingleItem(newClassName,
                                                                    newInstructorStr);
                                                            // Uses the family id saved when the row was tapped.
                                                            postInstructorRx(
                                                                    Integer.toString(familyId),
                                                                    newInstructorStr);

                                                            alertDialog.dismiss();
                                                        } else {
                                                            Toast.makeText(getActivity(),
                                                                    R.string.error_add_instructor,
                                                                    Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                                builder.setView(view2);
                                                // Deselects the tapped row's button when this dialog
                                                // closes; the guard was already cleared when the
                                                // dialog opened.
                                                builder.setOnDismissListener(
                                                        new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(
                                                                    DialogInterface dialog) {
                                                                currRecycItemBtn.setSelected(false);
                                                            }
                                                        });
                                                alertDialog = builder.create();
                                                alertDialog.show();

                                                dialog.dismiss();

                                            }
                                        });

                                alertDialog = builder.create();
                                // Back or a tap outside the chooser clears the guard; a pick
                                // clears it in the item handler.
                                alertDialog.setOnCancelListener(
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                waitForDialog = false;
                                            }
                                        });

                                alertDialog.show();
                                // AlertDialog creates its buttons during show, so the positive
                                // button can only be resized after that call.
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                        .setTextSize(getResources().getInteger(
                                                R.integer.dialog_posbtn_txtsize_adjust));
                            } else {
                                waitForDialog = false;
                            }
                        } else {
                            waitForDialog = false;
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void addChosenInstructorAndClass(final GroupDisplay groupDisplay,
            final int filePosition) {
        // Joins a group as a folder named after the group's class. On success it stores the
        // folder, records its id for the tapped row, sends analytics and notification tags, and
        // calls finishExit. The group must carry a family and a group key.
        Map<String, Object> map = new HashMap<>();

        map.put("name", groupDisplay.getFamily().getFullName());
        map.put("group", groupDisplay.getGroupKey().getId());

        ApiV2RestClient.getApiV2Client(
                true,
                FolderKey.class, new FolderKeyDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(),
                UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FolderDisplay>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: addChosenInstructorAndClass sdf "
                                + e);
                        // A failed join hides the progress view, shows the possible-duplicate
                        // error and clears adjustGroupId, so a later chooser lists every group.
                        if (getActivity() != null) {
                            googleProgressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(),
                                    R.string.error_to_add_selection_poss_dupe,
                                    Toast.LENGTH_LONG).show();
                            Log.d(TAG, "Logging: reset Adjust 2 " + e.toString());
                            adjustGroupId = -1;
                        }

                        // A 400 response is recognised from the error's text; only then is the
                        // chosen card taken down and the row's instructor cleared.
                        if (e.toString().contains("400 Bad Request")) {
                            currFolderOrFamilyId = -1;
                            //if bad request & class reg not successful, remove single class from chosen
                            removeSingleItem();

                            Log.d(TAG, "Logging: classListItemPosition " + classListItemPosition);
                            if (classListItemPosition >= 0
                                    && classListItemPosition < chosenInstructorList.size()) {
                                chosenInstructorList.set(classListItemPosition, "");
                                onboardClassesRecycAdapter
                                        .notifyItemChanged(classListItemPosition);
                                classListItemPosition = -1;
                            }
                        }
                    }

                    @Override
                    public void onNext(FolderDisplay folderDisplay) {

                        if (!isAdded()) {
                            return;
                        }

                        // A null folder hides the progress view and shows the add-instructor
                        // error, leaving the chosen card on screen.
                        if (folderDisplay != null) {
                            currFolderDisplay = folderDisplay;

                            currFolderOrFamilyId = folderDisplay.getFolderKey().getId();
                            Log.d(TAG, "Logging: currFolderDisplay currFolderOrFamilyId "
                                    + currFolderOrFamilyId);

                            // The index is bounds-checked because search reloads rebuild
                            // chosenInstructorList but not this list.
                            if (suggListCurrPosition > -1
                                    && suggListCurrPosition < chosenClassIdList.size()) {
                                chosenClassIdList.set(suggListCurrPosition,
                                        folderDisplay.getFolderKey().getId());
                            }
                            // Insertion order is kept, so the department comes before the course
                            // number when present.
                            Map<String, Object> analyticsPropMap = new LinkedHashMap<>();

                            if (groupDisplay.getFamily().getSubject() != null
                                    && groupDisplay.getFamily().getSubject().getName() != null) {
                                String deptName = StringClientUtils.camelCase(groupDisplay.getFamily().getSubject().getName());
                                analyticsPropMap.put(AmplitudeProp.department.name(), deptName);
                            }
                            if (groupDisplay.getFamily().getTitle() != null) {
                                analyticsPropMap.put(AmplitudeProp.course_number.name(), groupDisplay.getFamily().getTitle());
                            }

                            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Join_Class, analyticsPropMap);

                            // Marks this folder id with "1"; removeSingleClass sets the same tag
                            // to "0".
                            OneSignal.sendTag("class_" + currFolderOrFamilyId, "1");

                            // For example, with two classes already registered the tag is
                            // class_name_3; with none it is class_name_1.
                            if (regdClassNames != null && regdClassNames.size() > 0) {
                                //+1 for the class just added
                                OneSignal.sendTag("class_name_" + (regdClassNames.size() + 1), folderDisplay.getName());
                            } else {
                                OneSignal.sendTag("class_name_1", folderDisplay.getName());
                            }

                            postOnboardingEvent(OnboardingEvent.ADD_CLASS);
                            // Uses the class and instructor names set when the choice was made.
                            finishExit(newClassName, newInstructorStr);
                        } else {
                            Log.e(TAG, "Logging: addChosenInstructorAndClass fail");
                            if (getActivity() != null) {
                                googleProgressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), R.string.error_to_add_instructor,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    private void loadV2DeptList() {

        // The network id goes out as a string.
        ApiV2RestClient.getApiV2Client(
                SubjectDisplay.class, new SubjectDisplayDeserializer())
                .getDeptList(Integer.toString(networkId), new Callback<ArrayList<SubjectDisplay>>() {
                    @Override
                    public void success(ArrayList<SubjectDisplay> subjectDisplays,
                            Response response) {
                        if (response.getStatus() == 200) {
                            // On a 200 response with at least one subject, the subjects and their
                            // names are stored in the same order; any other outcome only logs and
                            // keeps the previous values.
                            if (subjectDisplays != null && subjectDisplays.size() > 0) {
                                mAllSubjects = subjectDisplays;

                                schoolTypeArr = new String[mAllSubjects.size()];
                                int size = mAllSubjects.size();

                                for (int i = 0; i < size; i++) {
                                    schoolTypeArr[i] = mAllSubjects.get(i).getName();
                                }
                            } else {
                                Log.d(TAG, "Logging: no loadV2DeptList from V2 call");
                            }
                        } else {
                            Log.d(TAG, "Logging: no loadV2DeptList from V2 call"
                                    + response.getStatus());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, String.valueOf(error.getMessage()));
                        Log.d(TAG, "Logging: no loadV2DeptList from V2 call");
                    }
                });
    }

    /**
     * This deletes the joined class by its id. On success it clears the chosen class, instructor,
     * name and folder, tells the host, and sets the class tag to "0". A failed delete is logged,
     * shown as a toast and leaves the state unchanged.
     */
    private void removeSingleClass(final Integer classIdToDelete) {
        Log.d(TAG, "Logging: removeSingleClass classId " + classIdToDelete);
        // A null id only logs.
        if (classIdToDelete != null) {

            ApiV2RestClient
                    .getApiV2Client(true)
                    .deleteClassInterestV2Rx(classIdToDelete)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: removeSingleClass " + e);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again,
                                        Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onNext(Object object) {
                            Log.d(TAG, "Logging: removeSingleClass onNext   " + object);

                            if (!isAdded()) {
                                return;
                            }

                            // State is cleared only after the server confirms the delete, and not
                            // at all if the fragment has left its activity by then.
                            isNewClassOrSkip = false;
                            currFolderDisplay = null;
                            currFolderOrFamilyId = -1;
                            newInstructorStr = "";
                            newClassName = "";
                            mCallbacks.updateListsForBackNav(newInstructorStr, newClassName,
                                    currFolderOrFamilyId);

                            // Uses the deleted id, since currFolderOrFamilyId was just reset to
                            // -1.
                            OneSignal.sendTag("class_" + String.valueOf(classIdToDelete), "0");

                            Toast.makeText(getActivity(), getString(R.string.class_removed),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Log.e(TAG, "Logging: removeSingleClass classId null");
        }
    }

    private void loadV2singleClassFromAdjustGroupRx(int thisGroupId) {

        // Fetches one group and offers it as the only instructor in a chooser; picking it joins
        // that fetched group directly. The title, the row entry and the new-instructor path all
        // read classListItemPosition, popularFamilyDisplayList and familyId left by an earlier
        // tap.
        Log.d(TAG, "Logging: loadV2singleClassFromAdjustGroupRx thisGroupId " + thisGroupId);
        ApiV2RestClient
                .getApiV2Client(
                        NetworkKey.class, new NetworkKeyDeserializer(),
                        SubjectDisplay.class, new SubjectDisplayDeserializer(),
                        GroupKey.class, new GroupKeyDeserializer(),
                        FamilyKey.class, new FamilyKeyDeserializer())
                .getClassFromGroupRx(thisGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupDisplay>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2singleClassFromAdjustGroupRx retrofitError " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(GroupDisplay groupDisplay) {

                        if (!isAdded()) {
                            return;
                        }

                        if (groupDisplay != null) {

                            Log.d(TAG,
                                    "Logging: groupDisplay.getName() o " + groupDisplay.getName());
                            Log.d(TAG,
                                    "Logging: groupDisplay.getFamilyKey() o "
                                            + groupDisplay.getFamilyKey());

                            // The chooser lists just this group's name.
                            ArrayList<String> instructorStrList = new ArrayList<String>();
                            instructorStrList.add(groupDisplay.getName());

                            ArrayAdapter instructorsAdapter;
                            if (isOnboarding) {
                                instructorsAdapter = new ArrayAdapter<>(getActivity(),
                                        R.layout.listview_item_simple_black, instructorStrList);
                            } else {
                                instructorsAdapter = new ArrayAdapter<>(getActivity(),
                                        android.R.layout.simple_list_item_1, instructorStrList);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                                    R.style.MatlDesignDialogTheme);

                            View titleView = inflater.inflate(R.layout
                                            .dialog_custom_title_choose_instruct,
                                    null);

                            TextView titleTxtVw = (TextView) titleView.findViewById(R.id.class_name);
                            titleTxtVw.setText(familyNameTitleCase);

                            builder.setCustomTitle(titleView);

                            View view = inflater.inflate(R.layout.dialog_onboard_listitem, null);
                            ListView instructorListView
                                    = (ListView) view.findViewById(R.id.instrctListView);
                            // The pick writes the instructor into the tapped row, keeps the family
                            // id until the join returns a folder id, and shows the chosen card.
                            instructorListView
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView,
                                                View view, int position, long id) {
                                            waitForDialog = false;
                                            if (classListItemPosition >= 0) {

                                                chosenInstructorList.set(classListItemPosition,
                                                        adapterView
                                                                .getItemAtPosition(position).toString());

                                                onboardClassesRecycAdapter
                                                        .notifyItemChanged(classListItemPosition);
                                                currFolderOrFamilyId
                                                        = popularFamilyDisplayList.get(
                                                        classListItemPosition).getFamilyKey()
                                                        .getId();

                                                newClassName = popularFamilyDisplayList
                                                        .get(classListItemPosition).getFullName();
                                                newClassName = StringUtils.titleCaseSkipAlphNum(
                                                        newClassName);
                                                Log.d(TAG,
                                                        "Logging: loadV2GroupsForFamilyRx newClassName " +
                                                                newClassName);

                                                newInstructorStr
                                                        = adapterView.getItemAtPosition(position)
                                                        .toString();

                                                isNewClassOrSkip = false;
                                                showSingleItem(newClassName, newInstructorStr);

                                                // Joins the fetched group, since it is the only one
                                                // listed.
                                                addChosenInstructorAndClass(groupDisplay, -1);

                                            }
                                            alertDialog.dismiss();
                                        }
                                    });

                            instructorListView.setAdapter(instructorsAdapter);

                            builder.setView(view);

                            // Same new-instructor flow as in loadV2GroupsForFamilyRx: the guard is
                            // cleared, the new dialog replaces alertDialog, and the chooser is
                            // dismissed through its own dialog argument.
                            builder.setPositiveButton(R.string.add_a_new_instructor,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            waitForDialog = false;
                                            AlertDialog.Builder builder
                                                    = new AlertDialog.Builder(getActivity(),
                                                    R.style.AppCompatAlertDialogStyle);
                                            view2 = inflater.inflate(
                                                    R.layout.dialog_onboard_new_instructor, null);

                                            mJoinClassBtn = (Button) view2.findViewById(R.id.join_class);

                                            edittxtInstruct
                                                    = (EditText) view2.findViewById(R.id.edittxtInstruct);

                                            edittxtInstruct
                                                    .addTextChangedListener(new TextWatcher() {
                                                        @Override
                                                        public void beforeTextChanged(
                                                                CharSequence s, int start, int count,
                                                                int after) {
                                                        }

                                                        @Override
                                                        public void onTextChanged(CharSequence s,
                                                                int start, int before, int count) {
                                                        }

                                                        @Override
                                                        public void afterTextChanged(Editable s) {
                                                            if (s.length() == 0) {
                                                                mJoinClassBtn
                                                                        .setBackgroundResource(R.color.bluelight_alpha);
                                                            } else {
                                                                mJoinClassBtn
                                                                        .setBackgroundResource(R.color.bluelight);
                                                                mJoinClassBtn.setEnabled(true);
                                                            }
                                                        }
                                                    });
                                            dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);

                                            dialogTxtVwName.setText(familyNameTitleCase);

                                            dialogTxtVwNumStr
                                                    = (TextView) view2.findViewById(R.id.placeName2);

                                            dialogTxtVwNumStr.setText(Integer.toString(
                                                    popularFamilyDisplayList.get(classListItemPosition)
                                                            .getSize()) + getResources().getString(
                                                    R.string.space_people));

                                            mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    if (edittxtInstruct.getText().length() > 0) {

                                                        newClassName = popularFamilyDisplayList
                                                                .get(classListItemPosition)
                                                                .getFullName();
                                                        newClassName
                                                                = StringUtils.titleCaseSkipAlphNum(newClassName);

                                                        newInstructorStr
                                                                = edittxtInstruct.getText()
                                                                .toString();

                                                        Utils.hideSoftKeyboard(alertDialog);

                                                        isNewClassOrSkip = false;
                                                        showSingleItem(newClassName,
                                                                newInstructorStr);

                                                        postInstructorRx(
                                                                Integer.toString(familyId),
                                                                newInstructorStr);
                                                        alertDialog.dismiss();
                                                    } else {
                                                        Toast.makeText(getActivity(),
                                                                R.string.error_add_instructor,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });

                                            builder.setView(view2);
                                            builder.setOnDismissListener(
                                                    new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {

                                                            currRecycItemBtn.setSelected(false);
                                                        }
                                                    });
                                            alertDialog = builder.create();
                                            alertDialog.show();

                                            dialog.dismiss();
                                        }
                                    });
                            // Cancelling clears the guard, and the positive button is resized only
                            // after show has created it.
                            alertDialog = builder.create();

                            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    waitForDialog = false;
                                }
                            });
                            alertDialog.show();
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setTextSize(getResources().getInteger(
                                            R.integer.dialog_posbtn_txtsize_adjust));
                        } else {
                            Log.e(TAG, "Logging: postInstructorRx fail");
                            Toast.makeText(getActivity(), R.string.error_no_classes_found,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void loadV2singleClassRx(int thisFamilyId) {

        // Loads one class by its family id and shows it as the only row with no footer; a null
        // response shows the server error. With adjustGroupId set, tapping that row then lists
        // only that group.
        Log.d(TAG, "Logging: loadV2singleClassRx thisFamilyId " + thisFamilyId);
        ApiV2RestClient
                .getApiV2Client(
                        NetworkKey.class, new NetworkKeyDeserializer(),
                        SubjectDisplay.class, new SubjectDisplayDeserializer(),
                        GroupKey.class, new GroupKeyDeserializer(),
                        FamilyKey.class, new FamilyKeyDeserializer())
                .getSingleClass(thisFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FamilyDisplay>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2singleClassRx retrofitError " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(FamilyDisplay familyDisplay) {

                        if (!isAdded()) {
                            return;
                        }

                        // Chosen-list entries are added only when the lists are waiting to be
                        // filled.
                        if (familyDisplay != null) {
                            popularFamilyDisplayList = new ArrayList<>();
                            popularFamilyDisplayList.add(familyDisplay);
                            for (int i = 0; i < popularFamilyDisplayList.size(); i++) {

                                if (initAndLoadLists) {
                                    chosenInstructorList.add("");
                                    chosenClassIdList.add(-1);
                                }
                            }

                            initAndLoadLists = false;

                            onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(
                                    popularFamilyDisplayList,
                                    chosenInstructorList,
                                    getResources().getString(R.string.space_people),
                                    getResources().getString(R.string.add_new_class),
                                    getResources().getString(R.string.instructor_colon),
                                    userType
                            );

                            mRecyclerView.setAdapter(onboardClassesRecycAdapter);
                            onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
                        } else {
                            if(getActivity()!=null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }


    /**************************
     * Inner classes/interfaces *
     **************************/

    public interface Callbacks {

        /**
         * Receives the final result. The family is null when newClassOrSkip is true, that is for
         * Skip, for a new class, or for Next with no list loaded; otherwise it is the chosen row's
         * class.
         */
        void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userType,
                boolean newClassOrSkip, String instructorName, String className,
                int currFolderOrFamilyId, FolderDisplay currFolderDisplay);

        /**
         * Called after a joined class is deleted, with empty names and -1.
         */
        void updateListsForBackNav(String newInstructorStr, String newClassName,
                int currFolderOrFamilyId);

        /**
         * Called from onViewCreated when the group id and class id from the arguments are both
         * positive, right after the single-class load starts.
         */
        void resetAdjust();
    }

}
