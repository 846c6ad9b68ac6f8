/*
 * Lists a brand's goods; each row shows the picture, title, a struck-through original price and
 * the voucher price. setItems swaps in the backing list, and RecyclerView creates and binds rows
 * through createHolder and bindHolder. A tap opens GoodsDetailedActivity with the tapped item as a
 * serializable extra. The Activity passed to the constructor starts that screen and also supplies
 * the resources for the price strings.
 */
package com.mivimex.yoquan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;

public class InnerBrandGoodAdapter extends RecyclerView.Adapter<InnerBrandGoodAdapter.ViewHolder> {

    Activity activity;

    private static final String TAG = InnerBrandGoodAdapter.class.getSimpleName();

    public InnerBrandGoodAdapter(Activity a) {
        this.activity = a;
        this.items = new ArrayList<>();
    }

    /**
     * The constructor sets this to an empty list, so getItemCount returns 0 until setItems
     * supplies data.
     */
    ArrayList<Items> items;


    /**
     * A null list is only logged, and the current list is kept. A new list is not announced to
     * RecyclerView here.
     */
    public void setItems(ArrayList<Items> is) {
        if (is == null) {
            LogUtils.i(TAG, "list is null");
            return;
        }
        this.items = is;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_good, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Items item;
        ImageView image;
        TextView titleView;
        TextView originalPriceView;
        TextView currentPriceView;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_brand_good);
            titleView = (TextView) itemView.findViewById(R.id.tv_good_title);
            originalPriceView = (TextView) itemView.findViewById(R.id.origin_price);
            currentPriceView = (TextView) itemView.findViewById(R.id.current_price);
            itemView.setOnClickListener(this);
        }

        public void bind(Items item) {
            this.item = item;
            originalPriceView.getPaint().setAntiAlias(true);
            // setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing.
            // It runs on every bind, so recycled rows keep the style.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            /**
             * show current price
             */
            currentPriceView.setText(activity.getResources().getString(R.string.price,
                    String.valueOf(NumberUtils.changeF2Y(this.item.item_voucher_price))));

            // The original price uses the same R.string.price format and NumberUtils.changeF2Y
            // conversion as the voucher price above.
            originalPriceView.setText(activity.getResources().getString(R.string.price,
                    String.valueOf(NumberUtils.changeF2Y(this.item.item_price))));

            titleView.setText(this.item.item_title);
            String url;
            // The assignment inside the condition captures item_picture, so the loader gets the
            // very value that was tested. A null or empty path sets the placeholder directly.
            if (TextUtils.isEmpty(url = item.item_picture)) {
                image.setImageResource(R.drawable.no_image);
            } else {
                AppManager.getImageLoader().loadImage(url, image, R.drawable.no_image);
            }
        }

        @Override
        public void onClick(View v) {
            // Starting from the held Activity needs no new-task flag.
            Intent intent = new Intent(activity, GoodsDetailedActivity.class);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
            activity.startActivity(intent);
        }
    }
}
