/*
 * Tests the app's reactions to events that arrive from outside a screen: an opened OneSignal
 * notification, loss and return of the network, calls to the bound SchoolService, a refreshed
 * Firebase token and the offline event log. Each test seeds the stub server from StubServerRule,
 * triggers the event directly through the platform or library hook, then waits until the effect
 * shows on screen, on the server or in a callback. The drawer's row names, read by rows, tell
 * which drawer the main screen shows: the online one contains the search row and the offline one
 * does not.
 */
package com.calnorel.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.firebase.SbFirebaseInstanceIDService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calnorel.onesignal.SbOneSignalNotificationOpenedHandler;
import com.calnorel.service.location.SchoolService;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Context used for system services, broadcasts and service intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Names of the drawer rows in order, with null for a null item and an empty list while the
     * drawer has no adapter.
     */
    private static List<String> rows(SbMainActivity main) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item == null ? null : ((NavDrawerListItem) item).getItemName());
        }
        return names;
    }

    @Test
    public void aOneSignalContentNotificationOpenedOpensTheDeck() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // Adds a deck owned by the signed-in user with two cards given as front and back pairs,
        // and returns its key.
        int deck = rule.server.addDeck(token, "Cells", null, "nucleus", "the core", "ribosome", "makes proteins");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // The search row only appears in the online drawer, so this wait means the main screen is
        // up and online.
        StubServerRule.waitFor(() -> rows(main).contains(main.getString(R.string.search_title)));

        // OneSignal hands the app's handler (set in SbApplication) the opened notification.
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = new OSNotification();
        opened.notification.payload = new OSNotificationPayload();
        // The payload names the kind of content and the deck's key, which the handler uses to
        // choose what to open.
        opened.notification.payload.additionalData = new JSONObject().put("type", "CONTENT").put("documentKey", deck);
        new SbOneSignalNotificationOpenedHandler().notificationOpened(opened);
        // Done once a deck page is shown with one list row for each of the deck's two cards.
        StubServerRule.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            return f instanceof DeckPageFragment && f.getView() != null && ((DeckPageFragment) f).getListAdapter() != null
                    && ((DeckPageFragment) f).getListAdapter().getCount() == 2;
        });
    }

    @Test
    public void losingTheNetworkSwitchesTheMainScreenToTheOfflineDrawerAndBack() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        String search = main.getString(R.string.search_title);
        StubServerRule.waitFor(() -> rows(main).contains(search));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network infos are saved so the exact online state can be restored below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null active network plus the connectivity broadcast makes the app see the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StubServerRule.waitFor(() -> !rows(main).contains(search));
        // The offline drawer starts with the recents row and hides the drawer's header.
        assertEquals(main.getString(R.string.recents), rows(main).get(0));
        assertEquals(View.GONE, main.findViewById(R.id.sb_header_layout).getVisibility());

        // Wi-Fi and the active network are restored before the broadcast, so the app sees the same
        // connection as at the start.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StubServerRule.waitFor(() -> rows(main).contains(search));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sb_header_layout).getVisibility());
    }

    @Test
    public void theSchoolServiceFindsRequestsAddsAndRemovesSchools() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // Two universities near one point and a high school on another continent, so searches by
        // name and by place give different sets.
        rule.server.addSchool("Lake College", "UNIVERSITY", 37.77, -122.42);
        rule.server.addSchool("Hill High", "HIGH_SCHOOL", -33.87, 151.21);
        String other = rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray");
        int hill = rule.server.addSchool("Hill College", "UNIVERSITY", 37.42, -122.17);
        // Built and bound like a local service; the LocalBinder hands back the instance so its
        // methods are called directly.
        SchoolService schools = ((SchoolService.LocalBinder) Robolectric.buildService(SchoolService.class).create().get()
                .onBind(new Intent(app, SchoolService.class))).getService();

        AtomicReference<List<String>> byName = new AtomicReference<>();
        // Matches both names containing "College" despite the lower-case query, and leaves out
        // "Hill High".
        schools.searchSchoolsByName(token, "college", (list, text) -> byName.set(names(list)));
        StubServerRule.waitFor(() -> byName.get() != null);
        assertEquals(2, byName.get().size());
        assertTrue(byName.get().contains("Lake College") && byName.get().contains("Hill College"));

        AtomicReference<String> added = new AtomicReference<>();
        // Runs with the second user's token; Attach records "added" on success or the failure
        // message.
        schools.addNetworkForUser(other, hill, new Attach(added));
        StubServerRule.waitFor(() -> added.get() != null);
        assertEquals("added", added.get());
        assertEquals(Collections.singletonList("Hill College"), rule.server.schoolsOf(other));
        // The schools near a point, nearest first, with their distance in miles.
        AtomicReference<List<NetworkDistanceDisplay>> near = new AtomicReference<>();
        // Hill College lies close to this point while Lake College is farther away.
        schools.getSchoolsByLocation(token, 37.4f, -122.1f, (list, text) -> near.set(list));
        StubServerRule.waitFor(() -> near.get() != null);
        assertEquals(Arrays.asList("Hill College", "Lake College"), names(near.get()));
        // From 37.4, -122.1 to Lake College at 37.77, -122.42: about 0.37 degrees of latitude
        // (25.6 miles) and 0.32 degrees of longitude (about 17.5 miles at that latitude), and the
        // square root of 25.6² + 17.5² is about 31.
        assertEquals(31, Math.round(near.get().get(1).getDistance()));
        // Cleared so the next wait only passes on the second search's callback.
        near.set(null);
        schools.getSchoolsByLocation(token, -33.9f, 151.2f, (list, text) -> near.set(list));
        StubServerRule.waitFor(() -> near.get() != null);
        // Only the nearby high school comes back, so schools far from the point are left out of
        // the result.
        assertEquals(Collections.singletonList("Hill High"), names(near.get()));

        added.set(null);
        schools.deleteNetworkForUser(other, hill, new Attach(added));
        StubServerRule.waitFor(() -> added.get() != null);
        // Removing the school empties the user's list on the server.
        assertTrue(rule.server.schoolsOf(other).isEmpty());

        AtomicReference<String> request = new AtomicReference<>();
        schools.createSchoolRequest(token, "Bay Tech", "US", "CA", NetworkSubTypeEnum.UNIVERSITY, new SchoolService.SchoolRequestCallback() {
            @Override
            public void onSuccessfulSubmit() {
                request.set("sent");
            }

            @Override
            public void onFailedSubmit(String msg) {
                request.set(msg);
            }
        });
        // Set on either callback, so a failure message ends the wait as well and is shown by the
        // assertion.
        StubServerRule.waitFor(() -> request.get() != null);
        assertEquals("sent", request.get());
        // The stub server has kept the request under the school's name.
        assertEquals(Collections.singletonList("Bay Tech"), rule.server.schoolRequestNames());
    }

    private static List<String> names(List<? extends NetworkDisplay> list) {
        List<String> names = new ArrayList<>();
        for (NetworkDisplay n : list) {
            names.add(n.getName());
        }
        return names;
    }

    /**
     * Turns the service's callback into a single string: "added" on success or the failure
     * message, so a test can wait and assert on one value.
     */
    private static class Attach implements SchoolService.UserSchoolAttachCallback {
        private final AtomicReference<String> result;

        Attach(AtomicReference<String> result) {
            this.result = result;
        }

        @Override
        public void onSuccessfulAdd() {
            result.set("added");
        }

        @Override
        public void onFailedAdd(String msg) {
            result.set(msg);
        }
    }

    @Test
    public void aRefreshedPushTokenReachesTheServer() {
        String token = rule.signIn("fay@example.com", "secret1", "Fay", "Orr");
        // Calls the refresh hook directly, as the platform would on a token change.
        Robolectric.buildService(SbFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The server must store the current instance token as the user's "FIREBASE_TOKEN"
        // preference.
        StubServerRule.waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(rule.server.preference(token, "FIREBASE_TOKEN")));
    }

    @Test
    public void offlineEventsAreReportedAsTheirAges() {
        // Events are recorded 50 and 20 seconds in the past, in that order.
        long now = System.currentTimeMillis();
        OfflineEventTrackerUtils.addOfflineTrackEvent(new Date(now - 50_000));
        OfflineEventTrackerUtils.addOfflineTrackEvent(new Date(now - 20_000));
        // The report is a comma-separated list of ages in milliseconds, in the order recorded.
        String[] ages = OfflineEventTrackerUtils.getOfflineTrackEvents().split(",");
        assertEquals(2, ages.length);
        // A 10-second tolerance allows for time passing between recording and reading; the age
        // string is the failure message.
        assertTrue(ages[0], Math.abs(Long.parseLong(ages[0]) - 50_000) < 10_000);
        assertTrue(ages[1], Math.abs(Long.parseLong(ages[1]) - 20_000) < 10_000);
    }
}
