package com.bin.common.widget.xrecyclerview.multitype;

import android.support.annotation.NonNull;

/**
 * Flattening {@link Object} out on which the type of {@link ItemViewBinder} will be inferred.
 */
public interface FlatTypeAdapter {

    /**
     * Flattening the specific item.
     * <p>
     * This method will be invoked only when a special type of the item will be send to
     *
     * @param item to flatten.
     * @return the result of the flatten.
     */
    @NonNull
    Object onFlattenItem(@NonNull Object item);

    /**
     * Flattening the class of the object.
     * <p>
     * This method will be invoked when the type of an {@link ItemViewBinder} will be detected.
     *
     * @param item to flatten.
     * @return the flatten class
     */
    @NonNull
    Class onFlattenClass(@NonNull Object item);

}
