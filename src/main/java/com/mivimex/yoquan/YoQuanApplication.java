/*
 * Application subclass that sets up third-party SDKs when a process starts and tracks whether any
 * activity is visible. onCreate resolves the current process name by pid; if it matches
 * mainProcessName, or cannot be resolved, initThirdPartySdks registers clipboard and lifecycle
 * listeners, reads the channel, then starts analytics, crash reporting, push and the trade SDK.
 * Config loading, Kepler and MobSDK setup run outside that check. A clipboard change sets
 * clipChanged, which the lifecycle callbacks consume on the next qualifying activity resume to
 * show a dialog.
 */
package com.mivimex.yoquan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.trade.biz.AlibcTradeBiz;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.analytics.core.StatConfig;
import com.analytics.core.StatEventTracker;
import com.bin.common.utils.ActivityUtil;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.SystemUtils;
import com.mivimex.yoquan.base.RoboActivity;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.splash.WelcomeActivity;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.exception.VerifyException;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.List;
import java.util.Properties;

public class YoQuanApplication extends Application implements ClipboardManager.OnPrimaryClipChangedListener {
    private static final String TAG = YoQuanApplication.class.getSimpleName();
    private String buglyAppId = "YOUR_BUGLY_APP_ID";
    /**
     * Compared in onCreate with the name from getProcessNameByPid to decide whether the SDKs start
     * in this process.
     */
    private String mainProcessName = "com.mivimex.yoquan";
    private String xgProcessName = "com.mivimex.yoquan:xg_service_v3";
    /**
     * Set on every primary clip change and cleared only when showClipDialogIfNeeded shows the
     * dialog; it holds no clip text.
     */
    private boolean clipChanged;
    /**
     * 当前存活的activity数量
     */
    private int activityCount = 0;
    /**
     * 是否正在等待是否存活着的检测
     */
    private boolean pendingForegroundCheck;

