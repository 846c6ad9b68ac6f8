/*
 * Contract for an image-loading back end. It takes a Context in init and loads images into
 * ImageViews, either plain, rounded or circular with or without a border. These loads use a
 * placeholder resource id and an optional ImageLoadListener. It can also return Bitmaps directly,
 * clear the memory and disk caches, and pause, resume or stop its request queue.
 */
package com.bin.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IImageLoader {

	public void init(Context context);

	public void loadImage(String url, ImageView targetView, int defaultImgId);

	public void loadImage(String uri, ImageLoadListener listener);

	/**
	 * Gives the Bitmap as the return value instead of through a listener, so the caller waits for
	 * it.
	 */
	public Bitmap loadImageSync(String uri);

	public Bitmap loadImageOnlyFromCache(String uri);

	public void loadImageRounded(String url, ImageView targetView,
			int defaultImgId, int radius, ImageLoadListener listener);

	public void loadCircleImageWithBorder(String url, ImageView targetView,
			int defaultImgId, int borderWidth, int borderColor);

	public void loadCircleImageNoBorder(String url, ImageView targetView,
			int defaultImgId);

	public void loadImage(String url, ImageView targetView, int defaultImgId,
			ImageLoadListener listener);

	public void loadCircleImageWithBorder(String url, ImageView targetView,
			int defaultImgId, int borderWidth, int borderColor,
			ImageLoadListener listener);

	public void loadCircleImageNoBorder(String url, ImageView targetView,
			int defaultImgId, ImageLoadListener listener);

	public void clearMemoryCache();

	public void clearDiskCache();

	public void pauseProcessingQueue();

	public void resumeProcessingQueue();

	public void stopProcessingQueue();

	public void destroy();
}
