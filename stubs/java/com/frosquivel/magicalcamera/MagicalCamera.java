/*
 * Stand-in for MagicalCamera (com.frosquivel:magicalcamera is not served): takes a photo with the
 * camera app or picks one from the gallery (once MagicalPermissions' permissions are granted),
 * reads the bitmap from the result, scaled to the given percentage of its pixels' width and
 * height, and saves it as a file under external storage's Pictures dir, in a folder named as
 * given.
 */
package com.frosquivel.magicalcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MagicalCamera {

    public static final Bitmap.CompressFormat JPEG = Bitmap.CompressFormat.JPEG;

    private static final int TAKE_PHOTO = 0;
    private static final int SELECT_PHOTO = 1;

    private final Activity activity;
    private final int resizePercentage;
    private final MagicalPermissions permissions;
    private Bitmap photo;

    public MagicalCamera(Activity activity, int resizePercentage, MagicalPermissions permissions) {
        this.activity = activity;
        this.resizePercentage = resizePercentage;
        this.permissions = permissions;
    }

    public void takePhoto() {
        if (permissions.granted()) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        }
    }

    public void selectedPicture(String headerName) {
        if (permissions.granted()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, headerName), SELECT_PHOTO);
        }
    }

    /** Keeps the previous photo unless this is an OK result of takePhoto or selectedPicture. */
    public void resultPhoto(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap result = null;
        if (requestCode == TAKE_PHOTO && data.getExtras() != null) {
            result = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == SELECT_PHOTO && data.getData() != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                result = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (result != null) {
            photo = Bitmap.createScaledBitmap(result,
                    Math.max(1, result.getWidth() * resizePercentage / 100),
                    Math.max(1, result.getHeight() * resizePercentage / 100), true);
        }
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /** Returns the saved file's absolute path, or null when there is no photo or it cannot be written. */
    public String savePhotoInMemoryDevice(Bitmap bitmap, String photoName, String directoryName,
                                         Bitmap.CompressFormat format, boolean autoIncrementNameByDate) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                directoryName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String name = photoName;
        if (autoIncrementNameByDate) {
            name += new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        }
        File file = new File(dir, name + "." + format.name().toLowerCase(Locale.US));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
