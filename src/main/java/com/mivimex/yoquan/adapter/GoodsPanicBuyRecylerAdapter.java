/*
 * Builds rows for BaseRecyclerAdapter whose items are BaseModel values, and each item's type field
 * serves as its view type. Every holder is a GoodsPanicBuyItemViewHolder built with the adapter's
 * own viewType setting. Clicks report the row's current position and the holder's type to the
 * shared listener.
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
import com.mivimex.yoquan.holder.GoodsPanicBuyItemViewHolder;
import com.mivimex.yoquan.model.BaseModel;

public class GoodsPanicBuyRecylerAdapter extends BaseRecyclerAdapter {
    /**
     * Passed to each holder when it is created, so setViewType affects only holders created
     * afterwards.
     */
    private int viewType = 0;
    public GoodsPanicBuyRecylerAdapter(Context context) {
        super(context);
        viewType = 0;
    }

    public void setViewType(int type){
        viewType = type;
    }


    @Override
    public int getItemViewType(int position) {
        // Items must be BaseModel instances, and the position must be within the list.
        BaseModel model = (BaseModel) getItem(position);
        return model.type;
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(ViewGroup parent, final int type) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frame_panicbuy_fragment_item, parent, false);

        // The holder receives the adapter field viewType, not the type chosen by getItemViewType;
        // that parameter goes only to the click listener.
        final BaseRecyclerViewHolder holder = new GoodsPanicBuyItemViewHolder(v,viewType);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    ViewUtils.postClickInterval(v);
                    try {
                        itemClickListener.onItemClick2(v, holder.getAdapterPosition(),type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        LogUtils.i("GoodsPanicBuyRecylerAdapter", "onCreateViewHolder..."+type);

        return holder;
    }


}
