/*
 * Shows one product's detail screen. It takes an Items object from the launching intent and binds
 * it to the views at once. It then refreshes the item from the server and adds shop info,
 * description images and similar goods as results arrive. The load callbacks do not touch views;
 * they post numbered messages to the Handler built in initHandler, whose cases 1 to 6 fetch
 * related goods, fill the grid, record browsing history, merge and rebind the item, show fetch
 * errors and bind shop detail. onCreate must run initViews, bindItemInfo, initHandler and
 * initBanner before the two loads, because the loads post to the handler and the banner reads the
 * image list that bindItemInfo fills.
 */
package com.mivimex.yoquan.module;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bin.common.widget.BannerGallery;
import com.bin.common.widget.CircleIndicator;
import com.bin.common.widget.NoScrollGridView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.analytics.sdk.Analytics;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.ShareHelper;
import com.mivimex.yoquan.TaobaoAuthHelper;
import com.mivimex.yoquan.adapter.BannerAdapter;
import com.mivimex.yoquan.adapter.GoodsAdapter;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.api.detail.ItemsDetailCallback;
import com.mivimex.yoquan.api.detail.ItemsDetailClient;
import com.mivimex.yoquan.api.detail.ItemsDetailModel;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.BannerModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.image.ImagesBrowseActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;
import com.mivimex.yoquan.refresh.ClickThrottle;
import com.google.inject.Inject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import roboguice.inject.InjectView;

/**
 * 商品详情界面
 */
