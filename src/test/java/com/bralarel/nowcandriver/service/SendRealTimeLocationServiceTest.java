/*
 * Runs SendRealTimeLocationService under Robolectric with the device held at a fixed position and
 * a seeded driver stored through HomeActivityTest's helpers. The first test checks three things: a
 * start shows the foreground notification, it posts the device position to the driver on the
 * server, and destroying the service sets the driver's status to 0. The second test counts how
 * often the service's handler is given a message, across a run started twice and a run started
 * with the stop action.
 */
package com.bralarel.nowcandriver.service;

import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.deviceAt;
import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.driver;
import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.store;
import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralarel.nowcandriver.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicInteger;

public class SendRealTimeLocationServiceTest extends AppTest {

    /** Started as the home screen starts it for an online driver; destroyed, it sets the driver offline. */
    @Test
    public void postsThePositionWhileOnline() throws Exception {
        deviceAt(-2.55, 140.7);
        // Status 1 marks the driver online before it is stored.
        driver(0).addProperty("status", 1);
        store(0);
        Intent start = new Intent("com.bralarel.nowcandriver.service.LONGRUNSERVICE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("id", 1);
        ServiceController<SendRealTimeLocationService> service =
                Robolectric.buildService(SendRealTimeLocationService.class, start).create();
        stored();
        service.startCommand(0, 1);

        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Mengirim Data Lokasi", shown.extras.getString(Notification.EXTRA_TEXT));
        // The server keeps the coordinates as strings, so they are compared with the text of the
        // values given to deviceAt.
        await("the position on the server", () -> driver(0).get("latitude_now").getAsString().equals("-2.55")
                && driver(0).get("longitude_now").getAsString().equals("140.7"));

        service.destroy();
        await("the driver offline", () -> driver(0).get("status").getAsInt() == 0);
    }

    /** Started twice (as each online start does) it posts once per tick; started with the stop action, not at all. */
    @Test
    public void postsOncePerTick() throws Exception {
        deviceAt(-2.55, 140.7);
        store(0);
        // One counter is shared by both runs, so the final check adds the normal run and the
        // stop-action run together.
        AtomicInteger posts = new AtomicInteger();
        Intent start = new Intent("com.bralarel.nowcandriver.service.LONGRUNSERVICE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("id", 1);
        // The copy keeps the package and the id extra and changes only the action, to ACTION_STOP.
        for (Intent intent : new Intent[]{start, new Intent(start).setAction("ACTION_STOP")}) {
            ServiceController<SendRealTimeLocationService> service =
                    Robolectric.buildService(SendRealTimeLocationService.class, intent).create();
            // Handler's post and send calls all pass through sendMessageAtTime. Overriding it
            // therefore counts every message scheduled on the service's handler, and still passes
            // each one on.
            service.get().setMHandler(new Handler(Looper.getMainLooper()) {
                @Override public boolean sendMessageAtTime(Message m, long at) {
                    posts.incrementAndGet();
                    return super.sendMessageAtTime(m, at);
                }
            });
            service.startCommand(0, 1).startCommand(0, 2);
            // Gives the service half a second of real time to schedule anything before it is
            // destroyed.
            Thread.sleep(500);
            service.destroy();
        }
        // The total is exactly one: the normal run's two starts schedule a single message, and the
        // stop-action run schedules none.
        assertEquals(1, posts.get());
    }
}
