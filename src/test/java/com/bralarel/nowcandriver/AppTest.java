package com.bralarel.nowcandriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.bralarel.nowcandriver.util.Injection;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Base of the tests that run a job against the stand-in servers: starts them once, gives each
 * test their seeded state, and points the app's host settings at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @Before
    public void useServer() throws Exception {
        if (server == null) server = StubServer.start();
        server.reset();
        server.useIt();
        // Android creates the manifest's providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The Room database outlives a test in Robolectric: each test starts with no stored driver.
        Injection.INSTANCE.provideDataRepository(RuntimeEnvironment.getApplication()).nukeDriverTable();
    }

    /** Runs the main looper until the condition holds, as the app's threads answer. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Volley's network threads alive now: a request queue that is never stopped keeps its own. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
