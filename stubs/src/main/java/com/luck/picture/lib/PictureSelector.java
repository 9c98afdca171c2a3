/*
 * Stand-in (not the PictureSelector library): the picture picker the app opens for its avatar and
 * feedback picture. PictureSelector is not served in a version that runs beside the support
 * library, so this plain stand-in asks the system for a picture (gallery pick or camera) and hands
 * the picked file back as the one LocalMedia of the result; it does not compress or crop.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final Activity activity;
    private static Context appContext;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Picks a picture from the gallery; the result comes to onActivityResult with requestCode. */
    public void openGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes a photo; the result comes to onActivityResult with requestCode, the photo as its data Uri. (A file:// Uri
     * handed to the camera to write into is refused since Android 7.)
     */
    public void openCamera(int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /** The picked picture as a local file (a content picture is copied to the cache first). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return result;
        } else if ("file".equals(uri.getScheme())) {
            result.add(new LocalMedia(uri.getPath()));
        } else {
            try {
                File file = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                result.add(new LocalMedia(file.getPath()));
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }
}
