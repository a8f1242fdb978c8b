/*
 * Launches the camera or a gallery picker for a result, and estimates sample sizes from a file's
 * byte length.
 */
package com.ralnetra.haoyun.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class PictureUtils {
    private static final String TAG = PictureUtils.class.getSimpleName();

    public static final int KB = 0x400;
    /**
     * KB is 1024 bytes and MB is 1048576 bytes.
     */
    public static final int MB = KB << 10;

    public static void startCamera(Activity activity) {
        Log.d(TAG, "start Camera from activity " + activity);
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera and the album both use request code 1, so onActivityResult cannot tell
            // them apart by code. Failures such as having no camera app are printed instead of
            // thrown.
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startAlbum(Activity activity) {
        Log.d(TAG, "start Album from activity " + activity);
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        activity.startActivityForResult(wrapperIntent, 1);
    }

    public static int getSampleSize(File file) {
        // The square root of the size in 20 KB units, with integer division first. A 2048000-byte
        // file gives 100, and so 10. Files under 20 KB give 0.
        return (int) Math.sqrt(file.length() / (20 * KB));
    }

    public static int getStandardSize(File file) {
        // Same formula with 500 KB units: 5120000 bytes gives 10 units, and sqrt truncates to 3.
        return (int) Math.sqrt(file.length() / (500 * KB));
    }
}
