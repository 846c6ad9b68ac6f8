package com.bin.common.widget.xrecyclerview.multitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {

    /**
     * Left unassigned by this class. getAdapter and getDataPos depend on the owning adapter having
     * set it.
     */
    MultiTypeAdapter adapter;

    List<?> items;

    /**
     * Called when RecyclerView needs a new {@link VH} of the given type to represent
     * an item.
     *
     * @param inflater ViewHolder can use this inflater to inflate views.
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #onBindViewHolder(RecyclerView.ViewHolder, Object)
     */
    @NonNull
    protected abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    /**
     * Called by RecyclerView to display the data at the specified position. This method
     * should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at
     * the given position.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param item   The item to bind.
     */
    protected abstract void onBindViewHolder(@NonNull VH holder, @NonNull T item);

    /**
     * Called by RecyclerView to display the data at the specified position. This method
     * should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at
     * the given position.
     * <p>
     * Partial updates should be handled in {@link #onBindViewHolder(RecyclerView.ViewHolder, Object)}.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param item   The item to bind.
     * @param payloads A non-null list of merged payloads. Can be empty list if requires full
     *                 update.
     */
    protected void onBindViewHolder(@NonNull VH holder, @NonNull T item, @NonNull List<Object> payloads) {
        // By default the payloads are ignored and a full bind is done, so partial updates only
        // happen if a subclass overrides this overload.
        onBindViewHolder(holder, item);
    }

    /**
     * Called when a view created by this adapter has been recycled.
     *
     * <p>A view is recycled when a {@link RecyclerView.LayoutManager} decides that it
     * no longer needs to be attached to its parent {@link RecyclerView}. This can be because it has
     * fallen out of visibility or a set of cached views represented by views still
     * attached to the parent RecyclerView. If an item view has large or expensive data
     * bound to it such as large bitmaps, this may be a good place to release those
     * resources.</p>
     * <p>
     * RecyclerView calls this method right before clearing ViewHolder's internal data and
     * sending it to RecycledViewPool. This way, if ViewHolder was holding valid information
     * before being recycled, you can call {@link RecyclerView.ViewHolder#getAdapterPosition()} to get
     * its adapter position.
     *
     * @param holder The ViewHolder for the view being recycled
     */
    protected void onViewRecycled(@NonNull VH holder) {
        //do nothing
    }

    /**
     * Called by the RecyclerView if and only if the ViewHolder was detached and subsequently failed
     * to return to a reusable state. In this case, RecyclerView will discard the ViewHolder and
     * recycle the content View (if it has not been already recycled).
     * <p>
     * Note that because the ViewHolder had already been detached from RecyclerView, you cannot call
     * methods like {@link RecyclerView.ViewHolder#getAdapterPosition()} or
     * {@link RecyclerView.ViewHolder#getLayoutPosition()}. If you need to access the position of
     * the ViewHolder when it fails to be recycled, you should do that in
     * {@link #onViewDetachedFromWindow}.
     * <p>
     * You should handle this callback if you want to clear the View before another component
     * like the {@link RecyclerView.ItemAnimator} attempts to animate it. You can tell RecyclerView
     * whether the recycling was a success or not by using the return value.
     *
     * @param holder The ViewHolder containing the View that could not be recycled due to it's state.
     * @return True if the View should be recycled, false otherwise. Note that if this method
     *         returns <code>true</code>, RecyclerView <b>will ignore</b> the fact that the View is
     *         no longer in transient state as reported by {@link View#isInTransientState()} and
     *         continue with the recycling process.
     */
    protected boolean onFailedToRecycleView(VH holder) {
        // Returning false by default lets RecyclerView discard a holder whose view is still in a
        // transient state instead of reusing it.
        return false;
    }

    /**
     * Called when a view created by this adapter has been attached to a window.
     * <p>
     * This can be used as a reasonable signal that the view is about to be seen
     * by the user. If the adapter previously freed any resources in
     * {@link #onViewDetachedFromWindow(RecyclerView.ViewHolder)}
     * those resources should be restored here.
     *
     * @param holder Holder of the view being attached
     */
    protected void onViewAttachedToWindow(VH holder) {
        //do nothing
    }

    /**
     * Called when a view created by this adapter has been detached from its window.
     * <p>
     * Becoming detached from the window is not necessarily a permanent condition;
     * the consumer of an Adapter's views may choose to cache views offscreen while they
     * are not visible, attaching and detaching them as appropriate.
     *
     * @param holder Holder of the view being detached
     */
    protected void onViewDetachedFromWindow(VH holder) {
        //do nothing
    }

    /**
     * Final so every position helper reads the same adapter position. RecyclerView reports -1 when
     * the holder has no position yet.
     */
    protected final int getPosition(@NonNull RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    /**
     * Raw adapter position, which counts any header row. Use getDataPos to index the data list.
     */
    public int getAdapterPos(@NonNull RecyclerView.ViewHolder holder) {
        return getPosition(holder);
    }

    /**
     * Converts through the owning adapter, so any header offset is handled there. The adapter must
     * be assigned before this is called.
     */
    public int getDataPos(@NonNull RecyclerView.ViewHolder holder) {
        int position = getPosition(holder);
        return getAdapter().transAdapterPosToDataPos(position);
    }

    /**
     * Get the {@link MultiTypeAdapter} it belongs to.
     *
     * @return not null
     */
    @NonNull
    protected final MultiTypeAdapter getAdapter() {
        // Final, so subclasses always see the adapter that assigned the field.
        return adapter;
    }

}
