/*
 * Covers driver registration in two steps. The first test reaches RegisterActivity from the login
 * screen's register button, hides and shows the help panel, and checks that field errors are
 * gathered into one dialog. It then checks that a valid form passes its values to
 * RegisterTwoActivity as extras. The second test builds step two directly with those extras, takes
 * the KTP photo through a camera intent, picks the driver type and vehicle colour from dialogs,
 * and sends. send returns the dialog message; the test checks that a taken username is refused and
 * that a new one is stored on the test server with its uploaded photo.
 */
package com.bralarel.nowcandriver.fitur.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.fitur.login.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class RegisterTest extends AppTest {

    /**
     * The device's media scanner, which Android 11+ asks to scan the file:// output of a camera
     * intent from an app targeting SDK 28; Robolectric's media provider has no scan_file call.
     * It answers with the file's own uri, as older Android passes it on.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining overrides are required by ContentProvider and give empty answers: onCreate
         * reports success, and query, getType and insert return null while delete and update
         * return zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String dialogText() {
        // Reads the error text of the latest dialog; it throws if no dialog exists or that dialog
        // lacks tv_pesan_error.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error)).getText().toString();
    }

    /** Step 1 from the login screen: the help panel, the checks in one dialog, then step 2's extras. */
    @Test
    public void stepOneChecksAndPassesOn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        Activity a = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        View panel = a.findViewById(R.id.LL_petunjuk_scope);
        a.findViewById(R.id.RL_less).performClick();
        // The toggle finishes through work posted to the main looper, so the looper is advanced
        // one second before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
        a.findViewById(R.id.RL_Expand).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());

        type(a, R.id.et_username, "rina w");
        type(a, R.id.et_email_address, "rina@");
        type(a, R.id.et_phone, "0812");
        type(a, R.id.et_password, "rahasia");
        a.findViewById(R.id.btn_next).performClick();
        // One click reports every failing check at once, each on its own line starting with a
        // dash: missing full name, a space in the username, an invalid email. The short phone
        // number and the password are not flagged.
        assertEquals("- Mohon untuk mengisi nama lengkap\n- Username tidak boleh mengandung spasi\n"
                + "- Mohon untuk memasukan alamat email valid\n", dialogText());

        type(a, R.id.et_fullname, "Rina Wati");
        type(a, R.id.et_username, "rina");
        type(a, R.id.et_email_address, "rina@nowcan.example");
        // The choice made by jk_p is passed on as the gender extra P.
        a.findViewById(R.id.jk_p).performClick();
        a.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rina", next.getStringExtra("username"));
        assertEquals("P", next.getStringExtra("gender"));
    }

    private static Intent stepOne(String username) {
        // Builds step two's intent with the extras step one sends, so step two can be tested
        // without the first screen; only the username varies.
        return new Intent(RuntimeEnvironment.getApplication(), RegisterTwoActivity.class)
                .putExtra("fullname", "Rina Wati").putExtra("email", "rina@nowcan.example")
                .putExtra("username", username).putExtra("phone", "081234500009")
                .putExtra("password", "rahasia").putExtra("gender", "P");
    }

    private static void pick(int itemCount, int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sub_menu);
        assertEquals(itemCount, list.getAdapter().getCount());
        // The item count is checked before clicking, so a list of another size fails rather than
        // picking the wrong entry; null is passed as the clicked view.
        list.performItemClick(null, position, position);
    }

    /** Photo from the camera, type, colour and vehicle; sending uploads the KTP to S3 and registers. */
    private String send(String username) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers MediaScanner under the media authority so that the scan of the camera output
        // gets an answer under Robolectric.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        Activity a = Robolectric.buildActivity(RegisterTwoActivity.class, stepOne(username)).setup().get();
        a.findViewById(R.id.tv_add_ktp).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names a file uri as its output; the test plays the camera by writing a
        // 640x400 JPEG to that path before reporting RESULT_OK.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A null data intent matches a camera that writes only to EXTRA_OUTPUT, so the app must
        // read the photo from the file.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

        a.findViewById(R.id.et_driver_type).performClick();
        // The driver type list has five entries and position 3 reaches the server as type id 4;
        // the colour list has seven and position 1 is stored as Hitam.
        pick(5, 3);
        a.findViewById(R.id.et_vehicle_color).performClick();
        pick(7, 1);
        type(a, R.id.et_vehicle_brand, "Honda");
        type(a, R.id.et_vehicle_type, "Scoopy");
        type(a, R.id.et_licese_plat, "PA 4321 XY");
        // Remembering the current dialog keeps an earlier answer, such as the first send's
        // refusal, from satisfying this send's wait.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btn_send).performClick();
        await("the registration's answer", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error) != null);
        return dialogText();
    }

    @Test
    public void stepTwoUploadsTheKtpAndRegisters() throws Exception {
        // The first username already exists on the test server, so that send is refused; the
        // second uses a free username.
        assertEquals("Username sudah diambil, silahkan ganti username", send("budi"));

        assertEquals("Pendaftaran Berhasil, Silahkan login", send("rina"));
        JsonObject rina = null;
        for (JsonElement d : server.state.getAsJsonArray("drivers")) {
            if (d.getAsJsonObject().get("username").getAsString().equals("rina")) rina = d.getAsJsonObject();
        }
        assertNotNull(rina);
        assertEquals("4", rina.get("driver_type_id").getAsString());
        assertEquals("Hitam", rina.get("vehicle_color").getAsString());
        String url = rina.get("identity_photo").getAsString();
        // Stripping s3Url plus one character for the slash leaves the object key under which
        // server.objects holds the upload.
        String key = url.substring(server.s3Url.length() + 1);
        assertTrue(url, key.startsWith("nowcandriver-deployments-mobilehub-1587378799/KTPDRIVER/"));
        // The uploaded KTP must be non-empty in the server's store; a missing key would throw a
        // NullPointerException here instead.
        assertTrue(key, server.objects.get(key).length > 0);
    }
}
