package com.bralarel.nowcandriver.service;

import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.deviceAt;
import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.driver;
import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.store;
import static com.bralarel.nowcandriver.fitur.home.HomeActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.bralarel.nowcandriver.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class SendRealTimeLocationServiceTest extends AppTest {

    /** Started as the home screen starts it for an online driver; destroyed, it sets the driver offline. */
    @Test
    public void postsThePositionWhileOnline() throws Exception {
        deviceAt(-2.55, 140.7);
        driver(0).addProperty("status", 1);
        store(0);
        Intent start = new Intent("com.bralarel.nowcandriver.service.LONGRUNSERVICE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("id", 1);
        ServiceController<SendRealTimeLocationService> service =
                Robolectric.buildService(SendRealTimeLocationService.class, start).create();
        stored();
        service.startCommand(0, 1);

        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Mengirim Data Lokasi", shown.extras.getString(Notification.EXTRA_TEXT));
        await("the position on the server", () -> driver(0).get("latitude_now").getAsString().equals("-2.55")
                && driver(0).get("longitude_now").getAsString().equals("140.7"));

        service.destroy();
        await("the driver offline", () -> driver(0).get("status").getAsInt() == 0);
    }
}
