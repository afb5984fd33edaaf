/*
 * Drives the settings menu and the profile, address and password screens it opens against the
 * shared server, checking what the screens show and what ends up in server.state. Helpers open a
 * menu row, read and type into views, wait for dialogs, and push a photo through the
 * pick-then-crop result chain. errorPage sends requests to an HTML answer so that failure dialogs
 * can be checked, and useIt() then puts the server back. text is also used by OtherScreensTest.
 */
package com.bralarel.nowcandriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SettingsTest extends AppTest {

    /** Taps row i of the settings menu and starts the screen it opens. */
    private static Activity open(int i, Class<? extends Activity> screen) {
        // The menu screen is built only after a user is stored, so every screen opened through it
        // starts with that user.
        MainActivityTest.storeBudi();
        Activity menu = Robolectric.buildActivity(Pengaturan.class).setup().get();
        ListView list = menu.findViewById(R.id.lv_menu_list);
        // getView builds a real row for position i, and i serves as both position and id, so the
        // list's click listener sees a normal tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Intent next = shadowOf(menu).getNextStartedActivity();
        // The test fails here, before the next screen is built, when the row opens a different
        // screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the captured intent, so any extras the menu added reach it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The texts of the views, joined by "|". */
    static String text(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        // A bar is added only once something has been written, so an empty first text leaves no
        // leading bar: texts "" and "x" give "x", while "a" and "b" give "a|b"; a view that is not
        // a TextView throws ClassCastException.
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static JsonObject budi() {
        // Gson returns the elements held inside server.state, so a property added through this
        // object changes the server's row directly, as the password test does with user_id.
        return server.state.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Clicks the view and waits for a new dialog holding the id. */
    static Dialog click(Activity a, int view, int id) throws Exception {
        // The dialog shown before the click is kept, so an older dialog can never end the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(view).performClick();
        // Both conditions are needed: a newer dialog without the expected view does not end the
        // wait.
        await("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Points the legacy host at a server whose every answer is an error page with status 200; stop it, then useIt() again. */
    static HttpServer errorPage() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", x -> {
            byte[] body = "<html><body>Internal error</body></html>".getBytes("UTF-8");
            // The status reports success while the body is HTML, so the answer fails on its
            // content and not on its status.
            x.sendResponseHeaders(200, body.length);
            try (OutputStream o = x.getResponseBody()) { o.write(body); }
        });
        page.start();
        System.setProperty("nowcan.domain", "http://127.0.0.1:" + page.getAddress().getPort());
        return page;
    }

    /** Grants camera and storage as a user does, taps the button, answers the camera or gallery, then uCrop. */
    static Uri photoAndCrop(Activity a, int button, Intent result) {
        // Permissions are granted first, so the tap leads straight to the camera or gallery intent
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(button).performClick();
        // The first intent started for a result is the camera or gallery one; it is answered with
        // RESULT_OK and the caller's data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // The app must start the crop next; the output URI it asked uCrop for is read from that
        // intent and handed back unchanged as uCrop's result.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        return cropped;
    }

    /**
     * Native graphics mode gives the photo steps real bitmap decoding and drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @ConscryptMode(ConscryptMode.Mode.OFF) // loopj's own TLS context then trusts what useIt() makes the JVM trust
    public void profileLoadsSavesAndTakesAPhoto() throws Exception {
        Activity profile = open(0, EditProfileActivity.class);
        // Waits until name, location and bio are filled from the server's user row.
        await("the profile", () -> text(profile, R.id.et_nama, R.id.et_lokasi, R.id.et_bio)
                .equals("Budi Santoso|Jl. Raya Abepura No. 12|Driver motor sejak 2015"));
        type(profile, R.id.et_nama, "Budi S.");
        type(profile, R.id.et_bio, "Ojek Abepura");
        // Until useIt() is called again, requests reach the error page, so this save must show the
        // error dialog.
        HttpServer page = errorPage();
        click(profile, R.id.btn_simpan, R.id.tv_pesan_error);
        page.stop(0);
        server.useIt();
        // With the server back, the save shows the success dialog, and its OK button closes the
        // profile screen.
        click(profile, R.id.btn_simpan, R.id.tv_pesan).findViewById(R.id.btn_ok).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Budi S.|Ojek Abepura", budi().get("full_name").getAsString() + "|" + budi().get("bio").getAsString());

        // The picked image is written to the app's cache dir, and its file URI is the gallery
        // result.
        File picked = new File(profile.getCacheDir(), "picked.png");
        ChatActivityTest.photo(new FileOutputStream(picked));
        Uri cropped = photoAndCrop(profile, R.id.ib_photo_profile, new Intent().setData(Uri.fromFile(picked)));
        // The upload finishes on its own time, so the wait lasts until server.files holds a file
        // under the name the user row now gives as profile_pic.
        await("the photo on the server", () -> server.files.containsKey(budi().get("profile_pic").getAsString()));
        // The stored name is the cropped file's last path segment, which ties the upload to the
        // crop output and not to the picked file.
        assertEquals(cropped.getLastPathSegment(), budi().get("profile_pic").getAsString());

        // A cancelled crop starts no new one.
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.ib_photo_profile).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Older intents were cleared before this tap, so null here means the cancelled crop
        // started nothing new.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }

    /** Opens a picker list and picks the row, which must read the name. */
    static void pick(Activity a, int field, int row, String name) throws Exception {
        // The field's tap must open a dialog holding lv_sub_menu; the row is clicked with no view
        // and with its position as its id.
        click(a, field, R.id.lv_sub_menu).<ListView>findViewById(R.id.lv_sub_menu).performItemClick(null, row, row);
        assertEquals(name, text(a, field));
    }

    @Test
    public void addressPickersSaveAndShowTheNewAddress() throws Exception {
        Activity address = open(1, EditAddressActivity.class);
        // text joins these in this order: province, city, district, street.
        int[] fields = {R.id.et_provinsi, R.id.et_city, R.id.et_districs, R.id.et_address};
        await("the address", () -> text(address, fields).equals("Papua|Kota Jayapura|Abepura|Jl. Raya Abepura No. 12"));

        pick(address, R.id.et_provinsi, 1, "Papua Barat");
        pick(address, R.id.et_city, 0, "Kota Sorong");
        pick(address, R.id.et_districs, 0, "Sorong Barat");
        type(address, R.id.et_address, "Jl. Basuki Rahmat No. 4");
        click(address, R.id.btn_simpan, R.id.tv_pesan).findViewById(R.id.btn_ok).performClick();
        assertEquals(5, budi().get("districts_id").getAsInt());

        // OK on the success dialog starts the address screen again; building it from that intent
        // checks that a fresh load shows the saved values.
        Activity again = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(address).getNextStartedActivity()).setup().get();
        await("the new address", () -> text(again, fields).equals("Papua Barat|Kota Sorong|Sorong Barat|Jl. Basuki Rahmat No. 4"));

        // Only the street changes: the loaded district is saved with it.
        type(again, R.id.et_address, "Jl. Basuki Rahmat No. 6");
        // The check runs as soon as the success dialog appears, so the save must already be on the
        // server by then.
        click(again, R.id.btn_simpan, R.id.tv_pesan);
        assertEquals("Jl. Basuki Rahmat No. 6|5", budi().get("address").getAsString() + "|" + budi().get("districts_id").getAsInt());
    }

    @Test
    public void addressKeepsNoDistrictOfAnotherCityOrProvince() throws Exception {
        Activity address = open(1, EditAddressActivity.class);
        await("the address", () -> text(address, R.id.et_districs).equals("Abepura"));
        pick(address, R.id.et_provinsi, 0, "Papua");
        pick(address, R.id.et_city, 0, "Kota Jayapura");
        pick(address, R.id.et_districs, 0, "Jayapura Utara");
        // Changing the city after a district was picked must leave no district to save, so the
        // next save shows the error dialog.
        pick(address, R.id.et_city, 1, "Kabupaten Jayapura");
        assertEquals("Kecamatan harus diisi", click(address, R.id.btn_simpan, R.id.tv_pesan_error).<TextView>findViewById(R.id.tv_pesan_error).getText().toString());
        pick(address, R.id.et_districs, 0, "Sentani");
        // The same holds when the province changes after a district was picked.
        pick(address, R.id.et_provinsi, 1, "Papua Barat");
        assertEquals("Kecamatan harus diisi", click(address, R.id.btn_simpan, R.id.tv_pesan_error).<TextView>findViewById(R.id.tv_pesan_error).getText().toString());
        // The server's district id reads 3 after both refused saves.
        assertEquals(3, budi().get("districts_id").getAsInt());
    }

    /** Saves the old and (twice) the new password; returns the error shown, or null on success. */
    private static String save(Activity a, String old, String fresh) throws Exception {
        type(a, R.id.et_password_lama, old);
        type(a, R.id.et_password_baru, fresh);
        type(a, R.id.et_ulangi_password_baru, fresh);
        // Both outcome dialogs hold R.id.text; only the error one also has tv_pesan_error, so a
        // null lookup marks success.
        TextView error = click(a, R.id.btn_simpan, R.id.text).findViewById(R.id.tv_pesan_error);
        return error == null ? null : error.getText().toString();
    }

    @Test
    public void passwordChangesWithTheOldOne() throws Exception {
        Activity password = open(2, EditPassword.class);
        EditText fresh = password.findViewById(R.id.et_password_baru);
        // The eye button toggles the new-password field: a null transformation method shows plain
        // text, and a second tap restores the masking.
        password.findViewById(R.id.btn_eye).performClick();
        assertNull(fresh.getTransformationMethod());
        password.findViewById(R.id.btn_eye).performClick();
        assertTrue(fresh.getTransformationMethod() != null);

        assertEquals("Password lama Anda salah, silakan coba lagi.", save(password, "salah", "baru123"));
        // With the server row's user_id changed, even the right old password gives the generic
        // failure text.
        budi().addProperty("user_id", 99);
        assertEquals("Gagal melakukan perubahan, silakan coba lagi.", save(password, "rahasia", "baru123"));
        budi().addProperty("user_id", 1);
        HttpServer page = errorPage();
        assertEquals("Gagal melakukan perubahan, silakan coba lagi.", save(password, "rahasia", "baru123"));
        page.stop(0);
        server.useIt();
        // With the real server back and the row restored, the change succeeds and no error view is
        // found.
        assertNull(save(password, "rahasia", "baru123"));
        // btn_tutup closes the success dialog and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tutup).performClick();
        assertTrue(password.isFinishing());
        assertEquals("baru123", budi().get("password").getAsString());
    }
}
