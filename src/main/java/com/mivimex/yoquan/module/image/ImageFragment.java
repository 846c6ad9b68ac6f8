/*
 * Builds one page of an image browser. newInstance stores the image URL in the fragment's
 * arguments, and onCreateView reads it back to load the image into a plain ImageView scaled to
 * fit.
 */
package com.mivimex.yoquan.module.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;

/**
 * One page of the image browser: the image at the given URL, fitted to the screen.
 */
public class ImageFragment extends Fragment {
    private static final String KEY_URL = "image_url";

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        // The URL travels in the arguments Bundle rather than a field, so the system can restore
        // it when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new ImageView is built for each view creation and no layout is inflated, so container
        // is not used.
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AppManager.getImageLoader().loadImage(getArguments().getString(KEY_URL), imageView, R.drawable.no_image);
        return imageView;
    }
}
