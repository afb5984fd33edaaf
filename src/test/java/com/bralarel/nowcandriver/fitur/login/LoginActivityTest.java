/*
 * Drives the app's launcher screen through Robolectric to check the login flow. launch() builds
 * whichever activity the manifest names as launcher. login() fills both fields, clicks the login
 * button and waits until either a new dialog holding tv_pesan_error appears or the activity
 * finishes; it returns that dialog's message, or null when the activity finished. The
 * server-backed test runs three logins on one activity, then checks the next started activity and
 * reads back the driver the data repository stored.
 */
package com.bralarel.nowcandriver.fitur.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.data.model.Driver;
import com.bralarel.nowcandriver.data.source.DataSource;
import com.bralarel.nowcandriver.fitur.home.HomeActivity;
import com.bralarel.nowcandriver.util.Injection;
import com.bralarel.nowcandriver.util.UtilsKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTest {

    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's launch intent rather than named directly,
        // so the first test proves the login form is what the launcher opens; a manifest without a
        // launcher entry gives a null intent and fails here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private static String login(Activity activity, String username, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The current dialog is captured before the click so that a dialog left by an earlier
        // login call cannot satisfy the wait; only a different dialog counts as the new answer.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_login).performClick();
        await("an answer to the login", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error) != null
                || activity.isFinishing());
        // A finishing activity means the login went through and moved on, so there is no message
        // to read and null is returned.
        if (activity.isFinishing()) return null;
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error);
        return message.getText().toString();
    }

    @Test
    public void launcherAsksForBothFields() throws Exception {
        assertEquals("Silakan isi semua masukan!", login(launch(), "", ""));
    }

    @Test
    public void deviceHeaderNamesTheAndroidVersion() {
        assertEquals("VANILLA_ICE_CREAM", UtilsKt.getDeviceInfo().getMOSVersion());
    }

    @Test
    public void signsInAgainstTheServer() throws Exception {
        Activity activity = launch();
        assertEquals("Username / Password salah", login(activity, "budi", "salah"));
        assertEquals("Akun anda masih diverifikasi oleh admin, silahkan ditunggu",
                login(activity, "andi", "rahasia"));

        // A successful login returns null; the shadow's next started activity then shows where the
        // screen went.
        assertEquals(null, login(activity, "budi", "rahasia"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<Driver> stored = new ArrayList<>();
        // The repository answers through a callback, so the drivers are collected into a list and
        // the test waits for it to fill before checking the name.
        Injection.INSTANCE.provideDataRepository(activity).getDriver(new DataSource.GetDriverDBCallback() {
            @Override public void onDataLoaded(List<Driver> driver) { stored.addAll(driver); }
            @Override public void onDataNotAvailable() { }
            @Override public void onError(String errorMessage) { }
        });
        await("the stored driver", () -> !stored.isEmpty());
        assertEquals("Budi Santoso", stored.get(0).getName());
    }
}
