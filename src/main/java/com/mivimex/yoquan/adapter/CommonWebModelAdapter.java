/*
 * Builds the row holder for BaseRecyclerAdapter by inflating a web-model item layout into a
 * CommonWebViewHolder. Each row's click handler forwards the holder's current adapter position and
 * its view type to the shared item click listener.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bin.common.utils.ViewUtils;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.holder.BaseRecyclerViewHolder;
import com.mivimex.yoquan.holder.CommonWebViewHolder;

/**
 * @Description CommonWebModelAdapter
 */

public class CommonWebModelAdapter extends BaseRecyclerAdapter {

    public CommonWebModelAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_web_model_layout_item, parent, false);
         final BaseRecyclerViewHolder holder = new CommonWebViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // postClickInterval runs only when a listener is set, and it runs before
                    // dispatch. Exceptions from the listener are caught and printed, so a failing
                    // handler does not crash the click.
                    ViewUtils.postClickInterval(v);
                    try {
                        // The position is read at click time, not when the row was created, so it
                        // follows the row after inserts or removals.
                        itemClickListener.onItemClick2(v, holder.getAdapterPosition(),viewType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return holder;
    }

}
