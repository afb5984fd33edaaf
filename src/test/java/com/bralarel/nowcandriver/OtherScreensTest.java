/*
 * Checks two screens reached outside the main flows: the error screen shows the message from its
 * extra and, on OK, clears the stored user and returns to login; the courier-detail and lost-order
 * screens each offer a working settings item in their toolbar menu.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.MainActivityTest.started;
import static com.bralarel.nowcandriver.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bralarel.nowcandriver.db.DBUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OtherScreensTest extends AppTest {

    @Test
    public void errorScreenSignsTheUserOut() {
        // A user is stored first; otherwise the isNull check after OK could pass without the
        // screen having cleared anything.
        MainActivityTest.storeBudi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorUser.class).putExtra("pesan_error", "Akun Anda di suspend");
        Activity error = Robolectric.buildActivity(ErrorUser.class, intent).setup().get();
        assertEquals("Akun Anda di suspend", text(error, R.id.tv_pesan_error));
        error.findViewById(R.id.btn_ok).performClick();
        assertTrue(new DBUser(error).isNull());
        assertEquals(LoginActivity.class.getName(), started(error));
        assertTrue(error.isFinishing());
    }

    @Test
    public void courierDetailAndOrderLostShowTheirMenu() {
        for (Class<? extends AppCompatActivity> screen : new Class[]{CourierDetail.class, OrderLost.class}) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // Runs posted main-thread work so the toolbar's menu is built before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
            assertEquals("Pengaturan", bar.getMenu().findItem(R.id.action_settings).getTitle().toString());
            // clickMenuItem is true only when the screen handled the item.
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        }
    }
}
