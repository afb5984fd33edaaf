/*
 * Turns incoming Firebase data messages into driver notifications or in-app refresh signals.
 * onMessageReceived reads fixed keys from the data map and picks one branch by a fixed precedence.
 * Each branch posts a notification that opens HomeActivity, sends a local STATUS_ORDER_UPDATED
 * broadcast, or does both. onCreate must run first: it sets the manager and, on Android O and
 * later, the "primary" channel that every O branch reads through notifChannel. All notifications
 * use id 7, so each one replaces the one before it.
 */
package com.bralarel.nowcandriver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bralarel.nowcandriver.fitur.home.HomeActivity;
import com.bralarel.nowcandriver.util.Const;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Created only on Android O and later and stays null below O. There the builders are made
     * without a channel id, so this field is read only inside the SDK_INT >= O branches.
     */
    private NotificationChannel notifChannel;
    private NotificationManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every send method posts through this manager.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel again with the same id, as happens each time the
            // service is created, does not add a second channel. IMPORTANCE_HIGH gives these
            // notifications their high priority on O and later; below O, the builders set
            // PRIORITY_MAX themselves.
            notifChannel = new NotificationChannel("primary", "Nowcan Driver", NotificationManager.IMPORTANCE_HIGH);
            notifChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(notifChannel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("OnMessageReceived", "firebase here");
        Log.d("OnMessageReceived", remoteMessage.getData().toString());
        // Only the data payload is read. Each key below may be null when the sender leaves it out.
        Map<String, String> data = remoteMessage.getData();
        String jenis_notifikasi = data.get("notification_type");
        String status = data.get("status");
        String order_id = data.get("order_id");
        String top_up_id = data.get("top_up_id");
        String announcement = data.get("announcement");
        String order_courier_id = data.get("order_courier_id");

        // Branches are tried in this order and only the first match runs. A message with both
        // notification_type and order_id never falls through: when the type is not "2", nothing
        // happens at all. For example, {order_id=15, top_up_id=3} takes the order_id branch and
        // shows no invoice notification. {status=6, order_id=15} with no notification_type only
        // sends the status broadcast.
        if (jenis_notifikasi != null && order_id != null) {
            if (jenis_notifikasi.equals("2")) {
                sendOrderStatusChange(order_id);
            }
        } else if (status != null && status.equals("6") && order_id != null) {
            sendOrderStatusChange(order_id);
        } else if (order_id != null) {
            sendOrderNotification(order_id);
        } else if (top_up_id != null) {
            sendInvoiceAccepted(top_up_id);
        } else if (order_courier_id != null) {
            if (status != null) {
                sendOrderStatusChange(order_courier_id);
                // Sends both the refresh broadcast and a cancellation notification. orderType 2
                // matches the order_type that sendOrderKurirNotification puts in its intent.
                sendOrderCanceledByUserNotification(2, order_courier_id);
            } else {
                sendOrderKurirNotification(order_courier_id);
            }
        } else if (announcement != null) {
            // Announcements are shown only when none of the order, top-up or courier keys is
            // present.
            sendAnnouncement(announcement);
        }
    }

    /**
     * Posts the new ride order notification. Tapping it opens HomeActivity with order_type 1 and
     * the order id as a String extra.
     */
    private void sendOrderNotification(String orderId) {
        Intent intent = new Intent(this, HomeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the activities
        // above it are closed rather than a new copy being stacked on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_type", 1);
        intent.putExtra("order_id", orderId);
        // Integer.parseInt throws NumberFormatException on a non-numeric or empty id, and that
        // exception leaves onMessageReceived. Ids below 10 are moved up by 10, for example 3
        // becomes 13, so they never match the fixed request codes 4 and 6 used further down. Ids 3
        // and 13 then share the same request code, as do a ride and a courier order with one id.
        int orderID = Integer.parseInt(orderId);
        // Fixed notification id, so any later notification from this service replaces this one.
        int NOTIFICATION_ID = 7;
        if (orderID < 10) {
            orderID += 10;
        }

        // A request code that another order already used gives back that order's PendingIntent:
        // FLAG_UPDATE_CURRENT puts this order's extras in it, so the notification opens this order
        // and not the earlier one it replaces. FLAG_ONE_SHOT makes it usable once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, orderID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // From O on, the channel decides priority and sound, so this builder sets neither. The
        // older branch sets PRIORITY_MAX and DEFAULT_SOUND itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notifikasi = new NotificationCompat.Builder(this, notifChannel.getId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("ANDA MENDAPAT ORDER BARU, KLIK DISINI")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notifikasi);
        } else {
            Notification notifikasi = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("ANDA MENDAPAT ORDER BARU, KLIK DISINI")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notifikasi);
        }
    }

    /**
     * Works like sendOrderNotification, with the same text and the same id-to-request-code step.
     * The only difference is that the intent carries order_type 2.
     */
    private void sendOrderKurirNotification(String orderId) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_type", 2);
        intent.putExtra("order_id", orderId);
        int orderID = Integer.parseInt(orderId);
        int NOTIFICATION_ID = 7;
        if (orderID < 10) {
            orderID += 10;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, orderID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notifikasi = new NotificationCompat.Builder(this, notifChannel.getId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("ANDA MENDAPAT ORDER BARU, KLIK DISINI")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notifikasi);
        } else {
            Notification notifikasi = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("ANDA MENDAPAT ORDER BARU, KLIK DISINI")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notifikasi);
        }
    }

    /**
     * Posts a cancellation notice. The orderType argument becomes the order_type extra, and the
     * request code comes from the id as in sendOrderNotification. onMessageReceived passes 2, so a
     * cancellation reuses the PendingIntent of the courier order notification for the same id, and
     * FLAG_UPDATE_CURRENT rewrites its extras.
     */
    private void sendOrderCanceledByUserNotification(int orderType, String orderId) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_type", orderType);
        intent.putExtra("order_id", orderId);
        int orderID = Integer.parseInt(orderId);
        int NOTIFICATION_ID = 7;
        if (orderID < 10) {
            orderID += 10;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, orderID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notifikasi = new NotificationCompat.Builder(this, notifChannel.getId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Order Dicancel oleh user")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            // Id 7 replaces any order notification still showing, so the cancellation takes its
            // place.
            manager.notify(NOTIFICATION_ID, notifikasi);
        } else {
            Notification notifikasi = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Order Dicancel oleh user")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notifikasi);
        }
    }

    /**
     * Tells in-process listeners that an order's status changed. The intent holds only the action
     * from Const and no order id. LocalBroadcastManager delivers it only to receivers registered
     * with it in this app's process, on the main thread.
     */
    private void sendOrderStatusChange(String order_id) {
        Intent intent_broadcast = new Intent();
        intent_broadcast.setAction(Const.INSTANCE.getSTATUS_ORDER_UPDATED());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent_broadcast);
    }

    /**
     * Tells the driver that the given top-up invoice was verified. A tap only opens HomeActivity,
     * since the intent carries no extras.
     */
    private void sendInvoiceAccepted(String invoice_id) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int REQUEST_CODE = 6;
        // Without FLAG_UPDATE_CURRENT, an existing PendingIntent with code 6 is reused as it is.
        // That makes no difference here because the intent has no extras to update.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is shown as received and is never parsed, for example "Invoice #42 sudah
            // diverifikasi Admin".
            Notification notifikasi = new NotificationCompat.Builder(this, notifChannel.getId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Invoice #" + invoice_id + " sudah diverifikasi Admin")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(7, notifikasi);
        } else {
            Notification notifikasi = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Invoice #" + invoice_id + " sudah diverifikasi Admin")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(7, notifikasi);
        }
    }

    /**
     * Uses the announcement text from the message as the notification body. A tap opens
     * HomeActivity with no extras, under fixed request code 4.
     */
    private void sendAnnouncement(String pesan) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int REQUEST_CODE = 4;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notifikasi = new NotificationCompat.Builder(this, notifChannel.getId())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(pesan)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(7, notifikasi);
        } else {
            Notification notifikasi = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(pesan)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(7, notifikasi);
        }
    }
}
