/*
 * Checks the profile editor in two cases. With no stored driver, the save and photo buttons start
 * nothing. With driver 2 signed in through the top-up test's signIn, the editor is opened from the
 * first settings menu item and the test waits for the stored profile to fill the fields. It then
 * changes the driver type and phone, picks a photo through the Gallery activity and saves. Finally
 * it checks the server's driver row, compares the uploaded object with the file written to
 * external storage, and reads back the driver the local repository holds.
 */
package com.bralarel.nowcandriver.fitur.pengaturan;

import static com.bralarel.nowcandriver.fitur.topup.TopUpSaldoActivityTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.Gallery;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.data.model.Driver;
import com.bralarel.nowcandriver.data.source.DataSource;
import com.bralarel.nowcandriver.util.Injection;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EditProfileActivityTest extends AppTest {

    @Test
    public void saveAndPhotoWaitForTheStoredDriver() {
        // no driver is stored, so the profile never loads
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Both clicks happen while no profile is loaded; the only check is that no activity was
        // started for a result, so the photo button must ignore the click.
        edit.findViewById(R.id.btn_simpan).performClick();
        edit.findViewById(R.id.btn_pilihgambar).performClick();
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void editsTheProfileWithANewPhoto() throws Exception {
        signIn(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity settings = Robolectric.buildActivity(PengaturanActivity.class).setup().get();
        ListView menu = settings.findViewById(R.id.lv_menu_list);
        // Item 0 of the settings list starts the profile editor; its intent is taken from the
        // shadow and used to build EditProfileActivity.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText type = edit.findViewById(R.id.et_driver_type);
        // A non-empty driver type is used as the sign that the stored profile has been loaded into
        // the form.
        await("the stored driver", () -> type.getText().length() > 0);
        assertEquals("Siti Rahayu", ((EditText) edit.findViewById(R.id.et_fullname)).getText().toString());
        assertEquals("Perempuan", ((EditText) edit.findViewById(R.id.et_gender)).getText().toString());
        assertEquals("Mobil Ladies", type.getText().toString());

        type.performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sub_menu);
        assertEquals(5, types.getAdapter().getCount());
        // The type dialog lists five types; position 3 is shown as Motor Ladies and reaches the
        // server as driver_type_id 4, as asserted after saving.
        types.performItemClick(types.getChildAt(3), 3, 3);
        assertEquals("Motor Ladies", type.getText().toString());
        ((EditText) edit.findViewById(R.id.et_phone)).setText("081299999999");

        edit.findViewById(R.id.btn_pilihgambar).performClick();
        // The chooser intent is kept so that Gallery's result can later be delivered back to the
        // editor as the answer to it.
        Intent choose = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity gallery = Robolectric.buildActivity(Gallery.class, choose).setup().get();
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Gallery starts its own picker for a result; answering it with the file uri of a small
        // JPEG in app storage lets Gallery set its result.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Gallery's result code and intent are forwarded unchanged to the editor.
        shadowOf(edit).receiveResult(choose, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        edit.findViewById(R.id.btn_simpan).performClick();
        await("the answer", () -> "Update profil berhasil".equals(ShadowToast.getTextOfLatestToast()));
        // Index 2 of the drivers table is read as the edited driver's row.
        JsonObject siti = server.state.getAsJsonArray("drivers").get(2).getAsJsonObject();
        String key = "nowcandriver-deployments-mobilehub-1587378799/PROFILEDRIVER/profileimage3.jpg";
        assertEquals(server.s3Url + "/" + key, siti.get("profile_pic").getAsString());
        File photo = new File(Environment.getExternalStorageDirectory(), "NowcanDriver/profileimage3.jpg");
        // The upload must carry exactly the bytes of the photo the app saved under NowcanDriver on
        // external storage.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.objects.get(key));
        assertEquals("4", siti.get("driver_type_id").getAsString());
        List<Driver> stored = new ArrayList<>();
        // The local repository is read back to confirm that saving also updated the stored
        // driver's phone and picture URL.
        Injection.INSTANCE.provideDataRepository(edit).getDriver(new DataSource.GetDriverDBCallback() {
            @Override public void onDataLoaded(List<Driver> driver) { stored.addAll(driver); }
            @Override public void onDataNotAvailable() { }
            @Override public void onError(String errorMessage) { }
        });
        await("the stored driver", () -> !stored.isEmpty());
        assertEquals("081299999999", stored.get(0).getPhone_number());
        assertEquals(siti.get("profile_pic").getAsString(), stored.get(0).getProfile_pic());
    }
}
