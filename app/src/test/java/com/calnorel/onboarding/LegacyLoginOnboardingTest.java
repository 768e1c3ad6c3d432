/*
 * Drives the older sign-in, sign-up and onboarding screens through Robolectric against the stub
 * server that StubServerRule provides, checking both what each screen starts next and what the
 * server stored. Each test seeds the server, builds the screen with Robolectric.buildActivity,
 * taps views as a user would, and polls with waitFor, because replies arrive on background threads
 * and reach the screen only through the main looper. Tests that hold the server's lock stall its
 * replies until the screen is gone or a second search has finished. runLateReplies then lets those
 * replies land, so their late handling is exercised.
 */
package com.calnorel.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.login.LoginActivity;
import com.calnorel.openapi.Login;
import com.calnorel.search.Ui;
import com.calnorel.service.location.SchoolService;
import com.calnorel.stubserver.StubServer;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.OnboardInterestsActivity;
import com.calnorel.ui.onboarding.OnboardStudentTeacherActivity;
import com.calnorel.ui.onboarding.OnboardUserTypeActivity;
import com.calnorel.util.PreferenceUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.sb.data.client.search.InterestSearchResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import static com.calnorel.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The legacy login and onboarding screens, started as Android starts them, against the stub server (v1). */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginOnboardingTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * The animation library keeps the running animations of this thread in static lists, and
     * only schedules its next frame when those lists were empty: animations a previous test's
     * screen left running would keep this test's animations from ever moving on.
     */
    @Before
    public void forgetRunningAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Polls the shadow until the screen has started another activity and returns that activity's
     * class name. The one-element array lets the lambda hand back the intent it read, since a
     * lambda cannot assign to a local variable. Each intent read this way is taken off the
     * shadow's list.
     */
    private static String nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void logInOpensTheMainScreenWithTheSession() {
        // The server hands back the new user's token, and after the sign-in click it must be the
        // token saved in preferences.
        String token = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailSigninEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.emailSigninPassword)).setText("secret1");
        // The click only starts the request, so nextStarted has to wait for the reply before the
        // started screen can be checked.
        login.findViewById(R.id.emailSigninButton).performClick();
        assertEquals(SbMainActivity.class.getName(), nextStarted(login));
        assertEquals(token, PreferenceUtils.getToken());
    }

    @Test
    public void signUpCreatesTheAccountAndStartsOnboarding() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailSignupFirstName)).setText("Nora");
        ((EditText) login.findViewById(R.id.emailSignupLastName)).setText("Vance");
        ((EditText) login.findViewById(R.id.emailSignupEmail)).setText("nora@example.com");
        ((EditText) login.findViewById(R.id.emailSignupPassword)).setText("secret1");
        ((EditText) login.findViewById(R.id.dateOfBirthEditText)).setText("1990-04-09");
        login.findViewById(R.id.emailSignupButton).performClick();
        assertEquals(OnboardUserTypeActivity.class.getName(), nextStarted(login));
        // The token saved by sign-up is used to look the account up on the server, which shows
        // that sign-up stored the type STUDENT.
        assertEquals("STUDENT", rule.server.userType(PreferenceUtils.getToken()));
    }

    @Test
    public void underThirteenSignUpWaitsForAGuardiansConsent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailSignupFirstName)).setText("Kim");
        ((EditText) login.findViewById(R.id.emailSignupLastName)).setText("Vance");
        ((EditText) login.findViewById(R.id.emailSignupEmail)).setText("kim@example.com");
        ((EditText) login.findViewById(R.id.emailSignupPassword)).setText("secret1");
        ((EditText) login.findViewById(R.id.dateOfBirthEditText)).setText((Calendar.getInstance().get(Calendar.YEAR) - 10) + "-01-01");
        login.findViewById(R.id.emailSignupButton).performClick();
        ViewAnimator pages = (ViewAnimator) login.findViewById(R.id.loginViewFlipper);
        // The flipper turns to the consent page only after the server answers, so the test waits
        // on the current view rather than asserting at once.
        waitFor(() -> pages.getCurrentView() == login.findViewById(R.id.loginPageParentalConsent));

        ((EditText) login.findViewById(R.id.parentalConsentEmail)).setText("guardian@example.com");
        login.findViewById(R.id.parentalConsentButton).performClick();
        waitFor(() -> pages.getCurrentView() == login.findViewById(R.id.loginPageWaitingForConsent));
        // The server still reports the guardian's consent as pending for the child's email, and no
        // token has been saved, so the child is not signed in.
        assertEquals("PENDING", Login.checkConsentEmail("kim@example.com"));
        assertNull(PreferenceUtils.getToken());
    }

    @Test
    public void userTypeScreenStoresTheType() {
        // rule.signIn gives the screen a signed-in session, and its token is then used to read the
        // stored user type.
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        OnboardUserTypeActivity screen = Robolectric.buildActivity(OnboardUserTypeActivity.class).setup().get();
        screen.findViewById(R.id.btn_teacher).performClick();
        assertEquals(OnboardStudentTeacherActivity.class.getName(), nextStarted(screen));
        assertEquals("TEACHER", rule.server.userType(token));
    }

    @Test
    public void studentTeacherScreenJoinsAClassOfThePickedSchool() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The school sits at 37.42, -122.17, close to the simulated device location of 37.4,
        // -122.1 in startNearStateUniversity. Bob's class "Biology 101" taught by Smith is then
        // added to that school.
        rule.server.addSchool("State University", "UNIVERSITY", 37.42, -122.17);
        rule.server.addClass(rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray"), "State University", "Biology 101", "Smith");
        OnboardStudentTeacherActivity screen = startNearStateUniversity();
        ExpandableListView classes = classesOfState(screen);
        // Builds the row for child 1 of group 0 straight from the adapter and clicks it. No
        // scrolling is needed to reach it.
        classes.getExpandableListAdapter().getChildView(0, 1, false, null, classes).performClick(); // its instructor
        screen.findViewById(R.id.btn_finish).performClick();
        waitFor(screen::isFinishing);
        // Joining is checked on the server as a single folder named "class/instructor" for the
        // signed-in user.
        assertEquals(Collections.singletonList("Biology 101/Smith"), rule.server.folderNames(token));
    }

    @Test
    public void studentTeacherScreenTakesTheUnknownInstructorOfAClassWithoutOne() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int school = rule.server.addSchool("State University", "UNIVERSITY", 37.42, -122.17);
        // The course has no instructor, so its group offers only the unknown-instructor row, which
        // is picked by the text of R.string.unknown_caps.
        rule.server.addCourse(school, "Biology", "101"); // no instructor teaches it yet
        OnboardStudentTeacherActivity screen = startNearStateUniversity();
        ExpandableListView classes = classesOfState(screen);

        Ui.tap(classes, "Biology 101"); // the class opens onto its instructor rows
        // Expansion may happen after the tap's own processing, so the test waits for group 0 to
        // report expanded before looking for its child rows.
        waitFor(() -> classes.isGroupExpanded(0));
        classes.setSelectedChild(0, 0, false); // scrolled down to them
        String unknown = screen.getString(R.string.unknown_caps);
        Ui.tap(classes, unknown);
        // Both choice labels must show the picks, with the instructor label showing the unknown
        // text itself.
        assertEquals("Biology 101", ((TextView) screen.findViewById(R.id.class_choice_tv)).getText().toString());
        assertEquals(unknown, ((TextView) screen.findViewById(R.id.instructor_choice_tv)).getText().toString());
    }

    /** Opens the student/teacher screen on a device that knows it is near State University, and picks that school. */
    private static OnboardStudentTeacherActivity startNearStateUniversity() {
        // Makes SchoolService bindable so the screen can reach it while it loads nearby schools.
        StubServerRule.bindable(SchoolService.class);
        // the host's part: the device knows where it is, near the school
        Application app = RuntimeEnvironment.getApplication();
        // The screen must see location permission granted, or it cannot read the simulated GPS
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.4);
        here.setLongitude(-122.1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        OnboardStudentTeacherActivity screen = Robolectric.buildActivity(OnboardStudentTeacherActivity.class).setup().get();
        ListView schools = (ListView) screen.findViewById(R.id.listView_schools);
        // The unfiltered list must first hold more than two rows, which shows the nearby schools
        // have loaded. Filtering by "State" is then expected to leave exactly one row, and that
        // row is clicked.
        waitFor(() -> schools.getAdapter().getCount() > 2);
        ((EditText) screen.findViewById(R.id.school_name_search_et)).setText("State"); // the list narrowed by name, no headers
        waitFor(() -> schools.getAdapter().getCount() == 1);
        schools.getAdapter().getView(0, null, schools).performClick();
        return screen;
    }

    /** The class list of the picked school, once it has come. */
    private static ExpandableListView classesOfState(OnboardStudentTeacherActivity screen) {
        ExpandableListView classes = (ExpandableListView) screen.findViewById(R.id.listView_classes);
        // the school's classes come once the pick's animation has run
        waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms so the pick's animation can
            // finish. Without this the adapter would never be set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return classes.getExpandableListAdapter() != null;
        });
        return classes;
    }

    @Test
    public void interestsScreenAddsAnInterestFolder() {
        String bob = rule.server.addUser("bob@example.com", "secret1", "Bob", "Ray");
        // Bob's folder "Homebrewing" is what the interests list offers, and the test ticks it as
        // row 1 below.
        rule.server.addFolder(bob, "Homebrewing", null);
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        OnboardInterestsActivity screen = Robolectric.buildActivity(OnboardInterestsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 1 is ticked and not row 0. The wait above requires more than one row before this
        // click.
        shadowOf(list).performItemClick(1);
        screen.findViewById(R.id.btn_finish).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Collections.singletonList("Homebrewing"), rule.server.folderNames(token));
        // The screen must finish with the result code 28 that the test expects.
        assertEquals(28, shadowOf(screen).getResultCode());
    }

    @Test
    public void interestsScreenLeftBeforeItsListComesClosesQuietly() {
        rule.server.addFolder(rule.signIn("ann@example.com", "secret1", "Ann", "Lee"), "Homebrewing", null);
        // Build, back and destroy all happen while the lock is held, so the list's reply can only
        // come after the screen is destroyed. The test passes if handling that late reply throws
        // nothing.
        synchronized (rule.server) { // the server answers only once the user has gone back
            ActivityController<OnboardInterestsActivity> screen = Robolectric.buildActivity(OnboardInterestsActivity.class).setup();
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        // The held reply now reaches a destroyed screen. The test has no assertion of its own, so
        // any exception here fails it.
        runLateReplies();
    }

    @Test
    public void interestsScreenLeftWhileItsInterestIsAddedClosesQuietly() {
        rule.server.addFolder(rule.signIn("ann@example.com", "secret1", "Ann", "Lee"), "Homebrewing", null);
        ActivityController<OnboardInterestsActivity> screen = Robolectric.buildActivity(OnboardInterestsActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(1);
        // Here the list has loaded and an interest is ticked, so the held reply is the one for
        // adding it after the finish click.
        synchronized (rule.server) { // the server answers only once the user has gone back
            screen.get().findViewById(R.id.btn_finish).performClick();
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        runLateReplies();
    }

    @Test
    public void interestsSearchKeepsTheResultsOfTheLastTypedText() throws Exception {
        rule.server.addFolder(rule.signIn("ann@example.com", "secret1", "Ann", "Lee"), "Homebrewing", null);
        OnboardInterestsActivity screen = Robolectric.buildActivity(OnboardInterestsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The reply for "hom" stays held while searchElsewhere types "home" and waits for that
        // search's results from the second server.
        synchronized (rule.server) { // the server holds back the reply for "hom"
            ((EditText) screen.findViewById(R.id.interests_search_edttxt)).setText("hom");
            searchElsewhere(screen, "home");
        }
        runLateReplies();
        // Once the late reply for "hom" has run, row 1 must still be the second server's "Homemade
        // bread". An older query's answer must not replace the results of the last text typed.
        assertEquals("Homemade bread", ((InterestSearchResult) list.getAdapter().getItem(1)).getFolderName());
    }

    @Test
    public void interestsListComingAfterASearchLeavesItsResults() throws Exception {
        rule.server.addFolder(rule.signIn("ann@example.com", "secret1", "Ann", "Lee"), "Homebrewing", null);
        OnboardInterestsActivity screen;
        // The screen's first request, for the popular list, is held while the search on the second
        // server completes.
        synchronized (rule.server) { // the server holds back the popular interests
            screen = Robolectric.buildActivity(OnboardInterestsActivity.class).setup().get();
            searchElsewhere(screen, "home");
        }
        runLateReplies();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The popular list that arrives late must not overwrite the search results already shown.
        assertEquals("Homemade bread", ((InterestSearchResult) list.getAdapter().getItem(1)).getFolderName());
    }

    @Test
    public void interestsScreenTurnedDrawsItsRowsForTheNewScreen() {
        rule.server.addFolder(rule.signIn("ann@example.com", "secret1", "Ann", "Lee"), "Homebrewing", null);
        ActivityController<OnboardInterestsActivity> screen = Robolectric.buildActivity(OnboardInterestsActivity.class).setup();
        Activity first = screen.get();
        // recreate destroys the first activity and builds a new one from the same controller, as a
        // configuration change does.
        screen.recreate(); // the device turns
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 1);
        // The drawn row must carry the new activity as its context and not the first one.
        assertNotSame(first, list.getChildAt(1).getContext());
    }

    /** Types the search while a second server, where Ann has "Homemade bread", answers it, and waits for its results. */
    private static void searchElsewhere(OnboardInterestsActivity screen, String text) throws IOException {
        // Port 0 lets the second server take any free port. Saving its base URL and Ann's token
        // there points the screen's later requests at it instead of the rule's server.
        StubServer other = StubServer.start(0);
        String ann = other.addUser("ann@example.com", "secret1", "Ann", "Lee");
        other.addFolder(ann, "Homemade bread", null);
        PreferenceUtils.saveApiServer(other.baseUrl());
        PreferenceUtils.saveToken(ann);
        ((EditText) screen.findViewById(R.id.interests_search_edttxt)).setText(text);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The search is done once the list holds three rows. The second server is stopped only
        // after that, so no request to it can be cut short.
        waitFor(() -> list.getAdapter().getCount() == 3);
        other.stop();
    }

    /** Runs the main looper until each call the server held back has brought its reply to it (the calling threads wait for work again). */
    private static void runLateReplies() {
        // A thread of either pool that is RUNNABLE or BLOCKED still has a call in flight. The wait
        // ends once every such thread is idle, meaning its reply has been posted to the main
        // looper.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> (t.getName().startsWith("Retrofit-") || t.getName().startsWith("AsyncTask #"))
                        && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)));
        // Runs the replies posted to the main looper, which is where they touch the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
