/*
 * Lists JDItems goods as cards that use the same card layout as the main goods list. Each card
 * shows a title, two prices, monthly sales, a platform badge, a coupon label, an earnings or
 * coupon line and the first picture. setItems swaps the list and requests a redraw. getView reuses
 * or creates the holder in the card's tag, and bind then resets and writes each view for the item
 * at that position. Numeric fields are read with intValue before they are compared or formatted.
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
import com.mivimex.yoquan.model.JDItems;

import java.util.ArrayList;
import java.util.List;

public class JdGoodsAdapter extends BaseAdapter {

    protected Context context;
    protected List<JDItems> items;

    public JdGoodsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setItems(List<JDItems> items) {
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
        JdGoodsHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.goods_item_view_layout, null);
            holder = new JdGoodsHolder(view);
            view.setTag(holder);
        } else {
            holder = (JdGoodsHolder) view.getTag();
        }
        JDItems goods = items.get(i);
        holder.bind(goods);
        return view;
    }

    static class JdGoodsHolder {
        TextView titleView;
        TextView couponPriceView;
        TextView priceView;
        TextView pricePubView;
        TextView salesView;
        ImageView platformIconView;
        ImageViewCompat imageView;
        View newBadgeView;
        TextView voucherView;

        public JdGoodsHolder(View v) {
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
            params.width = SystemUtils.getDisplayWidth(v.getContext()) / 2;
            params.height = SystemUtils.getDisplayWidth(v.getContext()) / 2;
            imageView.setLayoutParams(params);
        }

        public void bind(JDItems goods) {
            titleView.setText(goods.itemName);
            priceView.setText("" + NumberUtils.changeF2Y(goods.itemEndPrice.intValue()));
            // A positive itemEndPrice shows the voucher price text; otherwise the converted
            // itemPrice is shown.
            pricePubView.setText("" + (goods.itemEndPrice.intValue() > 0 ? goods.getItemVoucherPriceText() : NumberUtils.changeF2Y(goods.itemPrice.intValue())));
            salesView.setText("销量 " + goods.saleMonth);

            // The badge is hidden first so that a recycled card shows none by default. The
            // JINGDONG and PDD platform values each pick their own icon, and any other platform
            // leaves the badge hidden.
            platformIconView.setVisibility(View.GONE);

            if (goods.platform.intValue() == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                platformIconView.setVisibility(View.VISIBLE);
                platformIconView.setImageResource(R.drawable.icon_jd);
            } else if (goods.platform.intValue() == EnumConfig.MallPlatform.PDD.getPlatform()) {
                platformIconView.setVisibility(View.VISIBLE);
                platformIconView.setImageResource(R.drawable.mine_icon_pinduoduo);
            }

            // A couponPrice of 0 or less shows the fixed label "NEW".
            if (goods.couponPrice.intValue() > 0) {
                voucherView.setText(goods.getCouponPriceText());
            } else {
                voucherView.setText("NEW");
            }
            // A positive commission takes precedence and shows the estimated earnings. Otherwise
            // the coupon text is shown, falling back to the name for this platform value plus a
            // fixed string when that text is empty.
            if (goods.getUserCommission() > 0) {
                couponPriceView.setText("预计赚取:" + NumberUtils.changeF2Y(goods.getUserCommission()) + "元");
            } else {
                couponPriceView.setText(goods.getCouponPriceText());
                // 没有拿到领券商家的, 不显示金额
                if (TextUtils.isEmpty(goods.getCouponPriceText())) {
                    couponPriceView.setText(EnumConfig.MallPlatform.getName(goods.platform.intValue()) + couponPriceView.getContext().getString(R.string.txt_good_jingxuan));
                }
            }

            // Only the first comma-separated entry of itemImg is kept, e.g. "a.jpg,b.jpg" gives
            // "a.jpg".
            String imgStr = goods.itemImg;
            if (!TextUtils.isEmpty(imgStr)) {
                if (imgStr.contains(",")) {
                    String[] imgArr = imgStr.split(",");
                    imgStr = imgArr[0];
                }
            }
            // This check catches an empty first entry, as in ",b.jpg", so no load is started for
            // it.
            if (!TextUtils.isEmpty(imgStr)) {
                String itemImage = ApiUrls.resolveUrl(imgStr);

                AppManager.getImageLoader().loadImage(itemImage, imageView, R.drawable.no_image);
            }
        }
    }
}
