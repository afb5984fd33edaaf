/*
 * Sends data messages to the messaging service and checks the notification it posts, where tapping
 * it leads, and how open order screens react. push turns key/value pairs into a MESSAGING_EVENT
 * intent and starts a fresh service with it; posted reads notification 7; tap creates HomeActivity
 * with the notification's saved intent and returns what it starts. Each test first signs in
 * through OjekActivityTest, and the last one also checks the token logged by the instance-ID
 * service.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.open;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.row;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bralarel.nowcandriver.fitur.home.HomeActivity;
import com.bralarel.nowcandriver.fitur.kurir.KurirActivity;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MyFirebaseMessagingServiceTest extends AppTest {

    @Before
    public void setUp() {
        OjekActivityTest.signIn();
    }

    /** Hands the message's data to the service the way the messaging stand-in gets it. */
    static void push(String... keyValues) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read in pairs, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    static Notification posted() {
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // posted always reads id 7, so after several pushes it returns the latest notification
        // posted under that id.
        return shadowOf(manager).getNotification(7);
    }

    /** Taps the notification: HomeActivity opens and forwards to the order screen it names. */
    static Intent tap(Notification notification) {
        // The notification must lead to HomeActivity; merely creating it makes it start the order
        // screen, and null is returned when it starts nothing.
        Intent home = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(HomeActivity.class, home).create().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String said(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void newOrdersOpenTheirScreenThroughHome() throws Exception {
        // Order 101 is a ride order, so the tap leads to OjekActivity, which then shows the status
        // loaded from the server.
        push("order_id", "101");
        assertEquals("ANDA MENDAPAT ORDER BARU, KLIK DISINI", said(posted()));
        Intent ride = tap(posted());
        assertEquals(OjekActivity.class.getName(), ride.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(OjekActivity.class, ride).setup().get();
        await("the ride", () -> text(screen, R.id.tv_status).equals("Order dikirim oleh Konsumen"));

        // An order_courier_id key leads to KurirActivity, with the id passed on as order_id.
        push("order_courier_id", "202");
        Intent courier = tap(posted());
        assertEquals(KurirActivity.class.getName(), courier.getComponent().getClassName());
        assertEquals("202", courier.getStringExtra("order_id"));
    }

    @Test
    public void aNewOrderNotificationOpensItsOwnOrder() {
        // After two pushes in a row, the tap must open the latest order, 13.
        push("order_id", "3");
        push("order_id", "13");
        assertEquals("13", tap(posted()).getStringExtra("order_id"));
        // The same number sent as a courier id opens KurirActivity, so the key, not the number,
        // picks the screen.
        push("order_courier_id", "13");
        assertEquals(KurirActivity.class.getName(), tap(posted()).getComponent().getClassName());
    }

    @Test
    public void statusChangesReloadTheOpenOrderScreen() throws Exception {
        // Each time the server row changes first and the push then makes the open screen reload;
        // both a status key and a notification_type key trigger that reload.
        Activity ride = open(OjekActivity.class, "101");
        row("orders", 101).addProperty("status", 6);
        push("status", "6", "order_id", "101");
        await("the cancel by the customer", () -> text(ride, R.id.tv_status).equals("Pesanan dibatalkan oleh konsumen"));
        row("orders", 101).addProperty("status", 2);
        push("notification_type", "2", "order_id", "101");
        await("the new status", () -> text(ride, R.id.tv_status).equals("Order diambil oleh Driver"));

        Activity courier = open(KurirActivity.class, "201");
        row("kurirs", 201).addProperty("status", 33);
        row("kurirs", 201).addProperty("status_text", "Pesanan dibatalkan oleh konsumen");
        // Courier status 33 reloads the screen from status_text and also posts its own
        // notification, whose tap opens order 201.
        push("order_courier_id", "201", "status", "33");
        await("the courier cancel", () -> text(courier, R.id.tv_status).equals("Pesanan dibatalkan oleh konsumen"));
        assertEquals("Order Dicancel oleh user", said(posted()));
        assertEquals("201", tap(posted()).getStringExtra("order_id"));
    }

    @Test
    public void topUpAndAnnouncementAreNotifiedAndTheTokenIsLogged() {
        push("top_up_id", "3");
        assertEquals("Invoice #3 sudah diverifikasi Admin", said(posted()));
        // A top-up notification's tap starts nothing from HomeActivity.
        assertEquals(null, tap(posted()));
        push("announcement", "Libur Natal: kantor tutup");
        assertEquals("Libur Natal: kantor tutup", said(posted()));

        // On start, the instance-ID service logs the current token under its tag, and the first
        // entry under that tag is compared.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
