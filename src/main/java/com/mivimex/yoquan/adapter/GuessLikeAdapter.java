/*
 * Feeds compact goods cells that show only each item's title and first picture. setItems swaps the
 * list and requests a redraw. getView reuses the holder in a recycled cell's tag, or inflates a
 * cell and a holder, then bind writes the title and starts the image load.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bin.common.utils.SystemUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;

import java.util.ArrayList;
import java.util.List;

public class GuessLikeAdapter extends BaseAdapter {

    protected Context context;
    protected List<Items> items;

    public GuessLikeAdapter(Context context) {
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
        GuessLikeHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.goods_item_view_layout_guess_like, null);
            holder = new GuessLikeHolder(view);
            view.setTag(holder);
        } else {
            holder = (GuessLikeHolder) view.getTag();
        }
        Items goods = items.get(i);
        holder.bind(goods);
        return view;
    }

    static class GuessLikeHolder {
        TextView titleView;
        ImageViewCompat imageView;

        public GuessLikeHolder(View v) {
            this.titleView = (TextView) v.findViewById(R.id.txt_name);
            imageView = (ImageViewCompat) v.findViewById(R.id.img);

            // The cast needs the image view's parent to be a FrameLayout. The square side is a
            // quarter of the display width less 10 pixels, so 1080 gives 270 - 10 = 260.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.width = SystemUtils.getDisplayWidth(v.getContext())/4 - 10;
            params.height = SystemUtils.getDisplayWidth(v.getContext())/4 - 10;
            imageView.setLayoutParams(params);
        }

        public void bind(Items goods) {
            titleView.setText(goods.item_title);

            // Only the first comma-separated entry of item_picture is used, e.g. "a.jpg,b.jpg"
            // loads "a.jpg".
            String imgStr = goods.item_picture;
            if (!TextUtils.isEmpty(imgStr)) {
                if (imgStr.contains(",")) {
                    String[] imgArr = imgStr.split(",");
                    imgStr = imgArr[0];
                }
            }
            // This check catches an empty first entry, as in ",b.jpg"; a null or empty picture
            // starts no load and leaves the image view as it was.
            if (!TextUtils.isEmpty(imgStr)) {
                String itemImage = ApiUrls.resolveUrl(imgStr);

                AppManager.getImageLoader().loadImage(itemImage, imageView, R.drawable.no_image);
            }
        }
    }
}
