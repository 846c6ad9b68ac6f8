package com.bin.common.widget.xrecyclerview.multitype;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 元素进行绑定，规定使用该元素对象的具体实现
 * Maintains a relationship between {@code class} and {@code ItemViewBinder}.
 */
public interface TypePool {

    /**
     * Register a new one with the relationship between the {@code clazz} and the {@code binder}.
     *
     * @param clazz  The class of the item, used to find the corresponding
     *               {@link ItemViewBinder} to present it.
     * @param binder An {@link ItemViewBinder} instance as the handler to response to
     *               {@link RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)},
     *               {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)},
     *               etc, for the specific {@code clazz}.
     */
    void register(@NonNull Class<?> clazz, @NonNull ItemViewBinder binder);

    /**
     * Returns the index in this list of the first occurrence of the specified type.
     *
     * @param clazz The clazz to look for with the items.
     * @return the index of the first occurrence of the object or -1 if the
     * object is not in the list.
     */
    int indexOf(@NonNull Class<?> clazz);

    /**
     * Return a list of the classes.
     *
     * @return not null
     */
    @NonNull
    List<Class<?>> getContents();

    /**
     * Return a list of the {@link ItemViewBinder}s.
     *
     * @return not null
     */
    @NonNull
    List<ItemViewBinder> getItemViewBinders();

    /**
     * Return an {@link ItemViewBinder}.
     *
     * @param index the index of the {@link ItemViewBinder} in the {@link TypePool}.
     * @return not null
     */
    @NonNull
    ItemViewBinder getBinderByIndex(int index);

    /**
     * Return an {@link ItemViewBinder} corresponding with the specified class.
     *
     * @param clazz specified class
     * @return not null
     */
    @NonNull
    <T extends ItemViewBinder> T getBinderByClass(@NonNull Class<?> clazz);
}
