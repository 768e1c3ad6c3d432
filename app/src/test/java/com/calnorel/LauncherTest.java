/*
 * Checks which screen the launcher activity leads to, with a stub server from StubServerRule
 * behind each test. With no stored token the launcher starts the login activity and finishes
 * itself. With a user signed in through the rule it stays open, and the test waits until
 * background work has posted its content fragment to the main looper.
 */
package com.calnorel;

import android.content.Intent;

import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.SignUpLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void withoutTokenTheLoginScreenStarts() {
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Robolectric records started activities instead of launching them; the recorded intent is
        // built into the login activity by hand below.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignUpLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        SignUpLoginActivity login = Robolectric.buildActivity(SignUpLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.log_in));
    }

    @Test
    public void withALoggedInUserTheMainScreenShows() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.left_drawer));
    }
}
