/*
 * Shows subject banners as image tiles, one per Subject, each loading the subject's appImage
 * address. setSubjects replaces the backing list and requests a redraw. getView reuses the holder
 * in a recycled tile's tag, or inflates a tile and a holder, then binds the subject at that
 * position. The tile width is fixed once, when the holder is created.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bin.common.utils.SystemUtils;
import com.bin.common.widget.imageview.ImageViewCompat;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends BaseAdapter {

    protected Context context;
    protected List<Subject> subjects;

    public SubjectAdapter(Context context) {
        this.context = context;
        this.subjects = new ArrayList<>();
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int i) {
        return subjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubjectHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_subject_layout_item, null);
            holder = new SubjectHolder(view);
            view.setTag(holder);
        } else {
            holder = (SubjectHolder) view.getTag();
        }
        holder.bind(subjects.get(i));
        return view;
    }

    static class SubjectHolder {
        ImageViewCompat imageView;

        public SubjectHolder(View v) {
            imageView = (ImageViewCompat) v.findViewById(R.id.img);

            // The cast requires the image view's parent to be a RelativeLayout. Width is half the
            // display width, so 1080 gives 540, and the height follows the content.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.width = SystemUtils.getDisplayWidth(v.getContext())/2;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(params);
        }

        public void bind(Subject subject) {
            // Each bind starts a new load into the same image view, with no_image shown as the
            // placeholder.
            AppManager.getImageLoader().loadImage(subject.appImage, imageView, R.drawable.no_image);
        }
    }
}
