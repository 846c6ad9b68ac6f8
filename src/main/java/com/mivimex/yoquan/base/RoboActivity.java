/*
 * Base activity that routes the content view, action bar, title, configuration and lifecycle
 * callbacks to a lazily created AppCompatDelegate, in the order AppCompat requires. It adds a
 * runtime permission request that reports one boolean to a callback, and a dialog that offers the
 * clipboard text as a search. The pending permission callback is the only state kept between
 * calls, and the permission result clears it.
 */
package com.mivimex.yoquan.base;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.base.BaseRoboFragmentActivity;
import com.bin.common.imageloader.IImageLoader;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.mivimex.yoquan.refresh.PermissionsChecker;

/**
 * Base of the app's screens: the library activity (injection, key listeners, isAlive) with the
 * support action bar through AppCompatDelegate, runtime permissions, the image loader and the
 * clipboard search offer.
 */
public class RoboActivity extends BaseRoboFragmentActivity {

    /**
     * Request code that onRequestPermissionsResult uses to recognise this class's own permission
     * requests.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x100;

    private AppCompatDelegate delegate;
    private BooleanConsumer permissionConsumer;

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The delegate is created on first use with no callback, and later calls reuse it.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate inflates anything. Otherwise
        // the delegate's compat widgets are not used.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content goes through the delegate so it is placed inside the delegate's decor, below its
        // action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is torn down only after the activity's own onDestroy has run.
        getDelegate().onDestroy();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Mirrors every title change into the support action bar.
        getDelegate().setTitle(title);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /** Goes to the parent activity named in the manifest; false when there is none. */
    public boolean onSupportNavigateUp() {
        // A null intent means the manifest declares no parent activity.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null) {
            return false;
        }
        NavUtils.navigateUpTo(this, upIntent);
        return true;
    }

    public IImageLoader getImageLoader() {
        return AppManager.getImageLoader();
    }

    /**
     * Requests the permissions not yet granted; the consumer gets true only when all of them are
     * granted, at once when none is missing.
     */
    public void MultPermission(String[] permissions, BooleanConsumer consumer) {
        if (!new PermissionsChecker(this).hasMissingPermissions(permissions)) {
            // When nothing is missing, the consumer is called right away, before the method
            // returns, and no dialog appears.
            consumer.accept(true);
            return;
        }
        // Only one consumer is held. A second request made before the first result arrives
        // replaces the first consumer.
        permissionConsumer = consumer;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or with no consumer waiting, are left to the base
        // class.
        if (requestCode != REQUEST_CODE_PERMISSIONS || permissionConsumer == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as not granted. Any
        // single denial makes the answer false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        BooleanConsumer consumer = permissionConsumer;
        // The field is cleared before the call, so the consumer can start a new request from
        // inside accept.
        permissionConsumer = null;
        consumer.accept(granted);
    }

    /** Offers the text on the clipboard as a goods search. */
    public void showClipDialog() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Returns quietly when there is no clipboard service or no clip with at least one item.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return;
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        // Text that is null, empty or only whitespace is not offered.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        final String keyword = text.toString().trim();
        new MaterialDialog.Builder(this)
                .title("搜索剪贴板中的商品?")
                .content(keyword)
                .positiveText("搜索")
                .negativeText(R.string.common_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(RoboActivity.this, SearchActivity.class);
                        // The trimmed clipboard text goes to SearchActivity under the "extra_key"
                        // extra.
                        intent.putExtra("extra_key", keyword);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
