/*
 * Drives the login screen through its rejection messages, the register button and a successful
 * sign-in, and then the main screen's online switch. The login helper types both fields, notes the
 * latest dialog, taps login and waits until the screen finishes or a new dialog with an error text
 * appears. Success is judged by the started MainActivity and the stored user's name. The online
 * taps are checked both on the panel text and in the server's driver record.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.LegacyOrdersTest.text;
import static com.bralarel.nowcandriver.MainActivityTest.started;
import static com.bralarel.nowcandriver.SettingsTest.type;
import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.driver;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bralarel.nowcandriver.db.DBUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LegacyLoginTest extends AppTest {

    /** Signs in; returns the error shown, or null once the screen finishes. */
    private static String login(Activity activity, String username, String password) throws Exception {
        type(activity, R.id.et_username, username);
        type(activity, R.id.et_password, password);
        // Captured before the click so the wait only accepts a dialog shown by this attempt; with
        // several logins on one screen, the previous error dialog would otherwise end the wait at
        // once.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_login).performClick();
        // Since && binds tighter than ||, a finishing screen alone ends the wait; otherwise the
        // latest dialog must be new and must contain the error view, so a new dialog without it
        // keeps the wait going.
        await("an answer", () -> activity.isFinishing()
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error) != null);
        // Null stands for success; in the other branch the wait has already ensured the error view
        // exists.
        return activity.isFinishing() ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error)).getText().toString();
    }

    @Test
    public void signsInOverHttps() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Every rejection reuses the same activity, which stays open because a non-null answer
        // from login means the screen did not finish.
        assertEquals("Silakan isi semua masukan!", login(activity, "budi", ""));
        assertEquals("Username dan Password Tidak Cocok! Silakan coba lagi atau klik Lupa Password jika Lupa Password.",
                login(activity, "budi", "salah"));
        assertEquals("Anda bukan driver, silakan update akun Anda menjadi driver terlebih dahulu.", login(activity, "rina", "rahasia"));
        assertEquals("Akun Anda belum aktif, silakan aktifkan Akun Anda di kantor Nowcan", login(activity, "andi", "rahasia"));
        assertEquals("Akun Anda di suspend, silakan hubungi kantor Nowcan untuk informasi lebih lengkap", login(activity, "joko", "rahasia"));
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(com.bralarel.nowcandriver.fitur.register.RegisterActivity.class.getName(), started(activity));

        // The register tap above leaves the screen usable, so the correct password is tried on the
        // same activity.
        assertEquals(null, login(activity, "budi", "rahasia"));
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("Budi Santoso", new DBUser(activity).findUser().getFullName());

        // The main screen's map panel has the signed-in driver and turns him online and offline.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The panel is the view of the fragment in content_frame; name and offline status are
        // awaited together because both fill in after the screen is set up.
        View panel = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        await("the driver on the panel", () -> text(panel, R.id.tv_fullname).equals("Budi Santoso")
                && text(panel, R.id.tv_online_status).equals("offline"));
        panel.findViewById(R.id.LL_online_status).performClick();
        await("online", () -> text(panel, R.id.tv_online_status).equals("online"));
        // The server-side status from driver(0) must follow each tap: 1 after going online, 0
        // after going offline.
        assertEquals(1, driver(0).get("status").getAsInt());
        panel.findViewById(R.id.LL_online_status).performClick();
        await("offline", () -> text(panel, R.id.tv_online_status).equals("offline"));
        assertEquals(0, driver(0).get("status").getAsInt());
    }
}
