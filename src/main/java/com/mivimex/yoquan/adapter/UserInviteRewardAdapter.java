/*
 * Creates invite reward rows on top of BaseRecyclerAdapter and reports each tap to the inherited
 * itemClickListener with the position and view type.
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
import com.mivimex.yoquan.holder.UserInviteRewardHolder;

public class UserInviteRewardAdapter  extends BaseRecyclerAdapter {

    public UserInviteRewardAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecyclerViewHolder createItemHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_reward_item_layout, parent, false);
        final UserInviteRewardHolder holder = new UserInviteRewardHolder(itemView);
        // Set once when the holder is created. The click then reads the holder's live adapter
        // position and the final viewType parameter captured at creation.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if ( itemClickListener != null ) {
                    ViewUtils.postClickInterval(v);
                    try {
                        // Nothing happens unless a listener is set. Any exception it throws is
                        // printed instead of propagating into the click dispatch.
                        itemClickListener.onItemClick2( v, holder.getAdapterPosition(), viewType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        LogUtils.i( "UserOrderRewardHolder" , "onCreateViewHolder..." + viewType );
        return holder;
    }

}
