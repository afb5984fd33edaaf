/*
 * Checks two list screens against the seeded server state: the driver's reviews with their star
 * images, and the balance history. Each test stores a signed-in user with LegacyOrdersTest.signIn,
 * builds the screen, waits until its ListView has an adapter, renders one row with getView and
 * reads its views through the shared text helper.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.LegacyOrdersTest.row;
import static com.bralarel.nowcandriver.LegacyOrdersTest.signIn;
import static com.bralarel.nowcandriver.LegacyOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LegacyListsTest extends AppTest {

    /**
     * The adapter is awaited because until then getAdapter returns null, and the row checks in the
     * tests need it.
     */
    private static ListView list(Class<? extends Activity> screen, int id) throws Exception {
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(id);
        await("the rows", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Compares stars by the drawable resource the ImageView was loaded from, read through
     * Robolectric's shadow of the drawable, so a filled star is told from an empty one by resource
     * id rather than by pixels.
     */
    private static int star(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feedbackListsTheDriversReviewsWithStars() throws Exception {
        signIn(1);
        // Review 2's rating is set to 3.0 in the server state before the screen loads, so the row
        // at index 1 must show star 3 filled and star 4 as a border.
        row("reviews", "id", 2).addProperty("rating", 3.0);
        ListView list = list(FeedBack.class, R.id.lv_feedback);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Antar barang #203", text(row, R.id.tv_title));
        assertEquals("2026-12-05 15:00:00", text(row, R.id.tv_date));
        assertEquals("Paket sampai dengan aman", text(row, R.id.tv_message));
        assertEquals(R.mipmap.ic_star_rate_black_18dp, star(row, R.id.iv_star_3));
        assertEquals(R.mipmap.ic_star_border_black_18dp, star(row, R.id.iv_star_4));
    }

    @Test
    public void balanceHistoryListsTheDriversChanges() throws Exception {
        signIn(1);
        ListView list = list(HistorySaldo.class, R.id.lv_history);
        assertEquals(4, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Potongan admin order #108", text(row, R.id.tv_balance_change_note));
        assertEquals("Rp 1400", text(row, R.id.tv_amount));
        assertEquals("debit: ", text(row, R.id.tv_transaction_type));
        assertEquals("2026-12-09 19:25:00", text(row, R.id.tv_date));
    }
}
