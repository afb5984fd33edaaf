/*
 * Walks the two-step driver registration: toggling the hint panel, form validation, moving on to
 * the detail screen, choosing the vehicle, a KTP photo with crop, and sending. Native graphics
 * mode gives real bitmaps for the photos. Success is read from the server state: the last users
 * row holds the submitted fields, and its identity_photo names a file present in server.files.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.MainActivityTest.started;
import static com.bralarel.nowcandriver.SettingsTest.click;
import static com.bralarel.nowcandriver.SettingsTest.photoAndCrop;
import static com.bralarel.nowcandriver.SettingsTest.pick;
import static com.bralarel.nowcandriver.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // loopj's own TLS context then trusts what useIt() makes the JVM trust
public class LegacyRegisterTest extends AppTest {

    @Test
    public void registersADriverWithHisKtp() throws Exception {
        Activity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each pair is a tap target and the hint panel's expected visibility after it: RL_less
        // hides the panel, RL_expand shows it again. The main looper advances a second before
        // visibility is read, so work the tap delays has run.
        for (int[] tap : new int[][]{{R.id.RL_less, View.GONE}, {R.id.RL_expand, View.VISIBLE}}) {
            form.findViewById(tap[0]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(tap[1], form.findViewById(R.id.LL_petunjuk).getVisibility());
        }

        // A username with a space, an email without a domain and three empty fields give five
        // messages in one error text, each ending in a newline.
        type(form, R.id.et_username, "dewi k");
        type(form, R.id.et_email_address, "dewi@");
        // click taps btn_next and yields the dialog holding tv_pesan_error.
        TextView error = click(form, R.id.btn_next, R.id.tv_pesan_error).findViewById(R.id.tv_pesan_error);
        assertEquals("- Mohon untuk mengisi nama lengkap\n- Username tidak boleh mengandung spasi\n"
                        + "- Mohon untuk memasukan alamat email valid\n- Mohon untuk mengisi no. handphone\n- Mohon untuk mengisi password\n",
                error.getText().toString());
        type(form, R.id.et_fullname, "Dewi Kartika");
        type(form, R.id.et_username, "dewi");
        type(form, R.id.et_email_address, "dewi@nowcan.example");
        type(form, R.id.et_phone, "081234500009");
        type(form, R.id.et_password, "rahasia");
        form.findViewById(R.id.btn_next).performClick();

        // The detail screen is built from the exact intent the form started, so it receives
        // whatever the form put into it.
        Activity detail = Robolectric.buildActivity(RegisterDetail.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The toolbar's back arrow is its ImageButton child; tapping it must finish the form even
        // though the detail screen is already open.
        Toolbar bar = form.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick(); // the back arrow
        }
        assertTrue(form.isFinishing());
        // Index 1, shown as Mobil, is stored on the server as driver_type 2.
        pick(detail, R.id.et_driver_type, 1, "Mobil");
        pick(detail, R.id.et_vehicle_color, 1, "Hitam");
        type(detail, R.id.et_license_plat, "PA 1234 XY");
        photoAndCrop(detail, R.id.tv_add_ktp, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        // A second photo whose crop is cancelled leaves the first one in place.
        shadowOf(detail).clearNextStartedActivities();
        // The first pending request receives an 80x60 photo, which starts a crop request; that
        // crop is cancelled, and nothing further may be started. Clearing the queue first keeps
        // the first photo's requests out of these lookups.
        detail.findViewById(R.id.tv_add_ktp).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(detail).getNextStartedActivityForResult());

        // Once the reply dialog with tv_pesan is open, the server already holds the new user row.
        Dialog done = click(detail, R.id.btn_send, R.id.tv_pesan);
        JsonArray users = server.state.getAsJsonArray("users");
        // The new driver is taken as the last users row, so no other user may be added during the
        // test.
        JsonObject dewi = users.get(users.size() - 1).getAsJsonObject();
        // Concatenated JsonElements print as JSON, so strings keep their quotes and driver_type
        // shows as the bare number 2; one assert checks both values and types.
        assertEquals("\"dewi\"\"Dewi Kartika\"2\"Hitam\"\"PA 1234 XY\"", "" + dewi.get("username") + dewi.get("full_name")
                + dewi.get("driver_type") + dewi.get("vehicle_color") + dewi.get("license_plat"));
        assertTrue(server.files.containsKey(dewi.get("identity_photo").getAsString()));

        done.findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), started(detail));
        assertTrue(detail.isFinishing());
    }
}
