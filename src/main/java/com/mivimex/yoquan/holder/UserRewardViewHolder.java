/*
 * Binds a ShareRewardModel into a row showing its name, reward and date. The image is loaded from
 * the model, with the logo resource as fallback.
 */
package com.mivimex.yoquan.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bin.common.utils.DateUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.ShareRewardModel;

public class UserRewardViewHolder extends BaseRecyclerViewHolder {
    TextView gameNameText, timeText, rewardText;
    ImageViewCompat imageView;

    public UserRewardViewHolder(View itemView) {
        super(itemView);
        gameNameText = (TextView) itemView.findViewById(R.id.txt_gname);
        timeText = (TextView) itemView.findViewById(R.id.txt_time);
        imageView = (ImageViewCompat) itemView.findViewById(R.id.img);
        rewardText = (TextView) itemView.findViewById(R.id.txt_reward);


    }

    @Override
    public void bindData(int position, Object object) {
        // An object of any other type is ignored, and the row keeps whatever it showed before.
        if (object instanceof ShareRewardModel) {
            ShareRewardModel model = (ShareRewardModel) object;
            gameNameText.setText(model.gname);
            rewardText.setText("收益：￥" + model.reward);
            // addtime goes through timeMSecondsStamp2Date with a day-only pattern, so any time of
            // day is dropped.
            timeText.setText(DateUtils.timeMSecondsStamp2Date(model.addtime, "yyyy-MM-dd"));
            // An empty img sets the logo directly, so a reused row does not keep an earlier image.
            if (!TextUtils.isEmpty(model.img)) {
                getImageLoader().loadImage(model.img, imageView, R.mipmap.logo);
            } else imageView.setImageResource(R.mipmap.logo);
        }
    }

}
