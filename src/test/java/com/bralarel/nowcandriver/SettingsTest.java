package com.bralarel.nowcandriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SettingsTest extends AppTest {

    /** Opens row i of the settings menu, as MainActivity's drawer does, and starts the screen it opens. */
    private static Activity open(int i, Class<?> screen) {
        MainActivityTest.storeBudi();
        Activity menu = Robolectric.buildActivity(Pengaturan.class).setup().get();
        ListView list = menu.findViewById(R.id.lv_menu_list);
        assertEquals(3, list.getCount());
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JsonObject budi() {
        return server.state.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** Waits for a dialog with the view id, newer than the one given. */
    private static Dialog dialog(Dialog before, int id) throws Exception {
        await("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Activity a, int field, String name) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(field).performClick();
        ListView list = dialog(before, R.id.lv_sub_menu).findViewById(R.id.lv_sub_menu);
        for (int i = 0; i < list.getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(
                    field == R.id.et_provinsi ? R.id.tv_province_name : field == R.id.et_city ? R.id.tv_city_name : R.id.tv_district_name);
            if (row.getText().toString().equals(name)) list.performItemClick(row, i, i);
        }
        assertEquals(name, text(a, field));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo decodes and shows for real
    @ConscryptMode(ConscryptMode.Mode.OFF) // the upload's own TLS context trusts what useIt() makes the JVM trust
    public void profileLoadsSavesAndTakesAPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = open(0, EditProfileActivity.class);
        await("the profile", () -> text(profile, R.id.et_lokasi).equals("Jl. Raya Abepura No. 12"));
        assertEquals("Budi Santoso", text(profile, R.id.et_nama));
        assertEquals("Driver motor sejak 2015", text(profile, R.id.et_bio));

        ((EditText) profile.findViewById(R.id.et_nama)).setText("Budi S.");
        ((EditText) profile.findViewById(R.id.et_bio)).setText("Ojek Abepura");
        Dialog before = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.btn_simpan).performClick();
        dialog(before, R.id.tv_pesan).findViewById(R.id.btn_ok).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("Budi S.", budi().get("full_name").getAsString());
        assertEquals("Ojek Abepura", budi().get("bio").getAsString());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.ib_photo_profile).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        await("the photo on the server", () -> budi().get("profile_pic").getAsString().equals(cropped.getLastPathSegment()));
        assertTrue(server.files.containsKey(cropped.getLastPathSegment()));
    }

    @Test
    public void addressPickersSaveAndShowTheNewAddress() throws Exception {
        Activity address = open(1, EditAddressActivity.class);
        await("the address", () -> text(address, R.id.et_districs).equals("Abepura"));
        assertEquals("Kota Jayapura", text(address, R.id.et_city));
        assertEquals("Papua", text(address, R.id.et_provinsi));
        assertEquals("Jl. Raya Abepura No. 12", text(address, R.id.et_address));

        pick(address, R.id.et_provinsi, "Papua Barat");
        pick(address, R.id.et_city, "Kota Sorong");
        pick(address, R.id.et_districs, "Sorong Barat");
        ((EditText) address.findViewById(R.id.et_address)).setText("Jl. Basuki Rahmat No. 4");
        Dialog before = ShadowDialog.getLatestDialog();
        address.findViewById(R.id.btn_simpan).performClick();
        dialog(before, R.id.tv_pesan).findViewById(R.id.btn_ok).performClick();
        assertEquals(5, budi().get("districts_id").getAsInt());

        Activity again = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(address).getNextStartedActivity()).setup().get();
        await("the new address", () -> text(again, R.id.et_districs).equals("Sorong Barat"));
        assertEquals("Kota Sorong", text(again, R.id.et_city));
        assertEquals("Papua Barat", text(again, R.id.et_provinsi));
        assertEquals("Jl. Basuki Rahmat No. 4", text(again, R.id.et_address));
    }

    private static String save(Activity a, String old, String fresh, String repeat) throws Exception {
        ((EditText) a.findViewById(R.id.et_password_lama)).setText(old);
        ((EditText) a.findViewById(R.id.et_password_baru)).setText(fresh);
        ((EditText) a.findViewById(R.id.et_ulangi_password_baru)).setText(repeat);
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btn_simpan).performClick();
        await("an answer", () -> ShadowDialog.getLatestDialog() != before && (ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.btn_tutup) != null));
        TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error);
        return error == null ? null : error.getText().toString();
    }

    @Test
    public void passwordChangesWithTheOldOne() throws Exception {
        Activity password = open(2, EditPassword.class);
        EditText fresh = password.findViewById(R.id.et_password_baru);
        password.findViewById(R.id.btn_eye).performClick();
        assertNull(fresh.getTransformationMethod());
        password.findViewById(R.id.btn_eye).performClick();
        assertTrue(fresh.getTransformationMethod() instanceof PasswordTransformationMethod);

        assertEquals("Password dan Ulangi Password Tidak Cocok", save(password, "rahasia", "baru123", "baru124"));
        assertEquals("Password lama Anda salah, silakan coba lagi.", save(password, "salah", "baru123", "baru123"));
        budi().addProperty("user_id", 99);
        assertEquals("Gagal melakukan perubahan, silakan coba lagi.", save(password, "rahasia", "baru123", "baru123"));
        budi().addProperty("user_id", 1);
        assertNull(save(password, "rahasia", "baru123", "baru123"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tutup).performClick();
        assertTrue(password.isFinishing());
        assertEquals("baru123", budi().get("password").getAsString());
    }
}
