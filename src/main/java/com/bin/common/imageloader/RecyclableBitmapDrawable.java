/*
 * Checks the bitmap's state at every draw rather than once when the drawable is built.
 */
package com.bin.common.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that skips drawing once its bitmap is missing or recycled.
 */
public class RecyclableBitmapDrawable extends BitmapDrawable {
    public RecyclableBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so the check leaves the area blank instead.
        if (hasValidBitmap()) {
            try {
                super.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
