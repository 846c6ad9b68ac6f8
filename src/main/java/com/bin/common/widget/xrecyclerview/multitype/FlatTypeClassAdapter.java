package com.bin.common.widget.xrecyclerview.multitype;

import android.support.annotation.NonNull;

/**
 * The most commonly used case when used: flattening a class of {@link java.lang.reflect.Proxy}.
 *
 * @see FlatTypeAdapter the general case
 */
public abstract class FlatTypeClassAdapter implements FlatTypeAdapter {

    /**
     * Items pass through unchanged. Only the class used to pick a binder is replaced, through
     * onFlattenClass.
     */
    @NonNull
    @Override
    public Object onFlattenItem(@NonNull Object item) {
        return item;
    }

    /**
     * A main class flattening the specified {@link java.lang.reflect.Proxy}.
     *
     * @see FlatTypeAdapter#onFlattenClass(Object)
     */
    @NonNull
    @Override
    public abstract Class onFlattenClass(@NonNull Object item);

}
