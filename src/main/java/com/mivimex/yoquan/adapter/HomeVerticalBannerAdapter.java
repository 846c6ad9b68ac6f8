/*
 * Fills the rows of a vertical scrolling banner. getView inflates an empty row. setItem binds one
 * list element to that row: it converts the element into an Items object, shows its title and
 * picture, and routes a tap on the row to the registered listener. The listener field is read only
 * when a tap happens, so a listener set after rows are bound still receives their taps.
 */
package com.mivimex.yoquan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bin.common.utils.JsonUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.bin.common.widget.vertical.BaseBannerAdapter;
import com.bin.common.widget.vertical.VerticalBannerView;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;

import java.util.List;

public class HomeVerticalBannerAdapter extends BaseBannerAdapter {

    private OnItemClickListener listener;
    public HomeVerticalBannerAdapter(List<Items> list) {
        super(list);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(VerticalBannerView parent) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        // The row is inflated without a parent, so no parent layout parameters are applied to its
        // root view here.
        View v=inflater.inflate(R.layout.home_vertical_banner_item,null);
        return v;
    }

    @Override
    public void setItem(View view, Object obj) {
        try {
            // The element arrives as a plain Object, so it is serialized to JSON and parsed back
            // as Items. Any exception here or in the view lookups below is caught and printed, and
            // the row keeps whatever it showed before.
            final Items item = JsonUtils.parse(JsonUtils.toJson(obj), Items.class);
            ImageViewCompat imgView = (ImageViewCompat)view.findViewById(R.id.img);
            TextView txtView = (TextView)view.findViewById(R.id.txt_title);
            txtView.setText(item.item_title);
            // The picture path goes through ApiUrls.resolveUrl before loading, and no_image is the
            // placeholder.
            AppManager.getImageLoader().loadImage(ApiUrls.resolveUrl(item.item_picture), imgView, R.drawable.no_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before any listener is set does nothing. The listener receives the
                    // parsed Items object that was captured when this row was bound.
                    if(listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object obj);
    }

}
