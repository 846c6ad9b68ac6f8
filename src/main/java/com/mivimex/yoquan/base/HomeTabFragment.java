/*
 * Builds the header sections of a home tab page: an icon entrance bar, a subject grid, a plate
 * grid, a horizontal brand row, an auto-scrolling banner gallery and a vertical marquee. Each
 * section starts hidden or empty and is shown only when its data arrives non-empty, whether from a
 * server client callback, a static cache on AppManager or a JSON string in shared preferences.
 * Calls must follow an order: initSubjectView inflates subjectView and then runs initPlateView and
 * initBrandView, which return at once without it. initIconView sets toutiaoLayout, which
 * refreshVerticalBanner needs. Taps open app activities, in-app web pages, or external pages
 * through the Kepler web view service or the Alibc trade SDK. onDestroyView stops the banner auto
 * scroll.
 */
package com.mivimex.yoquan.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mivimex.yoquan.adapter.JdBannerAdapter;
import com.mivimex.yoquan.adapter.CommonWebAdapter;
import com.mivimex.yoquan.adapter.HomeBrandAdapter;
import com.mivimex.yoquan.adapter.HomeVerticalBannerAdapter;
import com.mivimex.yoquan.adapter.SubjectAdapter;
import com.mivimex.yoquan.api.AppApiClient;
import com.mivimex.yoquan.api.BrandApiClient;
import com.mivimex.yoquan.api.SubjectClient;
import com.mivimex.yoquan.refresh.ClickThrottle;
import com.mivimex.yoquan.model.Brand;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.Subject;
import com.mivimex.yoquan.model.banner.JdBannerModel;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.ItemActivity;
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
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @describe 主页上划fragment的基类
 */

public class HomeTabFragment extends CommonTabFragment implements View.OnClickListener {
    public static final String PAGE_INDEX_KEY = "KEY_PAGE_INDEX";
    private String TAG = "HomeTabFragment";
    public int spanCount = 3;
    public int pageSize = 12;

    /**
     * Starts as the unknown category index, and nothing in this class changes it.
     */
    protected int goodsCategory = EnumConfig.GoodsCategory.unknown.getIndex();
    protected Map<Integer, Object> extraData;
    protected View bannerView;
    protected BannerGallery bannerGallery;
    protected JdBannerAdapter bannerAdapter;
    /**
     * Holds the same list object as AppManager.bannerResponse.banners, not a copy. Gallery
     * positions are mapped through bannerAdapter.getRealPosition before they index it.
     */
    protected List<JdBannerModel> banners;
    protected CircleIndicator circleIndicator;

    protected View iconView;

    protected View subjectView;
    protected View subjectLayout;
    protected NoScrollGridView subjectGrid;
    protected SubjectAdapter subjectAdapter;
    /**
     * The click listener reads this field when a tap happens, so it sees the list that
     * onSubjectsLoaded swaps in.
     */
    protected List<Subject> subjects;

    protected View plateLayout;
    protected NoScrollGridView plateGrid;
    protected CommonWebAdapter plateAdapter;
    /**
     * Once loaded, this is the same list as AppManager.commonWebModels, so other instances reuse
     * it without sending a new request.
     */
    protected List<CommonWebModel> plates;

    protected View brandLayout;
    protected RecyclerView brandRecycler;
    protected HomeBrandAdapter brandAdapter;

    protected View toutiaoLayout;
    protected VerticalBannerView verticalBanner;
    /**
     * Parsed from preferences at most until one parse gives a non-empty list; later refreshes
     * reuse it.
     */
    private List<Items> cachedItems;

