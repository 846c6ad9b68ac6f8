/*
 * Presents an adapter-facing list made of an optional refresh header, the wrapped data items and
 * an optional footer, in that order. Only size and get are overridden, so the header and footer
 * exist purely as computed positions around mItems. The two setters switch header and footer on or
 * off, and the position translators use the same header offset as get.
 */
package com.bin.common.widget.xrecyclerview.multitype;

import com.bin.common.widget.xrecyclerview.multitype.footer.FooterView;
import com.bin.common.widget.xrecyclerview.multitype.header.RefreshHeader;
import com.bin.common.widget.xrecyclerview.utils.SMListUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeList extends ArrayList {

    private MultiTypeAdapter mRecyclerAdapter;
    private List mItems;
    private RefreshHeader mRefreshHeader = null;
    private FooterView mFooterView = null;

    public MultiTypeList(MultiTypeAdapter multiTypeAdapter, List items) {

        this.mRecyclerAdapter = multiTypeAdapter;
        this.mItems = items;
    }

    /**
     * Each call to the true branch creates a new RefreshHeader, so a call with true replaces any
     * header that was already there.
     */
    public void setHavePullHeader(boolean havePullHeader) {
        if (havePullHeader) {
            mRefreshHeader = new RefreshHeader();
        } else {
            mRefreshHeader = null;
        }
    }

    public void setHaveFooterView(boolean haveFooterView) {
        if (haveFooterView) {
            mFooterView = new FooterView();
        } else {
            mFooterView = null;
        }
    }

    @Override
    public int size() {
        // SMListUtils.getSize is used here rather than mItems.size(), while get also guards mItems
        // against null. For example, a header, three items and a footer give a size of 5.
        int size = SMListUtils.getSize(mItems);
        if (mRefreshHeader != null) size++;
        if (mFooterView != null) size++;
        return size;
    }

    @Override
    public Object get(int position) {
        if (position < 0 || position > size()) {
            return null;
        }
        // With a header, adapter position 0 is the header and later positions shift down by one.
        // With the size-5 example, get(4) becomes 3, which equals the item count, so it returns
        // the footer.
        if (mRefreshHeader != null && position == 0) return mRefreshHeader;
        if (mRefreshHeader != null) position--;
        if (mItems != null && position < mItems.size()) {
            return mItems.get(position);
        } else if (position == SMListUtils.getSize(mItems) && mFooterView != null) {
            return mFooterView;
        } else {
            return null;
        }
    }

    public List getItemsData() {
        return mItems;
    }

    /**
     * Subtracts the header offset, so with a header, adapter position 3 maps to data position 2. A
     * position outside 0..size() maps to 0.
     */
    public int transAdapterPosToDataPos(int position) {
        if (position < 0 || position > size())  return 0;
        if (mRefreshHeader != null)  position--;
        return position;
    }

    /**
     * Performs the inverse of transAdapterPosToDataPos, so with a header, data position 2 maps to
     * adapter position 3.
     */
    public int transDataPosToAdapterPos(int dataPos) {
        if (dataPos < 0 || dataPos > size()) return 0;
        if (mRefreshHeader != null) dataPos++;
        return dataPos;
    }

    public boolean isHaveContent() {
        return mItems.size() > 0;
    }
}
