/*
 * Feeds a banner carousel that looks endless. While at least one banner exists, it reports a large
 * fixed count and maps each virtual position back onto the real list by remainder. For each
 * position it inflates an image view and loads that banner's picture into it.
 */
package com.mivimex.yoquan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.BannerModel;

import java.util.List;

public class BannerAdapter extends BaseAdapter {

    private List<BannerModel> items;

    public BannerAdapter(List<BannerModel> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        // Any non-empty list yields 100 * 1000 = 100000 virtual slots, and an empty list yields 0,
        // so no page is built.
        return items.size() == 0 ? 0 : 100 * 1000;
    }

    /**
     * Indexes the list directly, so position must already be a real index from 0 to size - 1.
     */
    public BannerModel getBannerAt( int position) {
        return items.get(position);
    }

    public int getRealPosition(int position) {
        if (items.size() == 0) {
            return 0;
        }
        // With 3 banners, virtual position 7 maps to 7 % 3 = 1.
        return position % items.size();
    }

    @Override
    public Object getItem(int position) {
        // Maps the virtual position back onto a real banner.
        return getRealBanner(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BannerModel getRealBanner(int position) {
        return items.get(getRealPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout, parent, false);
        }
        ImageView bannerImage = (ImageView) convertView.findViewById(R.id.banner_imageview);
        BannerModel banner = getRealBanner(position);
        // Stores the bound banner as the view's tag, so code that holds only the view can read the
        // banner back through getTag.
        convertView.setTag(banner);
        if (banner != null) {
            AppManager.getImageLoader().loadImage(banner.img, bannerImage, R.drawable.no_image);
        }
        return convertView;
    }
}
