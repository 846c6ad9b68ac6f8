/*
 * Binds one UserModel team member into a row. It shows the avatar, name and invite code, the join
 * date, and today's and total money, each placed into a format string from resources.
 */
package com.mivimex.yoquan.holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bin.common.utils.DateUtils;
import com.bin.common.utils.NumberUtils;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.UserModel;
import com.makeramen.roundedimageview.RoundedImageView;

public class UserTeamHolder extends BaseRecyclerViewHolder {
    private RoundedImageView avatarImage;
    private TextView nameText, codeText, timeText, todayCommissionText, totalCommissionText;

    public UserTeamHolder(View itemView) {
        super(itemView);
        avatarImage = (RoundedImageView) itemView.findViewById(R.id.img);
        nameText = (TextView) itemView.findViewById(R.id.txt_name);
        codeText = (TextView) itemView.findViewById(R.id.txt_code);
        timeText = (TextView) itemView.findViewById(R.id.txt_time);
        todayCommissionText = (TextView) itemView.findViewById(R.id.txt_today_commission);
        totalCommissionText = (TextView) itemView.findViewById(R.id.txt_total_commission);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void bindData(int position, Object object) {
        UserModel user = (UserModel) object;
        // The avatar path goes through ApiUrls.resolveUrl. When the path is empty the placeholder
        // is set directly, so a reused row shows no earlier avatar.
        if (!TextUtils.isEmpty(user.userlogo)) {
            getImageLoader().loadImage(ApiUrls.resolveUrl(user.userlogo), avatarImage, R.drawable.no_image);
        } else avatarImage.setImageResource(R.drawable.no_image);
        nameText.setText(user.username);
        codeText.setText(String.format(nameText.getResources().getString(R.string.txt_user_code), user.invite_code));
        // money_today and money_total both go through NumberUtils.changeF2Y before they are placed
        // into their format strings.
        todayCommissionText.setText(String.format(nameText.getResources().getString(R.string.txt_today_commission), NumberUtils.changeF2Y(user.money_today)));
        totalCommissionText.setText(String.format(nameText.getResources().getString(R.string.txt_total_commission), NumberUtils.changeF2Y(user.money_total)));
        // The date is formatted with the same day-only pattern as input and output, so addtime
        // must already be in yyyy-MM-dd form.
        timeText.setText("加入时间：" + DateUtils.formatDate(user.addtime, "yyyy-MM-dd", "yyyy-MM-dd"));
    }

}
