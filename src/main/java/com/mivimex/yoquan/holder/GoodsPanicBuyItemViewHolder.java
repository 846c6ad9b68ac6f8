/*
 * Binds rows of a flash-sale channel list from either an Items or a JDItems model, choosing the
 * binder by runtime type; any other object leaves the row untouched. panicType is fixed at
 * construction and decides which sales counter an Items row shows. Type 4 swaps the sales line for
 * an order-index line. Both binders reset salesIndexText, mallTagIcon and iconBgImage on every
 * bind, so recycled rows do not keep the previous row's tags. The two constructors find the same
 * views and differ only in panicType.
 */
package com.mivimex.yoquan.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bin.common.utils.NumberUtils;
import com.bin.common.widget.PriceLineTextView;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.JDItems;

/**
 * @dw 抢购频道商品列表
 */
public class GoodsPanicBuyItemViewHolder extends BaseRecyclerViewHolder {

    /**
     * Zero, or any value outside 1 to 4, keeps the monthly sales figure.
     */
    private int panicType = 0;  // 销量显示类型 1:saleHour 2:saleToday 3:saleLastday 4:saleTotal
    RelativeLayout topLayout;
    RelativeLayout bottomLayout;
    LinearLayout containerLayout;

    ImageView iconImage;
    TextView titleText;
    TextView shopNameText;
    TextView salesText;
    TextView commissionText;
    TextView discountPriceText;  /** 券后价格 */
    PriceLineTextView priceText;
    TextView couponText;  /** 优惠券 */
    ImageView mallTagIcon;
    ImageView selectTagIcon;
    ImageView iconBgImage;
    TextView salesIndexText;

    ImageView badgeImage;
    ImageView sideImage;
    ImageView overlayImage;

    public GoodsPanicBuyItemViewHolder(View itemView) {
        super(itemView);
        // The one-argument form uses 0, so its Items rows show monthly sales.
        panicType = 0;
        iconImage = (ImageView)itemView.findViewById(R.id.iv_icon);
        titleText = (TextView)itemView.findViewById(R.id.title);
        shopNameText = (TextView)itemView.findViewById(R.id.tv_shop_name);
        salesText = (TextView)itemView.findViewById(R.id.sales);
        salesIndexText = (TextView)itemView.findViewById(R.id.sales_index);
        commissionText = (TextView)itemView.findViewById(R.id.commission);
        discountPriceText = (TextView)itemView.findViewById(R.id.discount_price);
        priceText = (PriceLineTextView) itemView.findViewById(R.id.price);
        couponText = (TextView)itemView.findViewById(R.id.coupon);
        mallTagIcon = (ImageView)itemView.findViewById(R.id.good_mall_tag);
        selectTagIcon = (ImageView)itemView.findViewById(R.id.select_tag);
        iconBgImage = (ImageView)itemView.findViewById(R.id.iv_icon_bg);
    }

    public GoodsPanicBuyItemViewHolder(View itemView, int panicBuyType) {
        super(itemView);
        // Stored as given; values outside 1 to 4 behave like 0.
        panicType = panicBuyType;
        iconImage = (ImageView)itemView.findViewById(R.id.iv_icon);
        titleText = (TextView)itemView.findViewById(R.id.title);
        shopNameText = (TextView)itemView.findViewById(R.id.tv_shop_name);
        salesText = (TextView)itemView.findViewById(R.id.sales);
        salesIndexText = (TextView)itemView.findViewById(R.id.sales_index);
        commissionText = (TextView)itemView.findViewById(R.id.commission);
        discountPriceText = (TextView)itemView.findViewById(R.id.discount_price);
        priceText = (PriceLineTextView) itemView.findViewById(R.id.price);
        couponText = (TextView)itemView.findViewById(R.id.coupon);
        mallTagIcon = (ImageView)itemView.findViewById(R.id.good_mall_tag);
        selectTagIcon = (ImageView)itemView.findViewById(R.id.select_tag);
        iconBgImage = (ImageView)itemView.findViewById(R.id.iv_icon_bg);
    }

    @Override
    public void bindData(int pos, Object dataObject) {
        // The binder is chosen by instanceof, so a null or unrelated object binds nothing.
        if(dataObject instanceof Items) {
            bindItem((Items)dataObject);
        } else if(dataObject instanceof JDItems) {
            bindJdItem((JDItems)dataObject);
        }

    }

