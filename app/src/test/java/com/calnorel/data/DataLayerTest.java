/*
 * Checks the client data layer against the stub server from StubServerRule: the v1 user call
 * online, offline and with the server gone, the v1 error mapping, the v2 Retrofit client and the
 * user loader. Each test first signs a user in through the rule, which yields the token the later
 * calls carry. The offline and unreachable cases depend on a first successful call that fills the
 * cache before the server is stopped.
 */
package com.calnorel.data;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calnorel.StubServerRule;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.openapi.Users;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplayV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void v1GetCarriesTheTokenAndIsReadFromTheCacheOffline() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        UserContainer online = Users.getUser(token);
        assertEquals("Ann", online.getUser().getUser().getFirstName());

        // Stopping the server is not enough on its own; clearing the active network info makes the
        // app see no connection, so the second call is answered from the cache that the first call
        // filled.
        rule.server.stop();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserContainer offline = Users.getUser(token);
        assertEquals("Ann", offline.getUser().getUser().getFirstName());
    }

    @Test
    public void v1GetThrowsWithTheCachedResultWhenTheServerIsUnreachableOnline() throws Exception {
        String token = rule.signIn("di@example.com", "secret4", "Di", "Roe");
        Users.getUser(token);

        // Unlike the offline test, the network is still reported as active here, so the failure
        // surfaces as an exception that still carries the cached user through getResult.
        rule.server.stop();
        try {
            Users.getUser(token);
            fail();
        } catch (SbHttpUsingCacheException e) {
            assertEquals("Di", ((UserContainer) e.getResult()).getUser().getUser().getFirstName());
        }
    }

    @Test
    public void v1ErrorBodyBecomesAnOpenApiException() throws Exception {
        try {
            // The server never issued this token, so its error body must map to the authentication
            // service error.
            Users.getUser("no-such-token");
            fail();
        } catch (SbOpenApiException e) {
            assertEquals(ServiceErrorEnum.AUTHENTICATION_REQUIRED, e.getServiceError());
        }
    }

    @Test
    public void v2CallCarriesTheTokenHeaderAndReadsGson() {
        // No token is passed to the v2 call, so it depends on the sign-in having stored one; the
        // returned id must also match the user id saved in preferences.
        rule.signIn("bo@example.com", "secret2", "Bo", "Park");
        UserDisplayV2 user = ApiV2RestClient.getApiV2Client().getUserInfo().toBlocking().first();
        assertEquals("Bo", user.getFirstName());
        assertEquals(PreferenceUtils.getUserId(RuntimeEnvironment.getApplication()), (int) user.getId());
    }

    @Test
    public void userContainerLoaderDeliversTheStoredUser() {
        String token = rule.signIn("cy@example.com", "secret3", "Cy", "Ng");
        UserContainerLoader loader = new UserContainerLoader(RuntimeEnvironment.getApplication(), token);
        AtomicReference<SbLoaderResult<UserContainer>> delivered = new AtomicReference<>();
        // The listener captures the delivered result, so the test can wait until one arrives and
        // then inspect it.
        loader.registerListener(1, (l, data) -> delivered.set(data));
        loader.startLoading();
        StubServerRule.waitFor(() -> delivered.get() != null);
        assertEquals("Cy", delivered.get().getData().getUser().getUser().getFirstName());
    }
}
