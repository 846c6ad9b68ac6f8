/*
 * ImageView subclass with only the two standard constructors; it draws and scales images exactly
 * as ImageView does.
 */
package com.bin.common.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that the image loader fills.
 */
public class ImageViewCompat extends ImageView {
    public ImageViewCompat(Context context) {
        super(context);
    }

    public ImageViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
