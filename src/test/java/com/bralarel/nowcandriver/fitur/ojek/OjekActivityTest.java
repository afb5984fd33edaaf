/*
 * Tests the ride-order screen against the test server held by AppTest, and defines public static
 * helpers for driving such screens. signIn saves driver id 1 through the app's repository and
 * grants location and call permissions, and setUp runs it before every test here. open builds a
 * screen for an order id and waits for its status text. step, map, started, review and asksNoMore
 * then click buttons and wait for the resulting status, route drawing, outgoing intent or review
 * row in server.state. The tests walk an order from new to done, feed an order in before the map
 * exists, and check rejection, a first cancel and a penalty on a second cancel.
 */
package com.bralarel.nowcandriver.fitur.ojek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.data.model.Driver;
import com.bralarel.nowcandriver.data.source.remote.ApiService;
import com.bralarel.nowcandriver.util.Injection;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class OjekActivityTest extends AppTest {

    /**
     * Driver budi (id 1) is signed in, with the location and call permissions granted.
     */
    public static void signIn() {
        Driver budi = new Driver();
        budi.setId(1);
        budi.setName("Budi Santoso");
        // The driver is saved through the app's data repository, so the screens under test can
        // find a signed-in driver without going through login.
        Injection.INSTANCE.provideDataRepository(RuntimeEnvironment.getApplication()).saveDriver(budi);
        // Granted before any screen is built, so the permission checks on the map and the call
        // button pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @Before
    public void setUp() {
        signIn();
    }

    public static Activity open(Class<? extends Activity> screen, String orderId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order_id", orderId);
        // setup() brings the activity to resumed, but the order arrives later, so a non-empty
        // tv_status is taken as the sign that the order detail was applied.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        await("the order", () -> text(activity, R.id.tv_status).length() > 0);
        return activity;
    }

    /** The screen just created: its map is not ready yet. */
    public static <T extends Activity> T created(Class<T> screen, String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order_id", orderId);
        // Only create() is run, not start or resume, so the map view has not handed over its
        // GoogleMap yet; this lets a test push order data in before the map is ready.
        return Robolectric.buildActivity(screen, intent).create().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static JsonObject row(String table, int id) {
        // Linear search over the named table in the server's JSON state; it returns null when no
        // row has the id, and a caller's get() on that null then throws NullPointerException.
        for (JsonElement e : server.state.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** Clicks a step button and waits for the status text the server's answer brings. */
    public static void step(Activity activity, int button, String status) throws Exception {
        activity.findViewById(button).performClick();
        // The wait needs exact equality with the expected status, so a step whose server call
        // fails or yields a different status never satisfies it.
        await(status, () -> text(activity, R.id.tv_status).equals(status));
    }

    public static GoogleMap map(Activity activity) throws Exception {
        // A one-element array lets the getMapAsync lambda hand the map out, since a lambda cannot
        // assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.location_map)).getMapAsync(m -> map[0] = m);
        // The wait also requires at least one polyline, so the route is drawn before any marker or
        // point is asserted.
        await("the map", () -> map[0] != null && !map[0].getPolylines().isEmpty());
        return map[0];
    }

    public static String started(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // intent that this click started; a click that starts nothing gives null and a
        // NullPointerException on the next line.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    /** Sends the review the dialog asks for and waits until the server holds it. */
    public static void review(int orderId, int orderType) throws Exception {
        // The dialog must be showing and must contain btn_kirim_review, so an older dialog such as
        // an error notice is not mistaken for the review form.
        await("the review dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_kirim_review) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar_user)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_review_message)).setText("Ramah");
        dialog.findViewById(R.id.btn_kirim_review).performClick();
        // The dialog closing is taken as the sign that the review request finished; the server
        // table is read only after that.
        await("the stored review", () -> !dialog.isShowing());
        // Every review matching both the order id and the order type is counted rather than
        // stopping at the first, so a duplicate submission makes the count differ from one.
        int reviews = 0;
        for (JsonElement e : server.state.getAsJsonArray("user_reviews")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("order_transport_id").getAsInt() == orderId && v.get("order_type").getAsInt() == orderType) {
                assertEquals(4.0, v.get("rating").getAsDouble(), 0);
                assertEquals("Ramah", v.get("review").getAsString());
                reviews++;
            }
        }
        assertEquals(1, reviews);
    }

    /** A reviewed order, opened again, does not ask for the review again. */
    public static void asksNoMore(Class<? extends Activity> screen, String orderId) throws Exception {
        Activity activity = open(screen, orderId);
        // isReviewed is read by reflection, and the wait lasts until the screen has found that the
        // order already has a review.
        await("the review check", () -> ReflectionHelpers.<Boolean>getField(activity, "isReviewed"));
        // The most recent dialog must not be showing; if no dialog was ever created,
        // getLatestDialog is null and this line throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takesARideFromNewToDoneWithItsReview() throws Exception {
        Activity activity = open(OjekActivity.class, "101");
        assertEquals("Order dikirim oleh Konsumen", text(activity, R.id.tv_status));
        assertEquals("Rina Marlina", text(activity, R.id.tv_fullname_konsumen));
        assertEquals("Mal Jayapura Pintu utama", text(activity, R.id.tv_alamat_tujuan));
        assertEquals("15000.0", text(activity, R.id.tv_total_harga));
        assertEquals("4.2 Km", text(activity, R.id.tv_total_jarak));
        assertEquals("Motor\nJemput Aku", text(activity, R.id.tv_order_type));
        GoogleMap map = map(activity);
        assertEquals("Dari", map.getMarkers().get(0).getTitle());
        assertEquals(-2.5916, map.getMarkers().get(1).getPosition().latitude, 0);
        assertTrue(map.getPolylines().get(0).getPoints().size() > 1);

        assertEquals("android.intent.action.VIEW sms:082198700010", started(activity, R.id.btn_sms));
        assertEquals("android.intent.action.CALL tel:082198700010", started(activity, R.id.btn_telp));
        assertEquals("android.intent.action.VIEW https://api.whatsapp.com/send?phone=082198700010", started(activity, R.id.btn_wa));
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?saddr=-2.5337,140.7156&daddr=-2.5916,140.669",
                started(activity, R.id.btn_navigasi));

        // Each step must bring the next status in turn: taken, picked up, done. Taking the order
        // writes driver 1 into the order's server row.
        step(activity, R.id.btn_ambil_order, "Order diambil oleh Driver");
        assertEquals(1, row("orders", 101).get("driver_id").getAsInt());
        assertEquals("Budi Santoso", text(activity, R.id.tv_fullname_driver));
        step(activity, R.id.btn_pickup, "Konsumen sudah dijemput");
        step(activity, R.id.btn_drop, "Order selesai");
        // After drop-off the order row's status is 5, while the rejected order in the third test
        // stays at 1.
        assertEquals(5, row("orders", 101).get("status").getAsInt());
        review(101, 1);
        asksNoMore(OjekActivity.class, "101");
    }

    @Test
    public void anOrderShownBeforeTheMapIsReadyIsDrawnOnIt() throws Exception {
        OjekActivity activity = created(OjekActivity.class, "101");
        // The order is fetched with blockingFirst from ApiService and passed straight to
        // showOrderData while the map is missing, so the markers must appear once the map arrives.
        activity.showOrderData(ApiService.Factory.create().getOrderDetail(101).blockingFirst().getOrder());
        assertEquals("Dari", map(activity).getMarkers().get(0).getTitle());
    }

    @Test
    public void rejectClosesAndASecondCancelOfTheDayShowsThePenalty() throws Exception {
        Activity rejected = open(OjekActivity.class, "101");
        rejected.findViewById(R.id.btn_reject).performClick();
        // Rejecting closes the screen without moving the order on; its server status stays 1.
        await("the screen to close", rejected::isFinishing);
        assertEquals(1, row("orders", 101).get("status").getAsInt());

        Activity first = open(OjekActivity.class, "106");
        step(first, R.id.btn_ambil_order, "Order diambil oleh Driver");
        step(first, R.id.btn_cancel, "Pesanan dibatalkan oleh driver");
        // The first cancel of the day keeps the screen open and brings no penalty message: the
        // latest dialog is either absent or has no tv_pesan.
        assertFalse(first.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan) == null);

        Activity second = open(OjekActivity.class, "107");
        step(second, R.id.btn_ambil_order, "Order diambil oleh Driver");
        step(second, R.id.btn_cancel, "Pesanan dibatalkan oleh driver");
        // The second cancel, on order 107, must bring a dialog titled Denda whose message contains
        // 1500, and cancelling that dialog closes the screen.
        await("the penalty", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan) != null);
        Dialog penalty = ShadowDialog.getLatestDialog();
        assertEquals("Denda", ((TextView) penalty.findViewById(R.id.text)).getText().toString());
        assertTrue(((TextView) penalty.findViewById(R.id.tv_pesan)).getText().toString().contains("1500"));
        penalty.cancel();
        await("the screen to close", second::isFinishing);
    }
}
