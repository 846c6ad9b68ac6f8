/*
 * Feeds a home-page RecyclerView with three kinds of brand rows, chosen per position by the
 * viewType stored in each ItemData. onCreateViewHolder inflates one layout per type, and
 * BrandViewHolder builds the matching inner holder. onBindViewHolder then casts the holder and
 * passes the item's data to that inner holder. Brand rows get a cycling background and a
 * horizontal list of the brand's goods. "No good" rows get a four-column grid of brands, and the
 * entrance row wires fixed tiles that open ChannelWebActivity with a built URL; brand-row taps go
 * to the OnBrandClickListener given at construction.
 */
package com.mivimex.yoquan.adapter;

import android.app.Activity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.utils.ViewUtils;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.BrandWithGoods;
import com.mivimex.yoquan.module.user.ChannelWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder must cast; every holder it receives
 * comes from onCreateBrandViewHolder.
 */
public class HomePageBrandsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes. getItemViewType returns item.viewType unchanged, and
     * onCreateBrandViewHolder has no branch for any other value and returns null for it.
     */
    public static final int TYPE_BRAND = 0x00;
    public static final int TYPE_NO_GOOD = 0x01;
    public static final int TYPE_SUPER_ENTRANCE = 0x02;

    private OnBrandClickListener listener;
    /**
     * Backing list. setBrands replaces it by reference rather than copying it, so changes the
     * caller makes to that list show up here after a notify.
     */
    private List<ItemData> brands;
    private Activity         activity;

    public HomePageBrandsAdapter(Activity activity, OnBrandClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Starts empty, so getItemCount is 0 until setBrands is given a non-empty list.
        this.brands = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateBrandViewHolder(parent, viewType);
    }

    /**
     * Inflates the layout for the type with attachToRoot false, because RecyclerView attaches item
     * views itself.
     */
    public BrandViewHolder onCreateBrandViewHolder(ViewGroup parent, int viewType) {
        BrandViewHolder holder = null;
        if (viewType == TYPE_BRAND) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_item_view_layout, parent, false);
            holder = new BrandViewHolder(view, viewType);
        } else if (viewType == TYPE_NO_GOOD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_item_no_good_layout, parent, false);
            holder = new BrandViewHolder(view, viewType);
        } else if (viewType == TYPE_SUPER_ENTRANCE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_item_super_entrance_layout, parent, false);
            holder = new BrandViewHolder(view, viewType);
        }

        return holder;
    }

    /**
     * Null or empty input is ignored and the current list kept; no notify is fired here, so the
     * caller must refresh the adapter afterwards.
     */
    public void setBrands(List<ItemData> brands) {
        if (brands == null || brands.isEmpty()) return;
        this.brands = brands;
    }

    /**
     * Dispatches on the holder's own viewType, which matches the item because RecyclerView only
     * reuses holders of the same type. TYPE_SUPER_ENTRANCE rows fall through with nothing to bind,
     * as their tiles are wired in the EntranceHolder constructor.
     */
    public void bindBrandViewHolder(BrandViewHolder holder, int position) {
        ItemData item = brands.get(position);
        if (holder.viewType == TYPE_BRAND) {
           // The background is set on every bind rather than once, because a recycled holder may
           // move to a position with a different color index.
           int bgResource = getBrandBackground(position);
           holder.topHolder.topBackground.setBackground(activity.getResources().getDrawable(bgResource));
           holder.topHolder.bind(item.data);
        } else if (holder.viewType == TYPE_NO_GOOD) {
            holder.listHolder.bind(item.data);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBrandViewHolder((BrandViewHolder) holder, position);
    }

    /**
     * Cycles through five drawables by position modulo 5; for example position 7 gives 7 % 5 = 2
     * and the third drawable, while remainder 4 reaches the else branch.
     */
    private int getBrandBackground(int position) {
        int itemType = position % 5;
        int bgResource;

        if (itemType == 0) {
            bgResource = R.drawable.bg_brand_item_view_up_1;
        } else if (itemType == 1) {
            bgResource = R.drawable.bg_brand_item_view_up_2;
        } else if (itemType == 2) {
            bgResource = R.drawable.bg_brand_item_view_up_3;
        } else if (itemType == 3) {
            bgResource = R.drawable.bg_brand_item_view_up_4;
        } else {
            bgResource = R.drawable.bg_brand_item_view_up_5;
        }

        return bgResource;
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemData item = brands.get(position);
        return  item.viewType;
    }

    /**
     * Wraps one row and creates only the inner holder matching viewType; the other two fields stay
     * null, and bindBrandViewHolder relies on that pairing.
     */
    class BrandViewHolder extends RecyclerView.ViewHolder {
        BrandTopHolder topHolder;
        BrandListHolder listHolder;
        EntranceHolder entranceHolder;
        int viewType;

        public BrandViewHolder(View itemView, int viewType) {
            super(itemView);

            this.viewType = viewType;

            if (viewType == TYPE_BRAND) {
                topHolder = new BrandTopHolder(itemView);
            } else if (viewType == TYPE_NO_GOOD) {
                listHolder = new BrandListHolder(itemView);
            } else if (viewType == TYPE_SUPER_ENTRANCE) {
                entranceHolder = new EntranceHolder(itemView);
            }
        }

        /**
         * Brand row: a header with logo and name above a horizontal list of the brand's goods, and
         * the whole row acts as one click target.
         */
        class BrandTopHolder implements View.OnClickListener {
            View itemView;
            View topBackground;
            RecyclerView innerList;
            ImageView logoView;
            TextView nameText;
            TextView subTitleText;
            BrandWithGoods brand;

            public BrandTopHolder(View itemView) {
                this.itemView = itemView;
                topBackground = itemView.findViewById(R.id.cl_top_bg);
                innerList = (RecyclerView) itemView.findViewById(R.id.rv_inner);
                logoView = (ImageView) itemView.findViewById(R.id.iv_brand_icon);
                nameText = (TextView) itemView.findViewById(R.id.tv_brand_name);
                subTitleText = (TextView) itemView.findViewById(R.id.tv_sub_title);
                // A GridLayoutManager with a single span set to horizontal orientation lays the
                // goods out as one scrolling row.
                final int itemCount = 1;
                GridLayoutManager layoutManager = new GridLayoutManager(activity, itemCount);
                layoutManager.setAutoMeasureEnabled(true);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                DividerItemDecoration innerDecoration = new DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL);
                innerDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.item_divider_h));
                innerList.addItemDecoration(innerDecoration);
                innerList.setLayoutManager(layoutManager);
                // The inner adapter is created once per holder and kept; bind only swaps its items
                // and redraws it.
                InnerBrandGoodAdapter adapter = new InnerBrandGoodAdapter(activity);
                innerList.setAdapter(adapter);
            }

            public void bind(Object data) {
                // data must be a BrandWithGoods or the cast throws. It is stored so onClick
                // reports whichever brand is currently bound to this recycled row.
                brand = (BrandWithGoods)data;

                itemView.setOnClickListener(this);

                InnerBrandGoodAdapter adapter = (InnerBrandGoodAdapter) innerList.getAdapter();
                adapter.setItems(brand.items);
                adapter.notifyDataSetChanged();

                String brandLogo = brand.brand.brandLogo;
                // A null or empty logo URL shows the placeholder directly; otherwise the image
                // loader receives the same placeholder as its fallback.
                if (TextUtils.isEmpty(brandLogo)) {
                    logoView.setImageResource(R.drawable.no_image);
                } else {
                    AppManager.getImageLoader().loadImage(brandLogo, logoView, R.drawable.no_image);
                }

                nameText.setText(brand.brand.brandName);
            }

            @Override
            public void onClick(View view) {
                // postClickInterval runs before the callback, and any exception from either is
                // printed and swallowed instead of propagating out of the click.
                if (listener != null) {
                    try {
                        ViewUtils.postClickInterval(view);
                        listener.onBrandClick(brand);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * "No good" row: a vertical four-column grid of brands driven by BrandOnlyAdapter.
         */
        class BrandListHolder {
            View itemView;
            RecyclerView recyclerView;

            public BrandListHolder(View itemView) {
                this.itemView = itemView;

                recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_brand);
                final int itemCount = 4;
                GridLayoutManager layoutManager = new GridLayoutManager(activity, itemCount);
                layoutManager.setAutoMeasureEnabled(true);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                DividerItemDecoration decoration = new DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL);
                decoration.setDrawable(activity.getResources().getDrawable(R.drawable.item_divider_h));
                recyclerView.addItemDecoration(decoration);
                recyclerView.setLayoutManager(layoutManager);
                BrandOnlyAdapter adapter = new BrandOnlyAdapter(activity);
                recyclerView.setAdapter(adapter);
            }

            public void bind(Object data) {
                itemView.setOnClickListener(null);
                // data must be an ArrayList. It goes raw to BrandOnlyAdapter, and the whole inner
                // grid is then redrawn.
                ArrayList brandList = (ArrayList)data;
                BrandOnlyAdapter adapter = (BrandOnlyAdapter) recyclerView.getAdapter();
                adapter.setBrands(brandList);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Row of eight channel tiles. A tap on any tile builds a title and a URL and opens them in
         * ChannelWebActivity.
         */
        class EntranceHolder implements View.OnClickListener {
            View itemView;

            public EntranceHolder(View itemView) {
                this.itemView = itemView;
                // All eight tiles share this holder as their listener, and onClick tells them
                // apart by view id.
                itemView.findViewById(R.id.layout_chaoshi).setOnClickListener(this);
                itemView.findViewById(R.id.layout_guoji).setOnClickListener(this);
                itemView.findViewById(R.id.layout_baihuo).setOnClickListener(this);
                itemView.findViewById(R.id.layout_muying).setOnClickListener(this);
                itemView.findViewById(R.id.layout_haohuo).setOnClickListener(this);
                itemView.findViewById(R.id.layout_baoyou).setOnClickListener(this);
                itemView.findViewById(R.id.layout_juhuasuan).setOnClickListener(this);
                itemView.findViewById(R.id.layout_guoji_fengqiang).setOnClickListener(this);
            }

            public void bind(Object data) {
                itemView.setOnClickListener(null);
            }

            @Override
            public void onClick(View view) {
                String title = "";
                String url = "";
                // The literal default is kept while AppManager.getRelationId() is 0 or less. A
                // positive id replaces it as its decimal string, e.g. 123 becomes "123".
                String relationId = "YOUR_RELATION_ID";
                if (AppManager.getRelationId() > 0) {
                    relationId = String.valueOf(AppManager.getRelationId());
                }

                // Each case sets a title and a URL. Some URLs take relationId by concatenation,
                // others through String.format, which fills the %s slots in order.
                switch (view.getId()) {
                    case R.id.layout_chaoshi:
                        title = "天猫超市";
                        url = "https://chaoshi.m.tmall.com/?relationId=" + relationId + "&pid=mm_YOUR_PID";
                        break;
                    case R.id.layout_guoji:
                        title = "天猫国际";
                        url = "https://pages.tmall.com/wow/jinkou/act/zhiyingchaoshi?spm=a2231.7718719.8068689895.3.2fe312fead9rKx&acm=lb-zebra-34359-425732.1003.4.5460841&scm=1003.4.lb-zebra-34359-425732.OTHER_6_5460841&ptl=from:tbkapi&ali_trackid=2:mm_YOUR_PID&pvid=25107719&relationId=%s&ak=25107719";
                        url = String.format(url, relationId);
                        break;
                    case R.id.layout_baihuo:
                        title = "天猫百货";
                        url = "https://pages.tmall.com/wow/chaoshi/act/chaoshi-category?spm=a3204.12691414.201609072-v2.d82&wh_biz=tm&wh_showError=true&iconType=%s&name=%s&cateId=%s&version=newIcon&relationId=%s&pid=mm_YOUR_PID";
                        // The four %s slots are filled in order with the icon type, the name (the
                        // title), the category id and relationId.
                        url = String.format(url, "categorychufangriyong", title, "81", relationId);
                        break;
                    case R.id.layout_muying:
                        title = "天猫母婴";
                        url = "https://pages.tmall.com/wow/chaoshi/act/chaoshi-category?spm=a3204.12691414.201609072-v2.d82&wh_biz=tm&wh_showError=true&iconType=%s&name=%s&cateId=%s&version=newIcon&relationId=%s&pid=mm_YOUR_PID";
                        url = String.format(url, "categorymuyingyongping", title, "82", relationId);
                        break;
                    case R.id.layout_haohuo:
                        title = "天猫好货";
                        url = String.format("https://mos.m.taobao.com/union/2019525/618chaozhihaohuotoc?relationId=%s&pid=mm_YOUR_PID&show_tab=0", relationId);
                        break;
                    case R.id.layout_baoyou:
                        title = "天猫包邮";
                        url = String.format("https://mos.m.taobao.com/union/2019525/618maochaobaoyoutoc?relationId=%s&pid=mm_YOUR_PID&show_tab=0", relationId);
                        break;
                    case R.id.layout_juhuasuan:
                        title = "聚划算";
                        url = String.format("https://mos.m.taobao.com/union/2019525/618maochaobaoyoutoc?relationId=%s&pid=mm_YOUR_PID&show_tab=0", relationId);
                        break;
                    case R.id.layout_guoji_fengqiang:
                        title = "疯抢国际";
                        // The current time in milliseconds is appended on each tap, so every
                        // opened URL differs from the last.
                        url = "https://mos.m.taobao.com/union/tmpl_page_201912300529154?show_tab=0&relationId=" + relationId + "&pid=mm_YOUR_PID&_afc_link=1&time=" + System.currentTimeMillis();
                        break;
                    default:
                break;
                }

                // An id not handled by the switch leaves url empty, and nothing is opened. The
                // view's context is cast to Activity, so the tiles must be inflated in an Activity
                // context.
                if (!TextUtils.isEmpty(url)) {
                    ChannelWebActivity.start((Activity) view.getContext(), title, false, url);
                }
            }
        }
    }

    /**
     * Callback for taps on a brand row; it receives the BrandWithGoods last bound to that row.
     */
    public interface OnBrandClickListener {
        public void onBrandClick(BrandWithGoods brand);
    }
}
