/*
 * Runs the main screen: a pager with one fragment page per FrameTab value, a row of five bottom
 * tabs that mirrors the current page, and startup work scheduled on a Handler. onCreate builds the
 * tabs, then posts a push-click check after one second and an update-or-privacy check after three
 * seconds. onDestroy drops whatever is still queued. Page changes are sent to each live fragment
 * through BooleanCallback, and key presses go to the fragments before the back stack. Share
 * results, from either the UMShareListener or onActivityResult, end in markShareDone, whose stored
 * flag decides what the delayed check does. The static AppManager flags isKeepMain and
 * isMainPaused follow this activity's lifecycle.
 */
package com.mivimex.yoquan.module;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.bin.common.base.ActivityKeyListener;
import com.bin.common.downloadmanager.DownloadUtils;
import com.bin.common.downloadmanager.listener.DownloadListener;
import com.bin.common.utils.DateUtils;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.SystemUtils;
import com.bin.common.widget.NoScrollViewPager;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.ShareHelper;
import com.mivimex.yoquan.TaobaoAuthHelper;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.base.RoboActivity;
import com.mivimex.yoquan.model.App;
import com.mivimex.yoquan.model.GoodsModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.main.FrameTab;
import com.mivimex.yoquan.module.user.ChannelWebActivity;
import com.mivimex.yoquan.module.user.UserPrivacyPolicyActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;
import com.google.inject.Inject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.analytics.core.Analytics;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Clicks from the bottom tabs and from the recommendation layout all go to the single onClick
 * below, which branches on the view id.
 */
public class MainActivity extends RoboActivity implements View.OnClickListener {
    /**
     * Bundle key under which TabPagerAdapter passes each fragment its page position.
     */
    private static final String KEY_PAGE_INDEX = "KEY_PAGE_INDEX";

    /**
     * Created in initTabs. notifyTabFragments and handleKeyInFragments read its count, so they
     * must not run before initTabs.
     */
    private TabPagerAdapter pagerAdapter;

    @InjectView(R.id.tab_viewpager)
    NoScrollViewPager tabViewPager;

    /**
     * Holds the five bottom tab views in page order, so that index i here is page i of the pager
     * and FrameTab value i.
     */
    private View[] bottomTabs;

    /**
     * Keeps the most recent update, guide or privacy dialog that was built here.
     */
    private MaterialDialog dialog;
    private String logTag = "MainActivity";

    /**
     * Injected helper that both shares the app and reports completed shares.
     */
    @Inject
    ShareHelper shareController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The config is loaded lazily. shareApp reads AppManager.config and falls back to a
        // default link when it is still null.
        if(AppManager.config == null) {
            AppManager.loadConfig();
        }

        //视图初始化
        initTabs();

        // Set before the handler is created. handlePushClick logs this flag, and onDestroy clears
        // it again.
        AppManager.isKeepMain = true;

        //初始化消息处理器
        initHandler();

        //检查是否为指定渠道包
        checkChannel();

        // Delayed messages: the push check runs after about 1000 ms, and the recommend and update
        // messages after about 3000 ms. They go through the handler created just above, so
        // initHandler must run before these calls.
        handler.sendEmptyMessageDelayed(MSG_PUSH, 1000);
        handler.sendEmptyMessageDelayed(MSG_RECOMMEND, 3000);
        handler.sendEmptyMessageDelayed(MSG_UPDATE, 3000);

        // Restores the share flag that MSG_UPDATE reads two seconds later. A stored true sends
        // that message to the update check; false sends it to the privacy dialog.
        shareDone = (boolean)SharedPreferencesUtil.getParam(getApplicationContext(), "app_share_key",false);

