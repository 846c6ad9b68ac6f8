/*
 * RecyclerView adapter in which a row's class picks its view type and its binder. getItemViewType
 * turns the row's class into an index in the TypePool, and RecyclerView hands that index back to
 * onCreateViewHolder and to holder.getItemViewType(). The binder at that index creates and binds
 * the holder. Rows and positions come from the MultiTypeList that wraps the given list together
 * with this adapter.
 */
package com.bin.common.widget.xrecyclerview.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Shows a {@link MultiTypeList} (data rows, plus the optional header and footer rows), each row
 * through the {@link ItemViewBinder} that the {@link TypePool} holds for the row's class.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final TypePool typePool;
    private final MultiTypeList items;

    public MultiTypeAdapter(List items, TypePool typePool) {
        this.items = new MultiTypeList(this, items);
        this.typePool = typePool;
    }

    public int transAdapterPosToDataPos(int position) {
        return items.transAdapterPosToDataPos(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows of the same class share one view type, and so share one binder and one holder pool.
        return typePool.indexOf(items.get(position).getClass());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewBinder binder = typePool.getBinderByIndex(viewType);
        // The binder gets the adapter and the row list before it builds the holder, so its code
        // can reach both.
        binder.adapter = this;
        binder.items = items;
        return binder.onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The plain bind goes through the payload variant with an empty list, so binders handle
        // both cases in one method.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The binder is looked up by the holder's own view type, so a holder is always bound by
        // the binder that created it.
        typePool.getBinderByIndex(holder.getItemViewType()).onBindViewHolder(holder, items.get(position), payloads);
    }
}
