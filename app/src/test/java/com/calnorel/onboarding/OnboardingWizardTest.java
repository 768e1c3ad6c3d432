/*
 * Walks LoginOnboardingActivity step by step, from sign-up to the main screen, and checks each
 * step both by the fragment shown in R.id.container and by what the stub server stored for the
 * token in the token field. startWizard signs up, captures the intent SignUpLoginActivity starts,
 * and builds the wizard from it. waitForStep, row, type and pickInDialog then move through the
 * steps while running the main looper's clock, since steps advance after delays and lists fill
 * from server replies. Some tests check the end state by following the started intent into
 * SbMainActivity or by reading private fragment fields through reflection.
 */
package com.calnorel.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.sync.SyncServiceForOffline;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardNonProAwareFinishFrag;
import com.calnorel.ui.onboarding.LoginOnboardProAwarenessFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.onboarding.SignUpLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.calnorel.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-user onboarding wizard (LoginOnboardingActivity), from sign-up to the main screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingWizardTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Holds the session token of the user under test. startWizard sets it, and so does
     * anAddClassLinkJoinsTheInstructorItNames directly. Server assertions and serverStores read
     * it, so each test must set it before using them.
     */
    private String token;

    /** Signs up as the sign-up screen leaves it, then opens onboarding the way that screen does. */
    private LoginOnboardingActivity startWizard() {
        // Signs up first so that a session exists before the sign-up screen is built.
        token = rule.signIn("new@example.com", "secret1", "Nora", "Vance");
        SignUpLoginActivity login = Robolectric.buildActivity(SignUpLoginActivity.class).setup().get();
        // The argument passed is true. The intent this call starts is taken from the shadow below
        // and used to build the wizard, so the wizard gets the same extras the sign-up screen
        // gives it.
        login.goToOnboardingActivity(true);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(LoginOnboardingActivity.class, next).setup().get();
    }

    private static Fragment step(LoginOnboardingActivity wizard) {
        // The step on show is whichever fragment currently fills R.id.container.
        return wizard.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The first check inside the lambda runs without idling, so a step already shown passes at
     * once. Otherwise idleFor moves the clock 100 ms and the check is made again. If waitFor gives
     * up with an AssertionError, it is rethrown with the step actually shown and the latest toast,
     * which usually says why the step did not advance.
     */
    private static void waitForStep(LoginOnboardingActivity wizard, Class<?> type) {
        try {
            // the steps move on after short delays: let the clock run while waiting
            waitFor(() -> type.isInstance(step(wizard)) || idleFor(100) && type.isInstance(step(wizard)));
        } catch (AssertionError e) {
            throw new AssertionError("still at " + step(wizard) + ", last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), e);
        }
    }

    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Always returns true so that it can sit inside the && chain of a condition.
        return true;
    }

    /** The main screen's intent among those the wizard started (the location permission request comes first). */
    private static Intent startedMain(LoginOnboardingActivity wizard) {
        // Drains the started intents in order. Intents with no component, such as the permission
        // request, are skipped, and the first intent aimed at SbMainActivity is returned. If none
        // is found, the test fails.
        for (Intent next; (next = shadowOf(wizard).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(SbMainActivity.class.getName())) {
                return next;
            }
        }
        throw new AssertionError("the main screen was not started");
    }

    /** The item view at a position of a list once the server's answer has filled it. */
    private static View row(View root, int listId, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // A RecyclerView creates view holders only during layout. Without measuring and laying it
        // out at 1080 by 4000 px, findViewHolderForAdapterPosition would return null even once the
        // adapter holds the item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(LoginOnboardingActivity wizard, String text) {
        ((EditText) step(wizard).getView().findViewById(R.id.hint_edittextvw3)).setText(text);
    }

    private static void pickInDialog(int position) {
        // The instructor dialog opens after a server reply, so the test waits until it is showing
        // before clicking row position of instrctListView.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void newStudentJoinsSchoolAndClassAndReachesMainScreen() {
        String bob = rule.server.addUser("bob@example.com", "secret1", "Bob", "Ray");
        rule.server.addClass(bob, "State University", "Biology 101", "Smith");
        rule.server.addClass(bob, "State University", "Chemistry 1", "Jones");
        LoginOnboardingActivity wizard = startWizard();

        // Tapping the student choice must both advance to the school step and store STUDENT on the
        // server.
        step(wizard).getView().findViewById(R.id.student_lay).performClick();
        waitForStep(wizard, LoginOnboardSchoolsFrag.class);
        assertEquals("STUDENT", rule.server.userType(token));

        type(wizard, "state");
        // Only Bob's classes created the school, so the search "state" gives State University as
        // row 0. The click lands on main_layout, the row's clickable part.
        row(step(wizard).getView(), R.id.recyclerview_schools, 0).findViewById(R.id.main_layout).performClick();
        waitForStep(wizard, LoginOnboardClassesFrag.class);
        assertEquals(Collections.singletonList("State University"), rule.server.schoolNames(token));

        type(wizard, "biology");
        // Instructor position 0 of Biology 101 is Smith, Bob's only instructor for it, which gives
        // the folder "Biology 101/Smith".
        row(step(wizard).getView(), R.id.recyclelist, 0).performClick();
        pickInDialog(0);
        waitForStep(wizard, LoginOnboardClassesSuggestFrag.class);
        assertEquals(Collections.singletonList("Biology 101/Smith"), rule.server.folderNames(token));

        // the other class of the school is suggested; join it with its instructor
        row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.main_layout).performClick();
        pickInDialog(0);
        // Joining from the suggestion step leaves the wizard where it is, so the test polls the
        // server until both folders exist in the order they were joined.
        waitFor(() -> rule.server.folderNames(token).equals(Arrays.asList("Biology 101/Smith", "Chemistry 1/Jones")));
        step(wizard).getView().findViewById(R.id.next_to_classes).performClick();
        waitForStep(wizard, LoginOnboardProAwarenessFrag.class);
        // Choosing the free option ends the wizard, which starts the main screen and finishes.
        step(wizard).getView().findViewById(R.id.button_free).performClick();

        Intent main = startedMain(wizard);
        assertTrue(wizard.isFinishing());
        // as Android would, the main screen's offline-sync service answers its bind
        StubServerRule.bindSyncService();
        SbMainActivity home = Robolectric.buildActivity(SbMainActivity.class, main).setup().get();
        // Both joined classes must show in the main screen's drawer once it has loaded them.
        waitFor(() -> drawerShows(home, "Biology 101") && drawerShows(home, "Chemistry 1"));
    }

    @Test
    public void aClassJoinedBeforeGoingBackToTheSchoolStepGoesOnFromItsNextButton() {
        String bob = rule.server.addUser("bob@example.com", "secret1", "Bob", "Ray");
        rule.server.addClass(bob, "State University", "Biology 101", "Smith");
        LoginOnboardingActivity wizard = searchClasses("state", "biology");
        row(step(wizard).getView(), R.id.recyclelist, 0).performClick();
        pickInDialog(0);
        waitForStep(wizard, LoginOnboardClassesSuggestFrag.class);

        // back to the school step, and on from there: the class step opens on the class joined
        wizard.onBackPressed();
        waitForStep(wizard, LoginOnboardClassesFrag.class);
        wizard.onBackPressed();
        waitForStep(wizard, LoginOnboardSchoolsFrag.class);
        step(wizard).getView().findViewById(R.id.next_to_classes).performClick();
        waitForStep(wizard, LoginOnboardClassesFrag.class);
        step(wizard).getView().findViewById(R.id.next_to_classes).performClick();
        waitForStep(wizard, LoginOnboardProAwarenessFrag.class);
        assertEquals(Collections.singletonList("Biology 101/Smith"), rule.server.folderNames(token));
    }

    @Test
    public void schoolNotFoundIsRequestedAndTheWizardFinishes() {
        LoginOnboardingActivity wizard = startWizard();
        step(wizard).getView().findViewById(R.id.student_lay).performClick();
        waitForStep(wizard, LoginOnboardSchoolsFrag.class);

        type(wizard, "Lincoln High");
        // No school matches "Lincoln High", so row 0 is the list's footer. Clicking it reveals its
        // own next_btn.
        View footer = row(step(wizard).getView(), R.id.recyclerview_schools, 0);
        footer.performClick();
        footer.findViewById(R.id.next_btn).performClick();
        waitForStep(wizard, LoginOnboardNonProAwareFinishFrag.class);
        // The unknown school is recorded only as a request, and the user joins no school.
        assertEquals(Collections.singletonList("Lincoln High"), rule.server.schoolRequestNames());
        assertTrue(rule.server.schoolNames(token).isEmpty());

        step(wizard).getView().findViewById(R.id.next_to_app).performClick();
        startedMain(wizard);
        // a new student without a class is asked on the main screen to join one
        assertTrue(PreferenceManager.getDefaultSharedPreferences(wizard).getBoolean(SbMainActivity.EXTRA_SHOW_JOIN_CLASS, false));
    }

    /** A student picks Central High School and searches its classes for the given name. */
    private LoginOnboardingActivity searchClassesOfCentralHigh(String className) {
        // The coordinates are only what the stub server needs to create the school. Nothing in
        // this class checks them.
        rule.server.addSchool("Central High School", "HIGH_SCHOOL", 41.88, -87.63);
        return searchClasses("central", className);
    }

    /** A student picks the first school found for schoolQuery and searches its classes for className. */
    private LoginOnboardingActivity searchClasses(String schoolQuery, String className) {
        LoginOnboardingActivity wizard = startWizard();
        step(wizard).getView().findViewById(R.id.student_lay).performClick();
        waitForStep(wizard, LoginOnboardSchoolsFrag.class);
        type(wizard, schoolQuery);
        // The first school row found for the query is picked, so schoolQuery must match the wanted
        // school first.
        row(step(wizard).getView(), R.id.recyclerview_schools, 0).findViewById(R.id.main_layout).performClick();
        waitForStep(wizard, LoginOnboardClassesFrag.class);

        type(wizard, className);
        return wizard;
    }

    @Test
    public void classNotFoundIsCreatedInTheSchool() {
        LoginOnboardingActivity wizard = searchClassesOfCentralHigh("Algebra 2");
        // No class matches, so row 0 offers adding the class and opens a dialog asking for the
        // instructor's name.
        row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.main_layout).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.instructor_name)).setText("Kim");
        dialog.findViewById(R.id.next_btn).performClick();
        waitForStep(wizard, LoginOnboardProAwarenessFrag.class);
        // Creating the class also joins it, giving a folder named "Algebra 2/Kim", and the user is
        // joined to Central High School.
        assertEquals(Collections.singletonList("Algebra 2/Kim"), rule.server.folderNames(token));
        assertEquals(Collections.singletonList("Central High School"), rule.server.schoolNames(token));
    }

    @Test
    public void closingTheAddClassDialogLetsTheListTakeTapsAgain() {
        LoginOnboardingActivity wizard = searchClassesOfCentralHigh("Algebra 2");
        row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.main_layout).performClick();
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.onBackPressed(); // the user backs out of adding the class
        waitFor(() -> !first.isShowing());

        // The list must react to a tap again after the dialog is backed out of, opening a new
        // dialog rather than the first.
        row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.main_layout).performClick();
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
    }

    @Test
    public void aUniversityClassIsNamedBySubjectAndNumber() {
        // The course exists only so the school has the department "Urban Studies" to offer. The
        // class is searched as "305", which matches nothing.
        rule.server.addCourse(rule.server.addSchool("State University"), "Urban Studies", "Urban Studies 101", "Reed");
        LoginOnboardingActivity wizard = searchClasses("state", "305");
        row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.main_layout).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView subject = (AutoCompleteTextView) dialog.findViewById(R.id.class_type);
        subject.setText("Urban Studies");
        // The listener is called directly at position 0 with null views to act as the pick from
        // the dropdown. The dialog only records the department through this callback.
        subject.getOnItemClickListener().onItemClick(null, null, 0, 0); // the department picked from its list
        ((EditText) dialog.findViewById(R.id.class_number_ed)).setText("305");
        ((EditText) dialog.findViewById(R.id.instructor_name)).setText("Kim");
        dialog.findViewById(R.id.next_btn).performClick();
        waitForStep(wizard, LoginOnboardProAwarenessFrag.class);
        // The new class's name joins the department and the typed number, so "Urban Studies" and
        // "305" give "Urban Studies 305", with instructor Kim.
        assertEquals(Collections.singletonList("Urban Studies 305/Kim"), rule.server.folderNames(token));
    }

    @Test
    public void nonStudentAddsAnInterestAndRemovesItAgain() {
        String bob = rule.server.addUser("bob@example.com", "secret1", "Bob", "Ray");
        rule.server.addFolder(bob, "Homebrewing", null);
        LoginOnboardingActivity wizard = startWizard();
        step(wizard).getView().findViewById(R.id.nonstudent_lay).performClick();
        waitForStep(wizard, LoginOnboardInterestsFrag.class);
        // The non-student choice skips the school steps, goes straight to interests, and stores
        // NONSTUDENT.
        assertEquals("NONSTUDENT", rule.server.userType(token));

        View interest = row(step(wizard).getView(), R.id.recyclelist, 0);
        interest.findViewById(R.id.mainHolder).performClick();
        waitFor(() -> rule.server.folderNames(token).equals(Collections.singletonList("Homebrewing")));
        // a user taps again once the screen has the server's answer (its queue of picks is empty)
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(step(wizard), "selectedInterests")).isEmpty());
        // The row is fetched again because the list may have been redrawn, and tapping it again
        // removes the folder.
        row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.mainHolder).performClick();
        waitFor(() -> rule.server.folderNames(token).isEmpty());
    }

    @Test
    public void nonStudentPicksTwoInterestsInARowAndEachIsAddedOnce() {
        String bob = rule.server.addUser("bob@example.com", "secret1", "Bob", "Ray");
        rule.server.addFolder(bob, "Homebrewing", null);
        rule.server.addFolder(bob, "Knitting", null);
        LoginOnboardingActivity wizard = startWizard();
        step(wizard).getView().findViewById(R.id.nonstudent_lay).performClick();
        waitForStep(wizard, LoginOnboardInterestsFrag.class);

        View first = row(step(wizard).getView(), R.id.recyclelist, 0);
        View second = row(step(wizard).getView(), R.id.recyclelist, 1);
        first.findViewById(R.id.mainHolder).performClick();
        // Both taps come before any reply is handled. The exact list check below fails if either
        // interest was added twice.
        second.findViewById(R.id.mainHolder).performClick();
        waitFor(() -> rule.server.folderNames(token).contains("Knitting"));
        assertEquals(Arrays.asList("Homebrewing", "Knitting"), rule.server.folderNames(token));
    }

    @Test
    public void anInterestUntickedWhileItIsSentAfterOneAddedByNameIsNotKept() throws InterruptedException {
        String bob = rule.server.addUser("bob@example.com", "secret1", "Bob", "Ray");
        rule.server.addFolder(bob, "Homebrewing", null);
        LoginOnboardingActivity wizard = startWizard();
        step(wizard).getView().findViewById(R.id.nonstudent_lay).performClick();
        waitForStep(wizard, LoginOnboardInterestsFrag.class);

        type(wizard, "Pottery");
        row(step(wizard).getView(), R.id.recyc_search_list, 0).findViewById(R.id.mainHolder).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The popular row's view is taken before the dialog's confirm. The block below clicks it
        // while a reply is still pending.
        View popular = row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.mainHolder);
        dialog.findViewById(R.id.next_btn).performClick();
        // Pottery is stored on the server, but its reply stays queued on the main looper, which
        // this wait does not run.
        serverStores("Pottery");
        // the server answers nothing more until the block ends: Homebrewing is ticked, Pottery's
        // answer arrives while Homebrewing is being sent, and then Homebrewing is unticked
        synchronized (rule.server) {
            popular.performClick();
            // The wait ends once the reply for Pottery has set newInterestFldrDsply, which happens
            // while Homebrewing's request is held. Only then is Homebrewing unticked.
            waitFor(() -> ReflectionHelpers.getField(step(wizard), "newInterestFldrDsply") != null);
            row(step(wizard).getView(), R.id.recyclelist, 0).findViewById(R.id.mainHolder).performClick();
        }
        serverStores("Homebrewing");
        // After Homebrewing has been stored and its untick has been handled, only Pottery may
        // remain.
        waitFor(() -> rule.server.folderNames(token).equals(Collections.singletonList("Pottery")));
    }

    /** Waits, without running the main looper, until the server stores a folder of that name (its answer then waits for the looper). */
    private void serverStores(String name) throws InterruptedException {
        while (!rule.server.folderNames(token).contains(name)) {
            // Sleeping, rather than using waitFor, leaves the main looper untouched, so the reply
            // to that folder stays queued until the caller chooses to run it.
            Thread.sleep(20);
        }
    }

    @Test
    public void anAddClassLinkJoinsTheInstructorItNames() {
        int school = rule.server.addSchool("State University");
        int course = rule.server.addCourse(school, "Biology", "Biology 101", "Smith", "Jones");
        String bob = rule.server.addUser("bob@example.com", "secret1", "Bob", "Ray");
        // groupOf gives the group of Jones's class, and the link below carries it as groupID, with
        // the school as networkID and the course as familyID.
        int jones = rule.server.groupOf(rule.server.addClass(bob, "State University", "Biology 101", "Jones"));
        token = rule.signIn("new@example.com", "secret1", "Nora", "Vance");
        // The new user already has a class of their own, so the list check below shows the link's
        // class was added after it and not in its place.
        rule.server.addClass(token, "State University", "Chemistry 1", "Lee");

        StubServerRule.bindable(SyncServiceForOffline.class);
        StubServerRule.bindable(DocumentService.class);
        Uri link = Uri.parse("calnorel://add_class?networkID=" + school + "&groupID=" + jones + "&familyID=" + course);
        // Opening the main screen with an ACTION_VIEW intent for the add_class link must lead it
        // to show the class step in content_fragment.
        SbMainActivity home = Robolectric.buildActivity(SbMainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof LoginOnboardClassesFrag);
        row(home.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView(), R.id.recyclelist, 0).performClick();
        pickInDialog(0);
        waitFor(() -> rule.server.classesOf(token).size() == 2);
        // Instructor 0 of the dialog turns out to be Jones, the group the link names, even though
        // the course was created with Smith listed first.
        assertEquals(Arrays.asList("Chemistry 1 / Lee", "Biology 101 / Jones"), rule.server.classesOf(token));
    }

    /** Whether the drawer lists a row of that name. */
    private static boolean drawerShows(SbMainActivity home, String name) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The drawer or its adapter may not exist yet. The method then returns false, so waitFor
        // keeps polling instead of failing on null.
        for (int i = 0; drawer != null && drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerListItem && name.equals(((NavDrawerListItem) item).getItemName())) {
                return true;
            }
        }
        return false;
    }
}
