package com.bin.common.widget.xrecyclerview.multitype;

import android.support.annotation.NonNull;

/**
 * The most commonly used case when used: flattening an item using wrapper object,
 * for example {@code java.lang.reflect.Proxy}.
 *
 * @see FlatTypeAdapter the general case
 */
public abstract class FlatTypeItemAdapter implements FlatTypeAdapter {

    /**
     * A main class flattening the specific {@code item}.
     *
     * @see FlatTypeAdapter#onFlattenClass(Object)
     */
    @NonNull
    @Override
    public Class onFlattenClass(@NonNull Object item) {
        // The binder lookup key is the runtime class of the flattened item. Subclasses only
        // supply the flattened item.
        return onFlattenItem(item).getClass();
    }

    /**
     * Flattening the specific {@code item}.
     * <p>
     * This method will be invoked only when a special type of the {@code item} will be send to
     *
     * @see FlatTypeAdapter#onFlattenItem(Object)
     */
    @NonNull
    @Override
    public abstract Object onFlattenItem(@NonNull Object item);

}
