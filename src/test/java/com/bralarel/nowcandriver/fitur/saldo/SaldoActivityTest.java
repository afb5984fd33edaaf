/*
 * Checks the balance screen for driver 1. The balance becomes visible formatted as rupiah, the
 * top-up button starts TopUpSaldoActivity with the driver id, and the history button opens
 * HistorySaldoActivity, whose list holds four entries. The row and text helpers are public and
 * static.
 */
package com.bralarel.nowcandriver.fitur.saldo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.fitur.topup.TopUpSaldoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SaldoActivityTest extends AppTest {

    /** Row i of the list, laid out as the screen draws it. */
    public static View row(RecyclerView list, int i) {
        // Measuring and laying out at a fixed 1080x1920 makes the layout manager bind the children
        // that fit; findViewByPosition still returns null for a row beyond that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(i);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBalanceAndOpensTopUpAndHistory() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SaldoActivity.class).putExtra("driver_id", 1);
        Activity saldo = Robolectric.buildActivity(SaldoActivity.class, start).setup().get();
        TextView balance = saldo.findViewById(R.id.tv_balance);
        // The balance view is waited on by its visibility rather than its text, and its text is
        // read once it shows.
        await("the balance", () -> balance.getVisibility() == View.VISIBLE);
        assertEquals("Rp 94,900", balance.getText().toString());

        saldo.findViewById(R.id.LL_topup).performClick();
        Intent topUp = shadowOf(saldo).getNextStartedActivity();
        assertEquals(TopUpSaldoActivity.class.getName(), topUp.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails against the expected 1.
        assertEquals(1, topUp.getIntExtra("driver_id", 0));

        saldo.findViewById(R.id.LL_history).performClick();
        Activity history = Robolectric.buildActivity(HistorySaldoActivity.class, shadowOf(saldo).getNextStartedActivity()).setup().get();
        RecyclerView rows = history.findViewById(R.id.rv_history_saldo);
        await("the history rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        View newest = row(rows, 0);
        assertEquals("Potongan admin order #108", text(newest, R.id.tv_balance_change_note));
        assertEquals("Rp 1400", text(newest, R.id.tv_amount));
        // The transaction type label includes its trailing colon and space.
        assertEquals("debit: ", text(newest, R.id.tv_transaction_type));
        assertEquals("2026-12-09", text(newest, R.id.tv_date));
    }
}
