package com.wt.framework.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of picked pictures.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The path of a file:// Uri; null for a content:// (standard) Uri, whose path must be asked
     * of the media store.
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        // Only the file scheme gives a path; content, http and any other scheme give null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The file path the media store keeps for a content:// Uri; null when it has none.
     */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; a query with no rows gives null.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            // Closed even when getColumnIndexOrThrow throws for a missing column.
            cursor.close();
        }
    }
}
