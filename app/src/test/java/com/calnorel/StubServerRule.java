package com.calnorel;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.calnorel.service.sync.SyncServiceForOffline;
import com.calnorel.stubserver.StubServer;
import com.calnorel.util.PreferenceUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server from stubs/ on a loopback port for one test and points the app's
 * OPENAPI_SERVER setting at it.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        PreferenceUtils.saveApiServer(RuntimeEnvironment.getApplication(), server.baseUrl());
        bindSyncService();
    }

    /**
     * The host's part of bindService: Android creates the app's own sync service, for the user
     * signed in by then, and hands its binder to the main screen (Robolectric hands over null
     * unless told).
     */
    public static void bindSyncService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SyncServiceForOffline> sync = Robolectric.buildService(SyncServiceForOffline.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncServiceForOffline.class), sync.get().onBind(new Intent()));
        sync.create();
    }

    /** What Android does for bindService when the screen binds more than one service: it creates the service and hands its binder to the connection. */
    public static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    @Override
    protected void after() {
        // Loaders the test left running deliver here, to this test's screens and session, and not
        // into the next test's main looper.
        waitFor(() -> loadersIdle() && shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
    }

    /** No loader of the app's is running or waiting to run. */
    private static boolean loadersIdle() {
        try {
            Field executor = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            executor.setAccessible(true);
            ThreadPoolExecutor loaders = (ThreadPoolExecutor) executor.get(null);
            return loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user the server stores, with its session kept as the login screen keeps it; returns the token. */
    public String signIn(String email, String password, String firstName, String lastName) {
        String token = server.addUser(email, password, firstName, lastName);
        PreferenceUtils.saveToken(token);
        PreferenceUtils.saveUserId(server.userId(token));
        return token;
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
