/*
 * Drives the add-class wizard and the onboarding school-pairing screens against the stub server,
 * with the test playing Android's part between activities. Each screen is built with Robolectric:
 * next() builds the activity a caller asked a result from, and back() hands that child's result
 * code and intent back to the caller, so a flow moves one screen at a time in the order the
 * screens start each other. StubServerRule.waitFor runs the main looper until background answers
 * have arrived. The user's cached schools and the animation library's running animations are
 * static state, so both are cleared before each test.
 */
package com.calnorel.addclass;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.classes.ClassAddActivity;
import com.calnorel.ui.classes.ClassSearchActivity;
import com.calnorel.ui.classes.FamilyAddActivity;
import com.calnorel.ui.classes.FamilySelectActivity;
import com.calnorel.ui.classes.GroupSelectActivity;
import com.calnorel.ui.classes.SubjectSelectActivity;
import com.calnorel.ui.onboarding.OnboardStudentTeacherActivity;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.GetSelectionActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.schoolpairing.NewSchoolRequestActivity;
import com.calnorel.ui.schoolpairing.NewSchoolRequestFragment;
import com.calnorel.ui.schoolpairing.SelectSchoolActivity;
import com.calnorel.util.UserUtils;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddClassTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Runs both before and after each test because UserUtils keeps the schools statically, and the
     * wizard's first screen depends on them: with a cached school it opens the class search,
     * without one the school picker.
     */
    @Before
    @After
    public void forgetSchools() {
        UserUtils.setUserNetworkDisplays(null);
    }

    /**
     * The animation library keeps the running animations of this thread in static lists, and
     * only schedules its next frame when those lists were empty: animations a previous test's
     * screen left running would keep this test's school pick from ever playing out.
     */
    @Before
    public void forgetRunningAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void wizardAddsAClassBySubjectCourseAndInstructor() {
        // signIn stores the user on the server and saves its token and user id in preferences; the
        // token is used at the end to read the classes the server recorded.
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int school = rule.server.addSchool("State U");
        rule.server.addCourse(school, "Biology", "Bio 101", "Reed", "Dodd");
        rule.server.addCourse(school, "History", "Hist 200", "Wood");
        // Fills the app's cached school list directly, so the wizard opens the class search in
        // this school without pairing first.
        inSchool(school, "State U");

        ClassAddActivity wizard = wizard();

        // The class search opens first; a search that finds nothing offers "class not found",
        // which leads to the subject list.
        ClassSearchActivity search = next(wizard, ClassSearchActivity.class);
        ListView rows = search.findViewById(android.R.id.list);
        // The unfiltered search lists the school's classes first; waiting for an instructor row
        // makes sure that first answer is in before the text changes.
        StubServerRule.waitFor(() -> position(rows, "Wood") >= 0);
        ((EditText) search.findViewById(R.id.class_name)).setText("chem");
        // "chem" matches no course, so the wait is for the old rows to go and exactly one row to
        // remain after the headers; that last row is the one clicked next.
        StubServerRule.waitFor(() -> position(rows, "Wood") < 0 && rows.getCount() == rows.getHeaderViewsCount() + 1);
        rows.performItemClick(null, rows.getCount() - 1, 0);
        // The search has finished with its result, which the wizard reads to decide that the
        // subject list comes next.
        back(wizard, search);

        SubjectSelectActivity subjects = next(wizard, SubjectSelectActivity.class);
        pick(subjects, "Biology");
        back(wizard, subjects);
        FamilySelectActivity courses = next(wizard, FamilySelectActivity.class);
        pick(courses, "Bio 101");
        back(wizard, courses);
        GroupSelectActivity instructors = next(wizard, GroupSelectActivity.class);
        pick(instructors, "Reed");
        back(wizard, instructors);

        wizard.findViewById(R.id.button_add).performClick();
        // A condition that always holds runs the main looper to idle once and returns, letting the
        // dialog raised by the add button appear.
        StubServerRule.waitFor(() -> true);
        // Confirming the dialog lets the wizard send the class; the wait below lasts until it
        // finishes itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(wizard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // Exactly one class is stored: the chosen course with the chosen instructor, not the other
        // instructor Dodd or the History course.
        assertEquals(Collections.singletonList("Bio 101 / Reed"), rule.server.classesOf(token));
    }

    @Test
    public void wizardPairsTheUserWithASchoolFirst() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int school = rule.server.addSchool("State U");
        rule.server.addCourse(school, "Biology", "Biology 101", "Reed");
        // No cached school here, so the wizard opens the school picker, which binds to
        // SchoolService and needs its binder handed over.
        bindSchoolService();
        ClassAddActivity wizard = wizard();

        SelectSchoolActivity select = next(wizard, SelectSchoolActivity.class);
        StubServerRule.waitFor(() -> true);
        ((EditText) select.findViewById(R.id.school_name_search_et)).setText("state");
        ListView schools = select.findViewById(R.id.listView_schools);
        StubServerRule.waitFor(() -> schools.getAdapter().getCount() > 2);
        int row = 0;
        // The list mixes row types; the first row of type NODE is taken rather than a fixed
        // position.
        while (((NetworkNode) schools.getAdapter().getItem(row)).getRowType() != NetworkNode.RowType.NODE) {
            row++;
        }
        // The click goes to a view the adapter builds for that row, not through performItemClick
        // on the list.
        schools.getAdapter().getView(row, null, schools).performClick();
        // Five seconds of main-looper time let the pick's animation and delayed steps play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Pairing counts as done once the server lists the school for this token; the idle after
        // it lets the screen take in the answer before finish is tapped.
        StubServerRule.waitFor(() -> rule.server.schoolsOf(token).contains("State U"));
        StubServerRule.waitFor(() -> true);
        select.findViewById(R.id.btn_finish_layout).performClick();
        back(wizard, select);

        // The wizard goes on to the class search in the paired school.
        ClassSearchActivity search = next(wizard, ClassSearchActivity.class);
        // -1 is only the default for a missing extra; the search must have been started with the
        // paired school's id.
        assertEquals(school, search.getIntent().getIntExtra(ClassSearchActivity.EXTRA_NETWORK_ID, -1));
    }

    @Test
    public void classSearchReturnsTheRowPickedUnderItsHeaders() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int school = rule.server.addSchool("State U");
        rule.server.addCourse(school, "Biology", "Bio 101", "Reed", "Dodd");
        // The search is started on its own with the school's id and name, so its result is read
        // off the search activity itself.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClassSearchActivity.class);
        start.putExtra(ClassSearchActivity.EXTRA_NETWORK_ID, school);
        start.putExtra(ClassSearchActivity.EXTRA_NETWORK_NAME, "State U");
        ClassSearchActivity search = Robolectric.buildActivity(ClassSearchActivity.class, start).setup().get();
        // Reed is an instructor row under its course header; picking it makes the search finish
        // with a result.
        pick(search, "Reed");
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The result intent carries the picked row as a serializable GroupDisplay.
        GroupDisplay picked = (GroupDisplay) shadowOf(search).getResultIntent().getSerializableExtra(ClassSearchActivity.EXTRA_GROUP_DISPLAY);
        assertEquals("Reed", picked.getName());
    }

    @Test
    public void aHighSchoolClassNameOfOnlySpacesIsRefused() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int school = rule.server.addSchool("Hill High");
        // The course list for a high school, opened on its own; this school has no courses on the
        // server.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FamilySelectActivity.class);
        start.putExtra(FamilySelectActivity.EXTRA_NETWORK_ID, school);
        start.putExtra(FamilySelectActivity.EXTRA_IS_HIGH_SCHOOL, true);
        FamilySelectActivity courses = Robolectric.buildActivity(FamilySelectActivity.class, start).setup().get();

        // A school without classes goes straight to the add screen, where spaces may be typed.
        StubServerRule.waitFor(() -> shadowOf(courses).peekNextStartedActivityForResult() != null);
        FamilyAddActivity add = next(courses, FamilyAddActivity.class);
        ((EditText) add.findViewById(R.id.family_title)).setText("   ");
        add.findViewById(R.id.button_add).performClick();
        // Refused with the please_enter_class toast: the add screen stays open and the server
        // stores no class.
        assertEquals(add.getString(R.string.please_enter_class), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(rule.server.classesOf(token).isEmpty());
    }

    @Test
    public void newSchoolRequestFromTheWizardIsStoredAndShownAsSent() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The wizard's school picker binds to the school service as it starts.
        bindSchoolService();
        ClassAddActivity wizard = wizard();

        // A school the search doesn't know: the last row asks for it.
        SelectSchoolActivity select = next(wizard, SelectSchoolActivity.class);
        StubServerRule.waitFor(() -> true);
        ((EditText) select.findViewById(R.id.school_name_search_et)).setText("Hill College");
        ListView schools = select.findViewById(R.id.listView_schools);
        // The add-school row is the last one; once it is there the search answer has been shown.
        StubServerRule.waitFor(() -> schools.getAdapter().getCount() > 0
                && schools.getAdapter().getItem(schools.getAdapter().getCount() - 1) == NetworkNode.ADD_SCHOOL);
        schools.getAdapter().getView(schools.getAdapter().getCount() - 1, null, schools).performClick();
        NewSchoolRequestActivity request = next(select, NewSchoolRequestActivity.class);

        // Without a place, nothing is sent.
        request.findViewById(R.id.save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(rule.server.schoolRequests().isEmpty());

        request.findViewById(R.id.school_location_button).performClick();
        GetSelectionActivity states = next(request, GetSelectionActivity.class);
        // The selection screen's content view is the list itself.
        ListView list = (ListView) shadowOf(states).getContentView();
        // Picking Ohio finishes the selection, and back() hands it to the form, which then has a
        // place to send.
        list.performItemClick(null, position(list, "Ohio"), 0);
        back(request, states);
        request.findViewById(R.id.save).performClick();
        StubServerRule.waitFor(request::isFinishing);
        String[] sent = rule.server.schoolRequests().get(0);
        // Fields are read by index: 1 is the typed name, 3 the picked state's code and 4 the
        // school type.
        assertEquals(Arrays.asList("Hill College", "OH", "UNIVERSITY"), Arrays.asList(sent[1], sent[3], sent[4]));

        // The outcome travels back through the school picker to the wizard, which shows it.
        back(select, request);
        back(wizard, select);
        DoneNowContinueActivity done = next(wizard, DoneNowContinueActivity.class);
        // The outcome reaches the done screen as a serializable extra under the key
        // SCHOOL_REQUEST_RESULT.
        assertEquals(DoneNowContinueActivity.ActionType.SchoolRequestSent, done.getIntent().getSerializableExtra("SCHOOL_REQUEST_RESULT"));
    }

    @Test
    public void newSchoolRequestTakesTheCountryShownAfterTheTypeTurnsInternational() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // schoolRequestForm leaves the onboarding screen with the request fragment in its
        // container.
        OnboardStudentTeacherActivity pairing = schoolRequestForm("Hill College");
        android.view.View request = pairing.getSupportFragmentManager().findFragmentById(R.id.container).getView();

        // A state first, then an international type: the location list turns into countries
        // and the spinner stays on the same row.
        Spinner location = request.findViewById(R.id.spinner_school_location);
        Spinner type = request.findViewById(R.id.spinner_school_type);
        // The location spinner is filled once its list has loaded.
        StubServerRule.waitFor(() -> location.getAdapter().getCount() > 0);
        // Colorado's row index is kept, because after the type change that same index must hold a
        // country.
        int colorado = position(location, "Colorado");
        location.setSelection(colorado);
        StubServerRule.waitFor(() -> true);
        // The international type switches the location list to countries while the spinner keeps
        // its row index.
        type.setSelection(position(type, pairing.getString(R.string.intl_college)));
        StubServerRule.waitFor(() -> true);
        request.findViewById(R.id.button_add_school).performClick();

        StubServerRule.waitFor(() -> !rule.server.schoolRequests().isEmpty());
        String[] sent = rule.server.schoolRequests().get(0);
        // Each countries entry is split on "|": part 0 is what the spinner shows and part 1 is the
        // value sent at index 2.
        String[] country = pairing.getResources().getStringArray(R.array.countries)[colorado].split("\\|");
        assertEquals(country[0], location.getSelectedItem());
        // the country of that row, and no state (an empty value on the wire)
        assertEquals(Arrays.asList("Hill College", country[1], ""), Arrays.asList(sent[1], sent[2], sent[3]));
    }

    @Test
    public void aSchoolRequestAnsweredAfterTheUserWentBackIsLetGo() throws Exception {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        OnboardStudentTeacherActivity pairing = schoolRequestForm("Hill College");
        // Exceptions thrown on any thread without its own handler are collected here in place of
        // the default handler, which finally puts back.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The click and the back press both run while the test holds the server's lock, and
            // the final idle lets the screen settle at the school list before the lock is
            // released.
            synchronized (rule.server) { // the answer comes only once the user is back at the school list
                pairing.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.button_add_school).performClick();
                pairing.onBackPressed();
                StubServerRule.waitFor(() -> true);
            }
            // The request must be stored and no thread may still be in SchoolService or its
            // callback, so any failure from the late answer has already happened before the check.
            StubServerRule.waitFor(() -> !rule.server.schoolRequests().isEmpty() && !schoolServiceCalling());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // A late answer to a form that has gone must not throw on any thread.
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void theAddClassFormOfAUniversityOpensBeforeItsDepartmentsHaveCome() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addSchool("State U");
        // The school has been tapped, but its pick has not played out yet.
        OnboardStudentTeacherActivity pairing = pickSchool("State U");
        ExpandableListView classes = pairing.findViewById(R.id.listView_classes);
        // task by task up to the class list's arrival: the departments are asked for just after it
        for (long end = System.currentTimeMillis() + 30000; classes.getExpandableListAdapter() == null; ) {
            // Thirty seconds of wall time; the looper is stepped one task at a time, so the loop
            // stops as soon as the class list's adapter is set and before later tasks run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Holding the server's lock keeps the departments request unanswered, so the form is
        // checked while they are still missing.
        synchronized (rule.server) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list slides in
            // The first position after the headers is the first data row.
            classes.performItemClick(null, classes.getHeaderViewsCount(), 0); // its only row: add your class
            assertTrue(pairing.findViewById(R.id.class_name_ed).isShown());
        }
    }

    @Test
    public void aClassListLostToTheNetworkLeavesTheNextSearchItsSpinner() throws Exception {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addSchool("State U");
        OnboardStudentTeacherActivity pairing = pickSchool("State U");
        synchronized (rule.server) { // the pick's animation runs, then the pairing waits for the server
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // Polls on the test thread, without running the looper, for up to about 30 seconds (3000 ×
        // 10 ms) until the user's networks are stored.
        for (int i = 0; !UserUtils.userHasNetworks(); i++) { // paired; the class list is asked for once the screen runs on
            assertTrue("timed out", i < 3000);
            Thread.sleep(10);
        }
        // With the server stopped, the class-list request fails and the screen reports it with a
        // toast.
        rule.server.stop();
        // String.valueOf turns a missing toast into "null", so the wait goes on instead of failing
        // on a null text.
        StubServerRule.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(pairing.getString(R.string.error_add_classes)));

        // Each search shows the spinner while it runs, also after one that was lost too.
        EditText search = pairing.findViewById(R.id.school_name_search_et);
        search.setText("Bio");
        // Setting the text starts a search and shows the loading text before the looper has run.
        assertTrue(pairing.findViewById(R.id.schools_loading_text).isShown());
        StubServerRule.waitFor(() -> !pairing.findViewById(R.id.schools_loading_text).isShown());
        // A second search after the lost one must show the loading text again.
        search.setText("Bi");
        assertTrue(pairing.findViewById(R.id.schools_loading_text).isShown());
    }

    /**
     * Index of the first spinner entry equal to the text; an absent entry fails the test instead
     * of giving -1, unlike the ListView version below.
     */
    private static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private static ClassAddActivity wizard() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClassAddActivity.class);
        // The flag is set false explicitly; the wizard tests rely on the wizard then opening the
        // school picker or the class search first.
        start.putExtra(ClassAddActivity.EXTRA_GROUP_SELECT_ONLY, false);
        return Robolectric.buildActivity(ClassAddActivity.class, start).setup().get();
    }

    /** The onboarding class step, showing its form to request a school of this name, which its search doesn't know. */
    private static OnboardStudentTeacherActivity schoolRequestForm(String name) {
        // Done before the activity is set up, so the binder is ready when the screen binds as it
        // starts.
        bindSchoolService();
        OnboardStudentTeacherActivity pairing = Robolectric.buildActivity(OnboardStudentTeacherActivity.class).setup().get();

        // The last row of the search asks for the school.
        ((EditText) pairing.findViewById(R.id.school_name_search_et)).setText(name);
        ListView schools = pairing.findViewById(R.id.listView_schools);
        StubServerRule.waitFor(() -> schools.getAdapter().getCount() > 0
                && schools.getAdapter().getItem(schools.getAdapter().getCount() - 1) == NetworkNode.ADD_SCHOOL);
        schools.getAdapter().getView(schools.getAdapter().getCount() - 1, null, schools).performClick();
        // Done once the container holds the request fragment.
        StubServerRule.waitFor(() -> pairing.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewSchoolRequestFragment);
        return pairing;
    }

    /** The onboarding class step with the school of this name tapped in its search; the pick is still to play out. */
    private static OnboardStudentTeacherActivity pickSchool(String name) {
        bindSchoolService();
        OnboardStudentTeacherActivity pairing = Robolectric.buildActivity(OnboardStudentTeacherActivity.class).setup().get();
        ((EditText) pairing.findViewById(R.id.school_name_search_et)).setText(name);
        ListView schools = pairing.findViewById(R.id.listView_schools);
        // A one-element array lets the lambda hand the found row index to the click after the
        // wait.
        int[] row = {0};
        StubServerRule.waitFor(() -> {
            // Each pass rescans from row 0, because the list can change between passes.
            for (row[0] = 0; row[0] < schools.getAdapter().getCount(); row[0]++) {
                if (((NetworkNode) schools.getAdapter().getItem(row[0])).getRowType() == NetworkNode.RowType.NODE) {
                    return true;
                }
            }
            return false;
        });
        schools.getAdapter().getView(row[0], null, schools).performClick();
        return pairing;
    }

    /** A thread is still in a call of the school service, or in its callback. */
    private static boolean schoolServiceCalling() {
        // Every live thread's stack is scanned; startsWith also matches classes nested in
        // SchoolService, such as its binder or callbacks.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(SchoolService.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Android runs the school lookup service the screens bind to. */
    private static void bindSchoolService() {
        Application app = RuntimeEnvironment.getApplication();
        SchoolService service = Robolectric.buildService(SchoolService.class).create().get();
        // create() runs the service's onCreate, and its LocalBinder is what the screen receives
        // from bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SchoolService.class), service.new LocalBinder());
    }

    /** The schools the app keeps for the user once it has read them from the server. */
    private static void inSchool(int id, String name) {
        // Only the id, name and subtype are set; the one-school list replaces whatever was cached.
        NetworkDisplay school = new NetworkDisplay(id);
        school.setName(name);
        school.setSubType(NetworkSubTypeEnum.UNIVERSITY);
        UserUtils.setUserNetworkDisplays(Collections.singletonList(school));
    }

    /** Plays Android's part: starts the activity the caller asked for a result from... */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Robolectric removes the start it returns, so each call moves one step on; with no
        // pending start this throws on null.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Fails if the caller went to another screen than the step expects.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** ...and hands its result back. */
    private static void back(Activity caller, Activity child) {
        // The child must have finished itself, as it would have before Android returned its
        // result.
        assertTrue(child.isFinishing());
        // receiveResult uses the child's starting intent to find the request code of the caller's
        // earlier start.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void pick(Activity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        // Waits for the row because lists are filled from background loads.
        StubServerRule.waitFor(() -> position(list, text) >= 0);
        list.performItemClick(null, position(list, text), 0);
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item;
            try {
                // Header rows and positions past the adapter's items throw here, and those rows
                // are skipped.
                item = list.getItemAtPosition(i);
            } catch (IndexOutOfBoundsException e) {
                continue; // a row that stands for no item
            }
            // Display objects are matched by name or title and anything else by its string; the
            // match ignores case and surrounding spaces.
            String name = item instanceof GroupDisplay ? ((GroupDisplay) item).getName()
                    : item instanceof FamilyDisplay ? ((FamilyDisplay) item).getTitle()
                    : item instanceof SubjectDisplay ? ((SubjectDisplay) item).getName() : String.valueOf(item);
            if (text.equalsIgnoreCase(name == null ? null : name.trim())) {
                return i;
            }
        }
        // -1 when nothing matches; callers either wait on it or use it only after a wait has
        // succeeded.
        return -1;
    }
}
