package com.wt.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales and compresses pictures before they are shown or uploaded.
 */
public class ImageOptionsUtils {

    /** Longest side a picked or captured picture is decoded to. */
    private static final int MAX_SIDE = 800;
    /** Size a compressed JPEG is brought under. */
    private static final int MAX_BYTES = 100 * 1024;
    /**
     * init must run before compressImage(Uri); the path and Bitmap overloads do not use it.
     */
    private static Context mContext;

    private ImageOptionsUtils() {
    }

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Decodes the picture behind a content or file Uri, scaled down to MAX_SIDE.
     */
    public static Bitmap compressImage(Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, with no pixels allocated.
        options.inJustDecodeBounds = true;
        decode(mContext.getContentResolver().openInputStream(uri), options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        // The first pass used up its stream, so a new one is opened for the real decode.
        return decode(mContext.getContentResolver().openInputStream(uri), options);
    }

    /**
     * Decodes the picture file at path, scaled down to MAX_SIDE; null if it cannot be read.
     */
    public static Bitmap compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until it is under MAX_BYTES, and returns
     * the decoded result.
     */
    public static Bitmap compressImage(Bitmap image) {
        byte[] bytes = toJpeg(image);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The bitmap as a compressed JPEG in Base64 (no line breaks), the form the server takes
     * uploaded pictures in.
     */
    public static String bitmapToString(Bitmap bitmap) {
        return Base64.encodeToString(toJpeg(bitmap), Base64.NO_WRAP);
    }

    private static byte[] toJpeg(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Starts at full quality, so a picture already under MAX_BYTES is encoded only once.
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls in steps of 10 and never below 10, so the result can still be above
        // MAX_BYTES.
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /** Power of two that brings the longer side to MAX_SIDE or below. */
    private static int sampleSize(BitmapFactory.Options options) {
        // A failed bounds pass leaves the sides at -1 or 0, and the sample then stays 1.
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Integer division: a 3000 px side gives 3000, 1500, then 750, so sample 4.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decode(InputStream in, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                // The stream is closed even when decoding throws.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
