/*
 * Callbacks for one image load, each given the image URI and target view; failure adds a reason
 * string, completion the Bitmap.
 */
package com.bin.common.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载监听器
 */
public interface ImageLoadListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, String failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
