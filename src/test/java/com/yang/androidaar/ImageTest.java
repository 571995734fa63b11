package com.yang.androidaar;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class ImageTest extends UnityTestBase {
    private File dir() {
        return activity.getExternalFilesDir("");
    }

    private File png(String name) throws Exception {
        File file = new File(dir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private String oss(String imgPath, String object, String signPath) {
        return "{\"imgPath\":\"" + imgPath + "\",\"object\":\"" + object + "\",\"bucket\":\"game\","
                + "\"endpoint\":\"http://127.0.0.1:18630\",\"signUrl\":\"http://127.0.0.1:18630" + signPath + "\","
                + "\"token\":\"t\",\"uid\":\"1\"}";
    }

    @Test
    public void cameraImageIsSavedOrCancelled() throws Exception {
        File cam = new File(dir(), "photos/cam.png");
        activity.ImageFromCamera("{\"imgPath\":\"" + cam + "\"}");
        Intent camera = answer(RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        activity.ImageFromCamera("{\"imgPath\":\"" + cam + "\"}");
        answer(RESULT_CANCELED, null);
        activity.ImageFromCamera("{}");
        assertEquals(Arrays.asList(0, 1, 6), codes("ImageFromCamera"));
        assertEquals(cam.toString(), new JSONObject(replies("ImageFromCamera").get(0)).getString("msg"));
        assertTrue(cam.length() > 0);
    }

    @Test
    public void galleryImageIsDecodedAndSaved() throws Exception {
        File pick = new File(dir(), "pick.jpg");
        activity.ImageFromImageGraps("{\"imgPath\":\"" + pick + "\"}");
        Intent picker = answer(RESULT_OK, new Intent().setData(Uri.fromFile(png("src.png"))));
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        activity.ImageFromImageGraps("{\"imgPath\":\"" + pick + "\"}");
        answer(RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir(), "none.png"))));
        assertEquals(Arrays.asList(0, 2), codes("ImageFromImageGraps"));
        assertTrue(pick.length() > 0);
    }

    @Test
    public void uploadedImageDownloadsAgain() throws Exception {
        File src = png("up.png");
        activity.UploadImage(oss(new File(dir(), "missing.png").toString(), "avatar/0.png", "/sign"));
        activity.UploadImage(oss(src.toString(), "avatar/1.png", "/sign"));
        JSONObject up = new JSONObject(awaitReply("UploadImage", 2));
        assertEquals("avatar/1.png", up.getString("object"));
        File down = new File(dir(), "down/1.png");
        activity.DownloadImage(oss(down.toString(), "avatar/1.png", "/sign"));
        activity.DownloadImage(oss(down.toString(), "avatar/9.png", "/sign"));
        awaitReply("DownloadImage", 2);
        // the object is there, but a file stands where its folder would be made
        activity.DownloadImage(oss(new File(src, "x.png").toString(), "avatar/1.png", "/sign"));
        assertFalse(new JSONObject(awaitReply("DownloadImage", 3)).getBoolean("succ"));
        assertEquals(Arrays.asList(false, true), Arrays.asList(new JSONObject(replies("UploadImage").get(0)).getBoolean("succ"), up.getBoolean("succ")));
        assertTrue(replies("DownloadImage").contains("{\"succ\":true,\"object\":\"avatar\\/1.png\",\"image_path\":\"" + down.toString().replace("/", "\\/") + "\"}"));
        assertTrue(replies("DownloadImage").contains("{\"succ\":false,\"object\":\"avatar\\/9.png\",\"image_path\":\"" + down.toString().replace("/", "\\/") + "\"}"));
        assertTrue(down.length() > 0);
    }

    @Test
    public void uploadFailsWhenTheSignatureIsRefused() throws Exception {
        activity.UploadImage(oss(png("up.png").toString(), "avatar/2.png", "/nosign"));
        assertFalse(new JSONObject(awaitReply("UploadImage", 1)).getBoolean("succ"));
    }
}
