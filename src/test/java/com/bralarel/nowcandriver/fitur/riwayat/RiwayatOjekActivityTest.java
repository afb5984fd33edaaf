/*
 * Checks the order history screen for driver 1. The first tab lists four rides and the second
 * lists two courier orders, and tapping a row opens OjekActivity or KurirActivity with that row's
 * order id as a string extra. Rows are read through SaldoActivityTest's helpers, which lay the
 * list out before taking a row and read a text field from it.
 */
package com.bralarel.nowcandriver.fitur.riwayat;

import static com.bralarel.nowcandriver.fitur.saldo.SaldoActivityTest.row;
import static com.bralarel.nowcandriver.fitur.saldo.SaldoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.fitur.kurir.KurirActivity;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RiwayatOjekActivityTest extends AppTest {

    @Test
    public void listsRidesAndCourierOrdersAndOpensThem() throws Exception {
        Activity riwayat = Robolectric.buildActivity(RiwayatOjekActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RiwayatOjekActivity.class).putExtra("driver_id", 1)).setup().get();
        RecyclerView rows = riwayat.findViewById(R.id.rv_order);
        // The adapter can be absent until the data arrives, so it is checked for null before its
        // count.
        await("the rides", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        // Row 0 holds order 108, as the intent its click starts shows.
        View ride = row(rows, 0);
        assertEquals("Wawan Setiawan", text(ride, R.id.tv_orderer_name));
        assertEquals("Order selesai", text(ride, R.id.tv_status));
        assertEquals("2026-12-09", text(ride, R.id.tv_order_time));
        ride.performClick();
        Intent next = shadowOf(riwayat).getNextStartedActivity();
        assertEquals(OjekActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("108", next.getStringExtra("order_id"));

        ((TabLayout) riwayat.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 refills the same RecyclerView with courier orders; the wait is for the
        // count to become two.
        await("the courier orders", () -> rows.getAdapter().getItemCount() == 2);
        View kurir = row(rows, 0);
        assertEquals("Rina Marlina", text(kurir, R.id.tv_fullname_order));
        assertEquals("Barang sudah diterima penerima", text(kurir, R.id.tv_status));
        assertEquals("2026-12-05", text(kurir, R.id.tv_order_time));
        kurir.performClick();
        next = shadowOf(riwayat).getNextStartedActivity();
        assertEquals(KurirActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("203", next.getStringExtra("order_id"));
    }
}
