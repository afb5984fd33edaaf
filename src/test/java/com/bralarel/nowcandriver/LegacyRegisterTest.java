package com.bralarel.nowcandriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the KTP photo decodes and shows for real
@ConscryptMode(ConscryptMode.Mode.OFF) // the upload's own TLS context trusts what useIt() makes the JVM trust
public class LegacyRegisterTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int button) {
        a.findViewById(button).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan_error)).getText().toString();
    }

    private static void pick(Activity a, int field, int position, String name) {
        a.findViewById(field).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sub_menu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(name, ((TextView) a.findViewById(field)).getText().toString());
    }

    @Test
    public void registersADriverWithHisKtp() throws Exception {
        Activity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View help = form.findViewById(R.id.LL_petunjuk);
        form.findViewById(R.id.RL_less).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, help.getVisibility());
        form.findViewById(R.id.RL_expand).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, help.getVisibility());

        type(form, R.id.et_username, "dewi k");
        type(form, R.id.et_email_address, "dewi@");
        assertEquals("- Mohon untuk mengisi nama lengkap\n- Username tidak boleh mengandung spasi\n"
                + "- Mohon untuk memasukan alamat email valid\n- Mohon untuk mengisi no. handphone\n"
                + "- Mohon untuk mengisi password\n", error(form, R.id.btn_next));
        type(form, R.id.et_fullname, "Dewi Kartika");
        type(form, R.id.et_username, "dewi");
        type(form, R.id.et_email_address, "dewi@nowcan.example");
        type(form, R.id.et_phone, "081234500009");
        type(form, R.id.et_password, "rahasia");
        form.findViewById(R.id.btn_next).performClick();

        Activity detail = Robolectric.buildActivity(RegisterDetail.class, shadowOf(form).getNextStartedActivity()).setup().get();
        pick(detail, R.id.et_driver_type, 1, "Mobil");
        pick(detail, R.id.et_vehicle_color, 1, "Hitam");
        type(detail, R.id.et_license_plat, "PA 1234 XY");
        type(detail, R.id.et_vehicle_brand, "Toyota");
        type(detail, R.id.et_vehicle_type, "Avanza");
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("Anda harus memilih gambar dari Gallery sebelum mengunggahnya!", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.tv_add_ktp).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.btn_send).performClick();
        await("the answer", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pesan) != null);
        JsonObject dewi = null;
        for (int i = 0; i < server.state.getAsJsonArray("users").size(); i++) {
            JsonObject u = server.state.getAsJsonArray("users").get(i).getAsJsonObject();
            if (u.get("username").getAsString().equals("dewi")) dewi = u;
        }
        assertEquals("Dewi Kartika", dewi.get("full_name").getAsString());
        assertEquals(2, dewi.get("driver_type").getAsInt());
        assertEquals("Hitam", dewi.get("vehicle_color").getAsString());
        assertTrue(server.files.containsKey(dewi.get("identity_photo").getAsString()));

        Button ok = ShadowDialog.getLatestDialog().findViewById(2131230796);
        assertEquals("Okey", ok.getText().toString());
        ok.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