public class GoodsDetailedActivity extends SlidingBaseUIActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Built once by initBanner; while it is non-null, initBanner returns early, so a second banner
     * is never added to bannerLayout.
     */
    protected View bannerView;
    protected BannerGallery bannerGallery;
    protected BannerAdapter bannerAdapter;
    /**
     * One BannerModel per image URL, in the order of imageUrls; its size decides whether
     * auto-scroll and the dot indicator are used.
     */
    protected List<BannerModel> bannerModels;
    protected CircleIndicator bannerIndicator;
    /**
     * The product shown. bindItemInfo reads it, and mergeItemInfo updates its fields in place with
     * server data, so later button taps use the merged values.
     */
    private Items item;
    private GoodsAdapter listAdapter;
    /**
     * Similar goods for the grid. It starts empty in initViews, is replaced by the list from
     * loadRelatedItems, and onItemClick indexes into it by grid position.
     */
    private List<Items> similarItems;
    /**
     * Filled from item.getImages() in bindItemInfo and read by initBanner, so it must be set
     * before the banner is built.
     */
    private List<String> imageUrls;
    private GoodsApiClient itemsApi;
    private ItemsDetailClient itemDetailApi;
    /**
     * Keeps the tkl dialog so the copy button inside it can dismiss it after copying.
     */
    private MaterialDialog dialog;

    @InjectView(R.id.layout_banner)
    LinearLayout bannerLayout;
    @InjectView(R.id.txt_platform)
    TextView platformText;
    @InjectView(R.id.txt_name)
    TextView nameText;
    @InjectView(R.id.txt_price)
    TextView priceText;
    @InjectView(R.id.txt_pricepub)
    TextView pricePubText;
    @InjectView(R.id.txt_sales)
    TextView salesText;
    @InjectView(R.id.txt_couponprice)
    TextView couponPriceText;
    @InjectView(R.id.txt_time)
    TextView timeText;
    /**
     * Coupon block. It is hidden when the item has no coupon text, and a tap on it starts the same
     * buy flow as the buy buttons.
     */
    @InjectView(R.id.layout_quan)
    View quanLayout;
    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.lay_tkl)
    View tklLayout;
    @InjectView(R.id.grid_view)
    NoScrollGridView gridView;
    @InjectView(R.id.layout_share)
    View shareLayout;
    @InjectView(R.id.txt_gobuy)
    TextView goBuyText;
    @InjectView(R.id.lay_gobuy)
    View goBuyLayout;
    @InjectView(R.id.txt_commission1)
    TextView commission1Text;
    @InjectView(R.id.txt_commission2)
    TextView commission2Text;
    @InjectView(R.id.txt_commission_total)
    TextView commissionTotalText;
    @InjectView(R.id.txt_commission_total_detail)
    TextView commissionTotalDetailText;
    @InjectView(R.id.txt_content)
    TextView contentText;
    @InjectView(R.id.lay_images)
    LinearLayout imagesLayout;
    /**
     * Shop section. It stays hidden from initViews until handler case 6 binds a detail result.
     */
    @InjectView(R.id.layout_shop)
    View shopLayout;
    @InjectView(R.id.shop_icon)
    CircleImageView shopIconView;
    @InjectView(R.id.txt_shopname)
    TextView shopNameText;
    @InjectView(R.id.txt_shop_desc)
    TextView shopDescText;
    @InjectView(R.id.txt_shop_server)
    TextView shopServerText;
    @InjectView(R.id.txt_shop_post)
    TextView shopPostText;
    /**
     * Injected helper used to share the item and to report a finished share from onActivityResult.
     */
    @Inject
    ShareHelper shareHelper;

    private final int pageFirst = 0;
    private final int pageSecond = 1;
    private final int pageThird = 2;
    private final int pageFourth = 3;
    private final int pageFifth = 4;
    private final int pageSixth = 5;
    /**
     * Used as message code 6, which loadItemDetail posts and handler case 6 consumes.
     */
    private final int pageSeventh = 6;
    private int sourceType = 0;
    /**
     * Search words from the launching intent, used by highlightKeywords. It may be null, which
     * that method treats the same as an empty keyword.
     */
    private String keyword = "";
    /**
     * Color written into the font tags that highlightKeywords wraps around matched words.
     */
    private String highlightColor = "#FF6633";

    /**
     * 处理消息
     */
    private Handler handler = null;

    /**
     * Id sent to getItemInfo. It comes from the passed item, or from the extra_key string extra
     * when no item was passed.
     */
    String itemSourceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_activity);

        // item may be null when the caller passed none; bindItemInfo, loadItemInfo and
        // loadItemDetail each return early in that case.
        item = (Items) getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        sourceType = getIntent().getIntExtra(AppConstants.SERIALIZABLE_MODEL_FROM_KEY, 0);
        keyword = getIntent().getStringExtra("keyword");

        if (item != null) {
            itemSourceId = item.item_source_id;
        } else {
            itemSourceId = getIntent().getStringExtra("extra_key");
        }

        // Views are set up first because bindItemInfo writes into them and initViews creates the
        // empty similarItems list.
        initViews();

        bindItemInfo();

        // The handler must exist before the two loads below, because their callbacks post to it.
        // This call also schedules the related-goods fetch and the history record.
        initHandler();

        // Runs after bindItemInfo so that imageUrls is already filled.
        initBanner();

        loadItemInfo();

        loadItemDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the description images that handler case 6 added.
        if (imagesLayout != null) {
            imagesLayout.removeAllViews();
        }

        // Removing every pending message stops the delayed related-goods fetch and history record
        // from running after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        UMShareAPI.get(this).release();

        itemDetailApi = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share SDK so it can complete its own callbacks.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        Log.i("GoodsDetailedActivity", "onActivityResult requestCode " + requestCode + "; resultCode=" + resultCode);

        if (!isFinishing() && shareHelper != null && item != null) {
            // Only results with these two request codes count as a finished share. Each one
            // reports share type 0 with the item's id.
            if (requestCode == 10103 || requestCode == 10104) {
                shareHelper.reportShare(0, item.id);
            }
        }
    }

    /**
     * Left empty; messages for this screen go to the Handler created in initHandler.
     */
    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // This entry is only made visible for user id 10000 (see initViews); it opens
            // SmsItemActivity with the current item.
            case R.id.right_image_layout:
                Intent intent = new Intent(this, SmsItemActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
                startActivity(intent);
                break;
            case R.id.left_image_layout:
                finish();
                break;
            case R.id.layout_share:
                if (item != null) {
                    // The share text is the platform name followed by the voucher price passed
                    // through changeF2Y. A voucher price of zero or less switches to the fixed
                    // slogan below.
                    String text = EnumConfig.MallPlatform.getName(item.item_source) + "导购-" + NumberUtils.changeF2Y(item.item_voucher_price);
                    if (item.item_voucher_price <= 0) {
                        text = EnumConfig.MallPlatform.getName(item.item_source) + "导购-商品优惠券-用APP购物省钱又赚钱";
                    }
                    String shareUrl = item.coupon_url;
                    // The coupon URL is the default target. When the app config has a share page
                    // URL, that page is used instead, with the item's source id and the user's
                    // invite code as query parameters.
                    if (AppManager.config != null && !TextUtils.isEmpty(AppManager.config.shareGoodUrl)) {
                        shareUrl = AppManager.config.shareGoodUrl + "?itemId=" + item.item_source_id + "&inviteCode=" + AppManager.getInviteCode();
                    }
                    shareHelper.share(this, item.item_title, text, item.item_picture, shareUrl, shareListener);

                    // Tracks the share as event 4, with the chosen URL and the type goods.
                    Properties properties = new Properties();
                    properties.put("shareUrl", shareUrl);
                    properties.put("shareType", "goods");
                    Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(4), properties);
                }
                break;
            case R.id.lay_tkl:
                // tkl stays empty until mergeItemInfo fills it from the item fetch, so an early
                // tap only shows a please-wait toast.
                if (item != null && !TextUtils.isEmpty(item.tkl)) {
                    String shareUrl = item.coupon_url;
                    String content;
                    if (AppManager.config != null && !TextUtils.isEmpty(AppManager.config.shareGoodUrl)) {
                        shareUrl = AppManager.config.shareGoodUrl + "?itemId=" + item.item_source_id + "&inviteCode=" + AppManager.getInviteCode();
                    }
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.cancelable(true);
                    builder.canceledOnTouchOutside(true);
                    View customView = LayoutInflater.from(getActivity()).inflate(R.layout.view_goods_tkl, null);
                    final EditText contentEdit = (EditText) customView.findViewById(R.id.edt_tkl);
                    // The text lists the tkl, the current price and the after-coupon price, then a
                    // separator and a slogan. Without a voucher price, the plain price is repeated
                    // without the currency sign.
                    content = item.tkl + " [复制打开淘宝]";
                    content += "\n[在售价]￥" + NumberUtils.changeF2Y(item.item_price);
                    content += "\n[卷后价]" + (item.item_voucher_price > 0 ? "￥" + NumberUtils.changeF2Y(item.item_voucher_price) : NumberUtils.changeF2Y(item.item_price));
                    content += "\n----------------------------------------";
                    contentEdit.setText(content + "\n[优券购物-自购省钱、分享赚钱]");
                    // Not focusable, so the text is shown read-only and the button below copies it
                    // whole.
                    contentEdit.setFocusable(false);
                    View btnCommit = customView.findViewById(R.id.lay_gobuy);
                    btnCommit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the full text through ActivityUtil.copyTextPutNative,
                            // confirms with a toast and closes the dialog; an empty text does
                            // nothing.
                            if (TextUtils.isEmpty(contentEdit.getText().toString())) return;
                            ActivityUtil.copyTextPutNative(GoodsDetailedActivity.this, contentEdit.getText().toString());
                            ToastUtils.showToastShort(GoodsDetailedActivity.this, "复制淘口令成功!");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.customView(customView, false);
                    dialog = builder.build();
                    dialog.show();
                } else {
                    ToastUtils.showToastShort(this, "淘口令正在获取中，请稍后再试!");
                }
                break;
            case R.id.layout_quan:
            // All three buy entry points go through the login and authorization check first.
            case R.id.lay_gobuy:
            case R.id.txt_gobuy:
                showAuthDialog();
                break;
        }
    }

    /**
     * Users whose user id and relation id are both above zero go straight to the buy page.
     * Everyone else sees a prompt whose text and button depend on which of the two is missing.
     */
    private void showAuthDialog() {
        if (AppManager.getUserId() > 0 && AppManager.getRelationId() > 0) {
            openBuyPage();
            return;
        }
        String cancelText = "去登录";
        String msg = "登录后并绑定淘宝授权，才可以返现金哦，月入万元等你来拿，现在去登录授权吧！";

        // A logged-in user with relation id 0 is asked to authorize. Any other case, including a
        // relation id below zero, keeps the login text.
        if (AppManager.getUserId() > 0 && AppManager.getRelationId() == 0) {
            msg = "绑定淘宝授权，才可以返现金哦，月入万元等你来拿，现在去绑定淘宝授权吧！";
            cancelText = "去授权";
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title((CharSequence) "登录授权温馨提示");
        builder.content(msg);
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);
        builder.positiveText(cancelText);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The state is checked again at tap time. The button then starts the Taobao
                // authorization, or opens the SMS login screen at page index 0.
                if (getApplicationContext() != null) {
                    if (AppManager.getUserId() > 0 && AppManager.getRelationId() == 0) {
                        TaobaoAuthHelper.loginTaobao(getActivity(), TaobaoAuthHelper.TAOBAO_APP_KEY);
                    } else {
                        Intent intent = new Intent(getActivity(), UserSmsLoginActivity.class);
                        intent.putExtra("extra_key", "用户登录");
                        intent.putExtra("page_index", 0);
                        startActivity(intent);
                    }
                }
                dialog.dismiss();
            }
        });
        // Buying without logging in stays possible through the negative button, which dismisses
        // the prompt and opens the buy page.
        builder.negativeText("直接购买");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                openBuyPage();
            }
        });
        MaterialDialog finalDialog = builder.build();
        finalDialog.show();
    }

    /**
     * 打开购买页面
     */
    private void openBuyPage() {
        // JINGDONG items open their coupon URL in a browser; every other source goes through
        // openTaobaoPage.
        if (item != null) {
            if (item.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                SystemUtils.openBrowser(this, item.coupon_url);
            } else {
                openTaobaoPage(item.coupon_url);
            }

            // Tracks event 201 with the user, item id, title, price and commission right after the
            // page is requested.
            Properties properties = new Properties();
            properties.put("userId", AppManager.getUserId());
            properties.put("goodId", item.id);
            properties.put("goodName", item.item_title);
            properties.put("price", NumberUtils.changeF2Y(item.item_price));
            properties.put("commission", item.commission);
            Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(201), properties);
        }
    }

    public void openTaobaoPage(final String url) {
        // coupon_explain is filled from the coupon text when empty. Its emptiness then picks which
        // of the two open calls below is used.
        if (TextUtils.isEmpty(item.coupon_explain)) {
            item.coupon_explain = item.getCouponpriceText();
        }

        AlibcDetailPage pageDetail = new AlibcDetailPage(item.item_source_id);

        AlibcShowParams alibcShowParams = new AlibcShowParams();

        // The same show parameters and taoke parameters are used by both open calls.
        alibcShowParams.setOpenType(OpenType.Native);

        AlibcTaokeParams taokeParams1 = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");

        taokeParams1.setPid("YOUR_TAOKE_PID");

        // With no coupon text, the item's detail page is opened by its source id through the shop
        // biz code. Otherwise the item's coupon URL is opened directly.
        if (TextUtils.isEmpty(item.coupon_explain)) {
            HashMap<String, String> exParams = new HashMap<>();
            AlibcTrade.openByBizCode(this, pageDetail, null, new WebViewClient(), new WebChromeClient(), "shop", alibcShowParams, taokeParams1, exParams,
                    new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            AlibcLogger.i("GoodsDetailedActivity", "open detail page success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                            // Only failure code -1 is shown to the user; other codes are only
                            // logged.
                            if (code == -1) {
                                Toast.makeText(GoodsDetailedActivity.this, "呼端失败，失败模式为none", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            HashMap<String, String> exParams = new HashMap<>();
            AlibcTrade.openByUrl(this, "", item.coupon_url, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, taokeParams1, exParams,
                    new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            AlibcLogger.i("GoodsDetailedActivity", "request success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                            // As in the other branch, only code -1 produces a toast, here with the
                            // SDK's own message.
                            if (code == -1) {
                                Toast.makeText(GoodsDetailedActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        // Shown right after the request, before either callback reports a result.
        ToastUtils.showToastShort(getApplicationContext(), "正在打开手机淘宝，请稍后!");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Any error while reading the tapped item, such as a position outside similarItems, is
        // printed and ignored.
        try {
            if (similarItems.get(i) != null) {
                Items model = similarItems.get(i);
                if (model != null) {
                    // Opens a new instance of this screen for the similar item. The keyword is
                    // passed on so the title highlighting carries over.
                    Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, model);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes item into the views. It is called from onCreate and again from handler case 4 after a
     * merge, so each optional view is reset before it may be shown again.
     */
    private void bindItemInfo() {
        LogUtils.i("GoodsDetailedActivity", "" + JsonUtils.toJson(item));

        if (item != null) {
            // Tracks event 200 with the user, source id, price and commission on every call, so a
            // successful refresh tracks it a second time.
            Properties properties = new Properties();
            properties.put("userId", AppManager.getUserId());
            properties.put("goodId", item.item_source_id);
            properties.put("price", NumberUtils.changeF2Y(item.item_price));
            properties.put("commission", item.commission);
            Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(200), properties);

            imageUrls = item.getImages();

            // The label starts hidden. It is shown for JINGDONG items, or for shop_type 1 or 2;
            // any other value leaves it hidden.
            platformText.setVisibility(View.GONE);
            if (item.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                platformText.setText(EnumConfig.MallPlatform.JINGDONG.getName());
                platformText.setVisibility(View.VISIBLE);
            } else if (item.shop_type == 1) {
                platformText.setText(EnumConfig.MallPlatform.TAOBAO.getName());
                platformText.setVisibility(View.VISIBLE);
            } else if (item.shop_type == 2) {
                platformText.setText(EnumConfig.MallPlatform.TIANMAO.getName());
                platformText.setVisibility(View.VISIBLE);
            }
            nameText.setText(item.item_title);
            // Replaces the plain title with a highlighted one when a keyword is present.
            highlightKeywords(item.item_title, nameText);

            priceText.setText("" + NumberUtils.changeF2Y(item.item_price));
            // Shows the after-coupon price with its prefix when the voucher price is above zero;
            // otherwise it repeats the normal price.
            pricePubText.setText("" + (item.item_voucher_price > 0 ? "券后￥" + NumberUtils.changeF2Y(item.item_voucher_price) : NumberUtils.changeF2Y(item.item_price)));

            salesText.setText("销量" + item.sale_month);
            couponPriceText.setText(item.getCouponpriceText());
            // Without coupon text, the coupon block is hidden and the buy button gets the plain
            // buy label; with coupon text, it gets the coupon label.
            if (TextUtils.isEmpty(item.getCouponpriceText())) {
                quanLayout.setVisibility(View.GONE);
                goBuyText.setText(R.string.txt_buy_now);
            } else {
                quanLayout.setVisibility(View.VISIBLE);
                goBuyText.setText(R.string.txt_buy_quan);
            }
            // The commission views start hidden, with a zero cashback total. They are filled only
            // when getUserCommission is above zero.
            commission1Text.setVisibility(View.GONE);
            commission2Text.setVisibility(View.GONE);
            commissionTotalText.setText("返现￥0");
            commissionTotalDetailText.setVisibility(View.GONE);
            if (item.getUserCommission() > 0) {
                commission2Text.setText("返现:￥" + NumberUtils.changeF2Y(item.getUserCommission()));
                commissionTotalText.setText("返现:￥" + NumberUtils.changeF2Y(item.getUserCommission()));
                commission1Text.setText(String.format(nameText.getResources()
                        .getString(R.string.txt_user_commission1), NumberUtils.changeF2Y(item.getUserCommission())));
                commission1Text.setVisibility(View.VISIBLE);

                commissionTotalDetailText.setText("佣金 ￥" + NumberUtils.changeF2Y(item.earn_commission));
                // The platform subsidy is appended to the commission detail only when
                // rewardCommission is above zero.
                if (item.rewardCommission > 0) {
                    commissionTotalDetailText.setText("佣金 ￥" + NumberUtils.changeF2Y(item.earn_commission) + " + 平台补贴 ￥" + NumberUtils.changeF2Y(item.rewardCommission));
                }
                commissionTotalDetailText.setVisibility(View.VISIBLE);
            }
            contentText.setVisibility(View.GONE);

            // Coupon dates are reformatted from yyyy-MM-dd to yyyy.MM.dd. When there is no start
            // time, the row keeps whatever text it already had.
            if (item.getCoupon_start_time() != null) {
                timeText.setText("使用期限:" + DateUtils.formatDate(item.getCoupon_start_time(), "yyyy-MM-dd", "yyyy.MM.dd")
                        + "-" + DateUtils.formatDate(item.getCoupon_end_time(), "yyyy-MM-dd", "yyyy.MM.dd"));
            }
        }
    }

    /**
     * Fetches shop and description data for the item and posts any non-null result to handler case
     * 6; a null result is dropped, so the shop section stays hidden.
     */
    private void loadItemDetail() {
        if (item != null) {
            itemDetailApi = new ItemsDetailClient();

            String item_url = item.item_url;
            if (TextUtils.isEmpty(item_url) || (!item_url.contains("tmall") && !item_url.contains("item.taobao"))) {
                String url = "https://item.taobao.com/item.htm?id=" + item.item_source_id + "&ali_trackid=2:YOUR_TAOKE_PID";

                if (item.item_source == 3) {
                    url = "https://detail.tmall.com/item.htm?id=" + item.item_source_id + "&ali_trackid=2:YOUR_TAOKE_PID";
                }
            }

            // The item's detailUrl is used when present; otherwise a request URL is built with
            // item_source_id embedded in its data parameter.
            String uri = item.detailUrl;

            if (TextUtils.isEmpty(uri)) {
                uri = "https://acs.m.taobao.com/h5/mtop.taobao.detail.getdetail/6.0/?data=%7B%22itemNumId%22%3A%22" + item.item_source_id + "%22%7D&qq-pf-to=pcqq.group";
            }

            itemDetailApi.loadDetail(uri, new ItemsDetailCallback() {
                @Override
                public void onResult(ItemsDetailModel mode) {
                    // The callback can arrive after the screen closes, so it stops when the
                    // activity is no longer alive or is finishing.
                    if (!isAlive || isFinishing()) {
                        return;
                    }
                    LogUtils.i("ItemsDetailClient", "" + JsonUtils.toJson(mode));
                    if (mode != null) {
                        Message message = handler.obtainMessage();
                        // Code 6 routes the model to the shop and image binding in the handler.
                        message.what = pageSeventh;
                        message.obj = mode;
                        message.sendToTarget();
                    }
                }
            });
        }
    }

    private void initViews() {

        // The banner is made square, with both sides equal to the display width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        params.width = SystemUtils.getDisplayWidth(getApplicationContext());
        params.height = SystemUtils.getDisplayWidth(getApplicationContext());
        bannerLayout.setLayoutParams(params);


        // Only user id 10000 gets the push entry in the title bar, with the text shown in place of
        // the icon.
        if (AppManager.getUserId() == 10000) {
            findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.right_image).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.right_text)).setText("推送");
            findViewById(R.id.right_text).setVisibility(View.VISIBLE);
            findViewById(R.id.right_image_layout).setOnClickListener(this);
        }

        quanLayout.setOnClickListener(this);
        leftImageLayout.setOnClickListener(this);
        goBuyText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        goBuyLayout.setOnClickListener(this);
        tklLayout.setOnClickListener(this);

        // Starts with an empty list, so the grid and onItemClick have a list before related goods
        // arrive.
        similarItems = new ArrayList<>();
        listAdapter = new GoodsAdapter(this);
        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener(this);

        shopLayout.setVisibility(View.GONE);
    }

    private void initHandler() {

        // The handler is built once; its cases match the message codes that the loaders and this
        // method post.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1: {
                            // Code 1, sent 500 ms after start, fetches similar goods.
                            loadRelatedItems();
                        }
                        break;
                        case 2: {
                            // Code 2 pushes the list stored by loadRelatedItems into the grid
                            // adapter.
                            if (similarItems != null) {
                                listAdapter.setItems(similarItems);
                            }
                        }
                        break;
                        case 3: {
                            try {
                                // Code 3 keeps a comma-separated browsing history of item ids,
                                // newest first. An id already found in it ends the step. Otherwise
                                // the new id goes in front of up to 20 stored ids; for example,
                                // stored 5,7 and id 9 give 9,5,7, and a single stored 5 gives 9,5.
                                String dataKey = (String) SharedPreferencesUtil.getParam(getApplicationContext(), "goods_foot_data_key", "");
                                if (!TextUtils.isEmpty(dataKey)) {
                                    if (dataKey.contains(String.valueOf(item.id))) {
                                        return;
                                    }
                                    String str = item.id + ",";
                                    if (dataKey.contains(",")) {
                                        String[] strArray = dataKey.split(",");
                                        // At most 20 old ids are copied, so the saved list holds
                                        // no more than 21.
                                        int maxLength = strArray.length >= 20 ? 20 : strArray.length;
                                        for (int i = 0; i < maxLength; i++) {
                                            str += strArray[i] + ",";
                                        }
                                        // Drops the trailing comma left by the loop.
                                        dataKey = str.substring(0, str.length() - 1);
                                    } else {
                                        str += dataKey;
                                        dataKey = str;
                                    }
                                    SharedPreferencesUtil.setParam(getApplicationContext(), "goods_foot_data_key", "" + dataKey);
                                } else {
                                    SharedPreferencesUtil.setParam(getApplicationContext(), "goods_foot_data_key", "" + item.id);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        case 4: {
                            // Code 4 merges a fetched item into the current one and rebinds the
                            // views. A null result shows the removed-item toast instead.
                            Items model = msg.obj == null ? null : (Items) msg.obj;
                            if (model != null) {
                                mergeItemInfo(model);
                                bindItemInfo();
                            } else {
                                ToastUtils.showToast(GoodsDetailedActivity.this, "此商品已经下架", Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                        case 5: {
                            try {
                                // Code 5 carries the failure message from loadItemInfo. It is
                                // shown only when it contains either of the two checked words; a
                                // null message ends in the catch.
                                String message = (String) msg.obj;
                                if (message.contains("宝贝") || message.contains("下架")) {
                                    ToastUtils.showToast(GoodsDetailedActivity.this, message, Toast.LENGTH_SHORT);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                        case 6: {
                            // Code 6 binds a detail model: the shop icon, the name, and the three
                            // ratings chosen by each entry's date field. It then shows the shop
                            // section.
                            if (msg.obj != null) {
                                ItemsDetailModel mode = (ItemsDetailModel) msg.obj;
                                getImageLoader().loadImage(mode.shopIcon, shopIconView, R.drawable.no_image);
                                shopNameText.setText(mode.shopName);
                                if (mode.evaluateList != null && !mode.evaluateList.isEmpty()) {
                                    for (ItemsDetailModel.Evaluate detail : mode.evaluateList) {
                                        if ("desc".equals(detail.date)) {
                                            shopDescText.setText("宝贝描述：" + detail.content);
                                        } else if ("serv".equals(detail.date)) {
                                            shopServerText.setText("卖家服务：" + detail.content);
                                        } else if ("post".equals(detail.date)) {
                                            shopPostText.setText("物流服务：" + detail.content);
                                        }
                                    }
                                }
                                shopLayout.setVisibility(View.VISIBLE);

                                if (mode.images != null && !mode.images.isEmpty()) {
                                    // Each description image gets a square box as wide as the
                                    // display and is added below the others, in list order.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SystemUtils.getDisplayWidth(GoodsDetailedActivity.this.getApplicationContext()),
                                            SystemUtils.getDisplayWidth(GoodsDetailedActivity.this.getApplicationContext()));
                                    for (String imageUrl : mode.images) {
                                        ImageViewCompat imageView = new ImageViewCompat(GoodsDetailedActivity.this);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        imageView.setLayoutParams(params);
                                        getImageLoader().loadImage(imageUrl, imageView, R.drawable.no_image);
                                        imagesLayout.addView(imageView, params);
                                    }
                                    imagesLayout.requestLayout();
                                }
                            } else {
                                shopLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                }
            };
        }

        // The related-goods fetch and the history record run 500 ms and 1000 ms after this call.
        handler.sendEmptyMessageDelayed(1, 500);
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * Copies server values into item, mostly only where the server value is non-empty or above
     * zero, so the data passed by the launching screen is kept otherwise.
     */
    private void mergeItemInfo(final Items model) {
        if (model != null) {
            // commission, earn_commission and item_price are overwritten only by values above
            // zero.
            if (model.commission > 0) {
                item.commission = model.commission;
            }
            // coupon_price is taken only when the local value is zero or less.
            if (model.coupon_price > 0 && item.coupon_price <= 0) {
                item.coupon_price = model.coupon_price;
            }
            if (!TextUtils.isEmpty(model.coupon_url)) {
                item.coupon_url = model.coupon_url;
            }
            // Without a server tkl, the coupon URL is used as the tkl.
            if (!TextUtils.isEmpty(model.tkl)) {
                item.tkl = model.tkl;
            } else {
                item.tkl = item.coupon_url;
            }
            if (model.earn_commission > 0) {
                item.earn_commission = model.earn_commission;
            }
            // The larger voucher price wins: local 500 and server 800 give 800, while server 300
            // keeps 500.
            if (model.item_voucher_price > item.item_voucher_price) {
                item.item_voucher_price = model.item_voucher_price;
            }
            // Both coupon dates are taken together, and only when neither is set locally.
            if (TextUtils.isEmpty(item.coupon_start_time) && TextUtils.isEmpty(item.coupon_end_time)) {
                item.coupon_start_time = model.coupon_start_time;
                item.coupon_end_time = model.coupon_end_time;
            }

            if (model.item_price > 0) {
                item.item_price = model.item_price;
            }
        }
    }

    /**
     * Builds the image banner from imageUrls and adds it to bannerLayout; with no images, nothing
     * is added.
     */
    private void initBanner() {

        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }

        if (bannerView != null) {
            return;
        }

        bannerModels = new ArrayList<>();

        for (String img : imageUrls) {
            BannerModel bannerModel = new BannerModel();
            bannerModel.img = img;
            bannerModels.add(bannerModel);
        }

        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(bannerModels);
        }

        bannerView = getActivity().getLayoutInflater()
                .inflate(R.layout.banner_indicator, null);

        bannerGallery = (BannerGallery) bannerView.findViewById(R.id.banner);
        bannerIndicator = (CircleIndicator) bannerView.findViewById(R.id.circle_indicator);

        bannerIndicator.setFillColor(Color.parseColor("#80ffffff"));
        bannerIndicator.setStrokeColor(Color.parseColor("#ffffffff"));
        bannerGallery.setLongClickable(false);
        bannerGallery.setAdapter(bannerAdapter);
        // A tap opens the image browser with the whole item. Taps that
        // ClickThrottle.allowAfter1000Ms rejects are dropped.
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickThrottle.allowAfter1000Ms()) return;
                Intent intent = new Intent(GoodsDetailedActivity.this, ImagesBrowseActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
                startActivity(intent);
            }
        });

        bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateBannerIndicator();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Auto-scroll starts only when there is more than one image.
        if (bannerModels.size() > 1) {
            bannerGallery.startAutoScroll();
        }

        updateBannerIndicator();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bannerLayout.addView(bannerView, params);
    }

    /**
     * Shows dots only for two or more images. The selected dot comes from getRealPosition applied
     * to the gallery's selected position.
     */
    private void updateBannerIndicator() {
        if (bannerAdapter == null || bannerModels == null)
            return;

        if (bannerModels.size() > 1) {
            int position = bannerGallery.getSelectedItemPosition();
            position = bannerAdapter.getRealPosition(position);
            bannerIndicator.setCirclePoints(bannerModels.size(), position);
            bannerIndicator.setVisibility(View.VISIBLE);
        } else {
            bannerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text, then wraps each keyword match in a font tag with highlightColor and renders
     * the result as HTML. The keyword is split on spaces first, else on ASCII commas, else on
     * full-width commas. For example, "red shoe" marks red and shoe separately, while a keyword
     * with none of these separators is matched whole.
     */
    public void highlightKeywords(final String mcontent, TextView contentText) {
        if (TextUtils.isEmpty(keyword) || contentText == null)
            return;
        String content = mcontent;
        if (contentText != null)
            contentText.setText(content);
        // Trims the keyword field itself, so later calls and the similar-item intents see the
        // trimmed value.
        keyword = keyword.trim();
        String[] keywords = null;
        if (keyword.contains(" ")) {
            keywords = keyword.split(" ");
        } else if (keyword.contains(",")) {
            keywords = keyword.split(",");
        } else if (keyword.contains("，")) {
            keywords = keyword.split("，");
        }
        if (keywords != null && keywords.length > 0) {
            for (int i = 0; i < keywords.length; i++) {
                if (contentText != null)
                    content = content.replace(keywords[i], "<font color ='"
                            + highlightColor + "'>" + keywords[i] + "</font>");
            }
            if (contentText != null)
                contentText.setText(Html.fromHtml(content));
        } else {
            if (contentText != null)
                contentText.setText(Html
                        .fromHtml(content.replace(keyword, "<font color ='"
                                + highlightColor + "'>" + keyword + "</font>")));
        }

    }


    /**
     * Fetches fresh item data by itemSourceId. Success posts code 4 with the model; failure posts
     * code 5 with the message.
     */
    private void loadItemInfo() {

        if (item == null) {
            return;
        }

        if (itemsApi == null) {
            itemsApi = new GoodsApiClient(getApplicationContext());
        }

        itemsApi.getItemInfo(itemSourceId, new ProtocolResponse(Items.class) {
            @Override
            public void success(Object object, long count) {
                handleItem((Items) object, count);
            }

            @Override
            public void fail(int errorCode, String message) {
                // Nothing is posted once the screen is finishing.
                if (isFinishing()) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = 5;
                msg.obj = message;
                msg.sendToTarget();
            }

            private void handleItem(Items model, long count) {

                if (isFinishing()) {
                    return;
                }

                final Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.obj = model;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Fetches similar goods by source id, keywords, category id as text, and source. Failures are
     * ignored, and the grid keeps its current list.
     */
    private void loadRelatedItems() {
        if (item == null) {
            return;
        }

        if (itemsApi == null) {
            itemsApi = new GoodsApiClient(getApplicationContext());
        }

        itemsApi.getRelatedItems(item.item_source_id, item.item_keys, item.category_id + "", item.item_source, new ProtocolResponse() {
            @Override
            public void success(Object object, long count) {
                handleItems((List<Items>) object, count);
            }

            @Override
            public void fail(int errorCode, String message) {

            }

            private void handleItems(List<Items> items, long count) {
                if (isFinishing() || items == null || handler == null) {
                    return;
                }
                // The list is also stored in the shared AppManager.items.
                AppManager.items = items;

                similarItems = items;
                // The grid is updated through code 2 on the handler rather than inside this
                // callback.
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Share callbacks only log; the share report is sent from onActivityResult.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.i("GoodsDetailedActivity", "UMShareListener onStart");

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.i("GoodsDetailedActivity", "微信分享会回调,QQ分享不回调--UMShareListener onResult");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.i("GoodsDetailedActivity", "UMShareListener onError");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.i("GoodsDetailedActivity", "UMShareListener onCancel");

        }
    };
}
