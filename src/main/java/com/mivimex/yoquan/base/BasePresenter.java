/*
 * Holds a presenter's owning Activity, its bound root view and two lifecycle flags. `alive` is
 * true from construction until `onDetach`, and `visible` follows `onShow`/`onHide`. `bindView` and
 * `unbindView` set and clear `rootView`, while `onStart` and `onStop` do nothing here and are left
 * for subclasses.
 */
package com.mivimex.yoquan.base;

import android.app.Activity;
import android.view.View;

import com.bin.common.imageloader.IImageLoader;
import com.mivimex.yoquan.AppManager;

public class BasePresenter {

    protected boolean alive = false;
    protected boolean visible = false;

    protected final Activity activity;
    protected View rootView;

    public BasePresenter(Activity activity) {
        this.activity = activity;
        alive = true;
    }

    public void bindView(View view) {
        this.rootView = view;
    }

    public void unbindView() {
        this.rootView = null;
    }

    public void onShow() {
        visible = true;
    }

    public void onHide() {
        visible = false;
    }

    public void onDetach() {
        alive = false;
    }

    public IImageLoader getImageLoader() {
        return AppManager.getImageLoader();
    }

    public Activity getActivity2() {
        return activity;
    }

    public void onStart() {

    }

    public void onStop() {

    }
}
