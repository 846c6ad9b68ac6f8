/*
 * Shows a short grid of mall goods, where an entry whose itemName equals MORE_MARKER becomes a
 * "show more" tile. Each holder renders either that tile or the item's image, name and price. On
 * tap, the marker tile opens a platform-specific mall screen, and any other item opens
 * ItemActivity with the item itself as a serializable extra. Every launch goes through
 * AppManager.getContext() with FLAG_ACTIVITY_NEW_TASK.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bin.common.utils.NumberUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.ItemActivity;
import com.mivimex.yoquan.module.main.jd.JDMainActivity;
import com.mivimex.yoquan.module.main.pdd.PddMainActivity;

import java.util.ArrayList;
import java.util.List;

public class HomePddAdapter extends RecyclerView.Adapter<HomePddAdapter.PddItemHolder> {

    Context context;
    List<JDItems> items;
    /**
     * Item name that marks the "show more" tile. Because the field is public and not final,
     * reassigning it changes what both bind and onClick treat as the marker.
     */
    public static String MORE_MARKER = "more";

    public HomePddAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * A null list is ignored and the previous items are kept. A non-null list replaces the
     * reference without notifying the adapter, so the rows change only after a later notify call.
     */
    public void setItems(List<JDItems> list) {
        if (list == null) {
            return;
        }
        this.items = list;
    }

    @Override
    public PddItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PddItemHolder holder, int position) {
        bindHolder(holder, position);
    }

    public PddItemHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_selector_item, parent, false);
        return new PddItemHolder(itemView);
    }

    public void bindHolder(PddItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PddItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageViewCompat icon;
        TextView nameView;
        TextView priceView;

        JDItems item;

        public PddItemHolder(View itemView) {
            super(itemView);
            icon = (ImageViewCompat) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            priceView = (TextView) itemView.findViewById(R.id.txt_pricepub);
            itemView.setOnClickListener(this);
        }

        public void bind(JDItems item) {
            this.item = item;
            // Comparing from the constant side keeps a null itemName from throwing; such an item
            // simply takes the normal branch.
            if (MORE_MARKER.equals(this.item.itemName)) {
                icon.setImageResource(R.drawable.icon_more);
                // The name colour is set in both branches because holders are recycled. Without
                // this, a holder last bound as the gray "more" tile would keep that colour for a
                // normal item.
                nameView.setTextColor(context.getResources().getColor(R.color.gray));
                nameView.setText(context.getText(R.string.show_more));
                // Clears the price so a recycled holder does not show the previous item's price.
                priceView.setText("");
            } else {
                String image = item.itemImg;
                if (!TextUtils.isEmpty(image)) {
                    // Image paths go through ApiUrls.resolveUrl before loading, and an empty path
                    // shows the placeholder drawable instead.
                    image = ApiUrls.resolveUrl(image);
                    AppManager.getImageLoader().loadImage(image, icon, R.drawable.no_image);
                } else {
                    icon.setImageResource(R.drawable.no_image);
                }
                nameView.setTextColor(context.getResources().getColor(R.color.black));
                nameView.setText(item.itemName);
                // A positive itemEndPrice selects the item's voucher price text. Otherwise the
                // text is itemPrice converted by NumberUtils.changeF2Y, and the empty-string
                // prefix turns either result into a String.
                priceView.setText("" + (item.itemEndPrice > 0 ? this.item.getItemVoucherPriceText() : NumberUtils.changeF2Y(item.itemPrice)));
            }
        }


        @Override
        public void onClick(View v) {
            if (MORE_MARKER.equals(item.itemName)) {
                // Platform codes are compared with EnumConfig values. A marker tile with any other
                // platform starts nothing but still returns before the detail launch.
                if (item.platform == EnumConfig.MallPlatform.PDD.getPlatform()) {
                    Intent intent = new Intent(AppManager.getContext(), PddMainActivity.class);
                    intent.putExtra("extra_key_category", "拼多多商城");
                    intent.putExtra("extra_key", 1);
                    // The new-task flag lets the start succeed when the context used is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppManager.getContext().startActivity(intent);
                } else if (item.platform == EnumConfig.MallPlatform.JINGDONG.getPlatform()) {
                    Intent intent = new Intent(AppManager.getContext(), JDMainActivity.class);
                    intent.putExtra("extra_key_category", "京东商城");
                    intent.putExtra("extra_key", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppManager.getContext().startActivity(intent);
                }
                return;
            }
            Intent intent = new Intent(AppManager.getContext(), ItemActivity.class);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppManager.getContext().startActivity(intent);
        }
    }

}
