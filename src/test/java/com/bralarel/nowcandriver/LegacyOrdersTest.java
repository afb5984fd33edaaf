/*
 * Exercises the legacy order screens (new orders near the driver, the active order and the
 * history) against seeded server state, and holds helpers other tests import. signIn copies a
 * users row into the local DBUser store, row returns the live JSON object so a test can change
 * server data before a screen loads, and text reads a TextView under a parent. Each list test
 * waits for the adapter, checks a rendered row, clicks it and confirms through orderScreenShows
 * that the started OjekActivity shows the same customer.
 */
package com.bralarel.nowcandriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity;
import com.bralarel.nowcandriver.model.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LegacyOrdersTest extends AppTest {

    /** Stores a seeded legacy user the way LoginActivity.java does. */
    static void signIn(int userId) {
        // The id must be seeded: row returns null otherwise and the next lines throw
        // NullPointerException; driver_type must also be numeric because it is read with getAsInt.
        JsonObject u = row("users", "user_id", userId);
        User user = new User();
        user.setUserId(userId);
        user.setUsername(u.get("username").getAsString());
        user.setFullName(u.get("full_name").getAsString());
        user.setDriverType(u.get("driver_type").getAsInt());
        // Saved through the application context, so any screen built afterwards reads this user
        // from DBUser.
        new DBUser(RuntimeEnvironment.getApplication()).save(user);
    }

    /**
     * Linear scan returning the first match, or null when none matches. Every row scanned before a
     * match must have the key, otherwise get(key) is null and getAsInt throws. The object is
     * returned, not copied, so addProperty on it changes what later requests are answered with.
     */
    static JsonObject row(String table, String key, int id) {
        for (JsonElement e : server.state.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the order screen with the intent a legacy screen started, and returns its customer. */
    private static String orderScreenShows(Intent started) throws Exception {
        // Fails before building the screen if the legacy screen started anything other than the
        // order screen.
        assertEquals(OjekActivity.class.getName(), started.getComponent().getClassName());
        Activity order = Robolectric.buildActivity(OjekActivity.class, started).setup().get();
        // An empty customer name means the order has not loaded yet; the decor view serves as the
        // parent because text searches under a View.
        await("the order", () -> !text(order.getWindow().getDecorView(), R.id.tv_fullname_konsumen).isEmpty());
        return text(order.getWindow().getDecorView(), R.id.tv_fullname_konsumen);
    }

    @Test
    public void newOrdersNearTheDriverOpenTheOrderScreen() throws Exception {
        signIn(1);
        // Permission, an enabled GPS provider and a last known fix are all set before the screen
        // is built, so a location lookup during setup finds this position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-2.5337);
        here.setLongitude(140.7156);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        OrderBaru screen = Robolectric.buildActivity(OrderBaru.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_order);
        await("the new orders", () -> list.getAdapter() != null);
        // Three orders are listed; row 0 must be order 101, as the click below confirms.
        assertEquals(3, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rina Marlina", text(row, R.id.tv_namapemesan));
        assertEquals("Dari : Jl. Ahmad Yani No. 5, Jayapura", text(row, R.id.tv_alamat_awal));
        assertEquals("Ke : Mal Jayapura", text(row, R.id.tv_alamat_tujuan));
        assertEquals("Jemput Aku", text(row, R.id.tv_jenis_order));
        assertEquals("Order dikirim oleh Konsumen · ", text(row, R.id.tv_status));
        // The photo arrives separately from the row text, so it gets its own wait.
        await("the customer's photo", () -> ((ImageView) row.findViewById(R.id.iv_order)).getDrawable() != null);

        // The intent must carry order_id as a string and driver_id as an int; the 0 default makes
        // a missing driver id fail the check.
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("101", started.getStringExtra("order_id"));
        assertEquals(1, started.getIntExtra("driver_id", 0));
        assertEquals("Rina Marlina", orderScreenShows(started));

        // A driver with an unfinished order is sent to it instead.
        row("orders", "id", 101).addProperty("driver_id", 1);
        // Order 101 now belongs to driver 1 with status 2, so the next OrderBaru shows the
        // unfinished-order dialog whose btn_top opens OrderAktif.
        row("orders", "id", 101).addProperty("status", 2);
        OrderBaru busy = Robolectric.buildActivity(OrderBaru.class).setup().get();
        // Requiring btn_top inside the latest dialog skips any other dialog that is shown first.
        await("the unfinished-order dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_top) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sedang Menerima Order", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
        dialog.findViewById(R.id.btn_top).performClick();
        assertEquals(OrderAktif.class.getName(), shadowOf(busy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activeOrderOpensTheOrderScreenOrStaysEmpty() throws Exception {
        signIn(1);
        OrderAktif none = Robolectric.buildActivity(OrderAktif.class).setup().get();
        // The screen's own progress dialog: a late dialog of an earlier test's screen may be the latest.
        Dialog lookup = ReflectionHelpers.getField(none, "loading");
        // Once the lookup dialog closes, driver 1 has no active order yet, so the screen must
        // neither finish nor start anything.
        await("the lookup", () -> !lookup.isShowing());
        assertFalse(none.isFinishing());
        assertNull(shadowOf(none).getNextStartedActivity());

        // Status 3 on order 108 makes it active; the screen then starts OjekActivity and finishes,
        // so isFinishing is the wait condition.
        row("orders", "id", 108).addProperty("status", 3);
        OrderAktif active = Robolectric.buildActivity(OrderAktif.class).setup().get();
        await("the active order", active::isFinishing);
        Intent started = shadowOf(active).getNextStartedActivity();
        assertEquals("108", started.getStringExtra("order_id"));
        assertEquals("Wawan Setiawan", orderScreenShows(started));
    }

    @Test
    public void historyShowsTodayAndThePastOrders() throws Exception {
        signIn(1);
        // Stamping order 108 as done now gives the history an order finished today; the totals
        // show the doubles as Java prints them, one decimal place.
        row("orders", "id", 108).addProperty("done_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        OrderRiwayat screen = Robolectric.buildActivity(OrderRiwayat.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_order);
        await("the history", () -> list.getAdapter() != null);
        assertEquals("4.0 KM", text(screen.getWindow().getDecorView(), R.id.tv_total_jarak));
        assertEquals("Rp 14000.0", text(screen.getWindow().getDecorView(), R.id.tv_total_penghasilan));
        assertEquals(4, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is order 108, the one just marked done today.
        assertEquals("Wawan Setiawan", text(row, R.id.tv_namapemesan));
        assertEquals("Order selesai · ", text(row, R.id.tv_status));
        await("the customer's photo", () -> ((ImageView) row.findViewById(R.id.iv_order)).getDrawable() != null);

        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("108", started.getStringExtra("order_id"));
        assertEquals(1, started.getIntExtra("driver_id", 0));
        assertEquals("Wawan Setiawan", orderScreenShows(started));
    }
}
