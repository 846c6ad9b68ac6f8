/*
 * Shows the detail screen for one product passed in the launching Intent. onCreate binds the
 * product's prices, coupon, commission and shop fields to views and builds a square image banner.
 * It then starts background requests for a fresher coupon link, similar items and, for JINGDONG
 * items, detail images; their results return to the UI through the single Handler built in
 * scheduleRefresh, keyed by the state codes. Taps lead to platform-specific purchase paths, to a
 * login or authorization dialog when the user lacks a user id or relation id, or to a share sheet.
 * onDestroy clears the Handler's pending messages and nulls it, so late callbacks stop posting.
 */
package com.mivimex.yoquan.module;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import com.analytics.stats.Analytics;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.DateUtils;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SystemUtils;
import com.bin.common.utils.ToastUtils;
import com.bin.common.widget.BannerGallery;
import com.bin.common.widget.CircleIndicator;
import com.bin.common.widget.NoScrollGridView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppInstallChecker;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.ShareHelper;
import com.mivimex.yoquan.TaobaoAuthHelper;
import com.mivimex.yoquan.adapter.BannerAdapter;
import com.mivimex.yoquan.adapter.JdGoodsAdapter;
import com.mivimex.yoquan.api.JDItemsClient;
import com.mivimex.yoquan.api.detail.ItemsDetailClient;
import com.mivimex.yoquan.api.detail.ItemsDetailModel;
import com.mivimex.yoquan.api.detail.JDItemDetailClient;
import com.mivimex.yoquan.api.detail.JDItemDetailModel;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.BannerModel;
import com.mivimex.yoquan.model.ItemCouponBean;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;
import com.mivimex.yoquan.refresh.ClickThrottle;
import com.google.inject.Inject;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Acts as its own click listener for the back, coupon, buy and share views, and as the item-click
 * listener for the similar-items grid.
 */
