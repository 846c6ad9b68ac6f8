/*
 * Shows one TbOrder as a list row. The constructor looks up the row's image and text views once,
 * and bindData fills them each time the row is bound. bindData gets the commission from
 * calculateCommission, which compares the current user id from AppManager with the three
 * commission uid fields of the order. Rows are reused, so bindData hides the settlement time and
 * commission views first and shows them again only for the statuses that need them.
 */
package com.mivimex.yoquan.holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bin.common.utils.DateUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.OrderStatusEnum;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.TbOrder;

public class UserOrderHolder extends BaseRecyclerViewHolder {
    private ImageViewCompat imageView;
    private TextView nameText, payPriceText, commissionText, orderNumText, settlementTimeText, createTimeText, stateText;

    public UserOrderHolder(View itemView) {
        super(itemView);
        imageView = (ImageViewCompat) itemView.findViewById(R.id.img);
        nameText = (TextView) itemView.findViewById(R.id.txt_name);
        payPriceText = (TextView) itemView.findViewById(R.id.txt_pay_price);
        commissionText = (TextView) itemView.findViewById(R.id.txt_commission);
        orderNumText = (TextView) itemView.findViewById(R.id.txt_order_num);
        settlementTimeText = (TextView) itemView.findViewById(R.id.txt_sttlement_time);
        createTimeText = (TextView) itemView.findViewById(R.id.txt_create_time);
        stateText = (TextView) itemView.findViewById(R.id.txt_state);

    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void bindData(int position, Object object) {
        TbOrder order = (TbOrder) object;
        if (!TextUtils.isEmpty(order.item_picture)) {
            // The picture path goes through ApiUrls.resolveUrl before loading, and no_image is the
            // placeholder.
            getImageLoader().loadImage(ApiUrls.resolveUrl(order.item_picture), imageView, R.drawable.no_image);
        }

        nameText.setText(order.item_title);
        // trade_id is joined to an empty string so that the format argument is its text form.
        orderNumText.setText(String.format(nameText.getResources().getString(R.string.txt_order_number), order.trade_id + ""));
        payPriceText.setText("￥" + NumberUtils.changeF2Y(order.alipay_total_price));
        // The amount comes from calculateCommission. It is 0 when the user matches no commission
        // uid, but whether the view shows at all depends on the status check further down.
        commissionText.setText(String.format(nameText.getResources().getString(R.string.txt_commission), NumberUtils.changeF2Y(calculateCommission(order))));
        // formatDate gets the same pattern as input and output, so getCreateTime must already be
        // in that full date-time form.
        createTimeText.setText(String.format(nameText.getResources().getString(R.string.txt_pay_time),
                DateUtils.formatDate(order.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")));
        // A tk_status that matches none of these three codes clears stateText, so a recycled
        // view does not keep the text from its previous binding.
        if (order.tk_status == OrderStatusEnum.PAYMENT.getMyCode()) {
            stateText.setText("已付款");
        } else if (order.tk_status == OrderStatusEnum.SETTLE.getMyCode()) {
            stateText.setText("已结算");
        } else if (order.tk_status == OrderStatusEnum.INVALID.getMyCode()) {
            stateText.setText("已失效");
        } else {
            stateText.setText("");
        }
        // Both views start hidden on every bind and the checks below show them again. A reused row
        // therefore never keeps the visibility it had for another order.
        settlementTimeText.setVisibility(View.GONE);
        commissionText.setVisibility(View.GONE);
        // Only settled orders show a settlement time, which is taken from getEarningTime.
        if (order.tk_status == OrderStatusEnum.SETTLE.getMyCode()) {
            settlementTimeText.setText(String.format(nameText.getResources().getString(R.string.txt_settlement_time),
                    DateUtils.formatDate(order.getEarningTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")));
            settlementTimeText.setVisibility(View.VISIBLE);
        }
        // Commission shows for SETTLE, PAYMENT and SUCCESS, and stays hidden for INVALID or any
        // other code. SUCCESS gets no label above, so such an order shows its commission with an
        // empty state text.
        if (order.tk_status == OrderStatusEnum.SETTLE.getMyCode() || order.tk_status == OrderStatusEnum.PAYMENT.getMyCode() || order.tk_status == OrderStatusEnum.SUCCESS.getMyCode()) {
            commissionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the one, second and self uids in that order and returns the commission field of the
     * first uid equal to the current user id. A user id of 0 or below, or no match, gives 0.
     * Example: with user id 7, commission_one_uid 3 and commission_second_uid 7, the result is
     * commission_second.
     */
    private int calculateCommission(TbOrder order) {
        int commission = 0;
        if (AppManager.getUserId() > 0) {
            if (AppManager.getUserId() == order.commission_one_uid) {
                commission = order.commission_one;
            } else if (AppManager.getUserId() == order.commission_second_uid) {
                commission = order.commission_second;
            } else if (AppManager.getUserId() == order.commission_self_uid) {
                commission = order.commission_self;
            }
        }
        System.out.println("userId=" + AppManager.getUserId() + "； one_uid=" + order.commission_one_uid + "; second_uid=" + order.commission_second_uid + "； second_uid=" + order.commission_self_uid);
        return commission;
    }

}
