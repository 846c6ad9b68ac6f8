/*
 * Renders one account bill entry. billType 1 rows show a negative amount in text_color2 with a
 * withdrawal icon and a status message. All other bill types show a positive amount in red with a
 * commission icon. The message starts as a fixed balance note; for billType 1 it is replaced by an
 * in-progress note and then possibly replaced again according to status. The creation time is
 * formatted by DateUtils.dealDateFormat.
 */
package com.mivimex.yoquan.holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.utils.DateUtils;
import com.bin.common.utils.NumberUtils;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.UserBills;

/**
 * @dw  用户账单
 */
public class UserBillsHolder extends BaseRecyclerViewHolder {

    private ImageView iconImage;
    private TextView titleText;
    private TextView timeText;
    private TextView amountText;
    private TextView messageText;

    public UserBillsHolder(View itemView) {
        super(itemView);

        iconImage = (ImageView) itemView.findViewById(R.id.img);
        titleText = (TextView) itemView.findViewById(R.id.txt_title);
        timeText = (TextView) itemView.findViewById(R.id.txt_time);
        amountText = (TextView) itemView.findViewById(R.id.txt_amount);
        messageText = (TextView) itemView.findViewById(R.id.txt_message);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void bindData(int position, Object dataObject) {
        UserBills item = (UserBills) dataObject;

        titleText.setText(item.description);
        // This default message stays for every bill type other than 1.
        messageText.setText("佣金已存账户余额");

        if(item.billType == 1) {
            // The amount is converted by changeF2Y and prefixed with a minus sign; other bill
            // types get a plus sign instead.
            amountText.setText("-" + NumberUtils.changeF2Y(item.operateAmount));
            amountText.setTextColor(amountText.getResources().getColor(R.color.text_color2));
            iconImage.setImageResource(R.drawable.icon_tixian);
            // Status values other than 1 to 3 keep this in-progress text.
            messageText.setText("提现中");

            switch (item.status) {
                case 1:
                    messageText.setText("恭喜，提现佣金已经打款到指定支付宝");
                    break;

                case 2:
                    // Statuses 2 and 3 show the server-supplied ext text when it is present,
                    // otherwise a fixed failure hint.
                    messageText.setText(TextUtils.isEmpty(item.ext) ? "打款支付失败，请确认支付宝账号是否正常" : item.ext);
                    break;

                case 3:
                    messageText.setText(TextUtils.isEmpty(item.ext) ? "打款支付失败，请确认支付宝账号是否正常" : item.ext);
                    break;
            }

        } else {
            amountText.setText("+" + NumberUtils.changeF2Y(item.operateAmount));
            amountText.setTextColor(amountText.getResources().getColor(R.color.red));
            iconImage.setImageResource(R.drawable.icon_yong);
        }

        timeText.setText(DateUtils.dealDateFormat(item.createTime));

    }
}
