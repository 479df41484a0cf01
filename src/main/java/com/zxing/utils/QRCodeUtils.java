package com.zxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code pictures.
 */
public class QRCodeUtils {

    /**
     * Only static helpers live here; the private constructor stops instances.
     */
    private QRCodeUtils() {
    }

    /**
     * Draws content as a width x height QR code (black on white) with logo, when given, in the
     * middle fifth, and saves it as a PNG in the app's files. High error correction keeps the code
     * readable under the logo.
     *
     * @return the PNG's path, or null when it could not be made
     */
    public static String createQRImage(Context context, String content, int width, int height, Bitmap logo) {
        try {
            // The hints set UTF-8 so non-ASCII content encodes correctly. Level H lets about 30%
            // of the code be lost, which covers the logo. The margin is a quiet zone of one module
            // instead of the default four.
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are row-major: point (x, y) sits at y * width + x, matching the stride of
            // width that setPixels reads with.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // The logo is scaled into the middle fifth. For 500 x 500 that is a 100 x 100 box
                // from (200, 200) to (300, 300).
                int logoW = width / 5;
                int logoH = height / 5;
                int left = (width - logoW) / 2;
                int top = (height - logoH) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
            }
            // Equal content always maps to the same file name, so a later call overwrites it. For
            // example, a hash of -1 gives "qr_ffffffff.png".
            File file = new File(context.getFilesDir(), "qr_" + Integer.toHexString(content.hashCode()) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
