/*
 * Checks the multitype list pieces under Robolectric. A MultiTypeModel keeps items in sections by
 * class and assembles them into one list. MultiTypeAdapter then looks up each row's class in a
 * TypePool to find the binder that creates and fills the row's view. The second test checks that
 * MultiTypeList puts a refresh header before the data rows and a footer after them, and converts
 * positions between adapter and data.
 */
package com.bin.common.widget.xrecyclerview.multitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bin.common.widget.xrecyclerview.multitype.footer.FooterView;
import com.bin.common.widget.xrecyclerview.multitype.header.RefreshHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The multitype classes: a class-sectioned model, shown row by row through the binder registered for each class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiTypeTest {

    /** A binder that shows an item as "prefix:item" and notes the data position of each bound row. */
    static class Binder<T> extends ItemViewBinder<T, RecyclerView.ViewHolder> {
        /**
         * Text put before each item, so a row's text shows which binder drew it.
         */
        final String prefix;
        /**
         * Filled in bind order with getDataPos(holder), which the test expects to give the row's
         * index within the data, not its adapter position.
         */
        final List<Integer> dataPos = new ArrayList<>();

        Binder(String prefix) { this.prefix = prefix; }

        @NonNull @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            // A bare TextView is enough because onBindViewHolder casts itemView to TextView. The
            // empty anonymous body is needed to instantiate the abstract ViewHolder.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull T item) {
            ((TextView) holder.itemView).setText(prefix + ":" + item);
            // Recorded on every bind, so a row bound twice would appear twice here.
            dataPos.add(getDataPos(holder));
        }
    }

    /** The class to binder table MultiTypeAdapter reads. */
    static class Pool implements TypePool {
        final List<Class<?>> classes = new ArrayList<>();
        final List<ItemViewBinder> binders = new ArrayList<>();
        /**
         * Classes and binders sit in two parallel lists, where index i of one matches index i of
         * the other, so both must be appended together. Registering a class twice keeps both
         * entries, and indexOf finds the first.
         */
        public void register(@NonNull Class<?> c, @NonNull ItemViewBinder b) { classes.add(c); binders.add(b); }
        /**
         * An unregistered class gives -1, and getBinderByClass then throws from binders.get(-1).
         */
        public int indexOf(@NonNull Class<?> c) { return classes.indexOf(c); }
        @NonNull public List<Class<?>> getContents() { return classes; }
        @NonNull public List<ItemViewBinder> getItemViewBinders() { return binders; }
        @NonNull public ItemViewBinder getBinderByIndex(int i) { return binders.get(i); }
        @NonNull @SuppressWarnings("unchecked") public <T extends ItemViewBinder> T getBinderByClass(@NonNull Class<?> c) { return (T) binders.get(indexOf(c)); }
    }

    @Test
    public void sectionedModelIsShownThroughTheBinderOfEachClass() {
        MultiTypeModel model = new MultiTypeModelImpl();
        // Sections follow register order, String before Integer, whatever order items are added in
        // later.
        model.register(String.class);
        model.register(Integer.class);
        model.append(Integer.class, Arrays.asList(1, 2));
        model.append(String.class, "b");
        // insert puts "a" ahead of the already appended "b" in the String section.
        model.insert(String.class, "a");
        // Long was never registered, and the row check below finds only four rows, so this item is
        // not shown.
        model.append(Long.class, 9L);
        // The String section holds "a" and "b", so the Integer section starts at index 2.
        assertEquals(2, model.firstIndexOf(Integer.class));
        Pool pool = new Pool();
        Binder<String> words = new Binder<>("w");
        Binder<Integer> numbers = new Binder<>("n");
        pool.register(String.class, words);
        pool.register(Integer.class, numbers);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new MultiTypeAdapter(model.assemble(), pool));
        // An exact 360x640 measure and layout make the RecyclerView lay out children without a
        // window. All four one-line rows fit, so getChildCount covers every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("w:a", "w:b", "n:1", "n:2"), rows);
        // 1 and 2 follow the two strings, so their data positions are 2 and 3.
        assertEquals(Arrays.asList(2, 3), numbers.dataPos);
    }

    @Test
    public void headerAndFooterRowsWrapTheData() {
        // Takes a mutable copy of two data rows.
        MultiTypeList rows = new MultiTypeList(null, new ArrayList<>(Arrays.asList("a", "b")));
        rows.setHavePullHeader(true);
        rows.setHaveFooterView(true);
        // Two data rows plus a header and a footer give 4.
        assertEquals(4, rows.size());
        assertTrue(rows.get(0) instanceof RefreshHeader);
        assertEquals("b", rows.get(2));
        assertTrue(rows.get(3) instanceof FooterView);
        // Adapter position 2 is "b" (header at 0, "a" at 1), which is data index 1. The reverse
        // conversion adds the header back, turning 1 into 2.
        assertEquals(1, rows.transAdapterPosToDataPos(2));
        assertEquals(2, rows.transDataPosToAdapterPos(1));
    }
}
