/*
 * Lists goods as cards. Each card shows a title, two prices, monthly sales, a platform badge, a
 * coupon label, an earnings or coupon line and the first product picture. setItems swaps the
 * backing list and requests a redraw. getView reuses the holder kept in a recycled card's tag, or
 * inflates a card and a holder, then passes the item at that position to bind. bind sets every
 * text and the badge visibility on each call, because a recycled card still holds the previous
 * item's values.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SystemUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    protected Context context;
    protected List<Items> items;

    public GoodsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setItems(List<Items> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GoodsHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.goods_item_view_layout, null);
            holder = new GoodsHolder(view);
            view.setTag(holder);
        } else {
            holder = (GoodsHolder) view.getTag();
        }
        Items goods = items.get(i);
        holder.bind(goods);
        return view;
    }

    static class GoodsHolder {
        TextView titleView;
        TextView couponPriceView;
        TextView priceView;
        TextView pricePubView;
        TextView salesView;
        ImageView platformIconView;
        ImageViewCompat imageView;
        View newBadgeView;
        TextView voucherView;

        public GoodsHolder(View v) {
            this.titleView = (TextView) v.findViewById(R.id.txt_name);
            couponPriceView = (TextView) v.findViewById(R.id.txt_couponprice);
            priceView = (TextView) v.findViewById(R.id.txt_price);
            pricePubView = (TextView) v.findViewById(R.id.txt_pricepub);
            salesView = (TextView) v.findViewById(R.id.txt_sales);
            platformIconView = (ImageView) v.findViewById(R.id.img_cat);
            imageView = (ImageViewCompat) v.findViewById(R.id.img);
            newBadgeView = v.findViewById(R.id.layout_new);
            voucherView = (TextView) v.findViewById(R.id.txt_quan);

            // The image view must sit in a RelativeLayout for this cast. It is made square at half
            // the display width, so 1080 pixels gives 540 by 540.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = SystemUtils.getDisplayWidth(v.getContext())/2;
            params.height = SystemUtils.getDisplayWidth(v.getContext())/2;
            imageView.setLayoutParams(params);
        }

        public void bind(Items goods) {
            titleView.setText(goods.item_title);
            priceView.setText("" + NumberUtils.changeF2Y(goods.item_price));
            // When item_voucher_price is above 0 its formatted text is shown; otherwise this shows
            // the same converted item_price as the line above.
            pricePubView.setText("" + (goods.item_voucher_price > 0 ? goods.getItemVoucherPriceText() : NumberUtils.changeF2Y(goods.item_price)));
            salesView.setText("销量 " + String.valueOf(goods.sale_month));

            // The badge is hidden first so that a recycled card shows none when no branch matches.
            // item_source is checked against JINGDONG before shop_type is read, so an item
            // matching both gets the JD icon. shop_type 1 and 2 pick the other two icons, and any
            // other value leaves the badge hidden.
            platformIconView.setVisibility(View.GONE);
            if (goods.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                platformIconView.setImageResource(R.drawable.icon_jd);
                platformIconView.setVisibility(View.VISIBLE);
            }else if(goods.shop_type == 1){
                platformIconView.setImageResource(R.drawable.icon_tb);
                platformIconView.setVisibility(View.VISIBLE);
            }else if(goods.shop_type == 2){
                platformIconView.setImageResource(R.drawable.icon_tm);
                platformIconView.setVisibility(View.VISIBLE);
            }
            // A coupon_price of 0 or less shows the fixed label "NEW" instead of an amount.
            if (goods.coupon_price > 0) {
                voucherView.setText(goods.getCouponpriceText());
            } else {
                voucherView.setText("NEW");
            }
            // A positive commission takes precedence and shows the estimated earnings. Otherwise
            // the coupon text is shown, falling back to the platform name plus a fixed string when
            // that text is empty.
            if (goods.getUserCommission() > 0) {
                couponPriceView.setText("预计赚取:" + NumberUtils.changeF2Y(goods.getUserCommission()) + "元");
            } else {
                couponPriceView.setText(goods.getCouponpriceText());
                // 没有拿到领券商家的, 不显示金额
                if (TextUtils.isEmpty(goods.getCouponpriceText())) {
                    couponPriceView.setText(EnumConfig.MallPlatform.getName(goods.item_source) + couponPriceView.getContext().getString(R.string.txt_good_jingxuan));
                }
            }

            // item_picture may hold several entries separated by commas, and only the first is
            // kept, e.g. "a.jpg,b.jpg" gives "a.jpg".
            String imgStr = goods.item_picture;
            if (!TextUtils.isEmpty(imgStr)) {
                if (imgStr.contains(",")) {
                    String[] imgArr = imgStr.split(",");
                    imgStr = imgArr[0];
                }
            }
            // The second check is needed because the first piece can be empty: ",b.jpg" splits
            // into "" and "b.jpg", so no load is started.
            if (!TextUtils.isEmpty(imgStr)) {
                // The resolved address goes to the shared image loader with no_image as the
                // placeholder.
                String itemImage = ApiUrls.resolveUrl(imgStr);

                AppManager.getImageLoader().loadImage(itemImage, imageView, R.drawable.no_image);
            }
        }
    }
}
