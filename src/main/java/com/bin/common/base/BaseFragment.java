/*
 * Base fragment that tracks whether its view exists and whether it is paused, and forwards key
 * events and messages to a host of type BaseRoboFragmentActivity. The host is captured in
 * onAttach. Registration, unregistration and message forwarding all go through that host, and they
 * do nothing when the host is of another type. Key events reach this fragment's handleKeyEvent
 * only after registerActivityKeyListener has been called.
 */
package com.bin.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import roboguice.fragment.RoboFragment;

public class BaseFragment extends RoboFragment implements ActivityKeyListener {


    /**
     * Stays null when the attached activity is not a BaseRoboFragmentActivity.
     */
    protected BaseRoboFragmentActivity mActivity;
    protected boolean isPause;

    /**
     * True only between onViewCreated and onDestroyView.
     */
    protected boolean isAlive;

    protected Toast mToast;




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseRoboFragmentActivity) {
            mActivity = (BaseRoboFragmentActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        isEnableAnalytics();
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        isEnableAnalytics();
        isPause = true;
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A toast still showing is cancelled so it does not stay on screen after the fragment is
        // destroyed.
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public BaseRoboFragmentActivity getBaseActivity() {
        return mActivity;
    }


    public String getFragmentName() {
        return this.getClass().getSimpleName();
    }


    public boolean isEnableAnalytics() {
        return true;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isAlive = true;
        view.setFocusable(true);
    }

    @Override
    public void onDestroyView() {
        isAlive = false;

        super.onDestroyView();
    }

    public <T extends View> T findView(View v, int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) v.findViewById(id);
    }

    public <T extends View> T findViewAndClick(View v, int id, View.OnClickListener l) {
        // A missing id yields null, and the next line then throws NullPointerException.
        T view = findView(v, id);
        view.setOnClickListener(l);
        return view;
    }

    public void registerActivityKeyListener() {
        if (mActivity != null) {
            // The activity keeps only a weak reference, and moves this fragment to the front if it
            // is already registered.
            mActivity.registerActivityKeyListener(this);
        }
    }

    public void unregisterActivityKeyListener() {
        if (mActivity != null) {
            mActivity.unregisterActivityKeyListener(this);
        }
    }

    /**
     * Activity 消息处理
     */
    public void handleMessage(Message msg) {
        // The host's boolean result is discarded.
        if (mActivity != null) {
            mActivity.handleMessage(msg);
        }
    }

    public static Message obtainMessage(int what) {
        // Takes a recycled instance from the shared message pool rather than allocating a new one.
        Message m = Message.obtain();
        m.what = what;
        return m;
    }


    public static Message obtainMessage(int what, Object obj) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = obj;
        return m;
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Returning false lets the activity try the next listener and then its own handling.
        return false;
    }
}
