/*
 * Makes each subclass closable by swiping right. On creation it paints a white window background
 * and wraps the activity in a left-mode SlidingMenu whose menu is an empty transparent view, and
 * it finishes the activity once that menu is fully opened. While a drag is under way the shared
 * background drawable becomes fully transparent, so whatever lies beneath the window can show
 * through, and it turns opaque again when the menu closes. It also provides title and top-bar slot
 * helpers, keyboard helpers, a progress dialog, and a main-thread handler that handles dismiss and
 * toast messages before passing every message to handlerMessage.
 */
package com.bin.common.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.common.R;
import com.bin.common.slidingmenu.CustomViewAbove;
import com.bin.common.slidingmenu.SlidingMenu;
import com.bin.common.utils.ApiUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.WeihooProgressDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import roboguice.activity.RoboActivity;

public abstract class SlidingBaseUIActivity extends RoboActivity {

    private String TAG = "SlidingBaseUIActivity";
    public int RES_SUCCESS = 0;
    public int RES_FAIL = -1;
    public int RES_CODE = RES_SUCCESS;
    public int RES_CODE_NEED_LOGIN = -1;

    protected WeihooProgressDialog mProgDialog;
    /**
     * The handler itself acts on these negative what values, and it still forwards them to
     * handlerMessage afterwards.
     */
    protected static final int MES_WHAT_DISMISS_PROGRESSDIALOG = -1;
    protected static final int MES_WHAT_SHOW_TOAST = -2;

    private SlidingMenu slidingMenu;

    private TextView titleTextView;
    private LinearLayout topRightLayout, topCenterLayout;

    /**
     * Touch modes are passed to setSlidingTouchMode, which hands them to
     * SlidingMenu.setTouchModeAbove.
     */
    public static final int TOUCHMODE_MARGIN = 0;

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public static final int TOUCHMODE_NONE = 2;

    /**
     * One drawable instance serves as the window background, so setWindowTransparent only changes
     * its alpha and never replaces the background.
     */
    final ColorDrawable defaultWindowDrawable = new ColorDrawable(Color.WHITE);

    /**
     * Remembers the current alpha state, so onPageScrolled switches to transparent once per drag
     * instead of on every scroll event.
     */
    private boolean isWindowTransparent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //贴上默认背景
        getWindow().setBackgroundDrawable(defaultWindowDrawable);

        // A subclass can override this to return false and call attachSlidingView later. Until
        // then the sliding helpers do nothing because slidingMenu is null.
        if (isEnableAutoAttachSlidingView()) {
            attachSlidingView();
        }

