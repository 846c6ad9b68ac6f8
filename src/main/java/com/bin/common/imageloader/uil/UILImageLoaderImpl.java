/*
 * Implements the app's image loader interface on the Universal Image Loader singleton. The
 * view-based loads build display options with the caller's placeholder and a displayer for plain,
 * rounded or circular output. They pass the caller's listener through an adapter to displayImage.
 * Loads without a view use placeholder 0, and the synchronous and cache-only reads return a Bitmap
 * directly. init must run before any load; the remaining methods forward cache and queue control
 * to the singleton.
 */
package com.bin.common.imageloader.uil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bin.common.imageloader.IImageLoader;
import com.bin.common.imageloader.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * IImageLoader on Universal Image Loader: memory and disk cache, default image while loading and
 * on failure.
 */
public class UILImageLoaderImpl implements IImageLoader {

    /**
     * The library's process-wide instance, so every object of this class shares one configuration
     * and one set of caches.
     */
    private ImageLoader loader = ImageLoader.getInstance();

    @Override
    public void init(Context context) {
        // Only the first call configures the loader; later calls ignore their context.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /**
     * The same image is shown while loading, for an empty URI and on failure. Both caches are on,
     * so a repeat load of a URI can be served without the network.
     */
    private DisplayImageOptions options(int defaultImgId, BitmapDisplayer displayer) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultImgId).showImageForEmptyUri(defaultImgId)
                .showImageOnFail(defaultImgId).cacheInMemory(true).cacheOnDisk(true).displayer(displayer).build();
    }

    /**
     * Adapts the library's listener to the app's listener; a null listener gives null, so the
     * loader gets no callback of ours.
     */
    private ImageLoadingListener wrap(final ImageLoadListener listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failure reason is flattened to its type name, such as "IO_ERROR", or to null
                // when none is given.
                listener.onLoadingFailed(imageUri, view, failReason == null ? null : String.valueOf(failReason.getType()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }

    @Override
    public void loadImage(String url, ImageView targetView, int defaultImgId) {
        loadImage(url, targetView, defaultImgId, null);
    }

    @Override
    public void loadImage(String url, ImageView targetView, int defaultImgId, ImageLoadListener listener) {
        // Asynchronous: the view shows the placeholder at once and gets the bitmap when it is
        // ready.
        loader.displayImage(url, targetView, options(defaultImgId, new SimpleBitmapDisplayer()), wrap(listener));
    }

    @Override
    public void loadImage(String uri, ImageLoadListener listener) {
        // No target view, so the result reaches the caller only through the listener.
        loader.loadImage(uri, options(0, new SimpleBitmapDisplayer()), wrap(listener));
    }

    @Override
    public Bitmap loadImageSync(String uri) {
        // Blocks the calling thread until the image is loaded or fails.
        return loader.loadImageSync(uri, options(0, new SimpleBitmapDisplayer()));
    }

    @Override
    public Bitmap loadImageOnlyFromCache(String uri) {
        // The memory cache may hold several sizes of one URI; the first one found is returned,
        // whatever its size.
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache());
        if (!bitmaps.isEmpty()) {
            return bitmaps.get(0);
        }
        // The disk fallback decodes the file at full size and does not put the result back into
        // the memory cache.
        File file = DiskCacheUtils.findInCache(uri, loader.getDiskCache());
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    public void loadImageRounded(String url, ImageView targetView, int defaultImgId, int radius, ImageLoadListener listener) {
        // The radius is in pixels, passed straight to the rounded displayer.
        loader.displayImage(url, targetView, options(defaultImgId, new RoundedBitmapDisplayer(radius)), wrap(listener));
    }

    @Override
    public void loadCircleImageWithBorder(String url, ImageView targetView, int defaultImgId, int borderWidth, int borderColor) {
        loadCircleImageWithBorder(url, targetView, defaultImgId, borderWidth, borderColor, null);
    }

    @Override
    public void loadCircleImageWithBorder(String url, ImageView targetView, int defaultImgId, int borderWidth, int borderColor, ImageLoadListener listener) {
        // The displayer takes the colour before the width, the reverse of this method's
        // parameters.
        loader.displayImage(url, targetView, options(defaultImgId, new CircleBitmapDisplayer(borderColor, borderWidth)), wrap(listener));
    }

    @Override
    public void loadCircleImageNoBorder(String url, ImageView targetView, int defaultImgId) {
        loadCircleImageNoBorder(url, targetView, defaultImgId, null);
    }

    @Override
    public void loadCircleImageNoBorder(String url, ImageView targetView, int defaultImgId, ImageLoadListener listener) {
        loader.displayImage(url, targetView, options(defaultImgId, new CircleBitmapDisplayer()), wrap(listener));
    }

    @Override
    public void clearMemoryCache() {
        loader.clearMemoryCache();
    }

    @Override
    public void clearDiskCache() {
        loader.clearDiskCache();
    }

    @Override
    public void pauseProcessingQueue() {
        loader.pause();
    }

    @Override
    public void resumeProcessingQueue() {
        loader.resume();
    }

    @Override
    public void stopProcessingQueue() {
        loader.stop();
    }

    @Override
    public void destroy() {
        // Shuts down the shared singleton for every user; init must run again before further
        // loads.
        loader.destroy();
    }
}
