/*
 * Renders one invite-reward entry. The row shows the reward amount converted from commission by
 * changeF2Y, the creation time, and two fixed texts for the state and the description. Only
 * commission and createTime from the model affect what is displayed.
 */
package com.mivimex.yoquan.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.bin.common.utils.DateUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.UserInviteReward;

/**
 * @dw  用户邀请奖励
 */
public class UserInviteRewardHolder extends BaseRecyclerViewHolder {

    private ImageViewCompat image;
    private TextView commissionText;
    private TextView createTimeText;
    private TextView stateText;
    private TextView orderNumText;

    public UserInviteRewardHolder(View itemView) {
        super(itemView);

        image = (ImageViewCompat) itemView.findViewById(R.id.img);
        commissionText = (TextView) itemView.findViewById(R.id.txt_commission);
        createTimeText = (TextView) itemView.findViewById(R.id.txt_create_time);
        stateText = (TextView) itemView.findViewById(R.id.txt_state);
        orderNumText = (TextView) itemView.findViewById(R.id.txt_order_num);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void bindData(int position, Object dataObject) {
        UserInviteReward item = (UserInviteReward) dataObject;

        // The currency sign and label are fixed text, and only the converted number comes from the
        // model.
        commissionText.setText("红包金额：￥" + NumberUtils.changeF2Y(item.commission));

        // createTime is first normalised by dealDateFormat. The result is then passed to
        // formatDate with yyyy-MM-dd HH:mm:ss as both the input and the output pattern.
        createTimeText.setText("产生时间：" + DateUtils.formatDate(DateUtils.dealDateFormat(item.createTime), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));

        // The state text is constant and does not depend on the model.
        stateText.setText("红包已入账" );

        orderNumText.setText("你邀请的用户注册成功产生的红包奖励");

    }
}
