/*
 * Shows one web-link row: the 1-based row number and the title of a CommonWebModel. Any other
 * object is ignored, and the recycled views keep their previous text.
 */
package com.mivimex.yoquan.holder;

import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.CommonWebModel;

/**
 * @dw 通用网页
 */
public class CommonWebViewHolder extends BaseRecyclerViewHolder  {

    TextView indexText;
    TextView titleText;

    public CommonWebViewHolder(View itemView) {
        super(itemView);

        indexText = (TextView)itemView.findViewById(R.id.txt_index);
        titleText = (TextView)itemView.findViewById(R.id.txt_title);
    }

    @Override
    public void bindData(int pos, Object dataObject) {
        if(dataObject instanceof CommonWebModel){
            CommonWebModel webModel = (CommonWebModel)dataObject;

            // Position 0 displays "1". The empty-string prefix makes this a String, so setText
            // does not treat the int as a resource id.
            indexText.setText("" + (pos + 1));
            titleText.setText(webModel.title);
        }
    }
}