        // Analytics event 3 carries only the user id. Event 4 (shareApp) and event 5 (selectTab)
        // use the same Properties pattern.
        Properties events = new Properties();
        events.put("userId",AppManager.getUserId());
        Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(3),events);

        // The recommendation overlay starts hidden. selectTab also hides it on every tab change.
        recommendLayout.setVisibility(View.GONE);
    }

    private void checkChannel() {
        if(AppManager.channel.equals("baidu")) {
        }
    }

    private void initTabs() {
        View bottomTab0 = findView(R.id.main_bottom_tab_0);
        View bottomTab1 = findView(R.id.main_bottom_tab_1);
        View bottomTab2 = findView(R.id.main_bottom_tab_2);
        View bottomTab3 = findView(R.id.main_bottom_tab_3);
        View bottomTab4 = findView(R.id.main_bottom_tab_4);

        recommendLayout.setOnClickListener(this);

        // The array order must match both the FrameTab order and the pager positions, because
        // onClick, updateTabSelection and the icon loop all index by position.
        bottomTabs = new View[] { bottomTab0,bottomTab1, bottomTab2, bottomTab3,bottomTab4 };
        FrameTab[] tabs = FrameTab.values();
        for (int i = 0; i < bottomTabs.length; i++) {
            ImageView icon = (ImageView) bottomTabs[i].findViewById(R.id.tab_icon);
            icon.setImageResource(tabs[i].getResourceIcon());
            TextView text = (TextView) bottomTabs[i].findViewById(R.id.tab_text);
            text.setText(tabs[i].getResourceName());
            bottomTabs[i].setOnClickListener(this);
        }
        // Swipes or programmatic page changes notify the fragments and restyle the bottom bar,
        // keeping both in step with the pager.
        tabViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyTabFragments(position);
                updateTabSelection(position);
            }
        });
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabViewPager.setAdapter(pagerAdapter);
        // A limit of 4 on either side keeps every page alive, so notifyTabFragments and
        // handleKeyInFragments can find each fragment by its tag.
        tabViewPager.setOffscreenPageLimit(4);
        // Selecting page 0 at startup leaves the pager where it already is, so the page listener
        // would not fire. selectTab makes the notify and highlight calls itself.
        selectTab(0);
    }

    private final int MSG_PUSH = 1;
    private final int MSG_RECOMMEND = 2;
    private final int MSG_UPDATE = 3;
    private Handler handler = null;

    /**
     * The handler is built without an explicit Looper, so it is bound to the looper of the thread
     * that runs onCreate, and messages are handled on that thread.
     */
    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_PUSH:
                        handlePushClick();
                        break;
                    case MSG_RECOMMEND:
                        break;
                    case MSG_UPDATE:
                        // The update download is tried only after the share flag is set. Until
                        // then the same delayed message opens the privacy dialog instead.
                        if(shareDone) {
                            checkAppUpdate();
                        }else{
                            showPrivacyDialog();
                        }
                        break;
                }
            }
        };
    }

    @InjectView(R.id.txt_pricepub) TextView priceText;
    @InjectView(R.id.layout_recommend) View recommendLayout;
    @InjectView(R.id.img)ImageView recommendImage;
    Items recommendItem = null;
    /**
     * Picks a random recommended item and fills the overlay with it. When the in-memory list is
     * empty, the list is first read from the JSON stored under goods_open_screen_key. A stored
     * empty string leaves the list and the item unchanged.
     */
    private void refreshRecommend(){
        if(items == null || items.isEmpty()) {
            String value = (String) SharedPreferencesUtil.getParam(getApplicationContext(), "goods_open_screen_key", "");
            if (!TextUtils.isEmpty(value)) {
                try {
                    items = JsonUtils.parse(value, List.class);
                    // The random index lies between 0 and size-1, for example 0 and 2 for three
                    // items. The chosen entry is turned back into JSON and parsed again so that it
                    // becomes a typed Items object. Any parse failure is only printed.
                    recommendItem = JsonUtils.parse(JsonUtils.toJson(items.get(NumberUtils.getRandom(0, items.size() - 1))), Items.class);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }else{
            try {
                recommendItem = JsonUtils.parse(JsonUtils.toJson(items.get(NumberUtils.getRandom(0, items.size() - 1))), Items.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        boolean show = false;
        if(recommendItem != null){
            String picurl = recommendItem.item_picture;
            // Only the first of several comma-separated pictures is shown. For example,
            // "a.jpg,b.jpg" becomes "a.jpg" before it is resolved against ApiUrls.
            if(!TextUtils.isEmpty(picurl) && picurl.contains(",")){
                String[] pics = picurl.split(",");
                picurl = pics[0];
            }
            if(!TextUtils.isEmpty(picurl)){
                picurl = ApiUrls.resolveUrl(picurl);
                getImageLoader().loadImage(picurl,recommendImage,R.drawable.no_image);
            }
            // The voucher price is used when it is above zero, and the plain price otherwise. For
            // example, a voucher price of 0 and an item price of 1990 shows changeF2Y(1990) after
            // the ￥ sign.
            priceText.setText("￥" + NumberUtils.changeF2Y(recommendItem.item_voucher_price > 0?recommendItem.item_voucher_price:recommendItem.item_price));

            recommendLayout.setVisibility(View.VISIBLE);

            // Posts the next MSG_RECOMMEND three seconds later each time an item is shown.
            handler.sendEmptyMessageDelayed(MSG_RECOMMEND,3000);

            show = true;
        }

        if(!show){
            recommendLayout.setVisibility(View.GONE);
        }
        // On pages 2 and above the overlay is hidden even when an item was found.
        if(tabViewPager.getCurrentItem() >= 2){
            recommendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(logTag,"onResume。。 ");
        // The static flag mirrors whether this screen is in the foreground. onDestroy resets it to
        // false.
        AppManager.isMainPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i(logTag,"onPause。。 ");
        AppManager.isMainPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(logTag,"onDestroy。。 ");
        // Clears the flag that onCreate set, then removes every queued message so the delayed push
        // and update checks cannot run after the activity is gone.
        AppManager.isKeepMain = false;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The trade SDK is torn down together with this activity.
        AlibcTradeSDK.destory();

        AppManager.isMainPaused = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(logTag,"onActivityResult UMShareListener requestCode " + requestCode + "; resultCode=" + resultCode + "; mShareController=" + shareController + "; mUserModel=" + AppManager.user);

        // The share SDK must receive the result first so that its own callbacks fire. The share is
        // then reported only for request codes 10103 and 10104 while the activity is still alive.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (!isFinishing()) {
            if (shareController != null && (requestCode == 10103 || requestCode == 10104)) {
                shareController.reportShare(1, 0L);

                markShareDone();
            }
        }
    }

    /**
     * onResult reports the share and sets the share flag. onStart, onError and onCancel only log.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.i(logTag,"UMShareListener onStart ");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The log text notes that this callback fires for some platforms only, which is why
            // onActivityResult also reports the share and marks it done.
            Log.i(logTag,"微信分享会回调，QQ分享不回调--UMShareListener onResult");
            if (shareController != null) {
                shareController.reportShare(1, 0L);
            }

            markShareDone();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i(logTag,"UMShareListener onError ");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i(logTag,"UMShareListener onCancel ");
        }
    };



    /**
     * 以下为TAB相关处理
     */
    private void notifyTabFragments(int index) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = fm.findFragmentByTag(makeFragmentTag(tabViewPager.getId(), i));
            if (fragment != null && !fragment.isDetached()) {
                if (fragment instanceof BooleanCallback) {
                    ((BooleanCallback) fragment).onResult((i == index));
                    LogUtils.i(logTag,"i == index " + (i == index));
                }
            }
        }
    }

    /**
     * Builds the same "android:switcher:<viewId>:<position>" tag that FragmentPagerAdapter gives
     * to the fragments it adds. For example, view id 7 and page 2 give "android:switcher:7:2".
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Switches the page without animation. The notify and highlight calls are repeated here
     * because the page listener stays silent when the position does not change.
     */
    public void selectTab(int position) {
        tabViewPager.setCurrentItem(position,false);
        notifyTabFragments(position);
        updateTabSelection(position);

        // Hides the recommendation overlay on every explicit tab change, and event 5 records which
        // tab was chosen.
        recommendLayout.setVisibility(View.GONE);

        Properties events = new Properties();
        events.put("userId",AppManager.getUserId());
        events.put("mainTab",position);

        Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(5),events);
    }

    private void showLoginTipDialog(){
        // Returns at once when the user has both a user id and a relation id above zero.
        if(AppManager.getUserId() > 0 && AppManager.getRelationId() > 0) return;

        String loginTipDate = (String)SharedPreferencesUtil.getParam(getApplicationContext(), "app_login_tip_key","");
        String today = DateUtils.getTodayPattern("yyyyMMdd");
        // Limits the tip to once per calendar day by comparing the stored yyyyMMdd string with
        // today's. The date is saved before the dialog is built, so closing the dialog still
        // counts as that day's showing.
        if(loginTipDate.equals(today)) return;

        SharedPreferencesUtil.setParam(getApplicationContext(), "app_login_tip_key",today);

        String buttonTxt = "去登录";
        String tip = "登录后并绑定淘宝授权，才可以赚取收益哦，月入万元等你来拿，现在去登录授权吧！";
        // A user who is logged in but has relation id 0 gets the authorization wording and button.
        // Everyone else gets the login wording.
        if(AppManager.getUserId() > 0 && AppManager.getRelationId() == 0){
            buttonTxt = "去授权";
            tip = "绑定淘宝授权，才可以赚取收益哦，月入万元等你来拿，现在去绑定淘宝授权吧！";
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("登录授权温馨提示");
        builder.content(tip);
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);
        builder.positiveText(buttonTxt);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(getApplicationContext() != null){
                    // The state is checked again at click time. A logged-in user without a
                    // relation id goes to TaobaoAuthHelper.loginTaobao, and anyone else opens the
                    // SMS login page as page 0.
                    if(AppManager.getUserId() > 0 && AppManager.getRelationId() == 0) {
                        TaobaoAuthHelper.loginTaobao(getActivity(),TaobaoAuthHelper.TAOBAO_APP_KEY);
                    }else {
                        Intent intent = new Intent(getActivity(), UserSmsLoginActivity.class);
                        intent.putExtra("extra_key", "用户登录");
                        intent.putExtra("page_index", 0);
                        startActivity(intent);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.negativeText("取消");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        builder.build().show();
    }

    /**
     * Marks only the tab at position as selected. Any position outside 0 to 4 leaves every tab
     * unselected.
     */
    private void updateTabSelection(int position) {
        for (int i = 0; i < bottomTabs.length; i++) {
            bottomTabs[i].setSelected(i == position);
        }
    }

    /**
     * Creates one fragment per FrameTab value from its tab class, and passes the position in a
     * Bundle under KEY_PAGE_INDEX.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        FrameTab[] tabs = FrameTab.values();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_PAGE_INDEX, position);

            // Fragment.instantiate creates the fragment by class name through reflection, so each
            // FrameTab tab class needs a public no-argument constructor.
            return Fragment.instantiate(getActivity(), tabs[position].getTabClass().getName(), bundle);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_bottom_tab_0:
                selectTab(0);
                break;
            case R.id.main_bottom_tab_1:
                selectTab(1);
                break;
            case R.id.main_bottom_tab_2:
                selectTab(2);
                break;
            case R.id.main_bottom_tab_3:
                selectTab(3);
                break;
            case R.id.main_bottom_tab_4:
                selectTab(4);
                showLoginTipDialog();
                break;
            case R.id.layout_recommend:
                Intent intent = new Intent(getActivity(),GoodsDetailedActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY,recommendItem);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handleKeyInFragments(keyCode, event)) {
            return true;
        } else {
            try {
                // popBackStackImmediate throws when the state has already been saved. Here that
                // exception is printed and the key falls through to super.
                if (getSupportFragmentManager().popBackStackImmediate()) {
                    return true;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Offers the key to each attached tab fragment in page order and stops at the first one that
     * reports it handled. Only fragments that implement ActivityKeyListener are asked.
     */
    private boolean handleKeyInFragments(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CommonTabFragment fragment = (CommonTabFragment) fm.findFragmentByTag(makeFragmentTag(tabViewPager.getId(), i));
            if (fragment != null && !fragment.isDetached()) {
                if (fragment instanceof ActivityKeyListener) {
                    boolean handle = fragment.handleKeyEvent(keyCode, event);
                    if (handle) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void handlePushClick(){
        LogUtils.i(logTag,"isStartNotify=" + AppManager.isStartNotify + "; isKeepMain=" + AppManager.isKeepMain + "; isFinishing=" + isFinishing());
        LogUtils.i(logTag,"xgPushClickedResult=" + AppManager.pushClickedResult);
        // The push payload is left in place when the activity is finishing.
        if(isFinishing()) return;

        try {
            if (AppManager.pushClickedResult != null) {
                String data = AppManager.pushClickedResult.getCustomContent();

                JSONObject jsonCtx = new JSONObject(data);
                // The custom content is a JSON object. opentype defaults to 1, which matches
                // neither case, so the payload is only cleared. Type 2 opens a coupon URL in the
                // browser, and type 3 opens the goods detail page.
                int openType = jsonCtx.optInt("opentype", 1);
                Object modelData = JsonUtils.parse(jsonCtx.optString("data"), Items.class);
                switch (openType) {
                    case 2:
                        if(modelData instanceof GoodsModel)
                            SystemUtils.openBrowser(this, ((GoodsModel) modelData).couponurlpub);
                        else if(modelData instanceof Items)
                            SystemUtils.openBrowser(this, ((Items) modelData).coupon_url);
                        break;
                    case 3:
                        Items detialData = null;
                        if(modelData instanceof GoodsModel){
                            GoodsModel gtm = (GoodsModel) modelData;
                            detialData = new Items();
                            detialData.item_source_id = gtm.gid;
                            detialData.item_source = gtm.categoryid;
                            // The GoodsModel price is scaled by 100 into an int. For example, 12.5
                            // becomes 1250.
                            detialData.item_price = (int)(gtm.price * 100.0);
                            detialData.coupon_explain = gtm.couponprice;
                            detialData.coupon_url = gtm.couponurl;
                            detialData.coupon_start_time = gtm.couponstime;
                            detialData.coupon_end_time = gtm.couponetime;
                            detialData.item_picture = gtm.img;
                        }else if(modelData instanceof Items){
                            detialData = (Items) modelData;
                        }
                        if(detialData != null) {
                            Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, detialData);
                            startActivity(intent);
                        }
                        break;
                }
                // The push state is cleared only after a successful parse. If the JSON throws, the
                // catch leaves pushClickedResult set.
                AppManager.isStartNotify = false;
                AppManager.pushClickedResult = null;
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Cache of recommendation entries that refreshRecommend fills on first use from stored JSON.
     */
    private List<Items> items = null;

    /**
     * Shares the app link, preferring the configured shareUrl over the built-in default. The
     * invite code is appended unless the link contains sj.qq.com. For example, ".../share" becomes
     * ".../share?inviteCode=" plus the code, and ".../share?a=1" gets "&inviteCode=" instead.
     */
    public void shareApp(){
        String shareUrl = "https://sj.qq.com/myapp/detail.htm?apkName=com.mivimex.yoquan";
        if(AppManager.config != null && !TextUtils.isEmpty(AppManager.config.shareUrl)){
            shareUrl = AppManager.config.shareUrl;
        }

        if(!shareUrl.contains("sj.qq.com")) {
            if (shareUrl.contains("?")) shareUrl += "&inviteCode=" + AppManager.getInviteCode();
            else shareUrl += "?inviteCode=" + AppManager.getInviteCode();
        }

        Properties events = new Properties();
        events.put("shareUrl",shareUrl);
        events.put("shareType","app");

        Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(4),events);

        // The listener passed here is the same shareListener whose onResult calls markShareDone.
        shareController.share(this,"优券购物-购物省钱分享赚钱","先领券购物立省10%～90%以上，抢购淘宝、天猫、京东等商品，分享APP还能赚钱哦","https://assets.shop.example/share/logo.png",shareUrl,shareListener);
    }


    /**
     * Reads the stored update record and starts downloading the APK only when its version is
     * higher than the installed version code. Returns true when a download was started or when
     * parsing threw, and false when nothing is stored or no newer version exists.
     */
    public boolean checkAppUpdate(){
        try {
            String data = (String) SharedPreferencesUtil.getParam(getApplicationContext(), "app_update_data_key", "");
            LogUtils.i(logTag, "data=" + data);
            if(TextUtils.isEmpty(data)) return false;

            final App app = JsonUtils.parse(data,App.class);
            if (app.version > SystemUtils.getVersionCode(getApplicationContext())) {
                DownloadUtils downloadUtils = new DownloadUtils(getApplicationContext());
                downloadUtils.downloadFile(getApplicationContext(), app.url, new DownloadListener() {
                    @Override
                    public void onStart() {
                        LogUtils.e(logTag, "onStart: ");
                    }
                    @Override
                    public void onProgress(int currentProgress) {
                        LogUtils.e(logTag, "onLoading: " + currentProgress);
                    }
                    @Override
                    public void onFinish(String path) {
                        LogUtils.e(logTag, "onFinish: " + path);
                        // The update dialog appears only after the download finishes, using the
                        // saved file path. Failures are only logged.
                        showUpdateDialog(app,path);
                    }
                    @Override
                    public void onFailure(String error) {
                        LogUtils.e(logTag, "onFailure: " + error);
                    }
                });
                return true;
            }

        }catch (Exception ex){
            ex.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Asks the user to install a downloaded APK. Type 1 is treated as forced: that dialog cannot
     * be cancelled and has no cancel button. Any other type gets a cancel button and closes on an
     * outside touch.
     */
    private void showUpdateDialog(App app,final String apkPath){
        if(isFinishing()) return;

        if(app == null) return;

        boolean isForce = (app.type == 1);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("APP有重大更新，为了你更好的用户体验，建议更新再使用!");

        // Server text replaces the default message, but only for a forced update, because the
        // non-forced branch sets its own fixed text after this.
        if(!TextUtils.isEmpty(app.content))
            builder.content(app.content);

        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);

        if(!isForce){
            builder.content("APP有重要更新哦!");
            builder.negativeText(getString(R.string.common_cancel));
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.cancelable(true);
            builder.canceledOnTouchOutside(true);
        }

        // Confirming hands the downloaded file to AppManager.installApk. The dialog is not
        // dismissed here.
        builder.positiveText(getString(R.string.common_ok));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(getApplicationContext() != null){
                    AppManager.installApk(getApplicationContext(),new File(apkPath));
                }
            }
        });
            dialog = builder.build();
            dialog.show();
    }

    /**
     * Shows a guide prompt whose button opens a web page. Closing it by any route saves the share
     * flag, so later MSG_UPDATE runs go to the update check.
     */
    private void showNewbieGuideDialog(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("新手指引，如何在优券购物实现月入万元，成就事业人生！小优带你一起查看赚钱攻略吧!");
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);

        builder.positiveText("点击查看");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if(getApplicationContext() != null){
                ChannelWebActivity.start(getActivity(),"用户月入万元展示",true,"http://guide.shop.example:9200/static/money.html");
            }
            }
        });
        // The dismiss and cancel listeners both set the flag in memory and in preferences, so it
        // is stored however the dialog closes.
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shareDone = true;
                SharedPreferencesUtil.setParam(getApplicationContext(), "app_share_key",true);
            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                shareDone = true;
                SharedPreferencesUtil.setParam(getApplicationContext(), "app_share_key",true);
            }
        });
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Share flag shared by the handler, the guide dialog and the share callbacks. onCreate loads
     * it from app_share_key.
     */
    private boolean shareDone = false;
    /**
     * Idempotent: after the first call, repeated share callbacks write nothing. The first call
     * saves both app_share_key and app_share_record_key.
     */
    private void markShareDone(){
        if(shareDone) return ;
        shareDone = true;
        SharedPreferencesUtil.setParam(getApplicationContext(), "app_share_key",true);
        SharedPreferencesUtil.setParam(getApplicationContext(), "app_share_record_key",true);
    }

    private void showPrivacyDialog(){
        // Shown only while the policy has not been accepted and the channel is exactly
        // "yingyongbao"; on any other channel this does nothing.
        if(!(boolean)SharedPreferencesUtil.getParam(getApplicationContext(), "app_policy_key",false)
                && AppManager.channel.equals("yingyongbao")) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title("用户协议和隐私政策");
            builder.content("请你阅读、充分理解“用户协议和隐私政策”各条款，包括但不限于向你提供内容分享等服务，你可阅读《用户协议和隐私政策》了解详细信息，非常感谢你使用我们提供的服务！");
            builder.cancelable(true);
            builder.canceledOnTouchOutside(true);

            builder.positiveText("同意");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (getApplicationContext() != null) {
                        dialog.dismiss();

                        Intent intent = new Intent(getActivity(), UserPrivacyPolicyActivity.class);

                        startActivity(intent);
                    }
                }
            });
            // Both dismissing and cancelling save app_policy_key, so after the first close the
            // dialog never appears again.
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPreferencesUtil.setParam(getApplicationContext(), "app_policy_key", true);
                }
            });
            builder.cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPreferencesUtil.setParam(getApplicationContext(), "app_policy_key", true);
                }
            });
            dialog = builder.build();
            dialog.show();
        }
    }
}
