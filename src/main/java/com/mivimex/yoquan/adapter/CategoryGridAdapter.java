/*
 * Supplies grid cells that each show a category name and picture. setCategories swaps in a new
 * list and asks the view to redraw. getView reuses or inflates a cell and passes the model at that
 * position to a holder, which writes the name and starts an image load. The holder is built once
 * per inflated cell and kept in the view's tag, so a recycled cell skips the view lookups.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {

    protected Context context;
    protected List<CategoryModel> categories;
    private int selectedIndex = 0;

    public CategoryGridAdapter(Context context) {
        this.context = context;
        this.categories = new ArrayList<>();
    }

    /**
     * A null list is ignored: the previous list stays and no redraw is requested.
     */
    public void setCategories(List<CategoryModel> categories) {
        if (categories != null) {
            this.categories = categories;

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (categories == null) {
            return 0;
        }

        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CategoryGridHolder holder;
        if (view == null) {
            // With no parent given, the root element's layout attributes are not applied when it
            // is inflated.
            view = LayoutInflater.from(context).inflate(R.layout.category_tab_item_grid_layout, null);
            holder = new CategoryGridHolder(view);
            view.setTag(holder);
        } else {
            holder = (CategoryGridHolder) view.getTag();
        }
        holder.bind(categories.get(i));
        return view;
    }

    /**
     * The holder finds its two child views once, in the constructor; bind only writes to them.
     */
    static class CategoryGridHolder {
        TextView nameView;
        ImageViewCompat iconView;

        public CategoryGridHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.txt_name);
            iconView = (ImageViewCompat) v.findViewById(R.id.icon);
        }

        public void bind(CategoryModel category) {
            nameView.setText(category.name);
            // The picture field is overwritten with its resolved URL, so the model holds the
            // resolved form after the first bind. When the picture is empty, no load is started,
            // and the placeholder icon is shown.
            if (!TextUtils.isEmpty(category.picture)) {
                category.picture = ApiUrls.resolveUrl(category.picture);
                AppManager.getImageLoader().loadImage(category.picture, iconView, R.drawable.no_image);
            } else {
                iconView.setImageResource(R.drawable.no_image);
            }
        }
    }
}
