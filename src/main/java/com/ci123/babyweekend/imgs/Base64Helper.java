/*
 * Converts between Base64 text and images. Decoding yields raw bytes or a Bitmap, and encoding
 * compresses a Bitmap to JPEG before Base64-encoding it. All methods are static and share no
 * state.
 */
package com.ci123.babyweekend.imgs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Helper {

    private static final boolean DEBUG = false;
    private static final String TAG = "Base64Helper";

    public static byte[] decode(String imgStr) {
        // Malformed input makes Android's Base64.decode throw IllegalArgumentException instead of
        // returning null.
        byte[] decode = Base64.decode(imgStr, Base64.DEFAULT);
        return decode;
    }

    public static Bitmap decodeBitmap(String base64String) {
        byte[] decode = decode(base64String);
        Bitmap bitmap = null;
        if (decode != null) {
            // BitmapFactory returns null when the bytes are not a decodable image, so callers must
            // null-check the result.
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        }
        return bitmap;
    }

    public static String encodeBitmapToBase64(Bitmap imgBitmap) {
        String imgString = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A null bitmap writes nothing, so the result encodes zero bytes instead of being
            // null.
            if (imgBitmap != null) {
                // Quality 100 is the highest JPEG setting, and JPEG drops any alpha channel.
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            baos.flush();
            baos.close();

            byte[] bytes = baos.toByteArray();
            imgString = Base64.encodeToString(bytes, Base64.DEFAULT);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return imgString;
    }

}
