/*
 * Binds a TalentArticle into a full article row. The row shows the banner, article name, author
 * name, round author avatar, and counts of goods and reads, each followed by a fixed suffix. Both
 * images load through the shared AppManager loader with no_image as the placeholder.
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
public class TalentAllItemViewHolder extends BaseRecyclerViewHolder {

    private ImageView bannerImage;
    private TextView titleText;
    private TextView nameText;
    private CircleImageView userImage;
    private TextView itemsText;
    private TextView readsText;

    public TalentAllItemViewHolder(View itemView) {
        super(itemView);
        bannerImage = (ImageView) itemView.findViewById(R.id.banner_imageview);
        titleText = (TextView) itemView.findViewById(R.id.txt_title);
        nameText = (TextView) itemView.findViewById(R.id.txt_name);
        userImage = (CircleImageView) itemView.findViewById(R.id.img_user);
        itemsText = (TextView) itemView.findViewById(R.id.txt_items);
        readsText = (TextView) itemView.findViewById(R.id.txt_reads);
    }

    @Override
    public void bindData(int pos, Object dataObject) {
        // Unchecked cast: any other model type throws ClassCastException.
        TalentArticle newsItem = (TalentArticle) dataObject;

        AppManager.getImageLoader().loadImage(newsItem.articleBanner, bannerImage, R.drawable.no_image);

        // Shows the full name field, whereas TalentNewItemViewHolder shows shortTitle.
        titleText.setText(newsItem.name);

        nameText.setText(newsItem.talentName);

        AppManager.getImageLoader().loadImage(newsItem.image, userImage, R.drawable.no_image);

        // Concatenation turns the count into text, so 12 displays as 12 followed by the suffix.
        // The reads count below works the same way.
        itemsText.setText(newsItem.itemNum + "件好货");

        readsText.setText(newsItem.readTimes + "次阅读");

    }
}