    /**
     * 绑定Items对象
     */
    private void bindItem(Items items) {

        getImageLoader().loadImage(items.item_picture, iconImage, R.drawable.no_image);

        titleText.setText(items.item_title);

        // Falls back to seller_name when shop_name is empty.
        shopNameText.setText(TextUtils.isEmpty(items.shop_name) ? items.seller_name : items.shop_name);

        priceText.setText(NumberUtils.changeF2Y(items.item_price));

        // A positive item_voucher_price shows the voucher text; otherwise the list price is
        // repeated.
        discountPriceText.setText("" + (items.item_voucher_price > 0 ? items.getItemVoucherPriceText() : NumberUtils.changeF2Y(items.item_price)));

        commissionText.setText("返现:" + NumberUtils.changeF2Y(items.getUserCommission()) + "元");

        // Monthly sales is the default text, which the panicType checks below may overwrite.
        salesText.setText("销量 " + items.sale_month);

        // Visibility is restored to the default before the type check, because type 4 flips both
        // views and a recycled holder could still carry that state.
        salesIndexText.setVisibility(View.GONE);
        salesText.setVisibility(View.VISIBLE);

        if(panicType == 1) {
            salesText.setText("销量 " + items.saleHour);
        } else if(panicType == 2) {
            salesText.setText("销量 " + items.saleToday);
        } else if(panicType == 3) {
            salesText.setText("销量 " + items.saleLastday);
        } else if(panicType == 4) {
            // For type 4, salesText receives saleTotal but is then hidden, so only the item_index
            // line is visible.
            salesText.setText("销量 " + items.saleTotal);

            salesIndexText.setText("出单指数 " + items.item_index);
            salesIndexText.setVisibility(View.VISIBLE);
            salesText.setVisibility(View.GONE);
        }

        couponText.setText(items.getCouponpriceText());
        // An empty coupon text falls back to the platform name followed by a string resource.
        if(TextUtils.isEmpty(items.getCouponpriceText())) {
            couponText.setText(EnumConfig.MallPlatform.getName(items.item_source) + couponText.getContext().getString(R.string.txt_good_jingxuan));
        }

        mallTagIcon.setVisibility(View.GONE);
        // Same precedence as the goods list: JINGDONG first, then shop_type 1 or 2; other values
        // keep the tag hidden.
        if(items.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
            mallTagIcon.setVisibility(View.VISIBLE);
            mallTagIcon.setImageResource(R.drawable.icon_jd);
        } else if(items.shop_type == 1) {
            mallTagIcon.setVisibility(View.VISIBLE);
            mallTagIcon.setImageResource(R.drawable.icon_tb);
        } else if(items.shop_type == 2) {
            mallTagIcon.setVisibility(View.VISIBLE);
            mallTagIcon.setImageResource(R.drawable.icon_tm);
        }

        iconBgImage.setVisibility(View.GONE);


        // Only grabType 2 shows the overlay image. grabType 1 and every other value leave it
        // hidden.
        if(items.grabType == 2) {
            iconBgImage.setImageResource(R.drawable.image_yiqiangguang);
            iconBgImage.setVisibility(View.VISIBLE);
        } else if(items.grabType == 1) {
            // 取消未开抢角标
        }
    }

    /**
     * 绑定JDItems对象
     */
    private void bindJdItem(JDItems items) {
        // JDItems supply their own field names; the picture is loaded as given, with no_image as
        // the placeholder.
        getImageLoader().loadImage(items.itemImg, iconImage, R.drawable.no_image);

        titleText.setText(items.itemName);

        // An empty shopName falls back to a fixed shop-name literal.
        shopNameText.setText(TextUtils.isEmpty(items.shopName) ? "京东商城" : items.shopName);

        priceText.setText(NumberUtils.changeF2Y(items.itemPrice));

        // A positive itemEndPrice selects the voucher-price text; otherwise the list price is
        // repeated.
        discountPriceText.setText("" + (items.itemEndPrice > 0 ? items.getItemVoucherPriceText() : NumberUtils.changeF2Y(items.itemPrice)));

        commissionText.setText("返现:" + NumberUtils.changeF2Y(items.getUserCommission()) + "元");

        salesText.setText("销量 " + items.saleMonth);

        // JD rows ignore panicType and always show monthly sales.
        salesIndexText.setVisibility(View.GONE);
        salesText.setVisibility(View.VISIBLE);

        couponText.setText(items.getCouponPriceText());
        if(TextUtils.isEmpty(items.getCouponPriceText())) {
            couponText.setText(EnumConfig.MallPlatform.getName(items.platform) + couponText.getContext().getString(R.string.txt_good_jingxuan));
        }

        mallTagIcon.setVisibility(View.GONE);
        // Only the JINGDONG platform value gets a tag. JDItems have no shop-type check.
        if(items.platform == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
            mallTagIcon.setVisibility(View.VISIBLE);
            mallTagIcon.setImageResource(R.drawable.icon_jd);
        }

        // The overlay is never shown for JD rows.
        iconBgImage.setVisibility(View.GONE);
    }

}
