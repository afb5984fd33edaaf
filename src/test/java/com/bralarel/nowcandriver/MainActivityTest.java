/*
 * Checks the main screen for a stored driver: it starts the notification service, fills the drawer
 * header with name, balance and photo from the server, shows the map fragment, and refreshes
 * without a second request queue when it returns to the foreground. Each drawer item, the balance
 * panel and the notification menu item are then tapped and the started screen checked. Logout
 * clears the stored user, opens login and finishes the screen, and destroying it stops the
 * service. storeBudi and started are also used by other tests.
 */
package com.bralarel.nowcandriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.fitur.home.PetaFragment;
import com.bralarel.nowcandriver.fitur.saldo.SaldoActivity;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MainActivityTest extends AppTest {

    /** The driver budi as the legacy login stores him. */
    static void storeBudi() {
        // Sets only id, username and full name, unlike LegacyOrdersTest.signIn, which also copies
        // the driver type from the seed.
        User user = new User();
        user.setUserId(1);
        user.setUsername("budi");
        user.setFullName("Budi Santoso");
        new DBUser(RuntimeEnvironment.getApplication()).save(user);
    }

    /**
     * Consumes the next started intent, so repeated calls read them in order; if nothing was
     * started, getNextStartedActivity returns null and this throws NullPointerException.
     */
    static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTheDriverAndOpensHisScreens() throws Exception {
        storeBudi();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The service is started during setup, so it is the application's next started service.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        ImageView photo = header.findViewById(R.id.iv_profile);
        TextView name = header.findViewById(R.id.tv_fullname), balance = header.findViewById(R.id.tv_balance);
        // Name and balance are awaited together because the balance comes from the server; the
        // expected text shows a thousands separator.
        await("the balance", () -> (name.getText() + " " + balance.getText()).equals("Budi Santoso Rp 94,900"));
        // Volley's ImageLoader hands images over 100 ms after they arrive.
        await("the photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only a BitmapDrawable whose bitmap is 64 pixels wide ends the wait; any other
            // drawable keeps it going.
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64;
        });
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PetaFragment);
        // Coming back refreshes the header through the app's one request queue.
        long threads = volleyThreads();
        // A Volley request queue starts its own dispatcher threads when started, so an equal count
        // after this cycle shows the refresh used the existing queue.
        controller.pause().stop().restart().resume();
        assertEquals(threads, volleyThreads());

        // Parallel arrays: the drawer item at index i must start the screen at index i.
        int[] items = {R.id.nav_order_new, R.id.nav_order_active, R.id.nav_order_riwayat, R.id.nav_pengaturan, R.id.nav_feedback};
        Class<?>[] screens = {OrderBaru.class, OrderAktif.class, OrderRiwayat.class, Pengaturan.class, FeedBack.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), started(activity));
        }
        header.findViewById(R.id.LL_saldo).performClick();
        Intent saldo = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaldoActivity.class.getName(), saldo.getComponent().getClassName());
        // Driver id 1 is budi's user id from storeBudi.
        assertEquals(1, saldo.getIntExtra("driver_id", 0));
        shadowOf(activity).clickMenuItem(R.id.menu_notifikasi);
        assertEquals(Notifikasi.class.getName(), started(activity));

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // The positive button confirms logout; idling the main looper lets queued main-thread work
        // run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new DBUser(app).isNull());
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
        // The stopped-service check comes after destroy, which is what stops NotificationService
        // here.
        controller.destroy();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
