/*
 * Shows hot search keywords as centered, colored text cells, reusing the search record row layout.
 * setHotWords swaps the list and requests a redraw. getView reuses or creates a holder and binds
 * only the keyword string of the model at that position.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.HotWordModel;

import java.util.ArrayList;
import java.util.List;

public class HotWordAdapter extends BaseAdapter {

    protected Context context;
    protected List<HotWordModel> hotWords;

    public HotWordAdapter(Context context) {
        this.context = context;
        this.hotWords = new ArrayList<>();
    }

    public void setHotWords(List<HotWordModel> hotWords) {
        this.hotWords = hotWords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hotWords.size();
    }

    @Override
    public Object getItem(int i) {
        return hotWords.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HotWordHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.search_record_item_layout, null);
            holder = new HotWordHolder(view);
            view.setTag(holder);
        } else {
            holder = (HotWordHolder) view.getTag();
        }
        HotWordModel hotWord = hotWords.get(i);
        holder.bindKeyword(hotWord.keyword);
        return view;
    }


    /**
     * The holder is not static because its constructor reads the adapter's context to fetch the
     * text color.
     */
    class HotWordHolder {
        TextView textView;

        public HotWordHolder(View v) {
            this.textView = (TextView) v.findViewById(R.id.txt_content);
            // Gravity and color are set only when the holder is made. They stay on the row through
            // recycling, because bindKeyword changes only the text.
            this.textView.setGravity(Gravity.CENTER);
            this.textView.setTextColor(context.getResources().getColor(R.color.text_color8));
        }

        public void bindKeyword(String keyword) {
            this.textView.setText(keyword);
        }
    }
}