    /**
     * Stops the automatic scrolling that initBannerView starts when there is more than one banner.
     * The view fields are kept, so the once-only guards in the init methods still see them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerGallery != null) {
            bannerGallery.stopAutoScroll();
        }
    }

    /**
     * 初始化首页图标入口
     */
    protected void initIconView() {
        // Guard makes repeat calls no-ops, so listeners and toutiaoLayout are set only once for
        // each fragment instance.
        if (iconView != null) {
            return;
        }
        // Inflated with a null parent and never attached here, so the caller must add iconView to
        // its own layout.
        iconView = getActivity().getLayoutInflater().inflate(R.layout.home_icon_layout, null);
        iconView.findViewById(R.id.layout_new).setOnClickListener(this);
        iconView.findViewById(R.id.layout_price).setOnClickListener(this);
        iconView.findViewById(R.id.layout_ranking).setOnClickListener(this);
        iconView.findViewById(R.id.layout_recommend).setOnClickListener(this);

        // The recommend and ranking slots get their icon and label replaced in code, whatever the
        // layout declares. onClick sends these ids to LianTongKaActivity and JDMainActivity.
        ImageView icon_recommend = (ImageView) iconView.findViewById(R.id.icon_recommend_home);
        icon_recommend.setImageResource(R.drawable.icon_5g);
        TextView tv_recommend = (TextView) iconView.findViewById(R.id.txt_recommend_home);
        tv_recommend.setText("免费领卡");
        ImageView icon_rank = (ImageView) iconView.findViewById(R.id.icon_rank);
        icon_rank.setImageResource(R.drawable.icon_jd_select);
        TextView tv_rank = (TextView) iconView.findViewById(R.id.txt_rank);
        tv_rank.setText("京东");

        iconView.findViewById(R.id.layout_nine_to_nine).setOnClickListener(this);
        iconView.findViewById(R.id.layout_timebuy).setOnClickListener(this);
        iconView.findViewById(R.id.layout_daren).setOnClickListener(this);
        iconView.findViewById(R.id.layout_baokuan).setOnClickListener(this);
        iconView.findViewById(R.id.layout_feizhu).setOnClickListener(this);
        iconView.findViewById(R.id.layout_jingdong).setOnClickListener(this);

        // Only stored here; refreshVerticalBanner reads it, so initIconView must run before any
        // refresh.
        toutiaoLayout = iconView.findViewById(R.id.layout_toutiao);
    }

    /**
     * 初始化主题
     */
    protected void initSubjectView() {
        // Same once-only guard as initIconView. It also keeps the subject, plate and brand
        // requests from being sent again.
        if (subjectView != null) {
            return;
        }
        subjectView = getActivity().getLayoutInflater().inflate(R.layout.home_subject_layout, null);
        subjectLayout = subjectView.findViewById(R.id.layout_subject);
        // Stays hidden unless the subject request returns a non-empty list while the activity is
        // alive.
        subjectLayout.setVisibility(View.GONE);
        subjectGrid = (NoScrollGridView) subjectView.findViewById(R.id.grid_view);
        subjects = new ArrayList<>();
        subjectAdapter = new SubjectAdapter(getActivity());
        subjectAdapter.setSubjects(subjects);
        subjectGrid.setAdapter(subjectAdapter);
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An out-of-range position or a failed start throws, and the catch only logs it.
                try {
                    Subject subject = subjects.get(position);
                    Intent intent = new Intent(getActivity(), GoodsFromSubjectActivity.class);
                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, subject);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Asynchronous: the grid first shows the empty list set above, and the callback later
        // fills it or keeps the section hidden.
        new SubjectClient(getActivity()).loadSubjects(new ProtocolResponse() {
            @Override
            public void fail(int failCode, String msg) {
                subjectLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data, long serverTime) {
                onSubjectsLoaded((List<Subject>) data, serverTime);
            }

            public void onSubjectsLoaded(List<Subject> items, long serverTime) {
                // Checks that the host activity still exists and is not finishing before it
                // touches the adapter. A null or empty result leaves the section hidden.
                if (getActivity() != null && !getActivity().isFinishing()
                        && items != null && !items.isEmpty()) {
                    subjects = items;
                    subjectAdapter.setSubjects(subjects);
                    subjectLayout.setVisibility(View.VISIBLE);
                } else {
                    subjectLayout.setVisibility(View.GONE);
                }
            }
        });
        // Plates and brands live inside subjectView, so they are set up only after it has been
        // inflated.
        initPlateView();
        initBrandView();
    }

