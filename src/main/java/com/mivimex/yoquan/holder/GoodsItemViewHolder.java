/*
 * Binds an Items product into a grid cell. It shows the title (highlighted when a search keyword
 * is set), the price texts, monthly sales, a platform icon, a video marker, a coupon badge, a
 * cashback-or-coupon line and the first picture. The constructor sizes the picture square once per
 * holder, so every recycled cell keeps that size. Each optional icon is reset to GONE before it
 * may be shown again, because a reused holder would otherwise keep the previous row's state.
 */
package com.mivimex.yoquan.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SystemUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;

/**
 * @dw 商品列表
 */
public class GoodsItemViewHolder extends BaseRecyclerViewHolder {

    TextView nameText;
    TextView couponPriceText;
    TextView priceText;
    TextView pricePubText;
    TextView salesText;
    View newLayout;

    ImageView categoryIcon;

    ImageViewCompat image;
    ImageViewCompat playIcon;
    TextView quanText;

    public GoodsItemViewHolder(View itemView) {
        super(itemView);

        nameText = (TextView)itemView.findViewById(R.id.txt_name);
        couponPriceText = (TextView)itemView.findViewById(R.id.txt_couponprice);
        priceText = (TextView)itemView.findViewById(R.id.txt_price);
        pricePubText = (TextView)itemView.findViewById(R.id.txt_pricepub);
        salesText = (TextView)itemView.findViewById(R.id.txt_sales);
        newLayout = itemView.findViewById(R.id.layout_new);
        categoryIcon = (ImageView)itemView.findViewById(R.id.img_cat);
        image = (ImageViewCompat)itemView.findViewById(R.id.img);
        playIcon = (ImageViewCompat)itemView.findViewById(R.id.img_play);
        quanText = (TextView)itemView.findViewById(R.id.txt_quan);

        // 修改ImageView的大小
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)image.getLayoutParams();
        // Both sides are half the display width, so a 1080-pixel-wide screen gives a 540 by 540
        // image. The cast requires the image's parent to be a RelativeLayout.
        lp.width = SystemUtils.getDisplayWidth(itemView.getContext()) / 2;
        lp.height = SystemUtils.getDisplayWidth(itemView.getContext()) / 2;
        image.setLayoutParams(lp);
    }

    @Override
    public void bindData(int pos, Object dataObject) {
        // Unchecked cast: the adapter must pass Items here.
        Items items = (Items)dataObject;

        // setHighlightText returns without doing anything when the keyword is empty, so this
        // branch sets the plain title itself.
        if(TextUtils.isEmpty(keyword)) {
            nameText.setText(items.item_title);
        } else {
            setHighlightText(items.item_title, "", nameText, null);
        }

        priceText.setText(NumberUtils.changeF2Y(items.item_price));

        // A positive item_voucher_price shows the item's voucher-price text; otherwise the list
        // price appears again. The "" prefix forces String concatenation.
        pricePubText.setText("" + (items.item_voucher_price > 0 ? items.getItemVoucherPriceText() : NumberUtils.changeF2Y(items.item_price)));

        salesText.setText("销量 " + items.sale_month);

        categoryIcon.setVisibility(View.GONE);
        // The JINGDONG platform is checked first, so its icon takes precedence over shop_type.
        // shop_type values other than 1 and 2 leave the icon hidden.
        if(items.item_source == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
            categoryIcon.setVisibility(View.VISIBLE);
            categoryIcon.setImageResource(R.drawable.icon_jd);
        } else if(items.shop_type == 1) {
            categoryIcon.setVisibility(View.VISIBLE);
            categoryIcon.setImageResource(R.drawable.icon_tb);
        } else if(items.shop_type == 2) {
            categoryIcon.setVisibility(View.VISIBLE);
            categoryIcon.setImageResource(R.drawable.icon_tm);
        }

        playIcon.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(items.dyVideoUrl)) {
            playIcon.setVisibility(View.VISIBLE);
        }

        // coupon_price above zero shows the coupon text; zero or less shows the literal NEW.
        if(items.coupon_price > 0) {
            quanText.setText(items.getCouponpriceText());
        } else {
            quanText.setText("NEW");
        }

        // A positive user commission takes precedence. Otherwise the coupon text is shown, and if
        // that is empty, the platform name followed by a string resource.
        if(items.getUserCommission() > 0) {
            couponPriceText.setText("返现:" + NumberUtils.changeF2Y(items.getUserCommission()) + "元");
        } else {
            couponPriceText.setText(items.getCouponpriceText());
            if(TextUtils.isEmpty(items.getCouponpriceText())) {
                couponPriceText.setText(
                        EnumConfig.MallPlatform.getName(items.item_source) + couponPriceText.getContext().getString(R.string.txt_good_jingxuan));
            }
        }

        String imageUrl = items.item_picture;
        // item_picture may hold several comma-separated URLs, and only the first is loaded:
        // "a.jpg,b.jpg" loads "a.jpg".
        if(!TextUtils.isEmpty(imageUrl) && imageUrl.contains(",")) {
            imageUrl = imageUrl.split(",")[0];
        }

        // The picture is passed through ApiUrls.resolveUrl before loading, with no_image as the
        // placeholder. An empty picture leaves the image view unchanged.
        if(!TextUtils.isEmpty(imageUrl)) {
            String url = ApiUrls.resolveUrl(imageUrl);
            getImageLoader().loadImage(url, image, R.drawable.no_image);
        }
    }
}
