package com.privezo.ticket.model;

import android.graphics.Bitmap;

/**
 * Banner picture stored on the server under fileName. bitmap is the loaded picture, set on the
 * device; it is transient, so Gson neither reads nor writes it.
 */
public class Banner {
    private transient Bitmap bitmap;
    private String fileName;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
