/*
 * Holds a mutable list of items for a RecyclerView and lets subclasses build the holders. Binding
 * copies the current tag into each holder and hands it the item at its position. None of the list
 * mutators call a notify method, so the caller must notify the adapter after changing items.
 * Position-based methods ignore out-of-range or null input rather than throwing, and the two
 * getters return null instead.
 */
package com.mivimex.yoquan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.holder.BaseRecyclerViewHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Description BaseRecyclerAdapter
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts null, but the constructor replaces it with an empty LinkedList before any other
     * method can run.
     */
    protected List<T> items = null;
    protected Context context;
    protected ItemClickListener itemClickListener;
    /**
     * Copied into each holder's keyword on every bind; it defaults to an empty string.
     */
    protected String tag;


    public BaseRecyclerAdapter(Context context) {
        this.tag = "";
        this.context = context;
        this.items = new LinkedList();
        LogUtils.i("BaseRecyclerAdapter", "BaseRecyclerAdapter...");
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The list is cleared first, so passing null leaves it empty.
     */
    public void replaceAll(List<T> newItems) {
        this.items.clear();
        if(newItems != null) {
            this.items.addAll(newItems);
        }

    }

    /**
     * Copies the array elements in order; a null array leaves the list empty.
     */
    public void replaceArray(T[] newItems) {
        this.items.clear();
        if(newItems != null) {
            Object[] array = newItems;
            int length = newItems.length;

            for(int i = 0; i < length; ++i) {
                T item = (T) array[i];
                this.items.add(item);
            }
        }

    }

    public void addAll(List<T> addItems) {
        if(addItems != null && addItems.size() > 0) {
            this.items.addAll(addItems);
        }

    }

    public void addArray(T[] addItems) {
        if(addItems != null && addItems.length > 0) {
            Object[] array = addItems;
            int length = addItems.length;

            for(int i = 0; i < length; ++i) {
                T item = (T) array[i];
                this.items.add(item);
            }
        }

    }

    /**
     * Null items are dropped silently.
     */
    public void add(T item) {
        if(item != null) {
            this.items.add(item);
        }

    }

    public void insert(int position, T item) {
        // A position equal to size appends at the end; any other out-of-range position, or a null
        // item, is ignored.
        if(position >= 0 && position <= this.items.size() && item != null) {
            this.items.add(position, item);
        }

    }

    public void insertAll(int position, List<T> addItems) {
        if(position >= 0 && position <= this.items.size() && addItems != null && addItems.size() > 0) {
            this.items.addAll(position, addItems);
        }

    }

    public void removeAt(int position) {
        if(position >= 0 && position < this.items.size()) {
            this.items.remove(position);
        }

    }

    public void clear() {
        this.items.clear();
    }

    public List<T> getItems() {
        return this.items;
    }

    /**
     * Replaces the first element that equals item with item itself, keeping its position; an item
     * with no equal in the list is ignored.
     */
    public void updateItem(T item) {
        if(this.items.contains(item)) {
            int index = this.items.indexOf(item);
            if(index != -1) {
                this.items.remove(index);
                this.items.add(index, item);
            }
        }

    }

    public int getSize() {
        return this.items.size();
    }

    /**
     * On an empty list get(0) throws, and the exception is swallowed, so this returns null.
     */
    public T getFirstItem() {
        Object result = null;

        try {
            result = this.items.get(0);
        } catch (Exception e) {
            result = null;
        }

        return (T) result;
    }

    /**
     * Any out-of-range position yields null instead of an exception.
     */
    public T getItem(int position) {
        T result = null;

        try {
            result = this.items.get(position);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.i("BaseRecyclerAdapter", "onCreateViewHolder...");
        return this.createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position beyond the list, for example a bind after items shrank without a notify,
        // leaves the holder unbound.
        if(position < this.items.size()) {
            // The cast holds because every holder comes from createItemHolder, which returns a
            // BaseRecyclerViewHolder.
            BaseRecyclerViewHolder baseHolder = (BaseRecyclerViewHolder)holder;
            baseHolder.keyword = this.tag;
            baseHolder.bindData(position, this.items.get(position));
        }

        LogUtils.i("BaseRecyclerAdapter", "onBindViewHolder...");
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Subclasses inflate their row here; onCreateViewHolder delegates straight to it with the same
     * view type.
     */
    public abstract BaseRecyclerViewHolder createItemHolder(ViewGroup parent, int viewType);
}
