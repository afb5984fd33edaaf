/*
 * Checks the active-invoice screen and the upload of a transfer proof. After the top-up test's
 * signIn(0), the screen finishes with a toast saying there is no active invoice. After signIn(2),
 * it shows invoice 3's fields. The upload screen is opened from the invoice, and a photo comes
 * back from the camera as a bitmap extra and passes through a UCrop crop request before it is
 * sent. The test then waits for the third top-up row on the test server to gain a photo URL and
 * compares the stored object with the cropped file.
 */
package com.bralarel.nowcandriver.fitur.topup;

import static com.bralarel.nowcandriver.fitur.topup.TopUpSaldoActivityTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode makes Robolectric run real bitmap code for the bitmaps this test creates
 * and the app processes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceActivityTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheActiveInvoiceAndUploadsTheProof() throws Exception {
        signIn(0);
        Activity none = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        await("the notice", none::isFinishing);
        assertEquals("anda tidak memiliki invoice active", ShadowToast.getTextOfLatestToast());

        signIn(2);
        Activity invoice = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        await("the invoice", () -> text(invoice, R.id.tv_invoice_id).length() > 0);
        assertEquals("INVOICE #3", text(invoice, R.id.tv_invoice_id));
        assertEquals("2026-12-11", text(invoice, R.id.tv_duedate));
        assertEquals("Rp 50000", text(invoice, R.id.tv_total_price));
        assertEquals("Mandiri \n1540012345678 - PT Nowcan Papua", text(invoice, R.id.tv_payment_name));
        assertEquals("Top Up Belum Disetujui", text(invoice, R.id.tv_payment_status));

        invoice.findViewById(R.id.btn_upload_transfer).performClick();
        Activity upload = Robolectric.buildActivity(UploadBuktiActivity.class, shadowOf(invoice).getNextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upload.findViewById(R.id.RL_bukti_transfer).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sub_menu);
        // Item 0 of the choice dialog starts the camera for a result.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop is answered with the same output uri that the request named.
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        upload.findViewById(R.id.btn_upload).performClick();
        // Index 2 of top_ups is read as the invoice's row; the wait ends when its photo field is
        // no longer JSON null.
        JsonObject topUp = server.state.getAsJsonArray("top_ups").get(2).getAsJsonObject();
        await("the proof on the invoice", () -> !topUp.get("photo").isJsonNull());
        File photo = new File(cropped.getPath());
        String key = "nowcandriver-deployments-mobilehub-1587378799/BUKTITRANSFER/" + photo.getName();
        assertEquals(server.s3Url + "/" + key, topUp.get("photo").getAsString());
        // The stored object must match the bytes of the cropped file, and its key is that file's
        // name under BUKTITRANSFER.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.objects.get(key));
        await("the screen to close", upload::isFinishing);
    }
}
