/*
 * Checks the driver's feedback screen. Each tab lists its own reviews from server.state, a row
 * shows the message, date and star images, and tapping a row opens the ride or courier order
 * screen with the review's order id. The last part removes a review on the server and checks that
 * an emptied tab shows an empty list rather than the other tab's rows.
 */
package com.bralarel.nowcandriver.fitur.feedback;

import static com.bralarel.nowcandriver.fitur.saldo.SaldoActivityTest.row;
import static com.bralarel.nowcandriver.fitur.saldo.SaldoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.fitur.kurir.KurirActivity;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FeedbackActivityTest extends AppTest {

    /** The message of the first row shown, or null while the list is empty. */
    private static String message(RecyclerView rows) {
        // A missing adapter and an empty one both give null, so a wait on this lasts until rows
        // have arrived.
        return rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0 ? null : text(row(rows, 0), R.id.tv_message);
    }

    /**
     * Clicks the row, then checks the next started screen and its order_id extra.
     */
    private static void opens(Activity activity, View row, Class<?> screen, String orderId) {
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("order_id"));
    }

    @Test
    public void listsEachTabsReviewsAndOpensTheirOrders() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FeedbackActivity.class).putExtra("driver_id", 1)).setup().get();
        TabLayout tabs = feedback.findViewById(R.id.tabs);
        RecyclerView rows = feedback.findViewById(R.id.rv_feedback);
        await("the ride reviews", () -> message(rows) != null);
        View ride = row(rows, 0);
        assertEquals("Driver ramah dan tepat waktu", text(ride, R.id.tv_message));
        assertEquals("2026-12-08", text(ride, R.id.tv_date));
        ImageView fifth = ride.findViewById(R.id.iv_star_5);
        // The fifth star must be drawn from the half-star resource, which the shadow drawable
        // reports as its source id.
        assertEquals(R.drawable.ic_star_half_black_16dp, shadowOf(fifth.getDrawable()).getCreatedFromResId());
        opens(feedback, ride, OjekActivity.class, "103");

        tabs.getTabAt(1).select();
        await("the courier reviews", () -> "Paket sampai dengan aman".equals(message(rows)));
        opens(feedback, row(rows, 0), KurirActivity.class, "203");

        // a tab without reviews shows none, not the other tab's
        server.state.getAsJsonArray("reviews").remove(1);
        // Selecting the ride tab first makes the next courier selection a real tab change, so that
        // list is loaded again from the changed server state.
        tabs.getTabAt(0).select();
        await("the ride reviews again", () -> "Driver ramah dan tepat waktu".equals(message(rows)));
        tabs.getTabAt(1).select();
        await("the empty courier tab", () -> rows.getAdapter().getItemCount() == 0);
    }
}
