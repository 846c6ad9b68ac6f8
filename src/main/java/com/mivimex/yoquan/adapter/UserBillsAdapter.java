/*
 * Creates bill rows on top of BaseRecyclerAdapter and reports each row tap to the inherited
 * itemClickListener, together with the row's view type.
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
import com.mivimex.yoquan.holder.UserBillsHolder;

public class UserBillsAdapter extends BaseRecyclerAdapter {

    public UserBillsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_bills_item_layout, parent, false);
        final UserBillsHolder holder = new UserBillsHolder(itemView);
        // The listener is attached once per created holder rather than per bind. It captures that
        // holder and the viewType the holder was created with.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (itemClickListener != null) {
                    ViewUtils.postClickInterval(v);
                    try {
                        // The adapter position is looked up on tap, so it stays current after list
                        // changes. Listener exceptions are caught and printed.
                        itemClickListener.onItemClick2(v, holder.getAdapterPosition(), viewType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        LogUtils.i("UserBillsAdapter", "onCreateViewHolder..." + viewType);
        return holder;
    }

}
