/*
 * Runs the launch screen: on a first start it shows a plain splash and later opens SplashActivity,
 * and on later starts it shows a randomly chosen cached coupon item and later opens MainActivity.
 * onCreate loads app config, fills the screen, handles a pending push click, reports a launch
 * event, and asks for storage and phone-state permissions whose outcome is passed on as the MobSDK
 * privacy grant. When the network is up it plays a short fade; when it is not, it offers network
 * settings. Every route to the next screen goes through gotoActivity, which uses the canJump flag,
 * shared with onResume and onPause, as a two-signal gate. A deep link carrying an itemId fetches
 * that item and opens its detail screen over the next screen, and tapping the goods card opens the
 * item in a browser or through the Alibc trade SDK.
 */
package com.mivimex.yoquan.module.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stats.report.Analytics;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.ActivityUtil;
import com.bin.common.utils.DateUtils;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.SystemUtils;
import com.bin.common.utils.ToastUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.BooleanConsumer;
import com.mivimex.yoquan.base.RoboActivity;
import com.mivimex.yoquan.model.GoodsModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;
import com.mob.MobSDK;
import com.mob.secverify.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.exception.VerifyException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class WelcomeActivity extends RoboActivity implements View.OnClickListener {

    private String TAG = "WelcomeActivity";
    @InjectView(R.id.root)
    View mRootView;
    @InjectView(R.id.img)
    ImageViewCompat mImageViewCompat;
    @InjectView(R.id.splash_container)
    View mCenterView;
    @InjectView(R.id.layout_goods)
    View mLayoutGoods;
    @InjectView(R.id.lay_bottom)
    View mButtomView;
    @InjectView(R.id.layout_quan)
    View mLayoutQuan;
    @InjectView(R.id.skip_view)
    TextView mSkipView;
    @InjectView(R.id.txt_time)
    TextView mTxtTime;
    @InjectView(R.id.txt_name)
    TextView mTxtName;
    @InjectView(R.id.txt_couponprice)
    TextView mTxtCouponprice;
    @InjectView(R.id.txt_pricepub)
    TextView mTxtPricepub;
    @InjectView(R.id.txt_price)
    TextView mTxtPrice;
    @InjectView(R.id.txt_sales)
    TextView mTxtSales;
    @InjectView(R.id.txt_platform)
    TextView mTxtPlatform;

    /**
     * Delay in milliseconds between the end of the 100 ms fade and the call to gotoActivity, so
     * with a network the screen stays at least about 600 ms.
     */
    private int TIME = 500;
    /**
     * Format string with one %d slot for a countdown number.
     */
    private String SKIP_TEXT = "点击跳过 %d";
    private int fetchDelay = 3000;

    private SharedPreferences shared;
    private Animation animation;
    private NetManager netManager;
    /**
     * 需要进行检测的权限
     */
    private String[] Permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Mirrors the "First" preference, which is true when unset. It picks between the plain splash
     * and the goods card, decides whether gotoActivity opens SplashActivity or MainActivity, and
     * is reported in the launch event.
     */
    private boolean first;

    /**
     * Gate read and written by gotoActivity, onResume and onPause. It starts false, becomes true
     * after a resume or after a gotoActivity call made while it was false, and drops back to false
     * on pause, so a jump needs a second signal while it is true.
     */
    public boolean canJump = false;
    private String msgId = "msgId";
    private String title = "title";
    private String content = "content";
    private String activity = "activity";
    private String notifaction_id = "notifaction_id";
    private String notificationActionType = "notificationActionType";
    private String custom_content = "custom_content";
    private GoodsApiClient mApiGoodsClient;
    private String goodsStringBody = "";
    /**
     * The cached item picked for the goods card. It stays null on a first launch, an empty cache
     * or a parse failure; onClick and showDetail read it.
     */
    private Items mGoodsModel = null;
    private MaterialDialog mMaterialDialog;

    /**
     * jumpToActivity may reset AppManager.isStartNotify to false before reportKVEvent runs, so the
     * launch event reads this copy to keep the value the start began with.
     */
    private boolean isStartNotify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtil.setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Config is loaded before isStartNotify is read, so isStartNotify reflects this start.
        AppManager.loadConfig();
        isStartNotify = AppManager.isStartNotify;

        // first is read here because initWelGoods and jumpToActivity use it, and both run before
        // into reads it again.
        shared = new SharedConfig(getApplicationContext()).GetConfig();
        first = shared.getBoolean("First", true);

        initWelGoods();
        // Runs after the screen is filled; on a pending push click with isKeepMain set it finishes
        // the activity, after which every gotoActivity call returns early.
        jumpToActivity();

        // Must exist before into, which asks it whether a network is open.
        netManager = new NetManager(getApplicationContext());
        into();
        AppManager.loadAppData();
        reportKVEvent();

        //请求权限
        MultPermission(Permissions, new BooleanConsumer() {
            @Override
            public void accept(boolean t) {
                if (!t) {
                    Toast.makeText(WelcomeActivity.this, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                }
                initMobSdk(t);
            }
        });

        // The deep link is handled even if the next lines finish the activity because the main
        // screen is paused; the fetch callback checks isFinishing and drops its result in that
        // case.
        getIntentData(getIntent());
        if (AppManager.isMainPaused) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume canJump=" + canJump);
        // Trace on a normal start: canJump is false here, so nothing happens and it becomes true,
        // and the later fade timer's gotoActivity call performs the jump. If that timer fired
        // while the activity was paused, gotoActivity only armed the gate, and this resume
        // performs the jump instead.
        if (canJump) {
            gotoActivity();
        }
        canJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the gate while hidden means a gotoActivity call during the pause only re-arms
        // it, so the jump waits for the next onResume.
        this.canJump = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_goods:
                // The card only gets this listener once an item has been parsed. For the platform
                // value compared first, coupon_url opens in a browser; any other source goes
                // through showDetail after a 1000 ms delay posted on the root view.
                if (mGoodsModel != null) {
                    if (mGoodsModel.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                        SystemUtils.openBrowser(this, mGoodsModel.coupon_url);
                    } else {
                        mRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // mGoodsModel is read when the runnable fires, not when it was
                                // posted.
                                showDetail(mGoodsModel.coupon_url);
                            }
                        }, 1000);
                    }
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
    }

    private void getIntentData(Intent intent) {
        // Only a VIEW intent with a data URI and a non-empty itemId query parameter leads to a
        // fetch; any other intent is ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String appId = uri.getQueryParameter("appId");
                String token = uri.getQueryParameter("token");
                String extend = uri.getQueryParameter("extend");
                String itemId = uri.getQueryParameter("itemId");

                String agent = uri.getQueryParameter("agent");

                LogUtils.i(TAG, "deeplink getIntentData itemId=" + itemId);

                if (!TextUtils.isEmpty(itemId)) {
                    mApiGoodsClient = new GoodsApiClient(this);
                    // The result arrives in the ProtocolResponse callbacks; a failed request does
                    // nothing, and the normal launch continues.
                    mApiGoodsClient.getItemDetail(itemId, new ProtocolResponse<Items>(Items.class) {
                        @Override
                        public void success(final Items object, long tag) {
                            if (isFinishing() || object == null) {
                                return;
                            }
                            LogUtils.i(TAG, "deeplink getIntentData object=" + JsonUtils.toJson(object));
                            mRootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // gotoActivity either starts the next screen and finishes, or
                                    // only arms the gate. The detail screen is started right
                                    // after, so in the first case it sits above SplashActivity or
                                    // MainActivity.
                                    gotoActivity();
                                    Intent detailsIntent = new Intent(getActivity(),
                                            GoodsDetailedActivity.class);
                                    detailsIntent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, object);
                                    detailsIntent.putExtra("extra_key", itemId);
                                    getActivity().startActivity(detailsIntent);
                                }
                            }, 1000);
                        }

                        @Override
                        public void fail(int code, String msg) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes the item id, coupon_explain and coupon_url from mGoodsModel, which must be non-null
     * when this runs.
     */
    public void showDetail(String url) {
        //商品详情页，需要在参数中填写商品id
        AlibcDetailPage detailPage = new AlibcDetailPage(mGoodsModel.item_source_id);

        // The same Native open type and taoke parameters are passed to both branches below.
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native);

        AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
        // An empty coupon_explain opens the item's detail page by biz code, and a non-empty one
        // opens the coupon URL. In both cases code -1 shows a toast.
        if (TextUtils.isEmpty(mGoodsModel.coupon_explain)) {
            HashMap<String, String> map = new HashMap<String, String>();
            AlibcTrade.openByBizCode(this, detailPage, null, new WebViewClient(), new WebChromeClient(), "shop", showParams, taokeParams, map, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult result) {
                    AlibcLogger.i("GoodsDetailedActivity", "open detail page success");
                }

                @Override
                public void onFailure(int code, String msg) {
                    AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                    if (code == -1) {
                        Toast.makeText(WelcomeActivity.this, "唤端失败，失败模式为none", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            AlibcTrade.openByUrl(this, "", mGoodsModel.coupon_url, null, new WebViewClient(), new WebChromeClient(), showParams, taokeParams, map, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult result) {
                    AlibcLogger.i("GoodsDetailedActivity", "request success");
                }

                @Override
                public void onFailure(int code, String msg) {
                    AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                    if (code == -1) {
                        Toast.makeText(WelcomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // This toast is shown as soon as the request is issued, before either trade callback
        // reports back.
        ToastUtils.showToastShort(getApplicationContext(), "正在打开手机淘宝，请稍后!");
    }

    private void initWelGoods() {
        // A first launch shows only the centre splash and skips the cache; the bottom bar and
        // goods card are for later launches.
        if (first) {
            mButtomView.setVisibility(View.GONE);
            mCenterView.setVisibility(View.VISIBLE);
            mLayoutGoods.setVisibility(View.GONE);
            return;
        }
        mButtomView.setVisibility(View.VISIBLE);
        mCenterView.setVisibility(View.GONE);
        mLayoutGoods.setVisibility(View.VISIBLE);

        // The cache is a JSON list stored under goods_open_screen_key, and an empty string skips
        // the card content.
        goodsStringBody = (String) SharedPreferencesUtil.getParam(getApplicationContext(), "goods_open_screen_key", "");
        if (!TextUtils.isEmpty(goodsStringBody)) {
            try {
                LogUtils.i(TAG, "mGoodsModel=" + goodsStringBody);
                List<Object> goodsList = JsonUtils.parse(goodsStringBody, List.class);
                LogUtils.i(TAG, "mGoodsModel=" + JsonUtils.toJson(goodsList));
                // List elements come back as generic JSON objects, so the picked one is serialised
                // again and parsed into Items. An empty list or bad JSON throws here; the catch
                // prints it, and the card stays visible but has no click listener.
                mGoodsModel = JsonUtils.parse(JsonUtils.toJson(goodsList.get(NumberUtils.getRandom(0, goodsList.size() - 1))), Items.class);
                LogUtils.i(TAG, "mGoodsModel=" + JsonUtils.toJson(mGoodsModel));
                if (mGoodsModel != null) {
                    String pic = mGoodsModel.item_picture;
                    // item_picture may hold several comma-separated paths, and only the first is
                    // shown; for example "a.jpg,b.jpg" gives "a.jpg".
                    if (!TextUtils.isEmpty(pic) && pic.contains(",")) {
                        pic = pic.split(",")[0];
                    }
                    if (!TextUtils.isEmpty(pic)) {
                        String url = ApiUrls.resolveUrl(pic);
                        getImageLoader().loadImage(url, mImageViewCompat, R.drawable.no_image);
                    }
                    // The platform label stays hidden unless item_source matches one of the three
                    // platform constants below.
                    mTxtPlatform.setVisibility(View.GONE);
                    if (mGoodsModel.item_source == EnumConfig.MallPlatform.TAOBAO.getPlatform()) {
                        mTxtPlatform.setText(EnumConfig.MallPlatform.TAOBAO.getName());
                        mTxtPlatform.setVisibility(View.VISIBLE);
                    } else if (mGoodsModel.item_source == EnumConfig.MallPlatform.TIANMAO.getPlatform()) {
                        mTxtPlatform.setText(EnumConfig.MallPlatform.TIANMAO.getName());
                        mTxtPlatform.setVisibility(View.VISIBLE);
                    } else if (mGoodsModel.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                        mTxtPlatform.setText(EnumConfig.MallPlatform.JINGDONG.getName());
                        mTxtPlatform.setVisibility(View.VISIBLE);
                    }

                    mTxtName.setText(mGoodsModel.item_title);
                    mTxtPrice.setText("" + NumberUtils.changeF2Y(mGoodsModel.item_price));
                    // The crossed price shows item_voucher_price when it is above zero and
                    // item_price otherwise; both values pass through NumberUtils.changeF2Y like
                    // the main price.
                    mTxtPricepub.setText("" + NumberUtils.changeF2Y(mGoodsModel.item_voucher_price > 0 ? mGoodsModel.item_voucher_price : mGoodsModel.item_price));
                    mTxtSales.setText("销量" + mGoodsModel.sale_month);
                    mTxtCouponprice.setText(mGoodsModel.coupon_explain);

                    // Both coupon dates are reformatted from the dash-separated pattern to the
                    // dot-separated one and are joined with a hyphen.
                    mTxtTime.setText("使用期限:" + DateUtils.formatDate(mGoodsModel.getCoupon_start_time(), "yyyy-MM-dd", "yyyy.MM.dd") + "-" + DateUtils.formatDate(mGoodsModel.getCoupon_end_time(), "yyyy-MM-dd", "yyyy.MM.dd"));

                    // The coupon box is hidden when coupon_price is zero or negative.
                    if (mGoodsModel.coupon_price <= 0) {
                        mLayoutQuan.setVisibility(View.GONE);
                    }

                    // Makes the image a square as wide as the display; the cast needs the image's
                    // parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) mImageViewCompat.getLayoutParams();
                    parames.width = SystemUtils.getDisplayWidth(getApplicationContext());
                    parames.height = SystemUtils.getDisplayWidth(getApplicationContext());
                    mImageViewCompat.setLayoutParams(parames);

                    mLayoutGoods.setVisibility(View.VISIBLE);
                    mLayoutGoods.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when a push click is pending. Without isKeepMain it just calls gotoActivity. With
     * isKeepMain, opentype picks the action (an absent value counts as 1), and the activity then
     * finishes with no transition and clears the push state.
     */
    private void jumpToActivity() {
        LogUtils.i(TAG, "isStartNotify=" + AppManager.isStartNotify + "; isKeepMain=" + AppManager.isKeepMain + "; needCheckKeepMain=");
        LogUtils.i(TAG, "xgPushClickedResult=" + AppManager.pushClickedResult);

        // Any JSON or parse error is printed and swallowed, and the normal launch goes on.
        try {
            if (AppManager.pushClickedResult != null) {
                try {
                    String customContent = AppManager.pushClickedResult.getCustomContent();
                    JSONObject jsonObject = new JSONObject(customContent);
                    int openType = jsonObject.optInt("opentype", 1);//1 默认打开，2网页ur，3打开详情
                    if (!AppManager.isKeepMain) {
                        gotoActivity();
                    } else {
                        switch (openType) {
                            case 1:
                                gotoActivity();
                                break;
                            case 2:
                                // The data field is parsed as Items. The GoodsModel branch handles
                                // the other model type and reads its couponurlpub instead of
                                // coupon_url.
                                Object urlObj = JsonUtils.parse(jsonObject.optString("data"), Items.class);
                                if (urlObj instanceof GoodsModel) {
                                    SystemUtils.openBrowser(this, ((GoodsModel) urlObj).couponurlpub);
                                } else if (urlObj instanceof Items) {
                                    SystemUtils.openBrowser(this, ((Items) urlObj).coupon_url);
                                }
                                break;
                            case 3:
                                Object detailObj = JsonUtils.parse(jsonObject.optString("data"), Items.class);
                                Items model = null;
                                if (detailObj instanceof GoodsModel) {
                                    GoodsModel sourceModel = ((GoodsModel) detailObj);
                                    model = new Items();
                                    model.item_source_id = sourceModel.gid;
                                    model.item_source = sourceModel.categoryid;
                                    // The price is multiplied by 100 and truncated to int; for
                                    // example 9.5 gives 950. categoryid fills item_source.
                                    model.item_price = (int) (sourceModel.price * 100.0);
                                    model.coupon_explain = sourceModel.couponprice;
                                    model.coupon_url = sourceModel.couponurl;
                                    model.coupon_start_time = sourceModel.couponstime;
                                    model.coupon_end_time = sourceModel.couponetime;
                                    model.item_picture = sourceModel.img;
                                } else if (detailObj instanceof Items) {
                                    model = ((Items) detailObj);
                                }
                                if (model != null) {
                                    Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, model);
                                    getActivity().startActivity(intent);
                                }
                                break;
                            default:
                                break;
                        }
                        // Runs after every opentype, including unknown ones.
                        overridePendingTransition(0, 0);
                        finish();
                        // Clearing both fields keeps a later launch from handling the same push
                        // click again.
                        AppManager.isStartNotify = false;
                        AppManager.pushClickedResult = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a network, plays the alpha fade on the root view with its duration forced to 100 ms,
     * then calls gotoActivity TIME ms after the fade ends. Without one, shows a dialog whose
     * confirm button opens wireless settings and whose cancel button closes the activity.
     */
    private void into() {
        if (netManager.isOpenNetwork()) {
            first = shared.getBoolean("First", true);
            animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
            animation.setDuration(100);
            mRootView.startAnimation(animation);
            // The listener is attached after startAnimation, but the end callback still arrives
            // because the animation runs on later frames.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Created inside the animation callback on the main thread, so this Handler
                    // posts to the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoActivity();
                        }
                    }, TIME);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("没有可用的网络");
            builder.setMessage("是否对网络进行设置?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = null;
                        //判断手机系统的版本  即API大于10 就是3.0或以上版本
                        if (Integer.valueOf(android.os.Build.VERSION.SDK) > 10) {
                            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                            intent.setComponent(component);
                            intent.setAction("android.intent.action.VIEW");
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WelcomeActivity.this.finish();
                }
            });
            builder.show();
        }
    }

    private void gotoActivity() {
        // Several paths call this: the fade timer, onResume, the deep link callback and the push
        // handling. This check stops a second start once the activity has jumped or finished.
        if (isFinishing()) {
            return;
        }
        // A call made while the gate is closed only arms it. A call made while it is armed starts
        // SplashActivity on a first launch or MainActivity otherwise, slides it in from the right,
        // and finishes.
        if (canJump) {
            Intent mainIntent = first ? new Intent(WelcomeActivity.this, SplashActivity.class) :
                    new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        } else {
            canJump = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key events are consumed, so these keys cannot close the launch screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 上报启动统计事件
     */
    private void reportKVEvent() {
        //启动事件
        Properties properties = new Properties();
        // first and isStartNotify are the values captured in onCreate, while isKeepMain and the
        // user id are read from AppManager at report time. The event id is the string "1".
        properties.put("isFirst", first);
        properties.put("isKeepMain", AppManager.isKeepMain);
        properties.put("isStartNotify", isStartNotify);
        properties.put("userId", AppManager.getUserId());
        Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(1), properties);
    }

    private void showShareTip() {
        // The stored flag is cast to Boolean, so the preference must hold a boolean. The dialog is
        // shown only for one distribution channel and only while the flag is false.
        Object policyShareObj = SharedPreferencesUtil.getParam(getApplicationContext(), "app_policy_key", false);
        if ((Boolean) policyShareObj
                || !AppManager.channel.equals("yingyongbao")) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(WelcomeActivity.this);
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
                }
            }
        });
        // The flag is saved as true both on dismiss and on cancel. Confirming, backing out or
        // tapping outside therefore all keep the dialog from showing again.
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
        this.mMaterialDialog = builder.build();
        this.mMaterialDialog.show();
    }

    /**
     * 提交隐私授权结果并预取号
     *
     * @param isAgree
     */
    protected void initMobSdk(boolean isAgree) {
        // The grant result is submitted before preVerify runs. Both preVerify callbacks are empty,
        // so the outcome of pre-verification is not acted on here.
        MobSDK.submitPolicyGrantResult(isAgree, null);
        SecVerify.preVerify(new OperationCallback<Void>() {
            @Override
            public void onComplete(Void v) {

            }

            @Override
            public void onFailure(VerifyException te) {

            }
        });
    }
}
