/*
 * Tests ChatActivity end to end against the chat database. customerSays writes messages into
 * channel chat_7 the way the customer side would, and the test opens the chat for order 7. shown
 * turns the message column into lines such as "left text 14:32" or "right [image]". The test
 * checks, in order, an earlier message, a sent and a received text, a picture from the gallery,
 * and a camera photo that arrives after the activity is recreated. Each step is awaited because
 * the database answers asynchronously.
 */
package com.bralarel.nowcandriver;

import static com.bralarel.nowcandriver.SettingsTest.text;
import static com.bralarel.nowcandriver.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics make Bitmap.compress write real PNG bytes that Glide can decode, which shown
 * needs before it can report "[image]".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest extends AppTest {

    /** A message as the customer's app writes it. */
    private static void customerSays(String text, String created) {
        Map<String, String> message = new HashMap<>();
        message.put("content", text);
        message.put("created", created);
        message.put("senderID", "USER_10");
        message.put("senderName", "USER_Rina");
        // push adds a new child under chat_7, the channel the test expects the chat for order_id
        // "7" to read.
        FirebaseDatabase.getInstance().getReferenceFromUrl("https://chat-backend.example/channels/chat_7").push().setValue(message);
    }

    /** The messages top down: "side text time", a loaded picture as "[image]". */
    private static List<String> shown(Activity chat) {
        LinearLayout column = chat.findViewById(R.id.layout1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            View v = column.getChildAt(i);
            if (v instanceof RelativeLayout) {
                TextView text = v.findViewById(R.id.TextView1), time = v.findViewById(R.id.TextView2);
                RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) text.getLayoutParams();
                // getRule is nonzero once a rule is set, so the sum catches a row aligned right by
                // either the END rule or the RIGHT rule.
                boolean right = at.getRule(RelativeLayout.ALIGN_PARENT_END) + at.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
                out.add((right ? "right " : "left ") + text.getText() + " " + time.getText());
            } else if (v instanceof LinearLayout) {
                boolean right = ((LinearLayout.LayoutParams) v.getLayoutParams()).gravity == Gravity.RIGHT;
                // Only a finished Glide load leaves a GlideBitmapDrawable; an empty view or one
                // still loading reads "[none]".
                boolean loaded = ((ImageView) ((LinearLayout) v).getChildAt(0)).getDrawable() instanceof GlideBitmapDrawable;
                out.add((right ? "right " : "left ") + (loaded ? "[image]" : "[none]"));
            }
        }
        return out;
    }

    /** Writes a small PNG and closes the stream. */
    static void photo(OutputStream out) throws Exception {
        // try-with-resources closes the stream even when the caller supplied it, as the content
        // resolver's stream does at the camera step.
        try (OutputStream o = out) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void driverAndCustomerChatWithTextAndPhotos() throws Exception {
        customerSays("Saya di depan toko", "Mon Jan 06 14:32:10 GMT+07:00 2025");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("driver_name", "Budi").putExtra("driver_id", "1").putExtra("order_id", "7")
                .putExtra("user_name", "Rina").putExtra("user_id", "10");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        Activity chat = controller.get();
        assertEquals("Chat Customer( Rina )", text(chat, R.id.chat_title));
        await("the earlier message", () -> shown(chat).size() == 1);
        // The time column keeps only the hours and minutes of created, so "14:32:10" shows as
        // "14:32".
        assertEquals("left Saya di depan toko 14:32", shown(chat).get(0));

        type(chat, R.id.messageArea, "Saya menuju lokasi");
        chat.findViewById(R.id.sendButton).performClick();
        customerSays("Baik pak", "Mon Jan 06 14:35:00 GMT+07:00 2025");
        await("the new messages", () -> shown(chat).size() == 3);
        // The sent message's time comes from the clock, so only the first 24 characters are
        // compared: "right " plus the 18-character text.
        assertEquals("right Saya menuju lokasi", shown(chat).get(1).substring(0, 24));
        assertEquals("left Baik pak 14:35", shown(chat).get(2));

        File picked = new File(chat.getCacheDir(), "picked.png");
        photo(new FileOutputStream(picked));
        chat.findViewById(R.id.pickImageButton).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        await("the picked image", () -> shown(chat).size() == 4 && shown(chat).get(3).equals("right [image]"));

        // Gives ACTION_IMAGE_CAPTURE a resolving activity, as a device with a camera app would.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "com.example.camera", "com.example.camera.Camera"));
        chat.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Writes the photo to the EXTRA_OUTPUT URI the app chose, as a camera app does before it
        // returns.
        photo(chat.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        Activity again = controller.recreate().get(); // e.g. killed while the camera app is open
        // The result reaches the recreated instance with null data, so the photo has to be found
        // through the output URI the earlier instance chose.
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        await("the photo", () -> shown(again).size() == 5 && shown(again).get(4).equals("right [image]"));
    }
}
