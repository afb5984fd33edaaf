/*
 * Covers the invoice flow of the legacy login: the active list in Notifikasi, the Invoice screen
 * for an existing or a new invoice, and UploadTransfer taking a camera photo through uCrop and
 * sending it as transfer proof. invoice() waits until the heading shows the wanted number, and
 * uploadButton() checks that the upload button opens UploadTransfer. The last test checks that the
 * list loads even when the platform's default TLS trusts no certificate.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.LegacyOrdersTest.row;
import static com.bralarel.nowcandriver.LegacyOrdersTest.signIn;
import static com.bralarel.nowcandriver.LegacyOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics, so the photo is a real JPEG that the crop result shows; no Conscrypt, so the
 * upload's own TLS context trusts the stand-in's certificate the way useIt() makes the JVM trust it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LegacyInvoiceTest extends AppTest {

    private static Activity invoice(Intent intent, String number) throws Exception {
        Activity screen = Robolectric.buildActivity(Invoice.class, intent).setup().get();
        // A match on the heading is taken as the sign that the invoice data has arrived.
        await(number, () -> text(screen.getWindow().getDecorView(), R.id.tv_no_invoice).equals(number));
        return screen;
    }

    private static Intent uploadButton(Activity invoice) {
        invoice.findViewById(R.id.btn_upload_transfer).performClick();
        Intent started = shadowOf(invoice).getNextStartedActivity();
        assertEquals(UploadTransfer.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void activeInvoiceOpensAndTakesTheTransferProof() throws Exception {
        signIn(1);
        // Granted up front so the camera and storage steps run without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity notifikasi = Robolectric.buildActivity(Notifikasi.class).setup().get();
        ListView list = notifikasi.findViewById(R.id.lv_invoice);
        await("the invoices", () -> list.getAdapter() != null);
        // Driver 1 has exactly one active invoice in the seeded data.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Transaksi #2", text(row, R.id.tv_invoice_id));
        assertEquals("Rp 50000", text(row, R.id.tv_amount));
        assertEquals("Menunggu Pembayaran", text(row, R.id.tv_payment_status));
        list.performItemClick(row, 0, 0);

        // The item click starts Invoice for invoice 2, the row just read.
        Activity invoice = invoice(shadowOf(notifikasi).getNextStartedActivity(), "INVOICE #2");
        View v = invoice.getWindow().getDecorView();
        assertEquals("Kepada Budi Santoso", text(v, R.id.tv_fullname));
        assertEquals("2026-12-10 10:00:00", text(v, R.id.tv_duedate));
        assertEquals("Rp 50000", text(v, R.id.tv_total_price));
        assertEquals("Transfer Mandiri", text(v, R.id.tv_payment_name));
        assertEquals("Menunggu Pembayaran", text(v, R.id.tv_payment_status));

        Activity upload = Robolectric.buildActivity(UploadTransfer.class, uploadButton(invoice)).setup().get();
        upload.findViewById(R.id.RL_bukti_transfer).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sub_menu);
        // The first choice starts the camera, as the next assertion checks.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with an 80 × 60 thumbnail in the "data" extra, which the app then
        // hands to uCrop.
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Returns the same output URI that the app asked uCrop to write, as a finished crop does.
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        upload.findViewById(R.id.btn_upload).performClick();
        // Waiting for a SweetAlertDialog passes over any other dialog, such as the earlier choice
        // list.
        await("the answer", () -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(upload.getString(R.string.success_upload_bukti_transfer),
                text(done.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text));
        // The upload moves invoice 2 to status 2 and stores the cropped file's name as the proof.
        assertEquals(2, row("invoices", "invoice_id", 2).get("payment_status_id").getAsInt());
        assertEquals(cropped.getLastPathSegment(), row("invoices", "invoice_id", 2).get("proof").getAsString());

        // A cancelled crop of the next photo starts no new one.
        shadowOf(upload).clearNextStartedActivities();
        upload.findViewById(R.id.RL_bukti_transfer).performClick();
        choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sub_menu);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(upload).getNextStartedActivityForResult());
    }

    @Test
    public void newInvoiceIsCreatedAndKeptForTheUpload() throws Exception {
        signIn(1);
        // invoice_id 0 asks Invoice to create an invoice from amount 75000 and payment method 1,
        // and the server gives it number 3.
        Intent create = new Intent(RuntimeEnvironment.getApplication(), Invoice.class)
                .putExtra("invoice_id", 0).putExtra("amount", 75000).putExtra("payment_method_id", 1);
        Activity created = invoice(create, "INVOICE #3");
        assertEquals(75000, row("invoices", "invoice_id", 3).get("amount").getAsInt());
        assertEquals("Transfer BCA", text(created.getWindow().getDecorView(), R.id.tv_payment_name));
        // The upload button passes the new id 3, not the 0 the screen was started with.
        assertEquals(3, uploadButton(created).getIntExtra("invoice_id", 0));

        // A paid invoice takes no proof.
        Activity paid = invoice(new Intent(create).putExtra("invoice_id", 1), "INVOICE #1");
        assertEquals(View.GONE, paid.findViewById(R.id.btn_upload_transfer).getVisibility());
    }

    @Test
    public void invoicesLoadWhereOnlyTheAppTrustsTheServer() throws Exception {
        signIn(1);
        // A device trusts the legacy host only through the certificate the app ships, not by default.
        javax.net.ssl.SSLContext none = javax.net.ssl.SSLContext.getInstance("TLS");
        none.init(null, new javax.net.ssl.TrustManager[0], null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
        ListView list = Robolectric.buildActivity(Notifikasi.class).setup().get().findViewById(R.id.lv_invoice);
        await("the invoices", () -> list.getAdapter() != null);
        // The invoice still loads, so the list's requests use the app's own socket factory rather
        // than the platform default.
        assertEquals(1, list.getCount());
    }
}
