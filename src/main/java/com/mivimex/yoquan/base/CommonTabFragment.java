/*
 * Base tab fragment that reads its page index from the "page_index" argument, stores the
 * visibility flag passed to the BooleanCallback onResult, and writes a title into a root view a
 * subclass hands over through setRootView.
 */
package com.mivimex.yoquan.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bin.common.base.BaseFragment;
import com.mivimex.yoquan.R;

/**
 * @describe 基类
 */

public abstract class CommonTabFragment extends BaseFragment implements BooleanCallback {

    protected View rootView = null;
    protected int pageIndex;//第几页
    protected boolean userVisible;//是否可见

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or no "page_index" key, pageIndex keeps its default of 0.
        Bundle args = getArguments();
        if (args != null) {
            pageIndex = args.getInt("page_index");
        }
    }

    @Override
    public void onResult(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Does nothing until setRootView has run; that view must hold a TextView with id title_text.
     */
    public void setTitle(String title) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(R.id.title_text);
            textView.setText(title);
        }
    }

}
