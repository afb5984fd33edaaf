/*
 * Checks the driver home screen against server.state and the locally stored driver. Helpers read a
 * server driver row, store one as the logged-in driver, wait for the repository's driver read, and
 * give the device a last known GPS fix. The tests cover forwarding from a push intent, the header,
 * card, banner and map marker, the online toggle with the location service it starts and stops,
 * logout with and without a stored driver, and keeping one map fragment across recreation.
 */
package com.bralarel.nowcandriver.fitur.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.data.model.Driver;
import com.bralarel.nowcandriver.data.source.DataSource;
import com.bralarel.nowcandriver.fitur.kurir.KurirActivity;
import com.bralarel.nowcandriver.fitur.login.LoginActivity;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity;
import com.bralarel.nowcandriver.service.SendRealTimeLocationService;
import com.bralarel.nowcandriver.util.Injection;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class HomeActivityTest extends AppTest {
    /**
     * The action carried by the intents that start and stop the location service; the service
     * checks compare against it.
     */
    static final String SEND_LOCATION = "com.bralarel.nowcandriver.service.LONGRUNSERVICE";

    /** The server's driver row (0 budi, 1 andi, 2 siti). */
    public static JsonObject driver(int index) {
        // Returns the element held inside server.state, so edits through it, as logsOut makes to
        // status, change what the server serves.
        return server.state.getAsJsonArray("drivers").get(index).getAsJsonObject();
    }

    /** Stores the server's driver as the logged-in one, as the login does. */
    public static void store(int index) {
        // Gson maps the row's fields onto a Driver by name before the repository saves it.
        Injection.INSTANCE.provideDataRepository(RuntimeEnvironment.getApplication())
                .saveDriver(new Gson().fromJson(driver(index), Driver.class));
    }

    /** Reads the stored drivers; it also waits for every read asked for before it. */
    public static List<Driver> stored() throws Exception {
        List<Driver> found = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag that the await lambda
        // reads.
        boolean[] done = {false};
        Injection.INSTANCE.provideDataRepository(RuntimeEnvironment.getApplication()).getDriver(new DataSource.GetDriverDBCallback() {
            @Override public void onDataLoaded(List<Driver> driver) { found.addAll(driver); done[0] = true; }
            // No data and an error also end the wait but leave the list empty, so an empty result
            // covers both cases.
            @Override public void onDataNotAvailable() { done[0] = true; }
            @Override public void onError(String errorMessage) { done[0] = true; }
        });
        await("the stored driver", () -> done[0]);
        return found;
    }

    public static Location deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the app may read the fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // The fix becomes the GPS provider's last known location and is also returned for
        // simulateLocation.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return here;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opened by a push for a courier order: forwards it, then shows siti's header, card, banner and marker. */
    @Test
    public void showsTheStoredDriver() throws Exception {
        deviceAt(-2.55, 140.7);
        store(2);
        // order_type 2 with an order_id is forwarded by the home screen to KurirActivity, as the
        // checks below confirm.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("order_type", 2).putExtra("order_id", "205").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
        Intent forwarded = shadowOf(a).getNextStartedActivity();
        assertEquals(KurirActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("205", forwarded.getStringExtra("order_id"));

        View header = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        View card = a.findViewById(R.id.content_frame);
        View banner = a.findViewById(R.id.order_active);
        // The wait lasts until both balance texts are filled and the banner is visible.
        await("the balances and the active order", () -> text(header, R.id.tv_saldo_driver).equals("Rp 200,000")
                && text(card, R.id.tv_balance).equals("Rp 0 (hari ini)") && banner.getVisibility() == View.VISIBLE);
        assertEquals("Siti Rahayu", text(header, R.id.tv_nama));
        assertEquals("Valid", text(header, R.id.status_akun));
        assertEquals("Driver Mobil Ladies", text(card, R.id.frag_drivertype));
        ImageView photo = header.findViewById(R.id.iv_profile);
        // The expected photo width is a fifth of the screen width, e.g. 96 pixels on a
        // 480-pixel-wide display.
        int side = a.getResources().getDisplayMetrics().widthPixels / 5;
        // Picasso hands its results over after 200 ms of the device's clock, so the clock moves on
        await("the photo instead of the placeholder", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // A bitmap of exactly that width is the loaded, resized photo and not the placeholder.
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == side;
        });

        // The banner opens the active ride order, not the courier order forwarded above.
        banner.performClick();
        Intent ride = shadowOf(a).getNextStartedActivity();
        assertEquals(OjekActivity.class.getName(), ride.getComponent().getClassName());
        assertEquals("102", ride.getStringExtra("order_id"));

        // A one-element array holds the map given to the async callback.
        GoogleMap[] map = {null};
        ((MapView) card.findViewById(R.id.location_map)).getMapAsync(m -> map[0] = m);
        await("the driver's marker", () -> map[0] != null && map[0].getMarkers().size() == 1);
        MarkerOptions marker = map[0].getMarkers().get(0);
        // The marker sits at the fix from deviceAt, within 1e-9 degrees.
        assertEquals(-2.55, marker.getPosition().latitude, 1e-9);
        assertEquals(140.7, marker.getPosition().longitude, 1e-9);
        assertEquals(R.mipmap.ic_car, marker.getIcon().resourceId);
    }

    /** The toggle flips the status on the server; online starts the location service once, offline stops it. */
    @Test
    public void goesOnlineAndOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store(0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View card = home.get().findViewById(R.id.content_frame);
        await("offline", () -> text(card, R.id.tv_online_status).equals("offline"));
        while (shadowOf(app).getNextStoppedService() != null) ;

        // Stops recorded while the screen started were drained just above, so the stop checked at
        // the end can only come from going offline.
        card.findViewById(R.id.LL_online_status).performClick();
        await("online", () -> text(card, R.id.tv_online_status).equals("online"));
        // The toggle writes status 1 to the server's driver row.
        assertEquals(1, driver(0).get("status").getAsInt());
        assertEquals(SEND_LOCATION, shadowOf(app).getNextStartedService().getAction());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SendRealTimeLocationService.class);
        // ActivityManager now lists the location service as running, which the resume must see so
        // that it does not start the service again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        home.pause().resume();
        // Called for its wait, so the resume's work is done before the check for no new start.
        stored();
        assertNull("a running service is not started again", shadowOf(app).getNextStartedService());

        card.findViewById(R.id.LL_online_status).performClick();
        await("offline again", () -> text(card, R.id.tv_online_status).equals("offline"));
        assertEquals(0, driver(0).get("status").getAsInt());
        // Going offline writes status 0 and stops the service with the same action.
        assertEquals(SEND_LOCATION, shadowOf(app).getNextStoppedService().getAction());
    }

    /** With no stored driver a tap on the toggle and a location fix do nothing, and logout leads to the login screen. */
    @Test
    public void logsOutWithoutAStoredDriver() throws Exception {
        Location here = deviceAt(-2.55, 140.7);
        // No driver is stored, so the screen starts with nothing to show or send.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        stored();
        a.findViewById(R.id.LL_online_status).performClick();
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The tap and the fix, with the work they post, must finish without an exception; no
        // assertion follows them.
        shadowOf(Looper.getMainLooper()).idle();

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen is checked only once the screen is finishing.
        await("the login screen", a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Recreated (e.g. rotated), the screen keeps one map, and the old one no longer takes location fixes. */
    @Test
    public void keepsOneMapWhenRecreated() throws Exception {
        Location here = deviceAt(-2.55, 140.7);
        store(0);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        stored();
        // recreate runs the full destroy and create cycle, as a rotation does, and stored() then
        // waits for the new instance's driver read.
        home.recreate();
        stored();
        // Exactly one PetaFragment may be in the fragment manager after recreation.
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PetaFragment).count());
        // The fix and the work it posts must run without failing.
        shadowOf((LocationManager) home.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsOut() throws Exception {
        // The driver starts online, so the logout has a status to reset.
        driver(0).addProperty("status", 1);
        store(0);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View header = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        await("the driver", () -> text(header, R.id.tv_nama).equals("Budi Santoso"));

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the login screen", a::isFinishing);
        // Logout sets the server status back to 0.
        assertEquals(0, driver(0).get("status").getAsInt());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The stored driver is gone after logout.
        assertTrue(stored().isEmpty());
    }
}
