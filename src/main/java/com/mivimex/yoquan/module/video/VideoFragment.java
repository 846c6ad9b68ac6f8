/*
 * Plays the short video of one goods item in a pager page and offers shopping, sharing and
 * share-code actions for it. bindViews reads the item and its index from the fragment arguments
 * and fills the texts. It then creates a looping TXVodPlayer, which starts at once only if the
 * page was already marked visible. Later visibility changes start or pause the player, and
 * onResume, onPause and onDestroy follow the fragment lifecycle. fetchItemDetail fills coupon_url
 * and tkl on the shared item without blocking, and the click handlers read both values.
 */
package com.mivimex.yoquan.module.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.analytics.tracker.Analytics;
import com.bin.common.base.BaseFragment;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.ActivityUtil;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.ShareHelper;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.google.inject.Inject;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 视频播放
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys read in bindViews; EXTRA_ITEM_DATA must hold a Serializable Items.
     */
    public static final String EXTRA_ITEM_DATA = "ITEM_DATA";
    public static final String EXTRA_ITEM_INDEX = "ITEM_INDEX";

    TXCloudVideoView videoView;
    DrawerLayout drawerLayout;
    ImageViewCompat coverImage;
    CircleImageView avatarImage;
    TextView titleText;
    TextView descText;
    TextView heartIconText;
    TextView shareIconText;
    TextView saleText;
    TextView commissionText;

    /**
     * Stored in onAttach and used to build the player in bindViews.
     */
    protected Context context;
    //是否视频加载完成
    protected boolean isLoadCompleted;

    @Inject
    ShareHelper shareHelper;
    private GoodsApiClient itemApi;
    private Items item;

    private View rootView;
    /**
     * Set once the view is inflated; it is only used in the visibility log.
     */
    private boolean isViewCreated;
    private boolean isVisibleToUser;

    private TXVodPlayer vodPlayer;

    private MaterialDialog tklDialog;
    private String TAG = "VideoFragment";
    private String videoUrl = "http://videos.example/public/attachment/201803/100651/201803141625005241.mp4";
    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_video, container, false);
        bindViews(view);
        isViewCreated = true;
        rootView = view;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the view exists, which is why this log includes
        // both the view and the player state.
        LogUtils.i(TAG, "index=" + itemIndex + "; isVisibleToUser=" + isVisibleToUser + "; isLoadCompleted=" + isLoadCompleted + "; isViewCreated=" + isViewCreated + "; mVodPlayer=" + vodPlayer);

        // The field remembers a pending "play on creation" request: it is true only when visible
        // and isLoadCompleted is false, and bindViews reads it.
        if (isVisibleToUser && !isLoadCompleted) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }

        if (vodPlayer == null){
            return;
        }

        // This branch uses the parameter, not the field, so a visible page restarts the URL even
        // when isLoadCompleted is true.
        if (isVisibleToUser) {
            vodPlayer.startPlay(videoUrl);
        } else {
            vodPlayer.pause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the field changes here; the player is neither started nor paused.
        this.isVisibleToUser = !hidden;
    }

    private int itemIndex = 0;

    protected void bindViews(View view) {

        videoView = (TXCloudVideoView) view.findViewById(R.id.txv_video);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.dl_back_play);
        coverImage = (ImageViewCompat) view.findViewById(R.id.img_cover);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        heartIconText = (TextView) view.findViewById(R.id.tv_heart_icon);
        shareIconText = (TextView) view.findViewById(R.id.tv_share_icon);
        saleText = (TextView) view.findViewById(R.id.iv_sale);
        avatarImage = (CircleImageView) view.findViewById(R.id.img);
        commissionText = (TextView) view.findViewById(R.id.txt_commission);

        // The item is dereferenced right after it is read, so arguments without EXTRA_ITEM_DATA
        // throw a NullPointerException here.
        itemIndex = getArguments().getInt(EXTRA_ITEM_INDEX, 0);
        item = (Items) getArguments().getSerializable(EXTRA_ITEM_DATA);

        // The page's own video URL replaces the field's initial value before any startPlay call.
        videoUrl = item.dyVideoUrl;
        titleText.setText(item.dyVideoTitle);
        descText.setText(item.item_desc);
        heartIconText.setText(String.valueOf(item.dyVideoLikeCount));
        shareIconText.setText(String.valueOf(item.dyVideoShareCount));
        saleText.setText(String.valueOf(item.sale_month));
        // The commission amount is formatted by NumberUtils.changeF2Y between a fixed label and
        // unit.
        commissionText.setText("分享赚:" + NumberUtils.changeF2Y(item.getUserCommission()) + "元");

        view.findViewById(R.id.ll_go_shoping).setOnClickListener(this);
        view.findViewById(R.id.img_cat).setOnClickListener(this);
        view.findViewById(R.id.ll_commission).setOnClickListener(this);
        view.findViewById(R.id.ll_share).setOnClickListener(this);
        view.findViewById(R.id.ll_tkl).setOnClickListener(this);

        avatarImage.setOnClickListener(this);

        AppManager.getImageLoader().loadImage(item.item_picture, avatarImage, R.drawable.no_image);

        // One player is created per view creation and bound to this page's video view. It loops
        // until onDestroy or the next view creation stops it.
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
        }
        vodPlayer = new TXVodPlayer(context);
        vodPlayer.setPlayerView(videoView);
        // 循环播放
        vodPlayer.setLoop(true);

        // Starts playback only if setUserVisibleHint marked this page visible before its view was
        // created.
        if (this.isVisibleToUser) {
            vodPlayer.startPlay(videoUrl);
        }

        AppManager.getImageLoader().loadImage(item.dyFirstFrame, coverImage, R.drawable.no_image);

        // Issued after the views are filled; the reply updates the item and not the views.
        fetchItemDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page resumes its player; offscreen pages stay paused.
        if (vodPlayer != null && getUserVisibleHint()) {
            vodPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped before its view is destroyed.
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true); // true代表清除最后一帧画面
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    private void enlargeDrawerEdge(Activity activity, DrawerLayout drawerLayout, float factor) {
        if (activity == null || drawerLayout == null) {
            return;
        }

        try {
            // 找到 ViewDragHelper 并设置 Accessible 为true
            Field rightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");//Right
            rightDraggerField.setAccessible(true);
            ViewDragHelper rightDragger = (ViewDragHelper) rightDraggerField.get(drawerLayout);

            // 找到 edgeSizeField 并设置 Accessible 为true
            Field edgeSizeField = rightDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(rightDragger);

            // 设置新的边缘大小
            Point displaySize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            edgeSizeField.setInt(rightDragger, Math.max(edgeSize, (int) (displaySize.x * factor)));
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Nothing is fetched without an item; the API client is created once and reused.
     */
    private void fetchItemDetail() {
        if (item == null) {
            return;
        }
        if (itemApi == null) {
            itemApi = new GoodsApiClient(AppManager.getContext());
        }

        itemApi.getItemInfo(item.item_source_id, new ProtocolResponse(Items.class) {
            @Override
            public void success(Object data, long timestamp) {
                onItemDetailLoaded((Items) data, timestamp);
            }

            @Override
            public void fail(int code, String message) {

            }

            // A non-empty coupon_url from the reply overwrites the item's value. tkl takes the
            // reply's tkl, or else the item's coupon_url. Example: a reply with an empty tkl and
            // coupon_url "C" leaves item.tkl equal to "C".
            public void onItemDetailLoaded(Items item1, long timestamp) {
                if (item1 != null && !TextUtils.isEmpty(item1.coupon_url)) {
                    if (item != null) {
                        item.coupon_url = item1.coupon_url;
                    }
                }
                if (item1 != null && !TextUtils.isEmpty(item1.tkl)) {
                    item.tkl = item1.tkl ;
                } else {
                    item.tkl = item.coupon_url;
                }
            }

        });
    }

    /**
     * If coupon_explain is empty, it is first filled from getCouponpriceText. If it is still
     * empty, the item's detail page is opened by its source id with the "shop" biz code; otherwise
     * coupon_url is opened directly. Both paths use the native open type, and the "opening" toast
     * is shown right after either request is issued.
     */
    public void showDetail(String url) {
        LogUtils.i(TAG, "showDetail=" + JsonUtils.toJson(item));

        if (TextUtils.isEmpty(item.coupon_explain)) {
            item.coupon_explain = item.getCouponpriceText();
        }


        // 详情页面
        AlibcDetailPage alibcDetailPage = new AlibcDetailPage(item.item_source_id);

        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");

        // 打开详情页面
        if (TextUtils.isEmpty(item.coupon_explain)) {
            Map<String, String> trackParams = new HashMap<String, String>();
            AlibcTrade.openByBizCode(getActivity(),
                    alibcDetailPage,
                    null,
                    new WebViewClient(),
                    new WebChromeClient(),
                    "shop",
                    alibcShowParams,
                    alibcTaokeParams,
                    trackParams,
                    new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            //打开电商组件成功处理
                            AlibcLogger.i("GoodsDetailedActivity", "open detail page success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            //打开电商组件失败处理
                            AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                            // Only code -1 gets a toast; other failure codes are only logged.
                            if (code == -1) {
                                Toast.makeText(getActivity(), "唤端失败，失败模式为none", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Map<String, String> trackParams = new HashMap<String, String>();
            AlibcTrade.openByUrl(getActivity(), "", item.coupon_url, null,
                    new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParams,
                    new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            //打开电商组件成功处理
                            AlibcLogger.i("GoodsDetailedActivity", "request success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            //打开电商组件失败处理
                            AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                            if (code == -1) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        ToastUtils.showToastShort(AppManager.getContext(), "正在打开手机淘宝，请稍后!");
    }

    @Override
    public void onClick(View v) {
        // Every action reads the item, so clicks before it is set do nothing.
        if (item == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.img:
            case R.id.ll_go_shoping:
                // Avatar and go-shopping clicks both open the detail screen with the whole item as
                // a serializable extra.
                Intent detailIntent = new Intent(getActivity(), GoodsDetailedActivity.class);
                detailIntent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
                startActivity(detailIntent);
                break;
            case R.id.img_cat:
            case R.id.ll_commission:
                showDetail(item.coupon_url);
                break;
            case R.id.ll_share:
                if (item == null) {
                    return;
                }
                if (shareHelper == null) {
                    shareHelper = new ShareHelper();
                }
                // When the voucher price is zero or below, the formatted price is replaced by a
                // fixed slogan.
                String desc = EnumConfig.MallPlatform.getName(item.item_source) + "导购" + "-" + NumberUtils.changeF2Y(item.item_voucher_price);
                if (item.item_voucher_price <= 0) {
                    desc = EnumConfig.MallPlatform.getName(item.item_source) + "导购" + "-商品优惠券-用APP购物省钱又赚钱";
                }
                // The share URL defaults to coupon_url. A configured shareVideoGoodUrl wins over
                // shareGoodUrl, and either gets the item id and invite code appended. Example:
                // base B, id 123 and invite code AB give B + "?itemId=123&inviteCode=AB".
                String shareUrl = item.coupon_url;
                if (AppManager.config != null) {
                    if (!TextUtils.isEmpty(AppManager.config.shareVideoGoodUrl)) {
                        shareUrl = AppManager.config.shareVideoGoodUrl + "?itemId=" + item.item_source_id + "&inviteCode=" + AppManager.getInviteCode();
                    } else if (!TextUtils.isEmpty(AppManager.config.shareGoodUrl)) {
                        shareUrl =AppManager.config.shareGoodUrl + "?itemId=" + item.item_source_id + "&inviteCode=" + AppManager.getInviteCode();
                    }
                }
                shareHelper.share(getActivity(), item.item_title, desc, item.item_picture, shareUrl, null);
                // 行为跟踪
                Properties properties = new Properties();
                properties.put("shareUrl", shareUrl);
                properties.put("shareType", "goods");
                // Logs a share event coded "4" with the URL and the type "goods".
                Analytics.getInstance(AppManager.getContext()).track(String.valueOf(4), properties);
                break;
            case R.id.ll_tkl:
                // An empty tkl means fetchItemDetail has not filled it yet, so the user is asked
                // to retry instead of getting a dialog.
                if (item == null || TextUtils.isEmpty(item.tkl)) {
                    ToastUtils.showToastShort(getActivity(), "淘口令正在获取中，请稍后再试!");
                    return;
                }
                // The same URL choice as in the share case, reassigned to the variable declared
                // there.
                shareUrl = item.coupon_url;
                if (AppManager.config != null) {
                    if (!TextUtils.isEmpty(AppManager.config.shareVideoGoodUrl)) {
                        shareUrl = AppManager.config.shareVideoGoodUrl + "?itemId=" + item.item_source_id + "&inviteCode=" + AppManager.getInviteCode();
                    } else if (!TextUtils.isEmpty(AppManager.config.shareGoodUrl)) {
                        shareUrl =AppManager.config.shareGoodUrl + "?itemId=" + item.item_source_id + "&inviteCode=" + AppManager.getInviteCode();
                    }
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.cancelable(true);
                builder.canceledOnTouchOutside(true);
                View tklView = LayoutInflater.from(getActivity()).inflate(R.layout.view_goods_tkl, null);

                EditText linkText = (EditText) tklView.findViewById(R.id.edt_tkl);
                String title = item.tkl + " [复制打开淘宝]";
                title += "\n[在售价]￥" + NumberUtils.changeF2Y(item.item_price);
                // The post-voucher price line shows the voucher price when it is above zero;
                // otherwise it shows the normal price with no currency sign.
                title += "\n[卷后价]" + (item.item_voucher_price > 0 ? "￥" + NumberUtils.changeF2Y(item.item_voucher_price) : NumberUtils.changeF2Y(item.item_price));
                title += "\n----------------------------------------";
                title += "\n" + shareUrl;
                title += "\n----------------------------------------";
                title += "\n[优券购物-自购省钱、分享赚钱]";

                linkText.setText(title);
                // Not focusable, so the text is shown but cannot be typed into; the copy button
                // reads it as shown.
                linkText.setFocusable(false);
                tklView.findViewById(R.id.lay_gobuy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(linkText.getText().toString())) {
                            return;
                        }
                        ActivityUtil.copyTextPutNative(getActivity(), linkText.getText().toString());
                        ToastUtils.showToastShort(getActivity(), "复制淘口令成功!");
                        // The dialog is stored in a field so that this listener, created before
                        // the dialog is built, can dismiss it.
                        if (tklDialog != null) {
                            tklDialog.dismiss();
                        }
                    }
                });
                builder.customView(tklView, false);
                // Each tap builds a new dialog, and the field then points to the latest one.
                tklDialog = builder.build();
                tklDialog.show();
                break;
        }
    }
}
