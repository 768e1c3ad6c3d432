/*
 * Checks under Robolectric that the application object finishes starting and that the API-server
 * setting acts as a stored preference. The first test posts an event on the default EventBus and
 * relies on the application being subscribed to read it. The second writes a server address, reads
 * it back and then logs out, checking that the token is cleared while the address stays.
 */
package com.calnorel;

import android.content.Context;

import com.calnorel.events.TrackableEvent;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndReceivesTrackableEvents() {
        // onCreate ran to its end: the context is set and the application is subscribed.
        assertSame(RuntimeEnvironment.getApplication(), SbApplication.getAppContext());
        // Set only inside getTrackerEvent, and asserted straight after post returns, so the test
        // passes only if some subscriber calls that method during the post itself.
        final AtomicBoolean received = new AtomicBoolean();
        EventBus.getDefault().post(new TrackableEvent() {
            @Override
            public java.util.Map<String, String> getTrackerEvent() {
                received.set(true);
                return new HashMap<>();
            }
        });
        assertTrue(received.get());
    }

    @Test
    public void serverSettingIsStoredAndKeptAcrossLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is saved, the getter falls back to the default constant.
        assertEquals(PreferenceUtils.DEFAULT_API_SERVER, PreferenceUtils.getApiServer(context));
        assertTrue(PreferenceUtils.saveApiServer(context, "http://127.0.0.1:8123"));
        // The address was saved without a trailing slash and comes back with one added.
        assertEquals("http://127.0.0.1:8123/", PreferenceUtils.getApiServer(context));

        PreferenceUtils.saveToken("abc");
        LoginUtils.logout(context, false);
        assertEquals(null, PreferenceUtils.getToken(context));
        assertEquals("http://127.0.0.1:8123/", PreferenceUtils.getApiServer(context));
    }
}
