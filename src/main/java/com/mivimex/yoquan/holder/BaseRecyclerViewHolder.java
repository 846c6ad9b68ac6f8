/*
 * Base class for list-row holders. Each subclass looks up its views once in its constructor.
 * bindData(position, object) then fills them for every row with that row's model object. All
 * holders share the public keyword and highlightColor fields: a caller sets keyword before
 * binding, and setHighlightText wraps each matched term in a font tag of that hex colour and
 * renders it through Html.fromHtml. getImageLoader gives subclasses the app-wide loader held by
 * AppManager.
 */
package com.mivimex.yoquan.holder;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bin.common.imageloader.IImageLoader;
import com.mivimex.yoquan.AppManager;

/**
 * @dw RecyclerView列表项的基类
 */
public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    // 搜索内容
    public String keyword = "";
    // 高亮颜色
    public String highlightColor = "#FF6633";

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Subclasses receive the adapter position and an untyped model. Most of them cast it directly,
     * so a model of the wrong type throws ClassCastException unless the subclass checks instanceof
     * first.
     */
    public abstract void bindData(int position, Object dataObject);

    public IImageLoader getImageLoader() {
        return AppManager.getImageLoader();
    }

    /**
     * 设置搜索条目的高亮
     */
    public void setHighlightText(String text1, String text2, TextView textView1, TextView textView2) {
        // With an empty keyword the views are left untouched, so callers must set plain text
        // themselves in that case, as GoodsItemViewHolder does.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        if (textView1 == null && textView2 == null) {
            return;
        }

        // Plain text is set first, so the view already shows the content before any markup is
        // applied.
        if (textView1 != null) {
            textView1.setText(text1);
        }

        if (textView2 != null) {
            textView2.setText(text2);
        }

        // The trimmed keyword is written back to the shared field, so later binds see it trimmed.
        keyword = keyword.trim();

        String[] split = null;
        // Only the first delimiter found is used: "a b,c" splits on the space into "a" and "b,c".
        // A double space produces an empty piece, which the loop skips.
        if (keyword.contains(" ")) {
            split = keyword.split(" ");
        } else if (keyword.contains(",")) {
            split = keyword.split(",");
        } else if (keyword.contains("，")) {
            split = keyword.split("，");
        }

        if (split != null && split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                if (TextUtils.isEmpty(split[i])) {
                    continue;
                }
                if (textView1 != null) {
                    text1 = text1.replace(split[i], "<font color ='" + highlightColor + "'>" + split[i] + "</font>");
                }

                if (textView2 != null) {
                    text2 = text2.replace(split[i], "<font color ='" + highlightColor + "'>" + split[i] + "</font>");
                }
            }

            if (textView1 != null) {
                textView1.setText(Html.fromHtml(text1));
            }

            if (textView2 != null) {
                textView2.setText(Html.fromHtml(text2));
            }

        } else {
            // A keyword with no delimiter is wrapped whole. String.replace is case-sensitive and
            // covers every occurrence, so keyword "tea" in "tea and tea" gives two font spans.
            if (textView1 != null) {
                text1 = text1.replace(keyword, "<font color ='" + highlightColor + "'>" + keyword + "</font>");
                textView1.setText(Html.fromHtml(text1));
            }

            if (textView2 != null) {
                text2 = text2.replace(keyword, "<font color ='" + highlightColor + "'>" + keyword + "</font>");
                textView2.setText(Html.fromHtml(text2));
            }
        }
    }

}
