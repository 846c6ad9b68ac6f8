/*
 * Binds a TalentArticle into a compact article row showing the banner, short title, author name
 * and round avatar. Unlike TalentAllItemViewHolder, it has no goods or read counts.
 */
package com.mivimex.yoquan.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.TalentArticle;

/**
 * 文章列表
 *
 */
public class TalentNewItemViewHolder extends BaseRecyclerViewHolder {

    private ImageView bannerImage;
    private TextView titleText;
    private TextView nameText;
    private CircleImageView userImage;

    public TalentNewItemViewHolder(View itemView) {
        super(itemView);

        bannerImage = (ImageView) itemView.findViewById(R.id.banner_imageview);
        titleText = (TextView) itemView.findViewById(R.id.txt_title);
        nameText = (TextView) itemView.findViewById(R.id.txt_name);
        userImage = (CircleImageView) itemView.findViewById(R.id.img_user);

    }

    @Override
    public void bindData(int pos, Object dataObject) {
        // Unchecked cast: any other model type throws ClassCastException.
        TalentArticle newsItem = (TalentArticle) dataObject;

        // Calls AppManager directly instead of the inherited getImageLoader, which returns the
        // same loader.
        AppManager.getImageLoader().loadImage(newsItem.articleBanner, bannerImage, R.drawable.no_image);

        // Uses shortTitle rather than name, so titles here can differ from the full article list.
        titleText.setText(newsItem.shortTitle);

        nameText.setText(newsItem.talentName);

        AppManager.getImageLoader().loadImage(newsItem.image, userImage, R.drawable.no_image);

    }
}
