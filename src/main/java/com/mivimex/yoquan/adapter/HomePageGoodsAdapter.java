/*
 * Drives a home-page RecyclerView that mixes a header, a banner, a footer, goods cells and a
 * "guess like" grid, all taken from one list of ItemData whose viewType selects the cell. The
 * header, banner and footer are single FrameLayouts built in the constructor. setHeaderView and
 * its siblings swap their content and enable getHeaderItem and the like, which return marker items
 * the caller inserts into the list. onCreateGoodsViewHolder reuses those frames or inflates a
 * layout, GoodsViewHolder creates the matching inner holder, and bindViewHolder fills it.
 * getSpanSize returns 2 for header, banner, footer and past-the-end positions and 1 otherwise.
 */
package com.mivimex.yoquan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SystemUtils;
import com.bin.common.utils.ViewUtils;
import com.bin.common.widget.NoScrollGridView;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.List;

public class HomePageGoodsAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEADER    = 0x00;
    public static final int TYPE_BANNER    = 0x01;
    public static final int TYPE_GOODS     = 0x02;
    public static final int TYPE_FOOTER    = 0x03;
    public static final int TYPE_GUESS_LIKE= 0x04;

    protected static final int ITEM_LIST_COLUMNS = 4;
    protected static final int MAX_SPAN = 5;

    private List<ItemData> items;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Each frame is one view instance shared by every holder of its type, which is why
     * onCreateGoodsViewHolder detaches it from any previous parent first.
     */
    private FrameLayout headerFrame;
    private FrameLayout bannerFrame;
    private FrameLayout footerFrame;
    /**
     * Each flag is set to true by its setter and never reset in this class, so the matching
     * get...Item keeps returning a marker once a view has been set.
     */
    private boolean hasHeader = false;
    private boolean hasBanner = false;
    private boolean hasFooter = false;
    /**
     * Screen width in pixels, read once at construction and used for the header height.
     */
    private int displayWidth = 0;
    protected OnGoodsClickListener listener;

    public HomePageGoodsAdapter(Activity activity, OnGoodsClickListener listener) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.listener = listener;
        this.displayWidth = SystemUtils.getDisplayWidth(activity);
        this.items = new ArrayList<>();

        // The header height is width * 3.1 / 8, rounded by adding 0.5 before the int cast; for a
        // 1080 px width that is 418.5 + 0.5, giving 419 px.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(displayWidth, (int) (displayWidth * 3.1f / 8.0f + 0.5f));
        headerFrame = new FrameLayout(activity);
        headerFrame.setLayoutParams(params);

        params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        bannerFrame = new FrameLayout(activity);
        bannerFrame.setLayoutParams(params);

        params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        footerFrame = new FrameLayout(activity);
        footerFrame.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateGoodsViewHolder(parent, viewType);
    }

    /**
     * Replaces the frame's content. The header row only appears once the caller adds the item from
     * getHeaderItem to the list and notifies.
     */
    public void setHeaderView(View view) {
        if (null != headerFrame) {
            headerFrame.removeAllViews();
            headerFrame.addView(view);
            hasHeader = true;
        }
    }

    public void setBannerView(View view) {
        if (null != bannerFrame) {
            bannerFrame.removeAllViews();
            bannerFrame.addView(view);
            hasBanner = true;
        }
    }

    public void setFooterView(View view) {
        if (null != footerFrame) {
            footerFrame.removeAllViews();
            footerFrame.addView(view);
            hasFooter = true;
        }
    }

    /**
     * Returns a fresh marker item with null data, or null while no header view has been set.
     */
    public ItemData getHeaderItem() {
        if (hasHeader) {
            return new ItemData(TYPE_HEADER, null);
        }
        return null;
    }

    public ItemData getBannerItem() {
        if (hasBanner) {
            return new ItemData(TYPE_BANNER, null);
        }
        return null;
    }

    public ItemData getFooterItem() {
        if (hasFooter) {
            return new ItemData(TYPE_FOOTER, null);
        }
        return null;
    }

    /**
     * Null or empty input is ignored and the old list kept. Otherwise the caller's list is used
     * directly, so addItems and addItem later modify that same list.
     */
    public void setItems(List<ItemData> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        this.items = items;
    }

    /**
     * Appends without firing any notify; the caller must refresh the adapter afterwards.
     */
    public void addItems(List<ItemData> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        this.items.addAll(items);
    }

    /**
     * Inserts at pos and fires notifyItemInserted. pos must lie in 0..size, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int pos, ItemData item){
        this.items.add(pos,item);
        this.notifyItemInserted(pos);
    }

    public List<ItemData> getItems() {
        return items;
    }

    /**
     * Positions at or past the list size get 2, as do header, banner and footer items, while
     * goods, guess-like and null entries get 1. For example, with 10 items, position 10 gives 2.
     */
    public int getSpanSize(int position) {
        if (position >= this.items.size()) {
            return 2;
        }

        ItemData item = items.get(position);
        if (null != item && (
                item.viewType == TYPE_HEADER || 
                item.viewType == TYPE_BANNER || 
                item.viewType == TYPE_FOOTER)) {
            return 2;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns null for an unknown view type. The three frame types reuse their single FrameLayout,
     * so it is first removed from any old parent, because adding a view that still has a parent
     * throws IllegalStateException.
     */
    public GoodsViewHolder onCreateGoodsViewHolder(ViewGroup parent, int viewType) {
        GoodsViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            if (headerFrame.getParent() != null) {
                ((ViewGroup)headerFrame.getParent()).removeView(headerFrame);
            }
            holder = new GoodsViewHolder(headerFrame, viewType);
        } else if (viewType == TYPE_BANNER) {
            if (bannerFrame.getParent() != null) {
                ((ViewGroup)bannerFrame.getParent()).removeView(bannerFrame);
            }
            holder = new GoodsViewHolder(bannerFrame, viewType);
        } else if (viewType == TYPE_FOOTER) {
            if (footerFrame.getParent() != null) {
                ((ViewGroup)footerFrame.getParent()).removeView(footerFrame);
            }
            holder = new GoodsViewHolder(footerFrame, viewType);
        } else if (viewType == TYPE_GOODS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_item_view_layout, parent, false);
            holder = new GoodsViewHolder(view, viewType);
        }else if(viewType==TYPE_GUESS_LIKE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_item_view_layout_list_guesslike, parent, false);
            holder = new GoodsViewHolder(view, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GoodsViewHolder) holder, position);
    }

    /**
     * Header and banner rows have nothing to bind, since their content lives in the frames. Goods
     * rows are bound and given a new click listener on each bind, and the final position and item
     * capture the values of that bind.
     */
    public void bindViewHolder(final GoodsViewHolder holder, final int position) {
        final ItemData item = items.get(position);
        if (holder.viewType == TYPE_HEADER) {
            return;
        } else if (holder.viewType == TYPE_BANNER) {

        } else if (holder.viewType == TYPE_GOODS) {
            // Any exception while binding or wiring the goods cell is caught here, and the cell
            // keeps whatever it showed before.
            try {
                holder.goodsHolder.bind(item.data);
                holder.goodsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            try {
                                ViewUtils.postClickInterval(view);
                                listener.onGoodsClick(position, item.data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {

            }

        }else if(holder.viewType==TYPE_GUESS_LIKE){
            holder.guessLikeHolder.bind(item.data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null list entry is reported as type 2, which is TYPE_GOODS.
        if(items.get(position) != null){
            return items.get(position).viewType;
        }else{
            return 2;
        }
    }

    public interface OnGoodsClickListener{
        public void onGoodsClick(int position, Object object);
    }

    /**
     * Being static, it cannot reach the adapter's fields. Only the inner holder matching viewType
     * is created and the rest stay null; header rows get none.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        GoodsItemHolder goodsHolder;
        LiveHolder bannerHolder;
        PromoHolder footerHolder;
        GuessLikeHolder guessLikeHolder;
        int viewType;

        public GoodsViewHolder(View itemView, int viewType) {
            super(itemView);

            this.viewType = viewType;

            if (viewType == TYPE_GOODS) {
                goodsHolder = new GoodsItemHolder(itemView);
            } else if (viewType == TYPE_BANNER) {
                bannerHolder = new LiveHolder(itemView);
            } else if (viewType == TYPE_FOOTER) {
                footerHolder = new PromoHolder(itemView);
            } else if(viewType == TYPE_GUESS_LIKE){
                guessLikeHolder = new GuessLikeHolder(itemView);
            }
        }

        /**
         * Goods cell, bound from either an Items or a JDItems model.
         */
        static class GoodsItemHolder {
            View itemView;
            TextView nameText;
            TextView couponPriceText;
            TextView priceText;
            TextView pricePubText;
            TextView salesText;
            TextView quanText;
            View     newLayout;
            ImageView categoryIcon;
            ImageViewCompat itemImage;

            public GoodsItemHolder(View itemView) {
                this.itemView = itemView;

                nameText = (TextView) itemView.findViewById(R.id.txt_name);
                couponPriceText = (TextView) itemView.findViewById(R.id.txt_couponprice);
                priceText = (TextView) itemView.findViewById(R.id.txt_price);
                pricePubText = (TextView) itemView.findViewById(R.id.txt_pricepub);
                salesText = (TextView) itemView.findViewById(R.id.txt_sales);
                quanText = (TextView) itemView.findViewById(R.id.txt_quan);
                newLayout = itemView.findViewById(R.id.layout_new);

                categoryIcon = (ImageView) itemView.findViewById(R.id.img_cat);
                itemImage = (ImageViewCompat) itemView.findViewById(R.id.img);

                //修改图片大小
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) itemImage.getLayoutParams();
                // Width and height both become half the display width, e.g. 540 px on a 1080 px
                // screen. The cast requires the image's parent to be a RelativeLayout.
                params1.width=SystemUtils.getDisplayWidth(itemView.getContext())/2;
                params1.height=SystemUtils.getDisplayWidth(itemView.getContext())/2;
                itemImage.setLayoutParams(params1);
            }



            public void bind(Object data) {

                // Anything that is not an Items is cast to JDItems, so any other type throws
                // ClassCastException.
                if(data instanceof Items){
                    bindItems((Items)data);
                }else{
                    bindJdItems((JDItems)data);
                }

            }

            private void bindItems(Items items){

                nameText.setText(items.item_title);
                // Prices go through NumberUtils.changeF2Y. The second price shows the voucher
                // price text when item_voucher_price is positive, and the converted item price
                // otherwise.
                priceText.setText("" + NumberUtils.changeF2Y(items.item_price));
                pricePubText.setText("" + (items.item_voucher_price > 0 ? items.getItemVoucherPriceText() : NumberUtils.changeF2Y(items.item_price)));
                salesText.setText("销量 " + String.valueOf(items.sale_month));

               // The coupon badge shows the coupon text only when coupon_price is positive,
               // otherwise the literal NEW.
               if(items.coupon_price>0){
                   quanText.setText(items.getCouponpriceText());
               }else{
                   quanText.setText("NEW");
               }

                // The icon is hidden first so a recycled cell does not keep one from a previous
                // item. It is shown again only for the JINGDONG source or for shop_type 1 or 2.
                categoryIcon.setVisibility(View.GONE);
                if(items.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()){
                    categoryIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(R.drawable.icon_jd);
                }else if(items.shop_type == 1){
                    categoryIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(R.drawable.icon_tb);
                }else if(items.shop_type == 2){
                    categoryIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(R.drawable.icon_tm);
                }


                // A positive user commission turns the label into a cash-back amount. Otherwise
                // coupon_explain is shown, or, when that is empty, the platform name followed by a
                // string resource.
                if (items.getUserCommission() > 0) {
                    couponPriceText.setText("返现:"+NumberUtils.changeF2Y(items.getUserCommission())+"元");
                } else {
                    couponPriceText.setText(items.coupon_explain);
                    if (TextUtils.isEmpty(items.coupon_explain)) {
                        couponPriceText.setText(EnumConfig.MallPlatform.getName(items.item_source)+couponPriceText.getContext().getString(R.string.txt_good_jingxuan));
                    }
                }

                String imgUrl=items.item_picture;
                // item_picture may hold several comma-separated URLs, and only the first is used,
                // so "a,b" yields "a". An empty result skips loading and leaves the image view as
                // it was.
                if(!TextUtils.isEmpty(imgUrl)&&imgUrl.contains(",")){
                    imgUrl=imgUrl.split(",")[0];
                }

                if (!TextUtils.isEmpty(imgUrl)) {
                    imgUrl = ApiUrls.resolveUrl(imgUrl);
                    AppManager.getImageLoader().loadImage(imgUrl,itemImage, R.drawable.no_image);
                }
            }

            private void bindJdItems(JDItems items){

                nameText.setText(items.itemName);
                // JDItems numbers are boxed and read with intValue, so a null field throws
                // NullPointerException here.
                priceText.setText("" + NumberUtils.changeF2Y(items.itemPrice.intValue()));
                pricePubText.setText("" + (items.itemEndPrice.intValue() > 0 ? items.getItemVoucherPriceText() : NumberUtils.changeF2Y(items.itemEndPrice.intValue())));
                salesText.setText("销量 " + items.saleMonth);

                if(items.couponPrice.intValue()>0){
                    quanText.setText(items.getCouponPriceText());
                }else{
                    quanText.setText("NEW");
                }

                // The icon is shown only for the JINGDONG or PDD platforms and stays hidden for
                // any other value.
                categoryIcon.setVisibility(View.GONE);
                if(items.platform.intValue()==EnumConfig.MallPlatform.JINGDONG.getPlatform()){
                    categoryIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(R.drawable.icon_jd);
                }else if(items.platform.intValue()==EnumConfig.MallPlatform.PDD.getPlatform()){
                    categoryIcon.setVisibility(View.VISIBLE);
                    categoryIcon.setImageResource(R.drawable.mine_icon_pinduoduo);
                }


                // Without commission, the platform name plus the default label is shown.
                if (items.getUserCommission() > 0) {
                    couponPriceText.setText("返现:"+NumberUtils.changeF2Y(items.getUserCommission())+"元");
                } else {
                    couponPriceText.setText(EnumConfig.MallPlatform.getName(items.platform.intValue())+couponPriceText.getContext().getString(R.string.txt_good_jingxuan));
                }

                String imgUrl=items.itemImg;
                if(!TextUtils.isEmpty(imgUrl)&&imgUrl.contains(",")){
                    imgUrl=imgUrl.split(",")[0];
                }


                if (!TextUtils.isEmpty(imgUrl)) {
                    imgUrl = ApiUrls.resolveUrl(imgUrl);
                    AppManager.getImageLoader().loadImage(imgUrl,itemImage, R.drawable.no_image);
                }
            }
        }

        /**
         * Holds the footer frame; nothing is bound into it.
         */
        static class PromoHolder {
            View itemView;

            public PromoHolder(View itemView) {
                this.itemView = itemView;
            }
        }

        /**
         * Looks up two views by id inside the banner frame. findViewById returns null if the
         * banner content lacks them, and container is never assigned.
         */
        static class LiveHolder {
            RelativeLayout container;
            ImageView icon;
            TextView nameText;

            public LiveHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.live_item_left_icon);
                nameText = (TextView) view.findViewById(R.id.live_item_name_text);
            }
        }

        /**
         * Guess-like row: a non-scrolling grid backed by GuessLikeAdapter, where a tap opens
         * GoodsDetailedActivity with the tapped model.
         */
        static class GuessLikeHolder{
            View itemView;
            NoScrollGridView gridView;
            GuessLikeAdapter gridAdapter;
            List<Items> items=null;

            public GuessLikeHolder(View view) {
                itemView = view;
                gridView = (NoScrollGridView) view.findViewById(R.id.grid_view);
                items = new ArrayList<>();
                gridAdapter = new GuessLikeAdapter(itemView.getContext());
                gridView.setAdapter(gridAdapter);
                // The listener reads the items field at tap time, so it indexes the list from the
                // latest bind; position must line up with the grid adapter's order.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(items!=null){
                            Items item = items.get(position);
                            Intent intent = new Intent(view.getContext(), GoodsDetailedActivity.class);
                            // The tapped Items model travels to the detail screen as an extra
                            // under AppConstants.SERIALIZABLE_MODEL_KEY.
                            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
                            view.getContext().startActivity(intent);
                        }
                    }
                });
            }

            public void bind(Object data) {
                // The unchecked cast does not check the elements. The list is stored before it is
                // handed to the grid adapter, so the click listener indexes the same list the grid
                // shows.
                items = ( List<Items> )data;
                gridAdapter.setItems(items);
            }
        }
    }
}
