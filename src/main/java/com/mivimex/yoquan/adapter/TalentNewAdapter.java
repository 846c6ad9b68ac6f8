/*
 * Builds talent article rows on top of BaseRecyclerAdapter. Each row's tap goes to the inherited
 * itemClickListener with click type 1, and each position's view type is the type field of its
 * TalentArticle.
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
import com.mivimex.yoquan.holder.TalentNewItemViewHolder;
import com.mivimex.yoquan.model.TalentArticle;

public class TalentNewAdapter extends BaseRecyclerAdapter  {

    /**
     * Constant passed as the third argument of onItemClick2 for every row this adapter creates.
     */
    private int clickType = 1;

    public TalentNewAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_new_layout, parent, false);
        final TalentNewItemViewHolder holder = new TalentNewItemViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (itemClickListener != null) {
                    ViewUtils.postClickInterval(v);
                    try {
                        // getAdapterPosition is evaluated on each tap rather than captured at
                        // creation, so it stays current. Exceptions from the listener are caught
                        // and printed.
                        itemClickListener.onItemClick2(v, holder.getAdapterPosition(), clickType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        LogUtils.i("TalentNewAdapter", "onCreateViewHolder..." + viewType);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every stored item must be a TalentArticle for this cast. The value becomes the viewType
        // given to createItemHolder, where it is only logged.
        return ((TalentArticle)getItem(position)).type;
    }

}
