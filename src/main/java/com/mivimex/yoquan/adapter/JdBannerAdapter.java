/*
 * Backs a looping banner. With at least one item it reports a large fixed count and maps each
 * position back onto the real list by remainder, so scrolling seems endless. Each page loads the
 * image of a JdBannerModel.
 */
package com.mivimex.yoquan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.banner.JdBannerModel;

import java.util.ArrayList;
import java.util.List;

public class JdBannerAdapter<T> extends BaseAdapter {
    /**
     * The adapter owns this list, and setItems copies the given elements into it, so later changes
     * to the caller's list do not show here. setItems does not notify observers, so a refresh
     * needs a separate notifyDataSetChanged call.
     */
    protected List<T> items = new ArrayList<T>();

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        if(items.size() == 0) {
            return 0;
        }
        return 100000;
    }

    @Override
    public Object getItem(int i) {
        // This wraps the index through getRealPosition, so every counted row maps to a real item.
        // Use getRealItem for banner rows.
        return items.get(getRealPosition(i));
    }

    public int getRealPosition(int i){
        if(items.size() == 0){
            return 0;
        }
        // With 3 items, position 7 gives 7 % 3 = 1. An empty list returns 0 instead of taking a
        // remainder by zero.
        return  i%items.size();
    }

    public Object getRealItem(int i) {
        return items.get(getRealPosition(i));
    }

    @Override
    public long getItemId(int i) {
        // The id is the raw looping position, not the real index.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banner_layout, viewGroup, false);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.banner_imageview);
        Object item = getRealItem(i);
        // The tag holds the page's model and replaces any earlier tag on a recycled view.
        view.setTag(item);
        // An item of any other type leaves the image untouched.
        if(item != null && item instanceof JdBannerModel) {
            JdBannerModel bannerModel = (JdBannerModel) item;
            AppManager.getImageLoader().loadImage(bannerModel.bannerImg, imageView, R.drawable.no_image);
        }
        return view;
    }
}
