package com.yang.androidaar.photo;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapHelper {
    static final String TAG = "--- BitmapHelper";

    /**
     * Writes the bitmap to the absolute path, as JPEG for .jpg or .jpeg and PNG otherwise, and
     * returns the path, or null when it can't.
     */
    public static String SaveImage(String path, Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "--- SaveImage, bitmap is null, path:" + path);
            return null;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            String lower = path.toLowerCase();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(format, 100, fos);
            fos.close();
            return path;
        } catch (Exception e) {
            Log.e(TAG, "--- SaveImage, err:" + e.getMessage());
            return null;
        }
    }
}