    /**
     * 初始化商城
     */
    protected void initPlateView() {
        // Returns at once unless initSubjectView has already inflated subjectView.
        if (subjectView == null) {
            return;
        }
        plateLayout = subjectView.findViewById(R.id.layout_plate);
        plateLayout.setVisibility(View.GONE);
        plateGrid = (NoScrollGridView) subjectView.findViewById(R.id.grid_plate);
        plates = new ArrayList<>();
        plateAdapter = new CommonWebAdapter(getActivity());
        plateAdapter.setItems(plates);
        plateGrid.setAdapter(plateAdapter);
        plateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    final CommonWebModel model = plates.get(position);
                    // Only entries whose platform matches JINGDONG open PlateItemsActivity, and
                    // taps on any other platform do nothing. A null platform throws on intValue,
                    // and the catch only logs it.
                    if (model.platform.intValue() == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                        Intent intent = new Intent(getActivity(), PlateItemsActivity.class);
                        intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, model);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Replaces the empty list just given to the adapter with the app-wide cache. The click
        // listener reads this field, so it follows the replacement.
        plates = AppManager.commonWebModels;
        // A request goes out only when the cache is null or empty. A non-empty cache is shown at
        // once in the else branch.
        if (plates == null || plates.isEmpty()) {
            AppApiClient appApiClient = new AppApiClient(AppManager.getContext());
            appApiClient.getCommonWebsSecond(new ProtocolResponse() {
                @Override
                public void fail(int failCode, String msg) {
                    plateLayout.setVisibility(View.GONE);
                }

                @Override
                public void success(Object data, long serverTime) {
                    onPlatesLoaded((List<CommonWebModel>) data, serverTime);
                }

                public void onPlatesLoaded(List<CommonWebModel> items, long serverTime) {
                    // The cache is written before the activity check, so it is updated even when
                    // the page is gone. An empty result is also stored, and the null-or-empty test
                    // above sends a new request next time.
                    plates = items;
                    AppManager.commonWebModels = plates;
                    if (getActivity() != null && !getActivity().isFinishing()
                            && items != null && !items.isEmpty()) {
                        plateAdapter.setItems(plates);
                        plateLayout.setVisibility(View.VISIBLE);
                    } else {
                        plateLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            plateAdapter.setItems(plates);
            plateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化品牌
     */
    protected void initBrandView() {
        if (subjectView == null) {
            return;
        }
        brandLayout = subjectView.findViewById(R.id.layout_brand);
        brandRecycler = (RecyclerView) subjectView.findViewById(R.id.rv_brand);
        // One span with horizontal orientation turns the grid into a single row that scrolls
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);// 设置为水平布局

        // Dividers use the item_divider_h drawable between the horizontal items.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.item_divider_h));
        brandRecycler.addItemDecoration(dividerItemDecoration);

        brandRecycler.setLayoutManager(layoutManager);
        brandAdapter = new HomeBrandAdapter(getActivity());
        brandRecycler.setAdapter(brandAdapter);

        BrandApiClient client = new BrandApiClient(getActivity());
        client.getFeaturedBrandList(new ProtocolResponse() {
            @Override
            public void fail(int failCode, String msg) {
                brandLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data, long serverTime) {
                onBrandsLoaded((List<Brand>) data, serverTime);
            }

            public void onBrandsLoaded(List<Brand> items, long serverTime) {
                // A null or empty brand list hides the row. Otherwise the row is shown with
                // whatever survives the logo filter below.
                if (items == null || items.isEmpty()) {
                    brandLayout.setVisibility(View.GONE);
                } else {
                    // Removes brands with an empty logo from the received list in place. Removal
                    // goes through the iterator, because removing from the list while looping over
                    // it would throw ConcurrentModificationException.
                    Iterator<Brand> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        Brand current = iterator.next();
                        if (TextUtils.isEmpty(current.brandLogo)) {
                            iterator.remove();
                        }
                    }
                    brandAdapter.setBrands(items);
                    brandLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化Banner
     */
    protected void initBannerView() {
        // Banner data comes only from AppManager.bannerResponse. With no response or no banners,
        // nothing is inflated and bannerView stays null, so a later call can still build the
        // gallery once data exists.
        if (AppManager.bannerResponse == null) {
            return;
        }
        banners = AppManager.bannerResponse.banners;
        if (banners == null || banners.isEmpty()) {
            return;
        }
        // The banners field is reassigned before this guard, but the gallery is built only on the
        // first call that finds data.
        if (bannerView != null) {
            return;
        }
        if (bannerAdapter == null) {
            bannerAdapter = new JdBannerAdapter();
        }
        bannerAdapter.setItems(banners);
        bannerView = getActivity().getLayoutInflater().inflate(R.layout.banner_indicator, null);
        bannerGallery = (BannerGallery) bannerView.findViewById(R.id.banner);
        // Looked up in the host activity's layout rather than in bannerView, then handed to the
        // gallery through setPager.
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        bannerGallery.setPager(viewPager);
        circleIndicator = (CircleIndicator) bannerView.findViewById(R.id.circle_indicator);
        circleIndicator.setFillColor(Color.parseColor("#80ffffff"));
        circleIndicator.setStrokeColor(Color.parseColor("#ffffffff"));
        bannerGallery.setLongClickable(false);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //防止多次点击
                if (!ClickThrottle.allowAfter1000Ms()) {
                    return;
                }
                try {
                    // Uses the same position mapping as updateBannerIndicator, so the banner that
                    // is tapped matches the highlighted dot.
                    int realPosition = bannerAdapter.getRealPosition(position);
                    JdBannerModel model = banners.get(realPosition);
                    // Type 0 opens ItemActivity when an item is attached, otherwise its non-empty
                    // link in ChannelWebActivity with the banner image; with neither, nothing
                    // happens. Type 1 picks the opener by substring of the link: the first host
                    // goes to openJdLink, the second to openTaobaoDetail, anything else to the web
                    // page. Other types are ignored.
                    if (model.type == 0) {
                        if (model.item != null) {
                            Intent intent = new Intent(getActivity(), ItemActivity.class);
                            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, model.item);
                            startActivity(intent);
                        } else if (!TextUtils.isEmpty(model.link)) {
                            ChannelWebActivity.openWithImage(getActivity(), "", false, model.link, model.bannerImg);
                        }
                    } else if (model.type == 1){
                        if (model.link.contains("jd.com")) {
                            openJdLink(model.link);
                        } else if (model.link.contains("taobao.com")){
                            //淘宝
                            openTaobaoDetail(model.link);
                        } else {
                            ChannelWebActivity.openWithImage(getActivity(), "", false, model.link, model.bannerImg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
        // A single banner does not scroll, and updateBannerIndicator hides the dots for it.
        if (banners.size() > 1) {
            bannerGallery.startAutoScroll();
        }
        // Called once here so the indicator is right before the first selection event arrives.
        updateBannerIndicator();
    }

    /**
     * 更新Banner指示器
     */
    private void updateBannerIndicator() {
        // Returns early if initBannerView has not yet built the adapter or has found no banner
        // list.
        if (bannerAdapter == null || banners == null) {
            return;
        }
        // Example: with 4 banners and a selected gallery position that getRealPosition maps to 2,
        // the call is setCirclePoints(4, 2). With 0 or 1 banner the dots are hidden.
        if (banners.size() > 1) {
            int galleryPosition = bannerGallery.getSelectedItemPosition();
            int realPosition = bannerAdapter.getRealPosition(galleryPosition);
            circleIndicator.setCirclePoints(banners.size(), realPosition);
            circleIndicator.setVisibility(View.VISIBLE);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新跑马灯视图
     */
    protected void refreshVerticalBanner() {
        // The section is hidden first and shown again only when cached items exist. Each
        // successful call builds a new adapter and starts the marquee again.
        toutiaoLayout.setVisibility(View.GONE);
        // Preferences are read only while cachedItems is null or empty. A missing key gives the
        // default, and a parse failure is logged, leaving cachedItems as it was and the section
        // hidden.
        if (cachedItems == null || cachedItems.isEmpty()) {
            String jsonData = (String) SharedPreferencesUtil.getParam(AppManager.getContext(), "goods_open_screen_key", "");
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    cachedItems = JsonUtils.parse(jsonData, List.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (toutiaoLayout != null && cachedItems != null && !cachedItems.isEmpty()) {
            toutiaoLayout.setVisibility(View.VISIBLE);
            HomeVerticalBannerAdapter adapter = new HomeVerticalBannerAdapter(cachedItems);
            verticalBanner = (VerticalBannerView) toutiaoLayout.findViewById(R.id.vertical_banner);
            verticalBanner.setAdapter(adapter);
            adapter.setListener(new HomeVerticalBannerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object item) {
                    if (item != null) {
                        // The cast and the start both sit inside the try, so any failure is only
                        // logged and the tap has no effect.
                        try {
                            Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (Items) item);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            verticalBanner.start();
        }
    }

    /**
     * 启动跑马灯视图
     */
    protected void startVerticalBanner() {
        // Does nothing until refreshVerticalBanner has built the marquee at least once.
        if (verticalBanner != null) {
            verticalBanner.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Channel id added to the two fixed web links below: the AppManager relation id when it is
        // positive, otherwise this default string.
        String pid = "YOUR_RELATION_ID";//默认渠道关系ID
        if (AppManager.getRelationId() > 0) {
            pid = String.valueOf(AppManager.getRelationId());
        }
        switch (v.getId()) {
            case R.id.layout_recommend://领取5G流量卡
                Intent intent = new Intent(getActivity(), LianTongKaActivity.class);
                if (!(getActivity() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent);
                break;
            case R.id.layout_price://拼多多
                Intent intent1 = new Intent(getActivity(), PddMainActivity.class);
                intent1.putExtra("extra_key_category", "拼多多商城");
                intent1.putExtra("extra_key", 1);
                startActivity(intent1);
                break;
            case R.id.layout_new:
                openGoodsClass(getString(R.string.main_class_new), 1);
                break;
            case R.id.layout_jingdong://天猫超市
                // pid is appended as the value of the trailing relationId query parameter.
                String urlStr = "https://s.click.taobao.com/t?e=m%3D2%26s%3DQZHLFIAnvIhw4vFB6t2Z2jAVflQIoZepMljcGUdc4HdyINtkUhsv0FKbNJtz0YUjRa9FRjbL3xurjRra5eBXZnX5FHtl3qoUkWhufeRL%2FpOdcnTYjCIA%2FUUYJhTZdbIQi3TeFBhhj%2BtKAyDsbdTqUxGIBQCPmFeJbJBdwKCoumU%3D&union_lens=lensId%3AOPT%401582725269%400b1a25bf_0de9_17081c708f2_a9f1%4001&relationId=" + pid;
                ChannelWebActivity.open(getActivity(), "天猫超市-理想生活上天猫", false, urlStr);
                break;
            case R.id.layout_feizhu://飞猪
                String str = "https://s.click.taobao.com/t?e=m%3D2%26s%3DDrrjaUsNmJocQipKwQzePCperVdZeJviEViQ0P1Vf2kguMN8XjClAuhc6q7BerZD2Va8TtNRMCyrjRra5eBXZnX5FHtl3qoUkWhufeRL%2FpOdcnTYjCIA%2FW6r913w8D2lEQLDuPf6kdzIBFoSlOWI5E9%2FYFgWEAd0Ibkux6FwmrJyeNAoQluSaksXAyi%2Ff%2BHGbwmw6vgIBubIBXCjV0tXIJmucBZGeBDi%2BG4wAEef7us1EhMZemuE4cYMXU3NNCg%2F&relationId=" + pid;
                ChannelWebActivity.open(getActivity(), "飞猪首页-阿里旅行", false, str);
                break;
            case R.id.layout_ranking://京东
                Intent intent2 = new Intent(getActivity(), JDMainActivity.class);
                intent2.putExtra("extra_key_category", "京东商城");
                intent2.putExtra("extra_key", 1);
                startActivity(intent2);
                break;
            case R.id.layout_nine_to_nine://9.9包邮
                Intent intent3 = new Intent(getActivity(), TabHomeGoodsPriceActivity.class);
                if (!(getActivity() instanceof Activity)) {
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent3);
                break;
            case R.id.layout_timebuy://限时购
                Intent intent4 = new Intent(getActivity(), PanicBuyActivity.class);
                if (!(getActivity() instanceof Activity)) {
                    intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent4);
                break;
            case R.id.layout_daren://达人
                Intent intent6 = new Intent(getActivity(), TalentArticleListActivity.class);
                if (!(getActivity() instanceof Activity)) {
                    intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent6);
                break;
            case R.id.layout_baokuan://爆款榜单
                Intent intent7 = new Intent(getActivity(), RankListActivity.class);
                if (!(getActivity() instanceof Activity)) {
                    intent7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getActivity().startActivity(intent7);
                break;
        }
    }

    /**
     * 进入商品分类
     */
    private void openGoodsClass(String category, int index) {
        // Uses the same extra keys, extra_key_category and extra_key, as the PDD and JD cases in
        // onClick.
        Intent intent = new Intent(getActivity(), GoodsFromClassActivity.class);
        intent.putExtra("extra_key_category", category);
        intent.putExtra("extra_key", index);
        startActivity(intent);
    }

    /**
     * Status callback for the Kepler open call; its code and message are ignored.
     */
    OpenAppAction openAppAction = new OpenAppAction() {
        @Override
        public void onStatus(int i, String s) {
        }
    };

    /**
     * 打开京东app
     */
    private void openJdLink(String jdUrl) {
        //打开京东链接
        KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();

        // Passes an empty KeplerAttachParameter and reports status to openAppAction.
        KeplerApiManager.getWebViewService().openAppWebViewPage(getActivity(), jdUrl, keplerAttachParameter, openAppAction);
    }

    /**
     * 使用淘宝SDK以Native方式打开链接
     */
    public void openTaobaoDetail(String taobaoUrl) {
        Map<String, String> trackParam = new HashMap<>();
        trackParam.put("isv_code", "appisvcode");

        //详情页面
        AlibcDetailPage detailPage = new AlibcDetailPage(taobaoUrl);

        //使用Native方式打开页面
        AlibcShowParams showParams = new AlibcShowParams();
        // Native open type asks the SDK to show the page in the native client instead of the
        // passed WebViewClient.
        showParams.setOpenType(OpenType.Native);

        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
        alibcTaokeParams.setPid("YOUR_TAOKE_PID");

        Map<String, String> exParams = new HashMap<>();

        //open trade
        AlibcTrade.openByUrl(getActivity(), "", taobaoUrl, null, new WebViewClient(), new WebChromeClient(), showParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                AlibcLogger.i("GoodsDetailedActivity", "request success");
            }
            @Override
            public void onFailure(int code, String msg) {

                AlibcLogger.e("GoodsDetailedActivity", "code=" + code + ", msg=" + msg);
                // Every failure is logged, but only code -1 shows its message to the user as a
                // toast.
                if (code == -1) {
                    Toast.makeText(HomeTabFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shown right after openByUrl is called, not from the callback, so it appears whether or
        // not the open later succeeds.
        ToastUtils.showToastShort(AppManager.getContext(), "正在打开手机淘宝，请稍后!");
    }

}
