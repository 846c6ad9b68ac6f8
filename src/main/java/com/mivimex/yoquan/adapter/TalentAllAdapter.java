/*
 * Builds talent article rows on top of BaseRecyclerAdapter. Each row's tap goes to the inherited
 * itemClickListener with click type 2, and each position's view type is taken from its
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
import com.mivimex.yoquan.holder.TalentAllItemViewHolder;
import com.mivimex.yoquan.model.TalentArticle;

public class TalentAllAdapter extends BaseRecyclerAdapter  {

    /**
     * Constant passed as the third argument of onItemClick2 for every row this adapter creates.
     */
    private int clickType = 2;

    public TalentAllAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_all_layout, parent, false);
        final TalentAllItemViewHolder holder = new TalentAllItemViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                if (itemClickListener != null) {
                    ViewUtils.postClickInterval(v);
                    try {
                        // The position is read at tap time, so it reflects later inserts and
                        // removals. A listener exception is printed and does not escape the click.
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
        // Casts the stored item to TalentArticle, so every item in this adapter must be one. The
        // returned type arrives in createItemHolder, which only logs it.
        return ((TalentArticle)getItem(position)).type;
    }

}
