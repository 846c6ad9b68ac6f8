/*
 * Base activity that tracks created and paused state, closes its toast on finish, and routes key
 * presses through a chain. onKeyDown offers each key first to listeners registered through
 * registerActivityKeyListener, most recent first. For the back key it then pops the fragment back
 * stack. After that it calls the overridable handleKeyEvent, and only then falls back to the
 * platform default. Listeners are held by weak reference, so a listener that is garbage collected
 * without unregistering is dropped the next time the list is walked.
 */
package com.bin.common.base;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import roboguice.activity.RoboFragmentActivity;

public class BaseRoboFragmentActivity extends RoboFragmentActivity {


    protected boolean isAlive = false;
    protected boolean isPause = false;

    protected Toast mToast;

    /**
     * The newest registration sits at index 0, and each listener appears at most once.
     */
    private ArrayList<WeakReference<ActivityKeyListener>> keyListenerList = new ArrayList<WeakReference<ActivityKeyListener>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is swallowed, and the activity is closed
        // instead.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }


    @Override
    public void finish() {
        isFinishing();
        if (mToast != null){
            mToast.cancel();
        }
        // Cleared after cancelling so no toast reference remains once the activity finishes.
        mToast = null;
        super.finish();
    }

    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public <T extends View> T findViewAndClick(int id, View.OnClickListener l) {
        T view = findView(id);
        view.setOnClickListener(l);
        return view;
    }

    public <T extends View> T findView(View v, int id) {
        return (T) v.findViewById(id);
    }

    public <T extends View> T findViewAndClick(View v, int id, View.OnClickListener l) {
        T view = findView(v, id);
        view.setOnClickListener(l);
        return view;

    }

    public <T extends BaseFragment> T findFragmentById(int fragmentId) {
        return (T) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    public <T extends BaseFragment> T findFragmentByTag(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The order is: registered listeners first, then back-stack pop, then the subclass hook, then
     * the platform default. Only the back key pops the back stack when it has entries.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handleFragmentKeyEvent(keyCode, event)) {
            return true;
        }
        try {
            // popBackStackImmediate returns false on an empty back stack, so the key then falls
            // through to the next step.
            if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().popBackStackImmediate()) {
                return true;
            }
        } catch (Exception e) {
            // A failed pop is logged, and the key continues down the chain rather than being
            // consumed.
            e.printStackTrace();
        }
        if (handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleFragmentKeyEvent(int keyCode, KeyEvent event) {
        if (keyListenerList.isEmpty()) {
            return false;
        }
        boolean b = false;
        Iterator<WeakReference<ActivityKeyListener>> iterator = keyListenerList.iterator();
        while (iterator.hasNext()) {
            // get() returns null once the listener has been garbage collected.
            ActivityKeyListener l = iterator.next().get();
            if (l == null) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the list.
                iterator.remove();
                continue;
            }
            // The first listener that returns true stops the walk with b true; if every listener
            // returns false, b ends false.
            b = l.handleKeyEvent(keyCode, event);
            if (b) {
                break;
            }
        }
        return b;
    }

    /**
     * Subclass hook consulted after the listeners and the back-stack pop; returning false passes
     * the key to the platform.
     */
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void registerActivityKeyListener(ActivityKeyListener l) {
        if (l == null) {
            return;
        }
        // Removing first keeps one entry per listener and moves a re-registered listener to the
        // front. For example, registering A, then B, then A again gives the order A, B.
        unregisterActivityKeyListener(l);
        keyListenerList.add(0, new WeakReference(l));
    }

    public void unregisterActivityKeyListener(ActivityKeyListener l) {
        Iterator<WeakReference<ActivityKeyListener>> i = keyListenerList.iterator();
        while (i.hasNext()) {
            ActivityKeyListener kl = i.next().get();
            // Listeners are compared by identity, and cleared references are pruned in the same
            // pass.
            if ((kl == null) || (kl == l)) {
                i.remove();
            }
        }
    }


    /**
     * The default consumes nothing; subclasses override it to receive messages forwarded by
     * fragments.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public boolean isPause() {
        return isPause;
    }


    public BaseRoboFragmentActivity getActivity() {
        // Returns this same activity instance.
        return BaseRoboFragmentActivity.this;
    }
}
