/*
 * Backs an image banner of talent articles. Each page loads its article's appImage. Any position
 * past the end of the list is folded back with a modulo, so the banner can keep cycling through
 * the same articles. getView also stores the shown article as the page view's tag.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.TalentArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人文章Banner adapter
 */
public class TalentBannerAdapter extends BaseAdapter {

    private Context context;
    private List<TalentArticle> articles;

    public TalentBannerAdapter(Context context) {
        this.context = context;
        this.articles = new ArrayList<>();
    }

    /**
     * 设置列表数据，替换已有数据
     */
    public void setArticles(List<TalentArticle> data) {
        // This stores the given list reference itself and does not notify the adapter. A banner
        // already on screen refreshes only after notifyDataSetChanged is called.
        this.articles = data;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is articleId.intValue() widened to long. The position is used as given, without
        // the wrapping that getArticle applies.
        return articles.get(position).articleId.intValue();
    }

    public int getWrappedPosition(int position) {
        // An empty list would make the modulo below divide by zero, so 0 is returned instead.
        if (articles.size() == 0) {
            return 0;
        }
        // For example, with 3 articles, position 7 maps to 7 % 3 = 1, the second article.
        return position % articles.size();
    }

    public TalentArticle getArticle(int position) {
        return articles.get(getWrappedPosition(position));
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, and a new page is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.talent_banner_layout, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.banner_imageview);
        TalentArticle article = getArticle(position);
        convertView.setTag(article);
        // A null entry in the list leaves the image view as it was, but the tag is still set to
        // null.
        if (article != null) {
            AppManager.getImageLoader().loadImage(article.appImage, imageView, R.drawable.no_image);
        }
        return convertView;
    }

}
