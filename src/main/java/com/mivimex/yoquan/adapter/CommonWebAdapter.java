/*
 * Shows image tiles, one per CommonWebModel, each loading the model's img address with no_image as
 * the placeholder. setItems replaces the backing list and requests a redraw. getView reuses the
 * holder stored in a recycled tile's tag, or inflates a new tile and its holder. The tile width is
 * fixed once per inflated view, when the holder is created.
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
import com.mivimex.yoquan.model.CommonWebModel;

import java.util.ArrayList;
import java.util.List;

public class CommonWebAdapter extends BaseAdapter {

    protected Context context;
    protected List<CommonWebModel> items;

    public CommonWebAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setItems(List<CommonWebModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommonWebHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_plate_layout_item, null);
            holder = new CommonWebHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommonWebHolder) view.getTag();
        }
        holder.bind(items.get(i));
        return view;
    }

    static class CommonWebHolder {
        ImageViewCompat imageView;

        public CommonWebHolder(View v) {
            imageView = (ImageViewCompat) v.findViewById(R.id.img);

            // The cast requires the image view's parent to be a RelativeLayout; if it is not, the
            // constructor throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Width is half the display width, so 1080 pixels gives 540, and the height follows
            // the content.
            params.width = SystemUtils.getDisplayWidth(v.getContext()) / 2;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(params);
        }

        public void bind(Object object) {
            // Anything other than a CommonWebModel is skipped, and the image view keeps whatever
            // it showed before.
            if (object instanceof CommonWebModel) {
                CommonWebModel model = (CommonWebModel) object;
                AppManager.getImageLoader().loadImage(model.img, imageView, R.drawable.no_image);
            }
        }
    }
}