public class ItemActivity extends SlidingBaseUIActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shown only for items on platforms other than JINGDONG and PDD; bindItemData hides it for
     * those two.
     */
    @InjectView(R.id.lay_tkl)
    View tklLayout;
    /**
     * Injected helper that opens the share sheet in onClick and reports a finished share in
     * onActivityResult.
     */
    @Inject
    ShareHelper shareManager;
    /**
     * Non-null once initBanner has inflated the banner; initBanner uses this to build the banner
     * only once.
     */
    protected View          bannerView;
    protected BannerGallery bannerGallery;
    protected BannerAdapter bannerAdapter;
    /**
     * Holds at most four pages, taken from the start of imageUrls.
     */
    protected List<BannerModel> banners;
    protected CircleIndicator circleIndicator;
    /**
     * Product from the Intent extra; most methods read it without a null check, and loadCouponLink
     * may overwrite its couponLink with the server's value.
     */
    private JDItems item;
    private JdGoodsAdapter itemAdapter;
    /**
     * Similar items: replaced by loadSimilarItems' result, then handed to the adapter when the
     * stateTwo message is handled.
     */
    private List<JDItems>      items;
    /**
     * Filled from item.getImages() in bindItemData and read by initBanner, so bindItemData must
     * run first.
     */
    private List<String>       imageUrls;
    /**
     * Created lazily and shared by loadCouponLink and loadSimilarItems.
     */
    private JDItemsClient      itemService;
    private ItemsDetailClient  detailRequest;
    /**
     * initViews gives it a square size equal to the display width.
     */
    @InjectView(R.id.layout_banner)          LinearLayout           bannerLayout;

    private MaterialDialog dialog;


    @InjectView(R.id.txt_platform)      TextView      platformText;
    @InjectView(R.id.txt_name)          TextView      nameText;
    @InjectView(R.id.txt_price)         TextView      priceText;
    @InjectView(R.id.txt_pricepub)      TextView      priceDiscountText;
    @InjectView(R.id.txt_sales)         TextView      salesText;
    @InjectView(R.id.txt_couponprice)   TextView      couponPriceText;
    @InjectView(R.id.txt_time)          TextView      timeText;
    @InjectView(R.id.layout_quan)       View          quanLayout;
    @InjectView(R.id.left_image_layout) View          leftImageLayout;
    @InjectView(R.id.grid_view)         NoScrollGridView imageGrid;
    @InjectView(R.id.layout_share)      View          shareLayout;
    @InjectView(R.id.txt_gobuy)         TextView      buyText;
    @InjectView(R.id.lay_gobuy)         View          buyLayout;
    @InjectView(R.id.txt_commission1)       TextView      commission1Text;
    @InjectView(R.id.txt_commission2)       TextView      commission2Text;
    @InjectView(R.id.txt_commission_total)       TextView      commissionTotalText;
    @InjectView(R.id.txt_commission_total_detail)       TextView      commissionDetailText;
    @InjectView(R.id.txt_content)       TextView contentText;
    @InjectView(R.id.lay_images)        LinearLayout imagesLayout;
    @InjectView(R.id.layout_shop)  View          shopLayout;
    @InjectView(R.id.shop_icon) CircleImageView shopIcon;
    @InjectView(R.id.txt_shopname)
    TextView      shopNameText;
    @InjectView(R.id.txt_shop_desc)         TextView      shopDescText;
    @InjectView(R.id.txt_shop_server)       TextView      shopServerText;
    @InjectView(R.id.txt_shop_post)         TextView      shopPostText;
    /**
     * Values for Message.what on the Handler: stateOne starts the similar-items load, stateTwo
     * refreshes the grid, stateFive may show a toast, stateSix fills the shop section and images
     * from an ItemsDetailModel, and stateSeven appends JINGDONG detail images; any other value
     * falls to the default branch.
     */
    private final int stateNone  = 0;
    private final int stateOne   = 1;
    private final int stateTwo   = 2;
    private final int stateThree = 3;
    private final int stateFour  = 4;
    private final int stateFive  = 5;
    private final int stateSix   = 6;
    private final int stateSeven = 7;

    /**
     * Read from the Intent with a default of 0 when the extra is absent.
     */
    private int sourceType       = 0;
    /**
     * Search text from the Intent; null when the extra is missing, in which case highlightKeyword
     * returns at once because TextUtils.isEmpty treats null as empty.
     */
    private String keyword         = "";
    /**
     * Inserted into the font tags that highlightKeyword wraps around each match.
     */
    private String highlightColor = "#FF6633";
    private Handler       handler = null;


    /**
     * The product's itemId, or the "extra_key" extra when no product object was supplied.
     */
    String itemKey              = "";

    /**
     * The call order matters: views before data binding, the Handler before any request whose
     * callback posts to it, and bindItemData before initBanner, which needs imageUrls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_activity);

        // getSerializableExtra returns null when the extra is absent, which leaves most of
        // bindItemData skipped.
        item = (JDItems) getIntent()
                .getSerializableExtra(com.mivimex.yoquan.AppConstants.SERIALIZABLE_MODEL_KEY);
        sourceType = getIntent()
                .getIntExtra(AppConstants.SERIALIZABLE_MODEL_FROM_KEY, 0);
        keyword = getIntent().getStringExtra("keyword");
        if (item != null) {
            itemKey = item.itemId;
        } else {
            itemKey = getIntent().getStringExtra("extra_key");
        }

        initViews();


        bindItemData();
        // Creates the Handler; it must exist before loadJdDetail's callback calls
        // handler.obtainMessage().
        scheduleRefresh();
        initBanner();

        // This and loadJdDetail read item's fields directly, so both need item to have been
        // supplied in the Intent.
        loadCouponLink();
        loadJdDetail();
    }

    private void initViews() {
        // The cast needs bannerLayout's parent to be a RelativeLayout; setting width and height to
        // the display width makes the banner square, for example 1080 x 1080 pixels on a
        // 1080-pixel-wide display.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerLayout
                .getLayoutParams();
        lp.width = SystemUtils.getDisplayWidth(getApplicationContext());
        lp.height = SystemUtils.getDisplayWidth(getApplicationContext());
        bannerLayout.setLayoutParams(lp);

        quanLayout.setOnClickListener(this);
        leftImageLayout.setOnClickListener(this);
        buyText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);

        tklLayout.setOnClickListener(this);

        // The grid starts empty and stays empty until a stateTwo message hands it the loaded list.
        items = new ArrayList<>();
        itemAdapter = new JdGoodsAdapter(this);
        imageGrid.setAdapter(itemAdapter);
        imageGrid.setOnItemClickListener(this);
    }


    /**
     * Does nothing when item is null; otherwise records analytics event 200 and fills every detail
     * view from item.
     */
    private void bindItemData() {

        LogUtils.i("ItemActivity", "" + JsonUtils.toJson(item));

        if (item != null) {
            // Amounts pass through NumberUtils.changeF2Y, the same conversion the file uses for
            // every price shown on screen.
            Properties properties = new Properties();
            properties.put("userId", AppManager.getUserId());
            properties.put("goodId", item.itemId);
            properties.put("price", NumberUtils.changeF2Y(item.itemPrice));
            properties.put("commission", item.itemEndPrice);
            Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(200), properties);

            imageUrls = item.getImages();

            // Hidden by default and shown again only in the JINGDONG and PDD branches below.
            platformText.setVisibility(View.GONE);

            if (item.platform == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                tklLayout.setVisibility(View.GONE);
                platformText
                        .setText(EnumConfig.MallPlatform.JINGDONG.getName());
                platformText.setVisibility(View.VISIBLE);
                shopNameText.setText(item.shopName);
                shopIcon.setImageResource(R.drawable.no_image);

                // shopScore is a JSON string, and any missing key falls back to "4.5". For
                // example, {"afterServiceScore":"4.8"} shows 4.8 for service and 4.5 for the other
                // two. A parse failure leaves all three texts as they were.
                if (!TextUtils.isEmpty(item.shopScore)) {
                    try {
                        JSONObject result = new JSONObject(item.shopScore);
                        shopServerText.setText("卖家服务：" + result.optString("afterServiceScore", "4.5"));
                        shopDescText.setText("宝贝描述：" + result.optString("userEvaluateScore", "4.5"));
                        shopPostText.setText("物流服务：" + result.optString("logisticsLvyueScore", "4.5"));
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }

                shopLayout.setVisibility(View.VISIBLE);
            } else if (item.platform == EnumConfig.MallPlatform.PDD.getPlatform()) {
                tklLayout.setVisibility(View.GONE);
                platformText
                        .setText(EnumConfig.MallPlatform.PDD.getName());
                platformText.setVisibility(View.VISIBLE);
                shopLayout.setVisibility(View.GONE);
            } else {
                // Other platforms only show the tklLayout view; the shop section keeps its layout
                // default until a stateSix message sets it.
                tklLayout.setVisibility(View.VISIBLE);
            }
            nameText.setText(item.itemName);
            // When a keyword is present, this replaces the plain name set just above with an HTML
            // version; with no keyword the plain text stays.
            highlightKeyword(item.itemName, nameText);
            priceText.setText("" + NumberUtils.changeF2Y(item.itemPrice));
            // A positive itemEndPrice shows as the prefixed after-coupon price; zero or below
            // falls back to the plain itemPrice value, with no prefix.
            priceDiscountText.setText("" + (item.itemEndPrice > 0 ? ("券后￥" + NumberUtils.changeF2Y(item.itemEndPrice)) : NumberUtils.changeF2Y(item.itemPrice)));

            salesText.setText("销量" + item.saleMonth);

            couponPriceText.setText(item.getCouponPriceText());
            // An empty coupon text hides the coupon row and uses the buy-now label; any coupon
            // text shows the row with the coupon-buy label.
            if (TextUtils.isEmpty(item.getCouponPriceText())) {
                quanLayout.setVisibility(View.GONE);
                buyText.setText(R.string.txt_buy_now);
            } else {
                quanLayout.setVisibility(View.VISIBLE);
                buyText.setText(R.string.txt_buy_quan);
            }

            // The commission views are reset first, so they become visible only when
            // getUserCommission() is positive; otherwise the total reads zero.
            commission1Text.setVisibility(View.GONE);
            commission2Text.setVisibility(View.GONE);
            commissionTotalText.setText("返现￥" + 0);
            commissionDetailText.setVisibility(View.GONE);
            if (item.getUserCommission() > 0) {
                commission2Text
                        .setText("返现:￥" + NumberUtils.changeF2Y(item.getUserCommission()));
                commissionTotalText
                        .setText("返现:￥" + NumberUtils.changeF2Y(item.getUserCommission()));
                commission1Text.setText(String
                        .format(nameText.getResources()
                                        .getString(R.string.txt_user_commission1),
                                NumberUtils.changeF2Y(item.getUserCommission())));
                commission1Text.setVisibility(View.VISIBLE);

                commissionDetailText.setText("佣金 ￥" + NumberUtils.changeF2Y(item.commissionEarn));
                // When a subsidy is present, it replaces the text just set with one that adds the
                // subsidy amount after the commission.
                if (item.commissionSubsidy > 0) {
                    commissionDetailText.setText("佣金 ￥" + NumberUtils.changeF2Y(item.commissionEarn) + " + 平台补贴 ￥" + NumberUtils.changeF2Y(item.commissionSubsidy));
                }
                commissionDetailText.setVisibility(View.VISIBLE);
            }

            contentText.setVisibility(View.GONE);

            // Both ends of the period are formatted as yyyy-MM-dd from couponStart and couponEnd.
            // With no couponStart, timeText keeps whatever the layout gave it.
            if (item.couponStart != null) {
                timeText.setText("使用期限:" + DateUtils
                        .timeMSecondsStamp2Date(String.valueOf(item.couponStart),
                                "yyyy-MM-dd") + "-" + DateUtils
                        .timeMSecondsStamp2Date(String.valueOf(item.couponEnd),
                                "yyyy-MM-dd"));
            }
        }
    }

    /**
     * The Handler is built only on the first call. Since onCreate runs on the main thread, the
     * no-argument Handler binds to the main looper, so every case below runs on the UI thread.
     * Each call also queues one delayed similar-items load.
     */
    private void scheduleRefresh() {
        if (handler == null) {
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case stateOne:
                            // Runs the network request for similar items once the 800 ms delay
                            // posted at the end of scheduleRefresh has passed.
                            loadSimilarItems();
                            break;
                        case stateTwo:
                            // Hands the adapter the list that loadSimilarItems stored in items
                            // just before posting this message.
                            if (items != null) {
                                itemAdapter.setItems(items);
                            }
                            break;

                        case stateFive:
                            // A toast appears only when the text contains one of the two listed
                            // phrases; a null or non-String obj throws and the catch swallows it.
                            try {
                                String text = (String) msg.obj;
                                if (text.contains("宝贝") || text.contains("下架")) {
                                    ToastUtils.showToast(ItemActivity.this, text, Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case stateSix:
                            // A null model hides the shop section; a model fills the icon and
                            // name, then sets each rating from the evaluateList entry whose date
                            // field is "desc", "serv" or "post".
                            if (msg.obj != null) {
                                ItemsDetailModel model = (ItemsDetailModel) msg.obj;
                                getImageLoader()
                                        .loadImage(model.shopIcon,
                                                shopIcon, R.drawable.no_image);
                                shopNameText.setText(model.shopName);
                                if (model.evaluateList != null && !model.evaluateList
                                        .isEmpty()) {
                                    for (ItemsDetailModel.Evaluate eva : model.evaluateList) {
                                        if ("desc".equals(eva.date)) {
                                            shopDescText
                                                    .setText("宝贝描述：" + eva.content);
                                        } else if ("serv".equals(eva.date)) {
                                            shopServerText
                                                    .setText("卖家服务：" + eva.content);
                                        } else if ("post".equals(eva.date)) {
                                            shopPostText
                                                    .setText("物流服务：" + eva.content);
                                        }
                                    }
                                }
                                shopLayout.setVisibility(View.VISIBLE);

                                if (model.images != null && !model.images.isEmpty()) {
                                    // Each image gets the same square params, display width by
                                    // display width, and is scaled with FIT_CENTER; images are
                                    // appended after any already in imagesLayout.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            SystemUtils.getDisplayWidth(getApplicationContext()),
                                            SystemUtils.getDisplayWidth(getApplicationContext()));
                                    for (String url : model.images) {
                                        ImageViewCompat image = new ImageViewCompat(ItemActivity.this);
                                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        image.setLayoutParams(params);
                                        getImageLoader().loadImage(url, image, R.drawable.no_image);
                                        imagesLayout.addView(image, params);
                                    }
                                    imagesLayout.requestLayout();
                                }

                            } else {
                                shopLayout.setVisibility(View.GONE);
                            }
                            break;
                        case stateSeven:
                            // The instanceof check also rejects null. Images are full display
                            // width with wrap-content height, a 3-pixel top margin and
                            // CENTER_CROP, and are appended below any existing images.
                            if (msg.obj != null && msg.obj instanceof JDItemDetailModel) {
                                JDItemDetailModel detail = (JDItemDetailModel) msg.obj;
                                if (detail.imageList != null && !detail.imageList.isEmpty()) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            SystemUtils.getDisplayWidth(getApplicationContext()), LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.topMargin = 3;
                                    for (String url : detail.imageList) {
                                        ImageViewCompat image = new ImageViewCompat(ItemActivity.this);
                                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        image.setLayoutParams(params);
                                        getImageLoader().loadImage(url, image, R.drawable.no_image);
                                        imagesLayout.addView(image, params);
                                    }
                                    imagesLayout.requestLayout();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // The 800 ms delay defers the similar-items request; onDestroy's
        // removeCallbacksAndMessages drops this message if the screen closes first.
        handler.sendEmptyMessageDelayed(stateOne, 800);
    }

    /**
     * Returns early when there are no images or the banner already exists. It takes at most four
     * URLs, so six images give four pages.
     */
    private void initBanner() {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        if (bannerView != null) {
            return;
        }

        banners = new ArrayList<>();
        int i = 0;
        for (String img : imageUrls) {
            if (i == 4) {
                break;
            }
            BannerModel model = new BannerModel();
            model.img = img;
            banners.add(model);
            i++;
        }
        // The adapter is created only once and keeps the banners list given at creation.
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(banners);
        }
        bannerView = getActivity().getLayoutInflater()
                .inflate(R.layout.banner_indicator, null);
        bannerGallery = (BannerGallery) bannerView.findViewById(R.id.banner);
        circleIndicator = (CircleIndicator) bannerView.findViewById(R.id.circle_indicator);
        // The indicator is filled with white at half alpha (0x80) and stroked with opaque white.
        circleIndicator.setFillColor(Color.parseColor("#80ffffff"));
        circleIndicator.setStrokeColor(Color.parseColor("#ffffffff"));
        bannerGallery.setLongClickable(false);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!ClickThrottle.allowAfter1000Ms()) {
                    return;
                }
            }
        });
        // Each selection change, whether by swipe or auto scroll, moves the indicator dot.
        bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                updateIndicator();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Auto scroll starts only when there are at least two pages.
        if (banners.size() > 1) {
            bannerGallery.startAutoScroll();
        }
        updateIndicator();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        bannerLayout.addView(bannerView, params);
    }

    /**
     * Converts the gallery's selected position with bannerAdapter.getRealPosition before marking
     * it on the indicator, and hides the indicator when there is one page or none.
     */
    private void updateIndicator() {
        if (bannerAdapter == null || banners == null) {
            return;
        }
        if (banners.size() > 1) {
            int position = bannerGallery.getSelectedItemPosition();
            int pos = bannerAdapter.getRealPosition(position);
            circleIndicator.setCirclePoints(banners.size(), pos);
            circleIndicator.setVisibility(View.VISIBLE);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * Wraps each occurrence of the keyword, or of each keyword part, in a font tag of
     * highlightColor and sets the result as HTML. The split uses only the first separator found,
     * in this order: space, ASCII comma, full-width comma. For example, "red shoe" on "red leather
     * shoe" colours both "red" and "shoe". Matching is the exact, case-sensitive text of
     * String.replace.
     */
    public void highlightKeyword(String str, TextView txView) {
        if (TextUtils.isEmpty(keyword) || txView == null) {
            return;
        }
        if (txView != null) {
            txView.setText(str);
        }
        // The trimmed keyword is stored back in the field, so it is also the value later passed on
        // to similar-item screens.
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
                if (txView != null) {
                    str = str.replace(keywords[i], "<font color ='" + highlightColor + "'>" + keywords[i] + "</font>");
                }
            }
            if (txView != null) {
                txView.setText(Html.fromHtml(str));
            }
        } else {
            if (txView != null) {
                txView.setText(Html.fromHtml(str.replace(keyword, "<font color ='" + highlightColor + "'>" + keyword + "</font>")));
            }
        }
    }

    /**
     * Replaces item.couponLink with the server's link when that link is non-empty; failures are
     * ignored and the Intent's link stays. buyItem, openJdApp, openPinduoduo and the share action
     * read the field later, so the link they use depends on whether this reply has arrived.
     */
    private void loadCouponLink() {
        if (itemService == null) {
            itemService = new JDItemsClient(this);
        }
        itemService.loadItemCoupon(item.platform, item.itemId, item.couponLink, new ProtocolResponse(ItemCouponBean.class) {
            @Override
            public void success(Object data, long id) {
                handleCouponResult((ItemCouponBean) data, id);
            }

            public void handleCouponResult(ItemCouponBean item, long id) {
                if (item != null && !TextUtils.isEmpty(item.couponLink)) {
                    // The callback parameter is also named item, so the outer qualifier is needed
                    // to reach the activity's field.
                    ItemActivity.this.item.couponLink = item.couponLink;
                }
            }

            @Override
            public void fail(int code, String message) {
            }
        });
    }

    /**
     * Only JINGDONG items request detail images; the result goes to the Handler as stateSeven,
     * unless the activity is finishing.
     */
    private void loadJdDetail() {


        if (item.platform == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
            new com.mivimex.yoquan.api.detail.JDItemDetailClient().fetchImageList(item.itemId, new ProtocolResponse() {
                @Override
                public void success(Object data, long id) {
                    handleDetailResult((JDItemDetailModel) data, id);
                }

                public void handleDetailResult(JDItemDetailModel item, long id) {
                    LogUtils.i("ItemActivity", "JDItemDetailModel=" + JsonUtils.toJson(item));
                    if (!isFinishing()) {
                        Message message = handler.obtainMessage();
                        message.what = stateSeven;
                        message.obj = item;
                        message.sendToTarget();
                    }
                }

                @Override
                public void fail(int code, String message) {
                }
            });
        }
    }

    /**
     * Stores the returned list in items and posts stateTwo so the grid is updated from the
     * Handler. A finishing activity or a null list or Handler skips both steps.
     */
    private void loadSimilarItems() {
        if (itemService == null) {
            itemService = new JDItemsClient(this);
        }
        itemService.loadJDItemsByItemId(item.platform, item.itemId, new ProtocolResponse() {
            @Override
            public void success(Object data, long id) {
                handleItemsResult((List<JDItems>) data, id);
            }

            public void handleItemsResult(List<JDItems> list, long id) {
                if (!isFinishing()) {
                    if (list != null && handler != null) {
                        items = list;
                        handler.sendEmptyMessage(stateTwo);
                    }
                }
            }

            @Override
            public void fail(int code, String message) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes the added detail images, drops queued messages such as the delayed stateOne, and
     * nulls the Handler so the similar-items callback's null check stops it from posting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imagesLayout != null) {
            imagesLayout.removeAllViews();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        UMShareAPI.get(this).release();
        detailRequest = null;
    }


    /**
     * Base-class message hook; this screen's messages go through the Handler built in
     * scheduleRefresh instead.
     */
    @Override
    protected void handlerMessage(Message msg) {
    }

    /**
     * Forwards the result to UMShareAPI so the share SDK can complete, then reports a share for
     * item.id, but only for the two request codes listed and while the activity is not finishing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, intent);
        Log.i("GoodsDetailedActivity", "onActivityResult requestCode " + requestCode + "; resultCode=" + resultCode);
        if (!isFinishing() && shareManager != null && item != null
                && (requestCode == 10103 || requestCode == 10104)) {
            shareManager.reportShare(0, item.id);
        }

    }

    @Override
    public void onClick(View v) {
        // The three buy-related views all lead to handleBuyClick, and the back view only finishes
        // the activity.
        switch (v.getId()) {
            case R.id.left_image_layout:
                finish();
                break;
            case R.id.lay_gobuy:
            case R.id.txt_gobuy:
            case R.id.layout_quan:
                handleBuyClick();
                break;
            case R.id.layout_share:
                if (item != null) {
                    // The title joins the platform name, a fixed suffix and the converted
                    // itemEndPrice. The description reuses the title when itemEndPrice is positive
                    // and otherwise uses a fixed promotional line.
                    String title = EnumConfig.MallPlatform.getName(item.platform) + "导购-" + NumberUtils.changeF2Y(item.itemEndPrice);
                    String desc  = (item.itemEndPrice > 0 ? title : (EnumConfig.MallPlatform.getName(item.platform) + "导购-商品优惠券-用APP购物省钱又赚钱"));
                    // Defaults to couponLink. For TAOBAO or TIANMAO with a configured
                    // shareGoodUrl, it becomes that base plus itemId and inviteCode query
                    // parameters, and PDD shares itemLink instead.
                    String shareUrl = item.couponLink;
                    if (item.platform == EnumConfig.MallPlatform.TAOBAO.getPlatform() || item.platform == EnumConfig.MallPlatform.TIANMAO.getPlatform()) {
                        if (AppManager.config != null && !TextUtils.isEmpty(AppManager.config.shareGoodUrl)) {
                            //淘宝或天猫商品分享配置的领券页链接
                            shareUrl = AppManager.config.shareGoodUrl + "?itemId=" + item.itemId + "&inviteCode=" + AppManager.getInviteCode();
                        }
                    } else if (item.platform == EnumConfig.MallPlatform.PDD.getPlatform()) {
                        shareUrl = item.itemLink;
                    }

                    shareManager.share(ItemActivity.this, item.itemName, desc, item.itemImg, shareUrl, shareListener);

                    Properties properties = new Properties();
                    properties.put("shareUrl", shareUrl);
                    properties.put("shareType", "goods");
                    // Records analytics event 4 with the final share URL, whether or not the user
                    // completes the share.
                    Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(4), properties);
                }
                break;
            default:
                break;
        }
    }

    /**
     * TIANMAO and TAOBAO are the platforms opened through the trade SDK; JINGDONG and PDD open
     * their own apps or pages. A logged-in user (userId > 0) on any other platform goes straight
     * to openJdApp or openPinduoduo, or does nothing when the platform is neither; this path skips
     * buyItem's analytics. TAOBAO or TIANMAO with relationId > 0 goes to buyItem. Every other case
     * shows the dialog.
     */
    private void handleBuyClick() {
        boolean isWebView = item.platform == EnumConfig.MallPlatform.TIANMAO.getPlatform() || item.platform == EnumConfig.MallPlatform.TAOBAO.getPlatform();
        if (AppManager.getUserId() > 0) {
            if (!isWebView) {
                if (item.platform == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {    //京东直接跳转APP购买
                    openJdApp();
                } else if (item.platform == EnumConfig.MallPlatform.PDD.getPlatform()) {
                    openPinduoduo();
                }
                return;
            } else if (AppManager.getRelationId() > 0) {
                buyItem();
                return;
            }
        }

        // Defaults to the login wording; the two checks below pick the TAOBAO/TIANMAO login text
        // or the authorization-only text.
        String cancelStr = "去登录";
        String msg = "登录购买才可以返现金哦，月入万元等你来拿，现在去登录授权吧！";
        if (isWebView) {
            msg = "登录后并绑定淘宝授权，才可以返现金哦，月入万元等你来拿，现在去登录授权吧！";
        }
        // Example: userId 5, relationId 0 on a TAOBAO item gives the authorization message and
        // button, and the positive button then calls TaobaoAuthHelper.loginTaobao.
        if (AppManager.getUserId() > 0 && AppManager.getRelationId() == 0) {
            cancelStr = "去授权";
            msg = "绑定淘宝授权，才可以返现金哦，月入万元等你来拿，现在去绑定淘宝授权吧！";
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("登录授权温馨提示")
                .content(msg)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .positiveText(cancelStr)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (getApplicationContext() != null) {
                            // The same test as above picks the action: authorization for a
                            // logged-in user without a relation id, otherwise the SMS login
                            // screen.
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
                })
                .negativeText("直接购买")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The negative button skips login and buys directly, even for a guest.
                        dialog.dismiss();
                        buyItem();
                    }
                });
        builder.build().show();
    }

    /**
     * Opens the platform's purchase path and then records analytics event 201. That event sends
     * item.id as goodId, while event 200 in bindItemData sends item.itemId.
     */
    private void buyItem() {
        if (item != null) {
            if (item.platform == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {    //京东直接跳转APP购买
                openJdApp();
            } else if (item.platform == EnumConfig.MallPlatform.PDD.getPlatform()) {
                openPinduoduo();
            } else {
                openAlibcPage(item.couponLink);
            }

            Properties properties = new Properties();
            properties.put("userId", AppManager.getUserId());
            properties.put("goodId", item.id);
            properties.put("goodName", item.itemName);
            properties.put("price", NumberUtils.changeF2Y(item.itemEndPrice));
            properties.put("commission", item.commissionTotal);
            Analytics.getInstance(getApplicationContext()).trackEvent(String.valueOf(201), properties);
        }
    }

    /**
     * Passed to shareManager.share; every callback only writes a log line.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.i("GoodsDetailedActivity", "UMShareListener onStart");
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("GoodsDetailedActivity", "微信分享会回调,QQ分享不回调--UMShareListener onResult");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.i("GoodsDetailedActivity", "UMShareListener onError");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("GoodsDetailedActivity", "UMShareListener onCancel");

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Opens another ItemActivity for the tapped similar item and passes the keyword on so its
        // name is highlighted the same way; an index error or any other exception is caught and
        // printed.
        try {
            if (items.get(position) != null) {
                JDItems item = items.get(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), ItemActivity.class);
                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With couponPrice zero or below, opens the item's detail page by itemId with the "shop" biz
     * code; otherwise opens item.couponLink by URL. Both use the native open type, and a -1
     * failure code shows a toast. The progress toast at the end shows in both cases, before any
     * result is known.
     */
    public void openAlibcPage(String url) {
        AlibcDetailPage page = new AlibcDetailPage(item.itemId);

        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
        taokeParams.setPid("YOUR_TAOKE_PID");

        if (item.couponPrice <= 0) {
            HashMap<String, String> trackParam = new HashMap<>();
            AlibcTrade.openByBizCode(this, page, null, new WebViewClient(), new WebChromeClient(), "shop", showParams, taokeParams, trackParam, new AlibcTradeCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    if (code == -1) {
                        Toast.makeText(ItemActivity.this, "唤端失败，失败模式为none", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTradeSuccess(AlibcTradeResult tradeResult) {
                }
            });

        } else {
            HashMap<String, String> trackParam = new HashMap<>();
            AlibcTrade.openByUrl(ItemActivity.this, "", item.couponLink, null, new WebViewClient(), new WebChromeClient(), showParams, taokeParams, trackParam,
                    new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == -1) {
                                Toast.makeText(ItemActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        }
        ToastUtils.showToastShort(getApplicationContext(), "正在打开手机淘宝，请稍后!");


    }

    /**
     * Status callback for openJdApp; it ignores every status.
     */
    OpenAppAction openAppAction = new OpenAppAction() {
        @Override
        public void onStatus(int status, String url) {
        }
    };

    /**
     * Opens item.couponLink through the Kepler web-view service with an empty attach parameter.
     */
    private void openJdApp() {

        KeplerAttachParameter attach = new KeplerAttachParameter();

        KeplerApiManager.getWebViewService().openAppWebViewPage(getActivity(), item.couponLink, attach, openAppAction);

    }

    /**
     * When the app package is installed, a couponLink starting with "pinduoduo" is used as the
     * deep link. Otherwise a deep link is built from itemId and the user id. When the app is not
     * installed, itemLink opens in the browser with a long toast.
     */
    private void openPinduoduo() {
        if (AppInstallChecker.isAppInstalled(getApplicationContext(), "com.xunmeng.pinduoduo")) {
            Intent intent = null;
            if (!TextUtils.isEmpty(item.couponLink) && item.couponLink.startsWith("pinduoduo")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.couponLink));
            } else {
                String uri = "pinduoduo://com.xunmeng.pinduoduo/duo_coupon_landing.html?goods_id=" + item.itemId
                        + "&pid=YOUR_PDD_PID&customParameters=" + AppManager.getUserId()
                        + "&authDuoId=200005&cpsSign=YOUR_CPS_SIGN&duoduo_type=2";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
            startActivity(intent);
            LogUtils.d("couponLink->" + item.couponLink);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.itemLink));
            SystemUtils.openBrowser(this, item.itemLink);
            ToastUtils.showToastLong(getApplicationContext(), "您没有安装拼多多，使用浏览器打开体验会更好哦");
        }
    }

    private void handleItems(Items items) {
    }


}
