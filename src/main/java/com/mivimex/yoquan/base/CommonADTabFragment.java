/*
 * Builds the header sections of a home-style tab fragment: a rotating banner, a grid of shortcut
 * icons, a vertical headline strip, and a block holding subject, plate, brand and two horizontal
 * item rows. Each init method inflates its view with no parent, so the caller attaches it, and
 * most return early when their view already exists so repeat calls do nothing. initPlateLayout,
 * initBrandLayout, initPddLayout and initJdLayout read views from subjectView and return while it
 * is null; initSubjectLayout builds it and then calls all four. initScreenBanner uses
 * toutiaoLayout, which initIconLayout sets. Data come from AppManager's static caches or from API
 * callbacks that toggle each section's visibility, and clicks open activities, an in-app web page
 * or one of the two shopping SDKs.
 */
package com.mivimex.yoquan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.stat.analytics.Analytics;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.ToastUtils;
import com.bin.common.widget.BannerGallery;
import com.bin.common.widget.CircleIndicator;
import com.bin.common.widget.NoScrollGridView;
import com.bin.common.widget.vertical.VerticalBannerView;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.BannerAdapter;
import com.mivimex.yoquan.adapter.CommonWebAdapter;
import com.mivimex.yoquan.adapter.HomeBrandAdapter;
import com.mivimex.yoquan.adapter.HomePddAdapter;
import com.mivimex.yoquan.adapter.HomeVerticalBannerAdapter;
import com.mivimex.yoquan.adapter.SubjectAdapter;
import com.mivimex.yoquan.api.AppApiClient;
import com.mivimex.yoquan.api.BrandApiClient;
import com.mivimex.yoquan.api.SubjectClient;
import com.mivimex.yoquan.model.BannerModel;
import com.mivimex.yoquan.model.Brand;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.model.GoodsModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.Subject;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.activity.LianTongKaActivity;
import com.mivimex.yoquan.module.item.PlateItemsActivity;
import com.mivimex.yoquan.module.main.GoodsFromClassActivity;
import com.mivimex.yoquan.module.main.GoodsFromSubjectActivity;
import com.mivimex.yoquan.module.main.PanicBuyActivity;
import com.mivimex.yoquan.module.main.RankListActivity;
import com.mivimex.yoquan.module.main.TabHomeGoodsPriceActivity;
import com.mivimex.yoquan.module.main.jd.JDMainActivity;
import com.mivimex.yoquan.module.main.pdd.PddMainActivity;
import com.mivimex.yoquan.module.talent.TalentArticleListActivity;
import com.mivimex.yoquan.module.user.ChannelWebActivity;
import com.mivimex.yoquan.refresh.ClickThrottle;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Acts as the click listener for every shortcut in the icon grid; onClick dispatches on the
 * clicked view's id.
 */
public class CommonADTabFragment extends CommonTabFragment implements View.OnClickListener {
    public static final String pageIndexKey = "KEY_PAGE_INDEX";
    private String logTag = "CommonADTabFragment";
    protected Map<Integer, Object> pageCache;

    public int spanCount = 3;
    public int pageSize = 12;
    /**
     * Module index passed to AppManager.getBannersByModule in initBanner, so it decides which
     * banners this tab shows; it starts as the unknown category.
     */
    protected int categoryIndex = EnumConfig.GoodsCategory.unknown.getIndex();

