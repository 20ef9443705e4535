/*
 * Offers static helpers for reading the screen size in pixels, resolving a picked file's path from
 * an Intent, and building a scaled, cropped thumbnail from a file path.
 */
package com.privezo.ticket.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

public class ImageUtils {
    public static String getFilePathByFileUri(Context context, Intent intent) {
        Uri uri = intent.getData();
        // Queries the content resolver for the intent's URI and reads the "_data" column of the
        // first row, returning null if there is no row. When the query returns no cursor, the
        // URI's own path is used instead.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String path = null;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }

            cursor.close();
            return path;
        } else {
            return intent.getData().getPath();
        }
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A bounds-only decode fills outWidth and outHeight without returning a bitmap, so this
        // branch does the real work. The sample size is the smaller of the width and height
        // ratios: a 4000x3000 image for a 400x400 thumbnail gives min(10, 7) = 7, and a ratio of 0
        // becomes 1.
        if(bitmap == null) {
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int sampleSize = outWidth / width;
            int heightRatio = outHeight / height;
            if(sampleSize >= heightRatio) {
                sampleSize = heightRatio;
            }

            if(sampleSize <= 0) {
                sampleSize = 1;
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // The intermediate bitmap is recycled after cropping to width x height.
            bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, options), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
