package com.bralarel.nowcandriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.nowcandriver.db.DBUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LegacyLoginTest extends AppTest {

    private static String login(Activity activity, String username, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_login).performClick();
        await("an answer to the login", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error) != null
                || activity.isFinishing());
        if (activity.isFinishing()) return null;
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error)).getText().toString();
    }

    @Test
    public void signsInOverHttps() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        assertEquals("Silakan isi semua masukan!", login(activity, "budi", ""));
        assertEquals("Username dan Password Tidak Cocok! Silakan coba lagi atau klik Lupa Password jika Lupa Password.",
                login(activity, "budi", "salah"));
        assertEquals("Anda bukan driver, silakan update akun Anda menjadi driver terlebih dahulu.",
                login(activity, "rina", "rahasia"));
        assertEquals("Akun Anda belum aktif, silakan aktifkan Akun Anda di kantor Nowcan", login(activity, "andi", "rahasia"));
        assertEquals("Akun Anda di suspend, silakan hubungi kantor Nowcan untuk informasi lebih lengkap",
                login(activity, "joko", "rahasia"));

        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(com.bralarel.nowcandriver.fitur.register.RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertEquals(null, login(activity, "budi", "rahasia"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Budi Santoso", new DBUser(activity).findUser().getFullName());
    }
}
