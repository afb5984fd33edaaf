/*
 * Drives the driver's balance top-up flow in Robolectric against the test server's JSON state.
 * TopUpSaldoActivity checks the typed amount, BayarSaldoActivity lists the banks, and tapping a
 * bank records a top-up and opens InvoiceActivity. pay fills in the amount and presses the pay
 * button. signIn must run first so that a driver is stored when the bank is tapped; the second
 * test leaves it out to show that nothing is recorded then. Each result arrives asynchronously, so
 * every step is awaited before it is checked.
 */
package com.bralarel.nowcandriver.fitur.topup;

import static com.bralarel.nowcandriver.fitur.saldo.SaldoActivityTest.row;
import static com.bralarel.nowcandriver.fitur.saldo.SaldoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.data.model.Driver;
import com.bralarel.nowcandriver.util.Injection;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class TopUpSaldoActivityTest extends AppTest {

    /**
     * Stores seeded driver i as the signed-in driver, as the login does.
     */
    public static void signIn(int i) {
        // Reads from the server's seeded "drivers" array, so index 0 is its first entry.
        Driver driver = new Gson().fromJson(server.state.getAsJsonArray("drivers").get(i), Driver.class);
        Injection.INSTANCE.provideDataRepository(RuntimeEnvironment.getApplication()).saveDriver(driver);
    }

    /**
     * The text is passed exactly as given, so "0" and "-50000" reach the activity's own check
     * unchanged.
     */
    private static void pay(Activity topUp, String amount) {
        ((EditText) topUp.findViewById(R.id.et_top_saldo)).setText(amount);
        topUp.findViewById(R.id.btn_bayar).performClick();
    }

    @Test
    public void checksTheAmountThenCreatesTheInvoice() throws Exception {
        signIn(0);
        Context app = RuntimeEnvironment.getApplication();
        Activity topUp = Robolectric.buildActivity(TopUpSaldoActivity.class,
                new Intent(app, TopUpSaldoActivity.class).putExtra("driver_id", 1)).setup().get();
        // 75000 is above 50000 and still gets the same toast, so the check is more than a lower
        // bound; 0 and a negative amount cover the low end.
        for (String amount : new String[]{"75000", "0", "-50000"}) {
            // Clears earlier toasts so that the await can pass only on the toast from this
            // attempt, not on the one left by the previous amount.
            ShadowToast.reset();
            pay(topUp, amount);
            await("the amount check of " + amount, () -> "Minimal Rp 50.000 dan kelipatan".equals(ShadowToast.getTextOfLatestToast()));
            // A rejected amount must not open the payment screen.
            assertNull(shadowOf(topUp).getNextStartedActivity());
        }

        pay(topUp, "100000");
        // A one-slot array is used because a lambda cannot assign a local. getNextStartedActivity
        // hands out each intent only once, so the intent is kept the moment it is first seen.
        Intent[] next = new Intent[1];
        await("the payment screen", () -> (next[0] = shadowOf(topUp).getNextStartedActivity()) != null);
        // The payment screen is built from the intent the top-up screen started, so it receives
        // whatever extras that screen put on it.
        Activity bayar = Robolectric.buildActivity(BayarSaldoActivity.class, next[0]).setup().get();
        RecyclerView banks = bayar.findViewById(R.id.rv_bankadmin);
        // The list fills after a load, so the adapter may be null or short at first; five rows are
        // expected, with row 0 being BCA.
        await("the banks", () -> banks.getAdapter() != null && banks.getAdapter().getItemCount() == 5);
        assertEquals("Datang ke kantor nowcan untuk pembayaran", text(row(banks, 4), R.id.tv_desc_bank));
        View bca = row(banks, 0);
        assertEquals("Transfer ke rekening : 0221234567 , Atas nama PT Nowcan Papua", text(bca, R.id.tv_desc_bank));
        ImageView logo = bca.findViewById(R.id.iv_payment_icon);
        // Picasso hands its images over in batches, 200 ms apart on the device's clock
        await("the bank's logo", () -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return logo.getDrawable() != null;
        });

        bca.performClick();
        await("the invoice screen", () -> (next[0] = shadowOf(bayar).getNextStartedActivity()) != null);
        assertEquals(InvoiceActivity.class.getName(), next[0].getComponent().getClassName());
        JsonArray topUps = server.state.getAsJsonArray("top_ups");
        // The newest top-up is the last element of the array, which the bank tap has just
        // appended.
        JsonObject invoice = topUps.get(topUps.size() - 1).getAsJsonObject();
        assertEquals(1, invoice.get("driver_id").getAsInt());
        assertEquals(100000, invoice.get("amount").getAsInt());
        assertEquals("BCA", invoice.get("bank_name").getAsString());
        // Reads the notification posted under id 7 and checks its text.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("INVOICE TOPUP SALDO BERHASIL DIBUAT", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // that invoice is still active, so a second top-up only shows the notice
        pay(topUp, "50000");
        await("the notice", () -> topUp.findViewById(R.id.tv_has_activeinvoice).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(topUp).getNextStartedActivity());
    }

    @Test
    public void aBankTappedWithNoStoredDriverMakesNoInvoice() throws Exception {
        Activity bayar = Robolectric.buildActivity(BayarSaldoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BayarSaldoActivity.class).putExtra("balance", 100000)).setup().get();
        RecyclerView banks = bayar.findViewById(R.id.rv_bankadmin);
        await("the banks", () -> banks.getAdapter() != null && banks.getAdapter().getItemCount() == 5);
        // signIn is not called here, so the tap finds no stored driver. The top_ups count taken
        // before the tap must be the same after it, and no screen may open.
        int invoices = server.state.getAsJsonArray("top_ups").size();
        row(banks, 0).performClick();
        assertNull(shadowOf(bayar).getNextStartedActivity());
        assertEquals(invoices, server.state.getAsJsonArray("top_ups").size());
    }
}