    @Override
    public void onCreate() {
        super.onCreate();
        // Turns off LogUtils output for the LogUtils calls that follow; the next line uses android
        // Log directly, so it still prints.
        LogUtils.setIsLogEnabled(false);
        Log.e(TAG, "BuildConfig.DEBUG->" + BuildConfig.DEBUG);
        AppManager.init(getApplicationContext());
        // Null comes back when the running-process list is unavailable, the pid is absent or the
        // lookup throws; that case takes the else branch below.
        String processName = YoQuanApplication.getProcessNameByPid(this, android.os.Process.myPid());
        LogUtils.i(TAG, "processName=" + processName + "; mAppProcessName=" + mainProcessName);
        if (null != processName) {
            boolean defaultProcess = processName.equals(mainProcessName);
            LogUtils.i(TAG, "processName=" + processName + "; defaultProcess=" + defaultProcess);
            if (defaultProcess) {
                initThirdPartySdks();
            }
        } else {
            // An unresolved process name is treated like the main process, so the SDKs still
            // start.
            initThirdPartySdks();
        }
        // Runs outside the process check, so it runs in every process that creates this
        // Application.
        AppManager.loadConfig();
        // Initialization is asynchronous: onCreate returns without waiting, and both outcomes are
        // only logged.
        KeplerApiManager.asyncInitSdk(this, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET", new AsyncInitListener() {
            @Override
            public void onSuccess() {
                Log.e("Kepler", "Kepler asyncInitSdk onSuccess ");
            }

            @Override
            public void onFailure() {
                Log.e("Kepler", "Kepler asyncInitSdk 授权失败，请检查 lib 工程资源引用；包名,签名证书是否和注册一致");
            }
        });
        initMobSdk();
    }

    /**
     * Reports privacy-policy consent as granted, then starts pre-verification; both callbacks only
     * log and change no state.
     */
    protected void initMobSdk() {

        //提交隐私协议授权结果
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {

            @Override
            public void onComplete(Void data) {
                LogUtils.i("MobSDK", "隐私协议授权结果提交：成功");
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.i("MobSDK", "隐私协议授权结果提交：失败");
            }
        });
        //进行预验证
        SecVerify.preVerify(new com.mob.secverify.OperationCallback<Void>() {

            @Override
            public void onComplete(Void data) {
                LogUtils.i("MobSDK", "onComplete" + data);
            }

            @Override
            public void onFailure(VerifyException e) {
                LogUtils.i("MobSDK", "onFailure: getCode->" + e.getCode()
                        + "; getMessage->" + e.getMessage());
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so classes in secondary dex files can load
        // before onCreate touches the SDK classes.
        MultiDex.install(base);
    }

    /**
     * Compares against the package name rather than mainProcessName; returns false if
     * getRunningAppProcesses returns null.
     */
    public boolean isMainProcess() {
        // Both pid and name must match, so another process with the package name but a different
        // pid does not count; initXgPush relies on this.
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        if (processInfo == null) return false;
        String mainProcessName = this.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initThirdPartySdks() {
        // This Application is passed as both the context and the clipboard listener whose
        // onPrimaryClipChanged sets clipChanged.
        ActivityUtil.addClipEventsListener(this, this);
        registerActivityCallbacks();
        // initChannel must come before initUmengSdk, CrashReport.setAppChannel and
        // StatConfig.init, which all read AppManager.channel; moved later, they would read
        // whatever value it held before.
        initChannel();
        initUmengSdk();
        initReserved();
        CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false);
        CrashReport.setAppChannel(getApplicationContext(), AppManager.channel);
        initXgPush();
        StatConfig.init(this, AppManager.channel);
        // The device id is sent as event "0" once each time this method runs.
        Properties properties = new Properties();
        properties.put("deviceId", SystemUtils.getDeviceId(getApplicationContext()));
        StatEventTracker.getInstance(getApplicationContext()).trackEvent("0", properties);
        // Logging for both trade SDK parts is switched on regardless of BuildConfig.DEBUG.
        AlibcTradeCommon.turnOnDebug();
        //百川sdk所有接口开启日志
        AlibcTradeBiz.turnOnDebug();
        // Taoke sync and params are set only in onSuccess; on failure the code and message are
        // logged and no params are set.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {

            @Override
            public void onSuccess() {
                AlibcTradeSDK.setSyncForTaoke(true);
                AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID","","");
                AlibcTradeSDK.setTaokeParams(alibcTaokeParams);
                LogUtils.i(TAG, "淘宝百川初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.i(TAG, "code="+code+"; msg="+msg);
            }
        });
    }

    /**
     * Scans the running processes for the given pid and returns that entry's name; for example,
     * with entries for pids 100 and 200 and pid 200, it returns the second name. Null covers a
     * missing list, no match and any exception.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
            if (processList == null) return null;
            for (ActivityManager.RunningAppProcessInfo process : processList) {

                if (process.pid == pid) {

                    return process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses AppManager.channel as filled by initChannel, so it must run after that method.
     */
    private void initUmengSdk() {
        UMShareAPI.get(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppManager.channel, 1, "");
        //QQ zone
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        MobclickAgent.d(false);
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 300000 ms is a five-minute session continuation window.
        MobclickAgent.setSessionContinueMillis(300000L);
        MobclickAgent.b(true);
    }

    private void initChannel() {
        try {
            // A channel saved in preferences wins; only an empty or missing value falls back to
            // the manifest UMENG_CHANNEL meta-data.
            String channel = (String) SharedPreferencesUtil.getParam(getApplicationContext(), "app_channel_key", "");
            if (TextUtils.isEmpty(channel)) {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
            // A null channel from the manifest is stored here before channel.equals throws; the
            // catch below swallows that, leaving isPushEnabled unchanged.
            AppManager.channel = channel;
            // Only the exact value "appTesting" sets isPushEnabled; any other channel leaves the
            // flag as it was rather than setting it false.
            if (channel.equals("appTesting")) {
                AppManager.isPushEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initXgPush() {
        // Checked again through isMainProcess, which uses the package name, so the callback and
        // registration happen only when that check passes.
        if (this.isMainProcess()) {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                @Override
                public void handleNotify(XGNotifaction xGNotifaction) {
                    LogUtils.i(TAG, "处理信鸽通知：" + xGNotifaction);
                    String title = xGNotifaction.getTitle();
                    String content = xGNotifaction.getContent();
                    String customContent = xGNotifaction.getCustomContent();
                    // After logging, the notification is displayed through doNotify as delivered.
                    xGNotifaction.doNotify();
                }
            });
            //初始化 信鸽
            XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    LogUtils.i(TAG, "registerPush onSuccess data=" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });
            //调试模式
            XGPushConfig.enableDebug(getApplicationContext(), false);
            // Logs the token the push config holds at this point, read right after registerPush is
            // issued.
            String token = XGPushConfig.getToken(getApplicationContext());
            LogUtils.i(TAG, "getToken=" + token);
        }
    }

    /**
     * 预留初始化第三方杂用
     */
    private void initReserved() {

    }

    /**
     * 注册全局的activity生命周期管理申明周期
     */
    private void registerActivityCallbacks() {
        // One callback set covers every activity of this process, so the count and the clipboard
        // check apply to all of them.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.i(TAG, "activityCount:" + activityCount + ",onActivityStarted:" + activity.getComponentName().getClassName());
                // The log above shows the count before this increment: the first start logs 0 and
                // leaves 1.
                activityCount++;
                // Only when a check is pending does a start call onAppForeground.
                if (pendingForegroundCheck) {
                    onAppForeground(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every resume checks the clipboard flag, so a clip copied while the app was
                // hidden shows on return.
                showClipDialogIfNeeded(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtils.i(TAG, "activityCount:" + activityCount + ",onActivityStopped:" + activity.getComponentName().getClassName());
                // Because a new activity starts before the old one stops, moving from A to B goes
                // 1, 2, 1 and never hits 0; only when the last visible activity stops does the
                // count reach 0 and onAppBackground run.
                activityCount--;
                if (activityCount == 0) {
                    onAppBackground(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void onAppForeground(Activity activity) {
    }

    private void onAppBackground(Activity activity) {
        // Clears the pending flag so later starts skip onAppForeground until it is set again.
        pendingForegroundCheck = false;
    }

    @Override
    public void onPrimaryClipChanged() {
        // The flag is set before the clip is read, so even a clip with no items or no text counts
        // as a change.
        clipChanged = true;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The presence and item-count checks come before getItemAt(0); getText yields null for a
        // non-text item, which is then logged as "null".
        if (cm.hasPrimaryClip()) {
            if (cm.getPrimaryClip().getItemCount() > 0) {

                CharSequence content = cm.getPrimaryClip().getItemAt(0).getText();
                LogUtils.i(TAG, "onPrimaryClipChanged,content:" + content);
            }
        }
    }

    /**
     * activity是否主界面，主界面显示口令
     */
    private void showClipDialogIfNeeded(Activity activity) {
        // The dialog appears only in RoboActivity subclasses other than WelcomeActivity and
        // GoodsDetailedActivity, and those excluded keep the flag. For example, text copied during
        // the splash screen is skipped on the welcome resume and shown on the next RoboActivity
        // resume.
        if (activity != null && activity instanceof RoboActivity) {
            if (!(activity instanceof WelcomeActivity)) {
                if (activity instanceof GoodsDetailedActivity) {
                    return;
                }
                if (clipChanged) {
                    // Clearing the flag first means one clip change yields at most one dialog,
                    // even if the activity resumes again.
                    clipChanged = false;
                    ((RoboActivity) activity).showClipDialog();
                }
            }
        }
    }
}
