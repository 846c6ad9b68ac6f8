/*
 * Supplies a one-column list of category names in which one position is marked as selected. The
 * adapter holds the selected index. setSelectedPosition stores it and requests a redraw, and
 * getView compares each position with it so that only that row gets the tag marker and the white
 * background. The index starts at 0, so the first row is marked until another position is chosen.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    protected Context context;
    protected List<CategoryModel> categories;
    private int selectedPosition = 0;

    public CategoryListAdapter(Context context) {
        this.context = context;
        this.categories = new ArrayList<>();
    }

    public void setCategories(List<CategoryModel> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Any int is accepted; a value that matches no position leaves every row unmarked.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CategoryListHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.category_tab_item_list_layout, null);
            holder = new CategoryListHolder(view);
            view.setTag(holder);
        } else {
            holder = (CategoryListHolder) view.getTag();
        }
        holder.bind(categories.get(i));
        // A recycled row may still look marked from the row it last showed, so the marker and
        // background are reset before the selected row is checked.
        holder.tagView.setVisibility(View.INVISIBLE);
        // Resource id 0 removes the background.
        holder.rootView.setBackgroundResource(0);
        if (selectedPosition == i) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundResource(R.color.white);
        }
        return view;
    }

    static class CategoryListHolder {
        TextView nameView;
        View tagView, rootView;

        public CategoryListHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.txt_name);
            tagView = v.findViewById(R.id.icon_tag);
            // rootView is the inflated row itself, so the white background covers the whole row.
            rootView = v;
        }

        public void bind(CategoryModel category) {
            nameView.setText(category.name);
        }
    }
}