    /**
     * Stops banner auto-scrolling when the view hierarchy is torn down. bannerGallery stays null
     * when initBanner found no banners, hence the null check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerGallery != null) {
            bannerGallery.stopAutoScroll();
        }
    }

    //-----banner-----
    protected View bannerView;
    protected BannerGallery bannerGallery;
    protected BannerAdapter bannerAdapter;
    protected List<BannerModel> banners;
    protected CircleIndicator circleIndicator;

    //-----icon list-----
    protected View iconLayout;

    /**
     * Inflates the shortcut grid once and registers this fragment for every tappable cell. The
     * four statements after the recommend listener relabel two cells with a new icon and text; the
     * click targets stay layout_recommend and layout_ranking.
     */
    protected void initIconLayout() {
        if (iconLayout != null) {
            return;
        }
        iconLayout = getActivity().getLayoutInflater().inflate(R.layout.home_icon_layout, null);
        iconLayout.findViewById(R.id.layout_new).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_price).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_ranking).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_recommend).setOnClickListener(this);
        ((ImageView) iconLayout.findViewById(R.id.icon_recommend_home)).setImageResource(R.drawable.icon_5g);
        ((TextView) iconLayout.findViewById(R.id.txt_recommend_home)).setText("免费领卡");
        ((ImageView) iconLayout.findViewById(R.id.icon_rank)).setImageResource(R.drawable.icon_jd_select);
        ((TextView) iconLayout.findViewById(R.id.txt_rank)).setText("京东");
        iconLayout.findViewById(R.id.layout_nine_to_nine).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_timebuy).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_daren).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_baokuan).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_feizhu).setOnClickListener(this);
        iconLayout.findViewById(R.id.layout_jingdong).setOnClickListener(this);

        // The headline strip lives inside the icon layout, so initScreenBanner can only show it
        // after this method has run.
        toutiaoLayout = iconLayout.findViewById(R.id.layout_toutiao);
    }

    //-----subject layout start-----
    protected List<Subject> subjects;
    protected View subjectView;
    protected View subjectLayout;
    protected SubjectAdapter subjectAdapter;
    protected NoScrollGridView subjectGrid;

    //-----plate webs-----
    protected View plateLayout;
    protected CommonWebAdapter plateAdapter;
    protected NoScrollGridView plateGrid;
    protected List<CommonWebModel> plates;

    //-----brand layout-----
    protected View brandLayout;
    protected RecyclerView brandRecycler;
    protected HomeBrandAdapter brandAdapter;

    //pdd
    protected View pddLayout;
    protected RecyclerView pddRecycler;
    protected HomePddAdapter pddAdapter;

    //jd
    protected View jdLayout;
    protected RecyclerView jdRecycler;
    protected HomePddAdapter jdAdapter;

    /**
     * Inflates the subject block, wires its grid, and starts the subject request; it also chains
     * the plate, brand and two item-row sections, which live in the same inflated view.
     */
    protected void initSubjectLayout() {
        if (subjectView != null) {
            return;
        }
        subjectView = getActivity().getLayoutInflater().inflate(R.layout.home_subject_layout, null);
        subjectLayout = subjectView.findViewById(R.id.layout_subject);
        // Hidden until a non-empty subject list arrives, so an empty grid never shows while
        // loading or after a failure.
        subjectLayout.setVisibility(View.GONE);
        subjectGrid = subjectView.findViewById(R.id.grid_view);
        // An empty list gives the adapter and the click handler a non-null list before the request
        // returns.
        subjects = new ArrayList<>();
        subjectAdapter = new SubjectAdapter(getActivity());
        subjectAdapter.setSubjects(subjects);
        subjectGrid.setAdapter(subjectAdapter);
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // An out-of-range position throws and is swallowed by the catch, so a stale
                    // tap opens nothing.
                    Subject subject = subjects.get(position);
                    Intent intent = new Intent(getActivity(), GoodsFromSubjectActivity.class);
                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, subject);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        SubjectClient apiClient = new SubjectClient(getActivity());
        apiClient.loadSubjects(new ProtocolResponse<List<Subject>>() {

            @Override
            public void fail(int errorCode, String errorMsg) {
                subjectLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(List<Subject> loaded, long requestTime) {
                // Returns without touching the adapter when the host activity is gone or
                // finishing, or when the response is null or empty; in each case the block stays
                // hidden.
                if (getActivity() == null || getActivity().isFinishing() || loaded == null || loaded.isEmpty()) {
                    subjectLayout.setVisibility(View.GONE);
                    return;
                }
                // The field is replaced along with the adapter's list, so the click handler
                // indexes the same list the grid shows.
                subjects = loaded;
                subjectAdapter.setSubjects(subjects);
                subjectLayout.setVisibility(View.VISIBLE);
            }
        });

        initPlateLayout();
        initBrandLayout();

        initPddLayout();
        initJdLayout();
    }

    /**
     * Shows the plate grid from AppManager.commonWebModels when that cache has items; otherwise it
     * fetches the list and stores the result back into the cache.
     */
    protected void initPlateLayout() {
        if (subjectView == null) {
            return;
        }
        plateLayout = subjectView.findViewById(R.id.layout_plate);
        plateLayout.setVisibility(View.GONE);
        plateGrid = subjectView.findViewById(R.id.grid_plate);

        plates = new ArrayList<>();
        plateAdapter = new CommonWebAdapter(getActivity());
        plateAdapter.setItems(plates);
        plateGrid.setAdapter(plateAdapter);
        plateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    CommonWebModel subject = plates.get(position);
                    // Only entries whose platform equals the JINGDONG platform value open
                    // PlateItemsActivity; taps on any other entry do nothing.
                    if (subject.platform == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                        Intent intent = new Intent(getActivity(), PlateItemsActivity.class);
                        intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, subject);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Replaces the empty list with the shared cache. A non-empty cache skips the network
        // request entirely.
        plates = AppManager.commonWebModels;
        if (plates != null && !plates.isEmpty()) {
            plateAdapter.setItems(plates);
            plateLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Built with the application context rather than the activity.
        AppApiClient apiClient = new AppApiClient(AppManager.getContext());
        apiClient.getCommonWebsSecond(new ProtocolResponse<List<CommonWebModel>>() {

            @Override
            public void fail(int errorCode, String errorMsg) {
                plateLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(List<CommonWebModel> loaded, long requestTime) {
                // The result is cached before the activity check, so it is kept even when the
                // fragment is gone. A null or empty result also lands in the cache, but the check
                // above treats both as missing, so the next call fetches again.
                plates = loaded;
                AppManager.commonWebModels = plates;
                if (getActivity() == null || getActivity().isFinishing() || loaded == null || loaded.isEmpty()) {
                    plateLayout.setVisibility(View.GONE);
                    return;
                }
                plateAdapter.setItems(plates);
                plateLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the brand row from the featured-brand request. The grid manager has one span and
     * horizontal orientation, so it lays the brands out as a single scrolling row, with a divider
     * drawable between items.
     */
    protected void initBrandLayout() {
        if (subjectView == null) {
            return;
        }
        brandLayout = subjectView.findViewById(R.id.layout_brand);
        brandRecycler = subjectView.findViewById(R.id.rv_brand);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        Drawable divider_drawable = getActivity().getResources().getDrawable(R.drawable.item_divider_h);
        dividerItemDecoration.setDrawable(divider_drawable);
        brandRecycler.addItemDecoration(dividerItemDecoration);
        brandRecycler.setLayoutManager(gridLayoutManager);

        brandAdapter = new HomeBrandAdapter(getActivity());
        brandRecycler.setAdapter(brandAdapter);

        BrandApiClient apiClient = new BrandApiClient(getActivity());
        apiClient.getFeaturedBrandList(new ProtocolResponse<List<Brand>>() {

            @Override
            public void fail(int errorCode, String errorMsg) {
                brandLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(List<Brand> loaded, long requestTime) {

                // Removes brands with an empty logo through the iterator, which avoids a
                // ConcurrentModificationException that removing from the list inside a for-each
                // loop would throw.
                if (loaded != null && !loaded.isEmpty()) {
                    Iterator<Brand> iterator = loaded.iterator();
                    while (iterator.hasNext()) {
                        Brand brand = iterator.next();
                        if (TextUtils.isEmpty(brand.brandLogo)) {
                            iterator.remove();
                        }
                    }
                    brandAdapter.setBrands(loaded);
                    brandLayout.setVisibility(View.VISIBLE);
                } else {
                    brandLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses only the AppManager.pddItems cache and makes no request. The row appears only with more
     * than three items: three items hide it, four show it.
     */
    protected void initPddLayout() {
        if (subjectView == null) {
            return;
        }
        pddLayout = subjectView.findViewById(R.id.layout_pdd);
        pddRecycler = subjectView.findViewById(R.id.rv_pdd);
        // A null cache hides the section just as a short one does, and the recycler is then left
        // without a manager or adapter.
        if (AppManager.pddItems == null || AppManager.pddItems.size() <= 3) {
            pddLayout.setVisibility(View.GONE);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            gridLayoutManager.setAutoMeasureEnabled(true);
            gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
            Drawable divider_drawable = getActivity().getResources().getDrawable(R.drawable.item_divider_h);
            dividerItemDecoration.setDrawable(divider_drawable);
            pddRecycler.addItemDecoration(dividerItemDecoration);
            pddRecycler.setLayoutManager(gridLayoutManager);

            pddAdapter = new HomePddAdapter(getActivity());
            pddAdapter.setItems(AppManager.pddItems);
            pddRecycler.setAdapter(pddAdapter);
            pddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as initPddLayout, applied to AppManager.jdItems and reusing HomePddAdapter for
     * the rows; more than three items are needed to show the row.
     */
    protected void initJdLayout() {
        if (subjectView == null) {
            return;
        }
        jdLayout = subjectView.findViewById(R.id.layout_jd);
        jdRecycler = subjectView.findViewById(R.id.rv_jd);
        if (AppManager.jdItems == null || AppManager.jdItems.size() <= 3) {
            jdLayout.setVisibility(View.GONE);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            gridLayoutManager.setAutoMeasureEnabled(true);
            gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
            Drawable divider_drawable = getActivity().getResources().getDrawable(R.drawable.item_divider_h);
            dividerItemDecoration.setDrawable(divider_drawable);
            jdRecycler.addItemDecoration(dividerItemDecoration);
            jdRecycler.setLayoutManager(gridLayoutManager);

            jdAdapter = new HomePddAdapter(getActivity());
            jdAdapter.setItems(AppManager.jdItems);
            jdRecycler.setAdapter(jdAdapter);
            jdLayout.setVisibility(View.VISIBLE);
        }
    }
    //-----banner-----

    protected void initBanner() {
        // Reads the banners for categoryIndex. With none, it creates no views, so bannerView and
        // bannerGallery stay null and onDestroyView skips them.
        banners = AppManager.getBannersByModule(categoryIndex);
        if (banners == null || banners.isEmpty()) {
            return;
        }

        // Builds the banner views only once; a later call still refreshes the banners field above
        // but reuses the existing gallery and adapter.
        if (bannerView != null) {
            return;
        }
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(banners);
        }
        bannerView = getActivity().getLayoutInflater().inflate(R.layout.banner_indicator, null);
        bannerGallery = bannerView.findViewById(R.id.banner);

        // Looks up R.id.viewpager in the host activity and hands it to the gallery. findViewById
        // returns null when the activity has no such view.
        ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
        bannerGallery.setPager(viewPager);
        circleIndicator = bannerView.findViewById(R.id.circle_indicator);
        // The fill is white at about half opacity (alpha 0x80); the stroke is opaque white.
        circleIndicator.setFillColor(Color.parseColor("#80ffffff"));
        circleIndicator.setStrokeColor(Color.parseColor("#ffffffff"));
        bannerGallery.setLongClickable(false);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //预防二次触发
                if (!ClickThrottle.allowAfter1000Ms()) {
                    return;
                }

                try {
                    // Gallery positions can run past the list size, so the adapter maps each one
                    // back into the banners' range before indexing.
                    int realPosition = bannerAdapter.getRealPosition(position);
                    BannerModel bannerModel = banners.get(realPosition);
                    // opentype 0 is a web link. The URL is matched by substring in order, so a URL
                    // containing both "jd.com" and "taobao.com" takes the first branch. Any URL
                    // matching neither opens in ChannelWebActivity with the banner's name and
                    // image.
                    if (bannerModel.opentype == 0) {
                        //网页
                        if (bannerModel.couponurlpub.contains("jd.com")) {
                            openKeplerWebPage(bannerModel.couponurlpub);
                        } else if (bannerModel.couponurlpub.contains("taobao.com")) {
                            openTaobaoUrl(bannerModel.couponurlpub);
                        } else {
                            ChannelWebActivity.openWithImage(getActivity(), bannerModel.name, false, bannerModel.couponurlpub, bannerModel.img);
                        }
                    } else if (bannerModel.opentype == 1) {
                        //商品
                        GoodsModel goods = AppManager.getGoodsById(bannerModel.gid);
                        if (goods != null) {
                            Items item = new Items();
                            item.item_source_id = goods.gid;
                            item.item_source = goods.platformid;
                            item.item_title = goods.name;
                            // Converts the price to hundredths as an int. The cast truncates any
                            // fraction left after the multiply: 12.5 becomes 1250.
                            item.item_price = (int) (goods.price * 100.0);
                            item.coupon_explain = goods.couponprice;
                            item.coupon_url = goods.couponurl;
                            item.coupon_start_time = goods.couponstime;
                            item.coupon_end_time = goods.couponetime;
                            item.item_picture = goods.img;
                            Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
                            startActivity(intent);
                        } else {
                            ChannelWebActivity.openWithImage(getActivity(), bannerModel.name, false, bannerModel.couponurlpub, bannerModel.img);
                        }
                    }
                    //统计 用户点击banner跳转
                    Properties prop = new Properties();
                    prop.put("userId", AppManager.getUserId());
                    prop.put("bannerId", bannerModel.id);
                    prop.put("bannerName", bannerModel.name);
                    prop.put("openType", bannerModel.opentype);
                    Analytics.getInstance((Context) getActivity()).trackEvent(String.valueOf(14), prop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Keeps the dots in step with the gallery whenever the selected item changes, whether by
        // swipe or by auto-scroll.
        bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateBannerIndicator();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A single banner does not auto-scroll; updateBannerIndicator also hides the dots in that
        // case.
        if (banners.size() > 1) {
            bannerGallery.startAutoScroll();
        }
        updateBannerIndicator();
    }

    /**
     * Status callback required by the Kepler web view call; it ignores every status.
     */
    OpenAppAction openAppAction = new OpenAppAction() {
        @Override
        public void onStatus(int i, String s) {

        }
    };

    /**
     * Opens the URL in the Kepler SDK's web view with default attach parameters, reporting to
     * openAppAction.
     */
    private void openKeplerWebPage(String url) {
        KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
        KeplerApiManager.getWebViewService().openAppWebViewPage(getActivity(), url, keplerAttachParameter, openAppAction);
    }

    /**
     * Opens the URL through the Alibc trade SDK with OpenType.Native, passing fresh web clients,
     * the taoke parameters and an empty tracking map.
     */
    public void openTaobaoUrl(String url) {

        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");

        AlibcDetailPage page = new AlibcDetailPage(url);


        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);

        //detail page taokeParams
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
        alibcTaokeParams.setPid("YOUR_TAOKE_PID");
        Map<String, String> trackParams = new HashMap<>();
        AlibcTrade.openByUrl(getActivity(), "", url, null, new WebViewClient(), new WebChromeClient(),
                showParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {


                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        AlibcLogger.i("GoodsDetailedActivity", "request success");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                        // Only error code -1 shows its message to the user; other failures are
                        // logged only.
                        if (code == -1) {
                            Toast.makeText(getActivity(),
                                    msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Shown right after the open call and before its callbacks run, so it appears whether the
        // open later succeeds or fails.
        ToastUtils.showToastShort(AppManager.getContext(), "正在打开手机淘宝，请稍后!");
    }

    /**
     * Redraws the dots for the real selected index. With 4 banners and a gallery position that
     * maps to 2, four dots are drawn with the third filled.
     */
    private void updateBannerIndicator() {
        if (bannerAdapter == null || banners == null) {
            return;
        }
        if (banners.size() > 1) {

            // Read from the gallery here rather than passed in, so the method also works for the
            // initial call in initBanner.
            int adPosition = bannerGallery.getSelectedItemPosition();

            //获取真实索引
            adPosition = bannerAdapter.getRealPosition(adPosition);

            circleIndicator.setCirclePoints(banners.size(), adPosition);
            circleIndicator.setVisibility(View.VISIBLE);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }
    }

    //-----others-----
    protected View toutiaoLayout;

    protected VerticalBannerView verticalBanner;
    private List<Items> openScreenItems;

    /**
     * Shows the headline strip from items saved as JSON under "goods_open_screen_key" in shared
     * preferences. The preference is parsed only while the list is empty, and a parse failure
     * leaves it null, which keeps the strip hidden.
     */
    protected void initScreenBanner() {
        // Hidden first, so the strip stays hidden on every early return below.
        toutiaoLayout.setVisibility(View.GONE);
        if (openScreenItems == null || openScreenItems.isEmpty()) {
            String screenOpenString = (String) SharedPreferencesUtil.getParam(AppManager.getContext(), "goods_open_screen_key", "");
            if (!TextUtils.isEmpty(screenOpenString)) {
                try {
                    openScreenItems = JsonUtils.parse(screenOpenString, List.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (toutiaoLayout == null || openScreenItems == null || openScreenItems.isEmpty()) {
            return;
        }
        toutiaoLayout.setVisibility(View.VISIBLE);

        // A new adapter is built on each call, so calling again rebinds the strip to the current
        // list.
        final HomeVerticalBannerAdapter adapter = new HomeVerticalBannerAdapter(openScreenItems);
        verticalBanner = toutiaoLayout.findViewById(R.id.vertical_banner);
        verticalBanner.setAdapter(adapter);
        adapter.setListener(new HomeVerticalBannerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Object model) {
                if (model != null) {
                    try {
                        Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                        // Each item is cast to Items and handed to the goods detail screen; a
                        // failed cast or launch is caught and ignored.
                        intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (Items) model);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        verticalBanner.start();
    }

    /**
     * Restarts the strip when it exists; before initScreenBanner has built it, this does nothing.
     */
    protected void startScreenBanner() {
        if (verticalBanner != null) {
            verticalBanner.start();
        }
    }

    @Override
    public void onClick(View view) {
        // The literal stays in place unless AppManager reports a positive relation id, whose
        // decimal form then replaces it. The value is appended to the two fixed links below.
        String relationId = "YOUR_RELATION_ID";
        if (AppManager.getRelationId() > 0) {
            relationId = String.valueOf(AppManager.getRelationId());
        }
        switch (view.getId()) {
            // Opens the goods-by-class screen with the R.string.main_class_new title and module id
            // 1.
            case R.id.layout_new:
                openGoodsClass(getString(R.string.main_class_new), 1);
                break;
            // Despite the id's name, this cell opens a fixed web link in ChannelWebActivity, with
            // relationId as the final query value.
            case R.id.layout_jingdong:
                ChannelWebActivity.open(getActivity(), "天猫超市-理想生活上天猫", false, "https://s.click.taobao.com/t?e=m%3D2%26s%3DQZHLFIAnvIhw4vFB6t2Z2jAVflQIoZepMljcGUdc4HdyINtkUhsv0FKbNJtz0YUjRa9FRjbL3xurjRra5eBXZnX5FHtl3qoUkWhufeRL%2FpOdcnTYjCIA%2FUUYJhTZdbIQi3TeFBhhj%2BtKAyDsbdTqUxGIBQCPmFeJbJBdwKCoumU%3D&union_lens=lensId%3AOPT%401582725269%400b1a25bf_0de9_17081c708f2_a9f1%4001&relationId=" + relationId);
                break;
            case R.id.layout_feizhu:
                ChannelWebActivity.open(getActivity(), "飞猪首页-阿里旅行", false, "https://s.click.taobao.com/t?e=m%3D2%26s%3DDrrjaUsNmJocQipKwQzePCperVdZeJviEViQ0P1Vf2kguMN8XjClAuhc6q7BerZD2Va8TtNRMCyrjRra5eBXZnX5FHtl3qoUkWhufeRL%2FpOdcnTYjCIA%2FW6r913w8D2lEQLDuPf6kdzIBFoSlOWI5E9%2FYFgWEAd0Ibkux6FwmrJyeNAoQluSaksXAyi%2Ff%2BHGbwmw6vgIBubIBXCjV0tXIJmucBZGeBDi%2BG4wAEef7us1EhMZemuE4cYMXU3NNCg%2F&relationId="+relationId);
                break;
            // The relabelled recommend cell opens LianTongKaActivity.
            case R.id.layout_recommend:
                Intent intent = new Intent(getActivity(), LianTongKaActivity.class);
                if (!(getActivity() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent);
                break;
            // The price cell opens PddMainActivity with the same two extras openGoodsClass uses.
            case R.id.layout_price:

                Intent intent2 = new Intent(getActivity(), PddMainActivity.class);
                intent2.putExtra("extra_key_category","拼多多商城");
                intent2.putExtra("extra_key",1);
                startActivity(intent2);
                break;
            // The relabelled ranking cell opens JDMainActivity with the same extra keys.
            case R.id.layout_ranking:
                Intent j2 = new Intent(getActivity(), JDMainActivity.class);
                j2.putExtra("extra_key_category","京东商城");
                j2.putExtra("extra_key",1);
                startActivity(j2);
                break;
            case R.id.layout_nine_to_nine:
                Intent intent1 = new Intent(getActivity(), TabHomeGoodsPriceActivity.class);
                if(!(getActivity() instanceof Activity)){
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent1);
                break;
            case R.id.layout_timebuy:
                Intent intent3 = new Intent(getActivity(), PanicBuyActivity.class);
                if(!(getActivity() instanceof Activity)){
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent3);
                break;
            case R.id.layout_daren:

                Intent intent4 = new Intent(getActivity(), TalentArticleListActivity.class);
                if(!(getActivity() instanceof Activity)){
                    intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent4);
                break;
            case R.id.layout_baokuan:
                Intent intent5 = new Intent(getActivity(), RankListActivity.class);
                if(!(getActivity() instanceof Activity)){
                    intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent5);
                break;
        }
    }

    /**
     * Passes the title under "extra_key_category" and the module id under "extra_key"; the PDD and
     * JD screens above receive the same keys.
     */
    private void openGoodsClass(String className, int moduleId) {
        Intent intent = new Intent(getActivity(), GoodsFromClassActivity.class);
        intent.putExtra("extra_key_category",className);
        intent.putExtra("extra_key",moduleId);
        startActivity(intent);
    }

}
