/*
 * Shows past search keywords as plain text rows. setKeywords swaps in the list and requests a
 * redraw. getView reuses the holder stored in a recycled row's tag, or inflates a row and a
 * holder, then writes the keyword at that position into its text view.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivimex.yoquan.R;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordAdapter extends BaseAdapter {

    protected Context context;
    protected List<String> keywords;

    public SearchRecordAdapter(Context context) {
        this.context = context;
        this.keywords = new ArrayList<>();
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the keyword string itself, with no wrapper model.
        return keywords.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SearchRecordHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.search_record_item_layout, null);
            holder = new SearchRecordHolder(view);
            view.setTag(holder);
        } else {
            holder = (SearchRecordHolder) view.getTag();
        }
        String keyword = keywords.get(i);
        holder.bindKeyword(keyword);
        return view;
    }


    class SearchRecordHolder {
        TextView textView;

        /**
         * Hot word rows share this layout, but no gravity or color is set here, so these rows keep
         * the layout's own text style.
         */
        public SearchRecordHolder(View v) {
            this.textView = (TextView) v.findViewById(R.id.txt_content);
        }

        public void bindKeyword(String keyword) {
            this.textView.setText(keyword);
        }
    }
}
