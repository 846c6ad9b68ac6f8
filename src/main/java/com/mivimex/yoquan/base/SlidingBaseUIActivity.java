/*
 * Base activity that adds swipe-to-close through a SlidingMenu whose menu is an empty transparent
 * view. Dragging the content makes the window background transparent so the window behind shows
 * through, closing the menu restores it, and fully opening it finishes the activity. It also
 * provides title-bar slots, keyboard helpers and a material tip dialog. A main-looper handler
 * applies the built-in dismiss and toast codes before passing each message to the subclass's
 * handlerMessage. onDestroy dismisses both dialogs and clears the handler.
 */
package com.mivimex.yoquan.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.slidingmenu.CustomViewAbove;
import com.bin.common.slidingmenu.SlidingMenu;
import com.bin.common.utils.ApiUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.WeihooProgressDialog;
import com.mivimex.yoquan.ActivityBootstrap;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SlidingBaseUIActivity extends RoboActivity {

    private String TAG = "SlidingBaseUIActivity";

    public int RES_SUCCESS = 0;
    public int RES_FAIL = -1;
    public int RES_CODE = 0;
    public int RES_CODE_NEED_LOGIN = -1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Both codes are negative; the handler still forwards them to handlerMessage after acting on
     * them, so subclasses receive these too.
     */
    protected static final int MES_WHAT_DISMISS_PROGRESSDIALOG = -1;
    protected static final int MES_WHAT_SHOW_TOAST = -2;

    private SlidingMenu slidingMenu;
    private TextView titleTextView;
    /**
     * 支持标题居中
     */
    private LinearLayout topCenterLayout;
    /**
     * 可以放置标题，也能放置其他控件组合。
     */
    private LinearLayout topRightLayout;

    private MaterialDialog mMaterialDialog;
    protected WeihooProgressDialog mProgDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bootstrap runs before super.onCreate.
        ActivityBootstrap.bootstrap(this);
        super.onCreate(savedInstanceState);
        // mutate() gives this activity its own drawable state, so the setAlpha calls in
        // setWindowTransparent do not change other users of the same resource. It must run before
        // any setWindowTransparent call.
        defaultWindowDrawable = getResources().getDrawable(R.drawable.background).mutate();
        getWindow().setBackgroundDrawable(defaultWindowDrawable);
        if (isEnableAutoAttachSlidingView()) {
            attachSlidingView();
        }
        if (isEnableActivityAnimal()) {
            onSetActivityAnimal();
        }
        setWindowTransparent(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores an opaque background in case a partial swipe left the window transparent.
        setWindowTransparent(false);
        AppManager.ensureApiHost();
    }

    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private Drawable defaultWindowDrawable = null;
    private boolean isWindowTransparent = false;

    /**
     * Alpha 0 hides the background so the window below is visible while sliding; 255 restores it.
     */
    protected void setWindowTransparent(boolean b) {
        if (b) {
            defaultWindowDrawable.setAlpha(0);
        } else {
            defaultWindowDrawable.setAlpha(255);
        }
        isWindowTransparent = b;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide transition again so closing animates like opening.
        if (isEnableActivityAnimal()) {
            onSetActivityAnimal();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMaterialDialog != null){
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
        destoryProgDialog();
        // Drops every pending message and callback on baseHandler so none runs after destroy.
        baseHandler.removeCallbacksAndMessages(null);
    }

    protected boolean isEnableActivityAnimal() {
        return true;
    }

    protected boolean isEnableAutoAttachSlidingView() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        // Unchecked cast; the caller's target type must match the view or a ClassCastException
        // occurs at the assignment.
        return (T) findViewById(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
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

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fixLollipopUi(newConfig);
    }

    public void setTopRightView(View view) {
        setTopRightView(view, null);
    }

    /**
     * @param layoutParams 可为空，默认为居中
     */
    public void setTopRightView(View view, ViewGroup.LayoutParams layoutParams) {
        if (view == null || topRightLayout == null) {
            return;
        }

        // Without layout params, the view wraps its content and is centred.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        }

        // Replaces any previous view, so the slot holds one child at a time.
        topRightLayout.removeAllViews();
        topRightLayout.addView(view, layoutParams);
    }

    public void setTopCenterView(View view) {
        setTopCenterView(view, null);
    }

    public void setTopCenterView(View view, ViewGroup.LayoutParams layoutParams) {
        if (view == null || topCenterLayout == null) {
            return;
        }

        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        topCenterLayout.removeAllViews();
        topCenterLayout.addView(view, layoutParams);
    }

    protected void attachSlidingView() {
        if (slidingMenu != null) {
            return;
        }

        // The menu is a blank transparent view, so swiping it fully open reveals only the window
        // behind, and onOpened then finishes the activity.
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(view);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(TOUCHMODE_FULLSCREEN);
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                LogUtils.d("***********SlidingMenu.OnOpened->finish activity!!!***************");
                onSlidingFinished();
            }
        });
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            /**
             * 菜单关闭后还原窗口
             */
            @Override
            public void onClosed() {
                setWindowTransparent(false);
            }
        });

        slidingMenu.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The window turns transparent as soon as the content moves off its rest position,
                // and only once per drag because of the isWindowTransparent check.
                if (position != -1 && positionOffsetPixels != 0) {
                    if (!isWindowTransparent) setWindowTransparent(true);
                }
                onSlidingPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        // 内容页面没有背景时设置默认背景，否则滑动时看不到内容页面
        View content = getWindow().findViewById(android.R.id.content);
        // Gives the content a solid background when it has none, since a transparent window
        // background would otherwise show through it.
        if (content != null && content.getBackground() == null) {
            content.setBackgroundColor(getResources().getColor(R.color.background_color));
        }
        slidingMenu.attachToActivity(this, 0, true);
        fixLollipopUi(getResources().getConfiguration());
        // 实现透明效果，需要加下面这几句
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // A translucent pixel format is needed for the zero-alpha background to show the window
        // beneath.
        layout.format = PixelFormat.TRANSPARENT;
        getWindow().setAttributes(layout);
    }

    private void fixLollipopUi(Configuration newConfig) {
        // On Lollipop and later in portrait, the gap between the real screen height and the usable
        // display height is used as the bottom margin. For example, 1920 minus 1794 gives a margin
        // of 126. In landscape the margin is reset to 0.
        if (ApiUtils.hasLollipop()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                int fullHeight = getRealScreenSize()[1];
                DisplayMetrics dm = getResources().getDisplayMetrics();
                if (fullHeight > dm.heightPixels) {
                    int navigationBarHeight = fullHeight - dm.heightPixels;
                    if (navigationBarHeight > 0) {
                        ViewGroup.MarginLayoutParams mFragmentParams = (ViewGroup.MarginLayoutParams) slidingMenu.getLayoutParams();
                        mFragmentParams.bottomMargin = navigationBarHeight;
                        slidingMenu.setLayoutParams(mFragmentParams);
                    }
                }
            } else {
                ViewGroup.MarginLayoutParams mFragmentParams = (ViewGroup.MarginLayoutParams) slidingMenu.getLayoutParams();
                mFragmentParams.bottomMargin = 0;
                slidingMenu.setLayoutParams(mFragmentParams);
            }
        }
    }

    public int[] getRealScreenSize() {
        int w = 0;
        int h = 0;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        try {
            // API 17 and later reads the real metrics directly; older versions call getRawWidth
            // and getRawHeight through reflection. A reflection exception is printed and {0, 0} is
            // returned.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(dm);
                w = dm.widthPixels;
                h = dm.heightPixels;
            } else {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                w = (Integer) mGetRawW.invoke(display);
                h = (Integer) mGetRawH.invoke(display);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return new int[]{w, h};
    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        // Looks up the platform dimension by name and returns 0 when it is not defined.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    protected void onSlidingPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Expects one of the TOUCHMODE_* values declared above.
     */
    public void setSlidingTouchMode(int touchMode) {
        if (slidingMenu != null) {
            slidingMenu.setTouchModeAbove(touchMode);
        }
    }

    public void setSlidingEnabled(boolean enabled) {
        if (slidingMenu != null) {
            slidingMenu.setSlidingEnabled(enabled);
        }
    }

    protected void onSlidingFinished() {
        finish();
        // Runs after finish(), which has just set the slide transition, and replaces it with no
        // animation because the swipe has already moved the content away.
        overridePendingTransition(0, 0);
    }

    public void addSlidingIgnoredView(View v) {
        if (slidingMenu != null && v != null) {
            slidingMenu.addIgnoredView(v);
        }
    }

    public void removeIgnoredView(View v) {
        if (slidingMenu != null && v != null) {
            slidingMenu.removeIgnoredView(v);
        }
    }


    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Falls back to a back press when no up navigation took place, and always reports the
        // event as handled.
        if (!super.onSupportNavigateUp()) {
            onBackPressed();
        }
        return true;
    }

    /**
     * 显示键盘
     *
     * @param view 需要获取焦点的view
     */
    public void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 2);
    }

    /**
     * 隐藏键盘
     *
     * @param view 需要获取焦点的view
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active for this context.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 消息 handler回调
     *
     * @param msg
     */
    protected abstract void handlerMessage(Message msg);

    /**
     * 统一处理消息handler
     */
    protected Handler baseHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Built-in codes are handled first; every message, including these, is then passed to
            // handlerMessage.
            switch (msg.what) {
                case MES_WHAT_DISMISS_PROGRESSDIALOG:/*关闭progressDialog*/
                    destoryProgDialog();
                    break;
                case MES_WHAT_SHOW_TOAST:/*显示弹窗提示*/
                    // msg.obj must be a String or the cast throws.
                    Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            handlerMessage(msg);
        }
    };

    /** 弹出基本提示 */
    protected void showMessageTip(String content) {
        // Each call builds a new dialog and overwrites mMaterialDialog, so onDestroy dismisses
        // only the most recent one.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(content)
                .cancelable(true).canceledOnTouchOutside(true)
                .positiveText(getString(R.string.common_ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getApplicationContext();
            }
        })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }


    protected void createProgDialog(String msg) {
        // Uses a default dismissTime of 30000.
        createProgDialog(msg, 30000);
    }


    protected void createProgDialog(String msg, int dismissTime) {
        // An existing dialog is reused, so msg and dismissTime apply only when the dialog is first
        // created; a second call with a new message shows the old one.
        if (mProgDialog == null) {
            mProgDialog = new WeihooProgressDialog(this);
            mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgDialog.setIndeterminate(false);
            mProgDialog.setCancelable(false);
            mProgDialog.setMessage(msg);
            mProgDialog.setDismissTime(dismissTime);
        }
        // Passes baseHandler, whose MES_WHAT_DISMISS_PROGRESSDIALOG case calls destoryProgDialog.
        mProgDialog.show(baseHandler);
    }

    /**
     * 取消显示加载中dialog
     */
    protected void destoryProgDialog() {
        if (mProgDialog != null) {
            mProgDialog.dismiss();
            // Cleared so the next createProgDialog builds a new dialog with its new message and
            // time.
            mProgDialog = null;
        }
    }
}
