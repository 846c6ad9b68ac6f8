/*
 * Builds goods rows for BaseRecyclerAdapter. Each holder is a GoodsItemViewHolder whose root view
 * reports clicks to the shared item click listener, passing the row's current position and the
 * view type the holder was created for.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bin.common.utils.LogUtils;
import com.bin.common.utils.ViewUtils;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.holder.BaseRecyclerViewHolder;
import com.mivimex.yoquan.holder.GoodsItemViewHolder;

public class GoodsGridRecyclerAdapter extends BaseRecyclerAdapter{
    public GoodsGridRecyclerAdapter(Context context) {
        super(context);
        LogUtils.i("GoodsGridRecyclerAdapter", "onCreateViewHolder...");
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.goods_item_view_layout, parent, false);

        final BaseRecyclerViewHolder holder = new GoodsItemViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    ViewUtils.postClickInterval(v);
                    try {
                        // viewType is captured through the final parameter, so it is the type this
                        // holder was created with. The position is read when the click happens, so
                        // it tracks moved rows. Exceptions thrown by the listener are printed and
                        // swallowed.
                        itemClickListener.onItemClick2(v, holder.getAdapterPosition(),viewType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        LogUtils.i("NewsAdapter", "onCreateViewHolder..."+viewType);

        return holder;
    }




}