        if (isEnableActivityAnimal()) {
            onSetActivityAnimal();
        }

    }

    protected boolean isEnableActivityAnimal() {
        return true;
    }

    /**
     * The same animation pair runs on open and again in finish.
     */
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    protected boolean isEnableAutoAttachSlidingView() {
        return true;
    }

    /**
     * 设置窗口是否透明
     *
     * @param transparent true窗口透明，false窗口正常显示默认背景
     */
    protected void setWindowTransparent(boolean transparent) {
        if (transparent) {
            // An alpha of 0 hides the white background completely, and 255 makes it fully opaque.
            defaultWindowDrawable.setAlpha(0);
        } else {
            defaultWindowDrawable.setAlpha(255);
        }
        this.isWindowTransparent = transparent;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish so it replaces the default closing
        // animation.
        if (isEnableActivityAnimal()) {
            onSetActivityAnimal();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is copied into the custom title view only when one exists; otherwise only the
        // system title changes.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleTextView != null) {
            titleTextView.setText(titleId);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bottom margin is recomputed after rotation, because it depends on orientation.
        fixLollipopUi(newConfig);
    }

    public void setTopRightView(View view) {
        setTopRightView(view, null);
    }

    public void setTopRightView(View view, ViewGroup.LayoutParams params) {
        // A null view, or a missing slot layout, is ignored silently.
        if (view == null) {
            return;
        }

        if (topRightLayout == null) {
            return;
        }

        if (params == null) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER;
            params = p;
        }
        // Each slot holds one view, so any earlier view is replaced.
        topRightLayout.removeAllViews();
        topRightLayout.addView(view, params);
    }

    public void setTopCenterView(View view) {
        setTopCenterView(view, null);
    }

    public void setTopCenterView(View view, ViewGroup.LayoutParams params) {
        if (view == null) {
            return;
        }

        if (topCenterLayout == null) {
            return;
        }

        // The default params are wrap_content with no gravity, unlike the right slot, which is
        // centred.
        if (params == null) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params = p;
        }
        topCenterLayout.removeAllViews();
        topCenterLayout.addView(view, params);
    }

    /**
     * 增加向右滑动关闭Activity功能
     */
    protected void attachSlidingView() {
        //sliding menu 容器
        if (slidingMenu != null) {
            // This guard makes repeated calls harmless, since only one menu is ever attached.
            return;
        }

        //A dummy view.
        View rootLeftMenuView = new View(this);
        // Opening the empty, transparent menu reveals nothing of its own, only what lies beneath
        // the window.
        rootLeftMenuView.setBackgroundColor(Color.TRANSPARENT);

        slidingMenu = new SlidingMenu(this);
        //set empty when attach to Activity
        slidingMenu.setMenu(rootLeftMenuView);
        slidingMenu.setMode(SlidingMenu.LEFT);
        //set open mode.
        setSlidingTouchMode(TOUCHMODE_FULLSCREEN);

        //once the menu is fully opened, finish the activity
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                LogUtils.d("***********SlidingMenu.OnOpened->finish activity!!!***************");
                // Opened means the page was swiped all the way across, which is treated as a
                // request to close.
                onSlidingFinished();
            }
        });

        //菜单关闭时，让窗口恢复显示默认窗口背景
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // The page snapped back without finishing, so the opaque background is restored.
                setWindowTransparent(false);
            }
        });

        //monitor the sliding,while the page is being scrolled the window turns transparent.
        slidingMenu.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll events with position -1 or a zero pixel offset are ignored, and the
                // switch happens only while the window is still opaque.
                if (position != -1
                        && positionOffsetPixels != 0
                        && !isWindowTransparent) {
                    setWindowTransparent(true);
                }
                // The subclass hook receives every scroll event, whether or not transparency
                // changed.
                onSlidingPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int i) {
            }
        });

        View contextView = getWindow().findViewById(android.R.id.content);
        if (contextView != null) {
            // The content gets its own background when it has none, so it stays visible while the
            // window background is made transparent during a slide.
            if (contextView.getBackground() == null) {
                contextView.setBackgroundColor(getResources().getColor(R.color.background_color));
            }
        }
        // The menu must be attached before fixLollipopUi, which reads the menu's layout params.
        slidingMenu.attachToActivity(this, 0, true);

        fixLollipopUi(getResources().getConfiguration());
        //notice change the main activity window format to transparent.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A transparent pixel format is needed for an alpha-0 background to actually reveal what
        // lies beneath.
        params.format = PixelFormat.TRANSPARENT;
        getWindow().setAttributes(params);
    }

    private void fixLollipopUi(Configuration conf) {
        // The margin adjustment applies only on Lollipop and later.
        if (!ApiUtils.hasLollipop()) {
            return;
        }
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The bottom margin is the real screen height minus the usable height. For example, a
            // real height of 1920 and a heightPixels of 1794 give a bottomMargin of 126.
            int[] rs = getRealScreenSize();
            int rawHeightOfScreen = rs[1];
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int shouldHeight = dm.heightPixels;

            if (rawHeightOfScreen > shouldHeight) {
                int dh = rawHeightOfScreen - shouldHeight;
                if (dh > 0) {
                    // This cast assumes the menu's layout params are MarginLayoutParams.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) slidingMenu
                            .getLayoutParams();
                    params.bottomMargin = (int) dh;
                    slidingMenu.setLayoutParams(params);
                }
            }
        } else {
            // In landscape the margin is reset to 0.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) slidingMenu
                    .getLayoutParams();
            params.bottomMargin = 0;
            slidingMenu.setLayoutParams(params);
        }
    }


    public int[] getRealScreenSize() {
        // Returns {width, height} in pixels, or zeros when the size cannot be read.
        int s[] = {0, 0};
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        int widthPixels = 0;
        int heightPixels = 0;
        try {
            // From API 17 the platform's getRealMetrics is used. Older versions look up
            // getRawHeight and getRawWidth on Display by reflection.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(metrics);
                widthPixels = metrics.widthPixels;
                heightPixels = metrics.heightPixels;
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    widthPixels = (Integer) mGetRawW.invoke(display);
                    heightPixels = (Integer) mGetRawH.invoke(display);
                } catch (IllegalArgumentException e) {
                    // If invoking fails, the failure is only logged and the size stays 0.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchMethodException e) {
            // If either method is absent, both sizes are zeroed.
            e.printStackTrace();
            widthPixels = 0;
            heightPixels = 0;
        }
        s[0] = widthPixels;
        s[1] = heightPixels;
        return s;
    }

    /**
     * @param mode This takes in value from predefined constants : 0 = TOUCHMODE_MARGIN
     *             ,1 = TOUCHMODE_FULLSCREEN,2 = TOUCHMODE_NONE;
     */
    public void setSlidingTouchMode(int mode) {
        // This does nothing before attachSlidingView has run.
        if (slidingMenu != null) {
            slidingMenu.setTouchModeAbove(mode);
        }
    }

    public void setSlidingEnabled(boolean enabled) {
        if (slidingMenu != null) {
            slidingMenu.setSlidingEnabled(enabled);
        }
    }

    protected void onSlidingFinished() {
        finish();
        // finish has already applied the slide animation; this call replaces it with none, because
        // the swipe itself has already moved the page away.
        overridePendingTransition(0, 0);
    }

    /**
     * This hook is empty by default. It runs on every scroll of the sliding page.
     */
    protected void onSlidingPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    /**
     * 禁止某个View引起的事件交给SlidingMenu。
     */
    public void addSlidingIgnoredView(View v) {
        if (slidingMenu != null && v != null) {
            // Touches starting on an ignored view are not turned into slides, which suits
            // horizontally scrolling children.
            slidingMenu.addIgnoredView(v);
        }
    }

    public void removeIgnoredView(View v) {
        if (slidingMenu != null && v != null) {
            slidingMenu.removeIgnoredView(v);
        }
    }

    /**
     * show keyboard
     *
     * @param v view
     */
    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED requests the keyboard even if the user did not explicitly ask for it.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * hide keyboard
     *
     * @param v view
     */
    public void hideKeyboard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only when the input method reports it is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    protected void createProgDialog(String message) {
        // The default dismiss time is 30 * 1000, meaning 30,000.
        createProgDialog(message, 30 * 1000);
    }

    protected void createProgDialog(String message, int dismissTime) {
        // An existing dialog is reused as it is, so the message and dismissTime apply only when
        // the dialog is first built, and later calls reshow the old message.
        if (mProgDialog == null) {
            mProgDialog = new WeihooProgressDialog(SlidingBaseUIActivity.this);
            mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgDialog.setIndeterminate(false);
            mProgDialog.setCancelable(false);
            mProgDialog.setMessage(message);
            mProgDialog.setDismissTime(dismissTime);
        }
        // The dialog's show method receives baseHandler.
        mProgDialog.show(baseHandler);
    }

    protected void destoryProgDialog() {
        if (mProgDialog != null) {
            mProgDialog.dismiss();
            // Clearing the field makes the next createProgDialog build a fresh dialog with the new
            // message.
            mProgDialog = null;
        }
    }

    /**
     * handler相关逻辑由子类重写handlerMessage实现，超类对于MES_WHAT_DISMISS_PROGRESSDIALOG和
     * MES_WHAT_SHOW_TOAST两个handler事件已经实现了一些通用逻辑，之后每条消息都会交给handlerMessage。
     */
    protected Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MES_WHAT_DISMISS_PROGRESSDIALOG:
                    destoryProgDialog();
                    break;
                case MES_WHAT_SHOW_TOAST:
                    // The toast expects msg.obj to be a String; any other type fails the cast.
                    Toast.makeText(getApplicationContext(), (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
            }

            // Every message reaches the subclass here, including the two handled above.
            handlerMessage(msg);
        }
    };

    /**
     * Subclasses implement their own message handling here. It runs after the built-in cases.
     */
    protected abstract void handlerMessage(Message msg);
}
