package com.bin.common.widget.vertical;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the item views of a {@link VerticalBannerView} and binds data to them.
 */
public abstract class BaseBannerAdapter<T> {
    /**
     * This is a copy, so later changes to the caller's list are not seen. Null leaves it empty.
     */
    private final List<T> data = new ArrayList<>();

    public BaseBannerAdapter(List<T> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
        return data.get(position);
    }

    /**
     * Called twice on each setAdapter. The banner reuses those two views for every item.
     */
    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);
}
