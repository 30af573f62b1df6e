/*
 * Turns text into a QR bitmap in one pass. ZXing's QRCodeWriter encodes it into a BitMatrix with
 * fixed hints, and each module is copied into an ARGB pixel array that fills a new Bitmap. Every
 * failure is logged and returned as null.
 */
package com.ci123.babyweekend.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code (ZXing) as a square black-on-white bitmap of size x size px.
 */
public class QRCodeUtil {

    /**
     * Returns null when the content is empty, the size is not positive or encoding fails.
     */
    public static Bitmap createQRImage(String content, int size) {
        if (TextUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is ZXing's highest error correction, which makes the code denser for the
            // same text.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A quiet zone of 1 module instead of ZXing's default of 4 leaves more of the bitmap
            // for the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The writer can return a matrix larger than requested when size is too small for the
            // code. The bitmap therefore takes the matrix's own dimensions, not size.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The index is row-major (y * width + x), matching setPixels with a stride of
                    // width.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            LogUtils.e("QRCodeUtil", "createQRImage failed: " + e.getMessage());
            return null;
        }
    }
}
