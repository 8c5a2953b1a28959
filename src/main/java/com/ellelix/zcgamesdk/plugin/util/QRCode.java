/*
 * Encodes text as a QR code with zxing and paints it into an ARGB bitmap, one pixel per matrix
 * cell, black for set cells and white otherwise.
 */
package com.ellelix.zcgamesdk.plugin.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCode {

    /**
     * A square black-on-white QR code of sizePx by sizePx, or null when the content is empty or
     * cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int sizePx) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        // UTF-8 lets non-ASCII content encode, and a one-module margin keeps the quiet border
        // narrow.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
        } catch (WriterException e) {
            return null;
        }
        // The matrix's own size is used because zxing's writer can return a matrix larger than
        // sizePx when the code needs more room.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: in a 3-wide matrix, cell x=1, y=2 lands at index
                // 2*3+1 = 7.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
