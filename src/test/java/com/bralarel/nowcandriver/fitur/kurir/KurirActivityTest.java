/*
 * Checks the courier order screen against orders in server.state, using helpers from
 * OjekActivityTest to sign in, open an order, press a step button and await its status, and read
 * the map and rows. Order 201 runs through every step from new to delivered, order 202 is taken
 * and then cancelled, and one test draws an order handed to the screen before its map is ready.
 * shown reports which step buttons are visible after each step.
 */
package com.bralarel.nowcandriver.fitur.kurir;

import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.asksNoMore;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.created;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.map;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.open;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.review;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.row;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.started;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.step;
import static com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.bralarel.nowcandriver.AppTest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.data.source.remote.ApiService;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivityTest;

import org.junit.Before;
import org.junit.Test;

public class KurirActivityTest extends AppTest {

    @Before
    public void setUp() {
        // Each test starts with a signed-in driver.
        OjekActivityTest.signIn();
    }

    /** The ids of the shown views among the courier step buttons and the driver block. */
    static String shown(Activity activity) {
        // Ids are checked in this fixed order and their entry names are joined with spaces, so a
        // screen showing only take and reject gives "btn_ambil_order btn_reject"; with none shown
        // the result is empty.
        StringBuilder ids = new StringBuilder();
        for (int id : new int[]{R.id.LL_driver, R.id.btn_ambil_order, R.id.btn_reject, R.id.btn_cancel,
                R.id.btn_pickup, R.id.btn_delivering_good, R.id.btn_drop}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                ids.append(activity.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        // trim drops the space left after the last name.
        return ids.toString().trim();
    }

    @Test
    public void deliversAnOrderFromNewToDoneWithItsReview() throws Exception {
        Activity activity = open(KurirActivity.class, "201");
        assertEquals("Order dikirim konsumen", text(activity, R.id.tv_status));
        assertEquals("btn_ambil_order btn_reject", shown(activity));
        assertEquals("Nama Pengirim : Rina Marlina\nNoHP Pengirim : 082198700010\nNama Penerima : Dewi Lestari\n"
                + "NoHP Penerima : 082198700099\nBarang : Dokumen dalam map biru", text(activity, R.id.tv_keterangan));
        assertEquals("Motor\nAntar Barang", text(activity, R.id.tv_order_type));
        // A delta of 0 requires the second marker's latitude to match exactly.
        assertEquals(-2.606, map(activity).getMarkers().get(1).getPosition().latitude, 0);
        assertEquals("android.intent.action.CALL tel:082198700010", started(activity, R.id.btn_telp));
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?saddr=-2.5337,140.7156&daddr=-2.606,140.668",
                started(activity, R.id.btn_navigasi));

        // Each step presses the button and waits for the new status text; the shown check after it
        // lists the buttons for the next step.
        step(activity, R.id.btn_ambil_order, "Barang sedang dijemput Driver Kurir");
        assertEquals("LL_driver btn_cancel btn_pickup", shown(activity));
        // Taking the order writes driver_id 1 to the server's courier row.
        assertEquals(1, row("kurirs", 201).get("driver_id").getAsInt());
        step(activity, R.id.btn_pickup, "Barang telah diterima driver kurir");
        assertEquals("LL_driver btn_delivering_good", shown(activity));
        step(activity, R.id.btn_delivering_good, "Barang sedang dikirim ke penerima");
        assertEquals("LL_driver btn_drop", shown(activity));
        step(activity, R.id.btn_drop, "Barang sudah diterima penerima");
        assertEquals("LL_driver", shown(activity));
        // After delivery the progress bar is invisible, not gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_ojek_detail).getVisibility());
        review(201, 2);
        asksNoMore(KurirActivity.class, "201");
    }

    @Test
    public void anOrderShownBeforeTheMapIsReadyIsDrawnOnIt() throws Exception {
        // The order is handed over right after creation, ahead of the map being ready.
        KurirActivity activity = created(KurirActivity.class, "201");
        // The order detail is fetched synchronously with blockingFirst and passed straight to
        // showOrderData.
        activity.showOrderData(ApiService.Factory.create().getKurirOrderDetail(201).blockingFirst().getKurir());
        // The first marker, titled "Dari", shows the order was drawn once the map came up.
        assertEquals("Dari", map(activity).getMarkers().get(0).getTitle());
    }

    @Test
    public void cancelMarksTheOrderCancelledByTheDriver() throws Exception {
        Activity activity = open(KurirActivity.class, "202");
        step(activity, R.id.btn_ambil_order, "Barang sedang dijemput Driver Kurir");
        step(activity, R.id.btn_cancel, "Pesanan dibatalkan oleh driver");
        // The cancel is stored on the server as status 32.
        assertEquals(32, row("kurirs", 202).get("status").getAsInt());
        // Only the driver block stays visible after the cancel.
        assertEquals("LL_driver", shown(activity));
    }
}
