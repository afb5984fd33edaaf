package com.bralarel.nowcandriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the photos decode and show for real
public class ChatActivityTest extends AppTest {

    private static final String CHANNEL = "https://chat-backend.example/channels/chat_7";

    /** A message as the customer's app writes it into the order's channel. */
    private static void customerSays(String text, String created) {
        Map<String, String> message = new HashMap<>();
        message.put("content", text);
        message.put("created", created);
        message.put("senderID", "USER_10");
        message.put("senderName", "USER_Rina");
        FirebaseDatabase.getInstance().getReferenceFromUrl(CHANNEL).push().setValue(message);
    }

    /** What the chat shows, top down: "side name: text time", images as "side name: [image] time". */
    private static List<String> shown(Activity chat) {
        LinearLayout column = chat.findViewById(R.id.layout1);
        List<String> out = new ArrayList<>();
        for (int i = 1; i < column.getChildCount(); i++) {
            View v = column.getChildAt(i);
            Object name = column.getChildAt(i - 1) instanceof TextView ? ((TextView) column.getChildAt(i - 1)).getText() : null;
            if (v instanceof RelativeLayout) {
                TextView text = v.findViewById(R.id.TextView1);
                boolean right = ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_END) != 0;
                out.add((right ? "right " : "left ") + name + ": " + text.getText() + " " + ((TextView) v.findViewById(R.id.TextView2)).getText());
            } else if (v instanceof LinearLayout) {
                ImageView image = (ImageView) ((LinearLayout) v).getChildAt(0);
                boolean right = ((LinearLayout.LayoutParams) v.getLayoutParams()).gravity == Gravity.RIGHT;
                out.add((right ? "right " : "left ") + name + ": "
                        + (image.getDrawable() instanceof GlideBitmapDrawable ? "[image] " : "[no image] ")
                        + ((TextView) column.getChildAt(i + 1)).getText());
            }
        }
        return out;
    }

    private static void writePng(OutputStream out) throws Exception {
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
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("Chat Customer( Rina )", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        await("the earlier message", () -> shown(chat).size() == 1);
        assertEquals("left Rina: Saya di depan toko 14:32", shown(chat).get(0));

        ((EditText) chat.findViewById(R.id.messageArea)).setText("Saya menuju lokasi");
        chat.findViewById(R.id.sendButton).performClick();
        customerSays("Baik pak", "Mon Jan 06 14:35:00 GMT+07:00 2025");
        await("the new messages", () -> shown(chat).size() == 3);
        assertTrue(shown(chat).get(1), shown(chat).get(1).matches("right Budi: Saya menuju lokasi \\d\\d:\\d\\d"));
        assertEquals("left Rina: Baik pak 14:35", shown(chat).get(2));

        File picked = new File(chat.getCacheDir(), "picked.png");
        writePng(new FileOutputStream(picked));
        chat.findViewById(R.id.pickImageButton).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        await("the picked image", () -> shown(chat).size() == 4 && shown(chat).get(3).startsWith("right Budi: [image]"));

        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Camera";
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        chat.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePng(chat.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        await("the photo", () -> shown(chat).size() == 5 && shown(chat).get(4).startsWith("right Budi: [image]"));
    }
}
