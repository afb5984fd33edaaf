/*
 * Polls the server through the main thread's Handler. onCreate makes the notification channel and
 * the Volley queue, then posts poll. Each poll fetches the active invoices of the driver stored in
 * DBUser, records each invoice's status in statuses, and reposts itself a minute later. A status
 * that differs from one recorded in an earlier round raises a notification keyed by invoice id.
 * onDestroy removes the pending poll and stops the queue, which ends the loop.
 */
package com.bralarel.nowcandriver.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bralarel.nowcandriver.Notifikasi;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.Website;
import com.bralarel.nowcandriver.db.DBUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs while MainActivity lives. Every minute it fetches the stored driver's active invoices, the
 * list Notifikasi shows, and posts a notification for each invoice whose payment status changed
 * since the previous fetch; tapping it opens Notifikasi.
 */
public class NotificationService extends Service {

    /**
     * 60 × 1000 = 60000 ms, counted from each run of poll rather than from the arrival of its
     * response.
     */
    private static final long INTERVAL = 60 * 1000;

    /**
     * Built with no looper argument, so it binds to the thread that creates the service, the main
     * thread, where Volley also delivers responses; statuses is therefore read and written on one
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * invoice_id to the payment_status_id seen last. The first fetch only fills it.
     */
    private final Map<Integer, Integer> statuses = new HashMap<>();

    private RequestQueue queue;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            DBUser dbUser = new DBUser(NotificationService.this);
            // With no driver stored, the fetch is skipped but poll still reposts below, so a later
            // login is picked up.
            if (!dbUser.isNull()) {
                Website website = new Website();
                String url = website.getNewDomain() + "/invoice/my_active_invoice/" + dbUser.findUser().getUserId() + "?hash=" + website.getHash();
                // No error listener: a failed fetch waits for the next round.
                JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject st = response.getJSONObject(i);
                                int invoiceId = st.getInt("invoice_id");
                                int statusId = st.getInt("payment_status_id");
                                // put returns the previous status. Invoice 5 first seen with
                                // status 1 gives null, so no notice goes out; seen later with
                                // status 2 it gives 1, which differs, so a notice goes out.
                                Integer before = statuses.put(invoiceId, statusId);
                                if (before != null && before != statusId) {
                                    notifyStatus(invoiceId, st.getString("payment_status"));
                                }
                            }
                        } catch (JSONException e) {
                            // An entry missing a field ends this round's loop; entries before it
                            // keep their new statuses.
                            e.printStackTrace();
                        }
                    }
                }, null);
                request.setShouldCache(false);
                queue.add(request);
            }
            // Reposting outside the if keeps the loop going whether or not a driver is stored and
            // whether or not the fetch succeeds.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification needs a channel, and the id "primary" must match the
            // one passed to the builder below.
            manager.createNotificationChannel(new NotificationChannel("primary", "Nowcan Driver", NotificationManager.IMPORTANCE_HIGH));
        }
        queue = Volley.newRequestQueue(this);
        handler.post(poll);
    }

    private void notifyStatus(int invoiceId, String paymentStatus) {
        // Using invoiceId as the request code gives each invoice its own PendingIntent instead of
        // all of them sharing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, invoiceId,
                new Intent(this, Notifikasi.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Using invoiceId as the notification id makes a newer change to the same invoice replace
        // its earlier notice.
        manager.notify(invoiceId, new NotificationCompat.Builder(this, "primary")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Invoice #" + invoiceId + " : " + paymentStatus)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        queue.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
