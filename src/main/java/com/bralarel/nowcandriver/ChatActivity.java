/*
 * Runs a per-order chat between a driver and a customer over Firebase: text and image messages are
 * pushed as string maps under a database node named for the order, and a child listener draws
 * every message, the driver's own included, as it arrives. Images come either from a picker or
 * from the camera, which writes to a file made by createImageFile. Both paths set filePath and
 * call uploadImage, which stores the file in Firebase Storage and only then pushes a message
 * holding its download URL. The camera's photo path survives recreation through the saved instance
 * state.
 */
package com.bralarel.nowcandriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.bralarel.nowcandriver.util.RandomHash;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    static final int PICK_IMAGE_REQUEST = 22;
    static final int TAKE_PICTURE_REQUEST = 23;
    LinearLayout layout;
    EditText messageArea;
    ImageView sendButton;
    ScrollView scrollView;
    TextView titleChat;

    /**
     * Filled from the launching intent's extras in onCreate; driver_name decides which messages
     * are drawn on the right, and driver_id and driver_name tag outgoing messages.
     */
    String user_name;
    String user_id;
    String driver_name;
    String driver_id;
    String order_id;

    ImageView pickImageButton;
    ImageView cameraButton;

    DatabaseReference referenceChat;
    StorageReference storageReference;

    /**
     * Set afresh before each outgoing message so its created field holds the send time.
     */
    Calendar cal;
    /**
     * Absolute path of the file the camera writes to; set by createImageFile, kept by
     * onSaveInstanceState and read by galleryAddPic after the capture returns.
     */
    String mCurrentPhotoPath;
    private RandomHash randomHash;

    /**
     * Source URI of the next upload, set by both the picker and the camera path just before
     * uploadImage reads it.
     */
    private Uri filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        randomHash = new RandomHash();
        // A recreated activity takes back the path that the camera app is writing to.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        driver_name = getIntent().getStringExtra("driver_name");
        driver_id = getIntent().getStringExtra("driver_id");
        order_id = getIntent().getStringExtra("order_id");
        user_name = getIntent().getStringExtra("user_name");
        user_id = getIntent().getStringExtra("user_id");
        layout = findViewById(R.id.layout1);
        sendButton=findViewById(R.id.sendButton);
        pickImageButton= findViewById(R.id.pickImageButton);
        cameraButton = findViewById(R.id.cameraButton);
        messageArea = findViewById(R.id.messageArea);
        scrollView = findViewById(R.id.scrollViewChat);
        titleChat = findViewById(R.id.chat_title);
        titleChat.setText("Chat Customer( " + user_name + " )"    );

        // Both the database node and the storage folder end in the order id, so each order has its
        // own message list and image folder.
        referenceChat = FirebaseDatabase.getInstance().getReferenceFromUrl(BuildConfig.setting("chat_db", "https://chat-backend.example/channels/chat_") + order_id);
        storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(BuildConfig.setting("chat_storage", "gs://chat-backend.example/channels/chat_") + order_id);
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImage();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });
        // Each added message view changes this layout, and the scroll then keeps the newest
        // message in view.
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollBottom();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String messageText = messageArea.getText().toString();

                // Only an exact empty string is skipped; text of spaces is still sent, and the
                // field is cleared either way.
                if (!messageText.equals("")) {
                    cal = Calendar.getInstance();
                    Map<String, String> map = new HashMap<>();
                    map.put("content", messageText);
                    // created holds Date.toString output, whose fourth space-separated token is
                    // the HH:mm:ss time that onChildAdded cuts to HH:mm.
                    map.put("created", cal.getTime().toString());
                    // The DRIVER_ prefix is what onChildAdded splits off at the underscore to get
                    // the bare name back.
                    map.put("senderID", "DRIVER_"+ driver_id);
                    map.put("senderName", "DRIVER_" + driver_name);
                    // push makes a new child with a unique key; nothing is drawn here, because the
                    // child listener below draws this message once it lands in the node.
                    referenceChat.push().setValue(map);
                }
                messageArea.setText("");
            }
        });
        // Firebase calls onChildAdded once for each message already stored and then for each new
        // one, so this listener both loads the history and shows live messages.
        referenceChat.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Each message is read as a map of strings; one with url_image is drawn as an
                // image, any other as text taken from content.
                Map map = dataSnapshot.getValue(new GenericTypeIndicator<Map<String, String>>() {
                });
                if(map.get("url_image")!=null){
                    String url_image = map.get("url_image").toString();
                    String senderName = map.get("senderName").toString();
                    // Token 3 of a Date.toString value is the time, so "14:32:10" becomes "14:32";
                    // created must be in that format or the index fails.
                    String waktu = map.get("created").toString().split(" ")[3].substring(0,5);
                    // A message whose name after the first underscore equals this driver's name
                    // goes on the right (tipe 1), any other on the left; each senderName must hold
                    // an underscore or the index fails.
                    if (senderName.split("_")[1].equals(driver_name)) {
                        addImageMessageBox(senderName.split("_")[1], url_image, waktu, 1);
                    }
                    else {
                        addImageMessageBox(senderName.split("_")[1], url_image, waktu, 2);
                    }
                    scrollBottom();
                }
                else {
                    String message = map.get("content").toString();
                    String senderName = map.get("senderName").toString();
                    String waktu = map.get("created").toString().split(" ")[3].substring(0,5);
                    if (senderName.split("_")[1].equals(driver_name)) {
                        // The time is joined with a newline so addMessageBox can split it back
                        // out at the last newline; a message text that itself holds a newline
                        // keeps all its lines.
                        addMessageBox(senderName.split("_")[1], message + "\n" + waktu, 1);
                    } else {
                        addMessageBox(senderName.split("_")[1], message + "\n" + waktu, 2);
                    }
                    scrollBottom();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Changes, removals and moves are not redrawn; they only scroll to the end.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Image messages carry IMG_CONTENT as content and the download URL in url_image, the key
     * onChildAdded checks to draw an image.
     */
    private void sendImageMessageToFirebase(String url) {
        cal = Calendar.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("content", "IMG_CONTENT");
        map.put("created", cal.getTime().toString());
        map.put("senderID", "DRIVER_"+ driver_id);
        map.put("senderName", "DRIVER_" + driver_name);
        map.put("url_image", url);
        referenceChat.push().setValue(map);
        messageArea.setText("");
    }

    private void chooseImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // The chooser's result comes back to onActivityResult under PICK_IMAGE_REQUEST, where the
        // picked URI is uploaded.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                PICK_IMAGE_REQUEST);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the full image to the content URI of the file just made
                // instead of returning it in the result intent, so the result handler reads it
                // from mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
                startActivityForResult(takePictureIntent, TAKE_PICTURE_REQUEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A pick needs a data URI in the result; a capture does not, since the photo is already at
        // mCurrentPhotoPath. Cancelled or unknown results do nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // mengecek request code dan apakah resultnya sudah benar
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            filePath = data.getData();
            uploadImage();
        } else if (requestCode == TAKE_PICTURE_REQUEST && resultCode == RESULT_OK) {
            galleryAddPic();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the path would be lost if the activity is recreated while the camera app is
        // in front, and galleryAddPic would have no file to read.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique part between prefix and suffix, so two captures in the same
        // second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Stored here because the camera's result intent does not carry the path.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void galleryAddPic() {
        // The media scan broadcast makes the saved photo visible to other apps; the same file URI
        // is then uploaded.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
        filePath = contentUri;
        uploadImage();
    }

    private void uploadImage() {

        // Null means neither path set a source, and nothing is uploaded or shown.
        if (filePath != null) {

            // Code for showing progressDialog while uploading
            final ProgressDialog progressDialog
                    = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // Each upload gets a name from randomHash inside the order's storage folder.
            String imageFileName =  randomHash.getRandomHash();
            StorageReference ref
                    = storageReference
                    .child(
                            "/"
                                    + imageFileName);
            ref.putFile(filePath)
                    .addOnSuccessListener(
                            new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // The message is pushed only after the upload succeeds, so the
                                    // URL it carries points to a stored file.
                                    String url_image = taskSnapshot.getDownloadUrl().toString();
                                    sendImageMessageToFirebase(url_image);
                                    progressDialog.dismiss();
                                    Toast.makeText(ChatActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();
                                }
                            })

                    .addOnFailureListener(new OnFailureListener() {

                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(ChatActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })

                    .addOnProgressListener(
                            new OnProgressListener<UploadTask.TaskSnapshot>() {

                                @Override
                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                    // Percent sent: 512 of 2048 bytes gives 25.0, shown as 25%.
                                    double progress
                                            = (100.0
                                            * taskSnapshot.getBytesTransferred()
                                            / taskSnapshot.getTotalByteCount());
                                    progressDialog.setMessage(
                                            "Mengirim Gambar "
                                                    + (int) progress
                                                    + "%");
                                }
                            });
        }
    }


    /**
     * Posting defers the scroll until pending layout is done, so views just added are measured and
     * included.
     */
    public void scrollBottom() {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The message must hold text and time split by its last newline; without one it throws.
     */
    public void addMessageBox(String personName, String message, int tipe) {
        TextView textViewMessage = new TextView(ChatActivity.this);
        TextView textView = new TextView(ChatActivity.this);
        TextView textViewTime = new TextView(ChatActivity.this);

        // With "Hi\n14:32" the text is "Hi" and the time "14:32"; earlier newlines stay in the
        // text.
        textViewMessage.setText(message.substring(0, message.lastIndexOf("\n")));
        textView.setText(personName);
        textViewTime.setText(message.substring(message.lastIndexOf("\n") + 1));
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(14);
        // tipe 1 uses the right-side bubble layout for the driver's own messages; any other value
        // uses the left one. In both layouts the text goes in TextView1 and the time in TextView2.
        if (tipe == 1) {
            textView.setGravity(Gravity.END);
            RelativeLayout messageBox = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_right_chat, null);
            TextView messageText = messageBox.findViewById(R.id.TextView1);
            TextView messageTime = messageBox.findViewById(R.id.TextView2);
            messageText.setText(textViewMessage.getText().toString());
            messageText.setVisibility(View.VISIBLE);
            messageTime.setText(textViewTime.getText().toString());
            layout.addView(textView);
            layout.addView(messageBox);
        }
        else {
            textView.setGravity(Gravity.START);
            RelativeLayout messageBox = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_left_chat, null);
            TextView messageText = messageBox.findViewById(R.id.TextView1);
            TextView messageTime = messageBox.findViewById(R.id.TextView2);
            messageText.setText(textViewMessage.getText().toString());
            messageText.setVisibility(View.VISIBLE);
            messageTime.setText(textViewTime.getText().toString());
            layout.addView(textView);
            layout.addView(messageBox);
        }
        // This scroll can run before the new views are measured; the posted scroll from the layout
        // listener reaches the true end.
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Adds the sender name, a row holding the image and then the time, as three children of layout
     * in that order.
     */
    public void addImageMessageBox(String personName, String imgurl, String waktu, int tipe) {
        TextView textView = new TextView(ChatActivity.this);
        ImageView imageView = new ImageView(ChatActivity.this);
        // The image is fixed at 500 pixels high and as wide as its content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                500);
        LinearLayout.LayoutParams lpTime = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textViewTime = new TextView(ChatActivity.this);
        textViewTime.setText(waktu);
        lpTime.gravity = Gravity.CENTER_VERTICAL;
        lpTime.rightMargin = 5;
        lpTime.leftMargin = 5;
        lpTime.bottomMargin = 10;
        textViewTime.setTextSize(10);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(personName);
        LinearLayout image = new LinearLayout(ChatActivity.this);
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpImage.bottomMargin = 8;
        image.setOrientation(LinearLayout.HORIZONTAL);
        // tipe 1 aligns name, image and time to the right; any other value aligns them to the
        // left.
        if (tipe == 1) {
            textView.setGravity(Gravity.RIGHT);
            lpImage.gravity = Gravity.RIGHT;
            lp.gravity = Gravity.RIGHT;
            imageView.setLayoutParams(lp);
            image.setGravity(Gravity.RIGHT);
            image.addView(imageView);
            lpTime.gravity = Gravity.RIGHT;
        }
        else {
            textView.setGravity(Gravity.LEFT);
            lp.gravity = Gravity.LEFT;
            lpImage.gravity = Gravity.LEFT;
            imageView.setLayoutParams(lp);
            image.setGravity(Gravity.LEFT);
            image.addView(imageView);
            lpTime.gravity = Gravity.LEFT;
        }
        textViewTime.setLayoutParams(lpTime);
        // Glide loads the URL in the background into imageView; a failed load shows the black
        // image icon instead.
        Glide.with(getApplicationContext())
                .load(imgurl)
                .error( R.drawable.ic_image_black_24dp )
                .into(imageView);
        image.setLayoutParams(lpImage);
        layout.addView(textView);
        layout.addView(image);
        layout.addView(textViewTime);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
