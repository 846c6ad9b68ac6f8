/*
 * Binds one TbOrderReward into a reward row. The constructor looks up the views once. bindData
 * writes the related trade id, the reward amount, the creation time and a state label built from
 * EnumConfig.OrderRedPackage.
 */
package com.mivimex.yoquan.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.bin.common.utils.DateUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.TbOrderReward;

public class UserOrderRewardHolder extends BaseRecyclerViewHolder {
    private ImageViewCompat imageView;
    private TextView commissionText, orderNumText, settlementTimeText, createTimeText, stateText;

    public UserOrderRewardHolder(View itemView) {
        super(itemView);
        imageView = (ImageViewCompat) itemView.findViewById(R.id.img);
        commissionText = (TextView) itemView.findViewById(R.id.txt_commission);
        orderNumText = (TextView) itemView.findViewById(R.id.txt_order_num);
        settlementTimeText = (TextView) itemView.findViewById(R.id.txt_sttlement_time);
        createTimeText = (TextView) itemView.findViewById(R.id.txt_create_time);
        stateText = (TextView) itemView.findViewById(R.id.txt_state);

    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void bindData(int position, Object object) {
        TbOrderReward order = (TbOrderReward) object;

        orderNumText.setText("关联订单号：" + order.tradeId);
        commissionText.setText("补贴金额：￥" + NumberUtils.changeF2Y(order.commission));
        // createTime first goes through DateUtils.dealDateFormat, and that result is then
        // formatted with the same pattern on both sides.
        createTimeText.setText("产生时间：" + DateUtils.formatDate(DateUtils.dealDateFormat(order.createTime), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
        stateText.setText("补贴" + EnumConfig.OrderRedPackage.getName(order.state));
        // A state of 0 replaces the label built on the line above with a fixed text. Every other
        // state keeps the prefix plus the name returned by OrderRedPackage.getName.
        if (order.state == 0) {
            stateText.setText("补贴未生成");

        }
        // This row never shows a settlement time, so the view is hidden again on each bind.
        settlementTimeText.setVisibility(View.GONE);

    }

}
