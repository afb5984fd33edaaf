/*
 * Drives two order detail screens from the driver's history list. tap assigns a seeded order to
 * driver 1, dates it today, opens OrderRiwayat and returns the intent its item click starts. The
 * food test reads the restaurant menu, changes a price, checks the server row and the reloaded
 * screen, and then checks that status 1 refuses a change. The shopping test reads the cart,
 * payment and shipping. Both tests check that the screens leave no extra Volley network threads
 * running.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.LegacyOrdersTest.row;
import static com.bralarel.nowcandriver.LegacyOrdersTest.signIn;
import static com.bralarel.nowcandriver.LegacyOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralarel.nowcandriver.model.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FoodAndShoppingOrderTest extends AppTest {

    /**
     * The menu is filled from a network reply, so the adapter is awaited before it is used.
     */
    private static ListView menu(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(DetailPesanan.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_restaurant_menu_list);
        await("the menu", () -> list.getAdapter() != null);
        return list;
    }

    /** Taps the order in budi's history list and returns what the tap starts. */
    private static Intent tap(int orderId) throws Exception {
        signIn(1);
        // row edits the seeded order so that it belongs to the signed-in driver and shows up in
        // the history.
        row("orders", "id", orderId).addProperty("driver_id", 1);
        // The history is listed once the driver has a distance today.
        row("orders", "id", orderId).addProperty("done_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        OrderRiwayat history = Robolectric.buildActivity(OrderRiwayat.class).setup().get();
        ListView list = history.findViewById(R.id.lv_order);
        await("the history", () -> list.getAdapter() != null);
        for (int i = 0; i < list.getCount(); i++) {
            // If no row matches, nothing is clicked and the returned intent is null.
            if (((Order) list.getItemAtPosition(i)).getOrderTransportId() == orderId) list.performItemClick(null, i, i);
        }
        return shadowOf(history).getNextStartedActivity();
    }

    @Test
    public void foodOrderShowsTheMenuAndTakesANewPrice() throws Exception {
        row("orders", "id", 106).addProperty("status", 2);
        Intent intent = tap(106);
        assertEquals(DetailPesanan.class.getName(), intent.getComponent().getClassName());
        ListView list = menu(intent);
        View screen = list.getRootView();
        assertEquals("RM Sari Laut", text(screen, R.id.tv_restaurant_name));
        assertEquals("Jl. Irian No. 2, Jayapura Telp.0967531234", text(screen, R.id.tv_restaurant_address));
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Papeda kuah kuning", text(row, R.id.tv_menu_restaurant));
        // The bracket is quantity times unit price: 50000 at quantity 2 means 25000 each, and
        // after the new price the screen shows 2 × 30000 = 60000.
        assertEquals("2x (50000)", text(row, R.id.tv_qty));

        // Snapshot of the Volley threads; an equal count at the end means the screens stopped
        // every queue they made.
        long threads = volleyThreads();
        ((EditText) row.findViewById(R.id.et_price)).setText("30000");
        row.findViewById(R.id.btn_update_harga).performClick();
        Activity before = (Activity) list.getContext();
        // The update finishes the screen and starts a fresh copy, which is read from this screen's
        // next started activity.
        await("the reload", before::isFinishing);
        assertEquals(30000, row("food_order_menus", "food_order_menu_id", 2).get("display_price").getAsInt());
        ListView reloaded = menu(shadowOf(before).getNextStartedActivity());
        View after = reloaded.getAdapter().getView(1, null, reloaded);
        assertEquals("30000", text(after, R.id.et_price));
        assertEquals("2x (60000)", text(after, R.id.tv_qty));
        assertEquals(threads, volleyThreads());

        // Status 1 refuses the change.
        ListView refused = menu(intent.putExtra("status", 1));
        View first = refused.getAdapter().getView(0, null, refused);
        ((EditText) first.findViewById(R.id.et_price)).setText("1");
        first.findViewById(R.id.btn_update_harga).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_update_harga),
                text(alert.getWindow().getDecorView(), cn.pedant.SweetAlert.R.id.content_text));
        // Menu 1 keeps its price of 45000 on the server.
        assertEquals(45000, row("food_order_menus", "food_order_menu_id", 1).get("display_price").getAsInt());
    }

    @Test
    public void shoppingOrderShowsCartPaymentAndShipping() throws Exception {
        // Order 107 opens the shopping screen, DetailBelanjaan, rather than the menu screen.
        Intent intent = tap(107);
        assertEquals(DetailBelanjaan.class.getName(), intent.getComponent().getClassName());
        long threads = volleyThreads();
        Activity screen = Robolectric.buildActivity(DetailBelanjaan.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_daftar_belanjaan);
        ImageView payment = screen.findViewById(R.id.iv_icon2), shipping = screen.findViewById(R.id.iv_icon);
        // The cart list and both icons load separately, so all three are awaited.
        await("the cart", () -> list.getAdapter() != null && payment.getDrawable() != null && shipping.getDrawable() != null);
        View v = screen.getWindow().getDecorView();
        assertEquals("Toko Sumber Rejeki", text(v, R.id.tv_store_name));
        assertEquals("Status Transaksi : Menunggu driver", text(v, R.id.tv_status));
        // The total shows without digit grouping, while the row prices below use commas, as in "Rp
        // 75,000".
        assertEquals("Rp 150000", text(v, R.id.tv_total_harga));
        assertEquals("Bayar di tempat", text(v, R.id.tv_payment_name));
        assertEquals("Bayar tunai kepada driver", text(v, R.id.tv_payment_description).trim());
        assertEquals("Antar Nowcan", text(v, R.id.tv_shipping_name));
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Minyak goreng 2 L", text(row, R.id.tv_product_name));
        // 2 × 37,500 = 75,000, which is the subtotal checked next.
        assertEquals("(2x Rp 37,500)", text(row, R.id.tv_harga_barang));
        assertEquals("Rp 75,000", text(row, R.id.tv_sub_total));
        assertEquals(threads, volleyThreads());
    }
}
