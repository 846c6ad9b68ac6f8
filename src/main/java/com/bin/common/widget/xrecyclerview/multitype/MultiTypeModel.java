package com.bin.common.widget.xrecyclerview.multitype;

import java.util.List;

/**
 * Items are grouped by registered class, and calls for a class that was never registered change
 * nothing. The assembled list places whole groups one after another in registration order, so
 * firstIndexOf is the offset of a group in that flat list, not the position of a matching item.
 * Single items and lists are checked separately: a null item, a null list or an empty list is
 * rejected without any change. This means set with an empty list leaves the old contents in place,
 * and clean is the way to empty a group.
 */
public interface MultiTypeModel {

    /**
     * Register a new one with the relationship between the data and the binder.
     *
     * @param clz The class of the item, used to find the corresponding
     *            {@link ItemViewBinder} to present it.
     */
    void register(Class clz);

    /**
     * 设置数据
     *
     * @param clz  数据类型
     * @param list 一组数据
     */
    void set(Class clz, List list);

    /**
     * 删除该类型数据
     *
     * @param clz 数据类型
     */
    void clean(Class clz);

    /**
     * 获取该类型的数据集合
     *
     * @param clz 数据类型
     * @return 该类型数据集合
     */
    <T> List<T> get(Class<T> clz);

    /**
     * Inserts an item into this list at the specified index.
     * If the specified item's class has not been register, no item will be inserted.
     *
     * @param clz   The data type of the object specified to insert.
     * @param index The index at which the object is to be inserted.
     * @param item  the object to add.
     */
    void insert(Class clz, int index, Object item);

    /**
     * Inserts the specified items into the list. The objects will be inserted
     * in the given order.
     * If the specified item's class has not been register, no item will be inserted.
     *
     * @param clz   The data type of the object specified to insert.
     * @param index The index at which to insert.
     * @param items A list of items to be added.
     */
    void insert(Class clz, int index, List items);

    /**
     * Inserts the specified items at the beginning of the list.
     * If the specified item's class has not been register, no item will be inserted.
     *
     * @param clz  The data type of the object specified to insert.
     * @param item the object to add.
     */
    void insert(Class clz, Object item);

    /**
     * Inserts the specified items at the beginning of the list. The objects will be inserted
     * in the given order.
     * If the specified item's class has not been register, no item will be inserted.
     *
     * @param clz   The data type of the object specified to insert.
     * @param items A list of items to be added.
     */
    void insert(Class clz, List items);

    /**
     * Appends the specified item to the end of the list.
     * If the specified item's class has not been register, no item will be appended.
     *
     * @param clz  The data type of the object specified to append.
     * @param item the object to add.
     */
    void append(Class clz, Object item);

    /**
     * Appends the specified items to the end of the list. The objects will be appended
     * in the given order.
     * If the specified item's class has not been register, no item will be appended.
     *
     * @param clz   The data type of the object specified to append.
     * @param items A list of items to be added.
     */
    void append(Class clz, List items);

    /**
     * Removes an specified object from this collection. If this object is not
     * in this list, then nothing is done.
     *
     * @param clz  The data type of the object specified to delete.
     * @param item The object to remove.
     */
    void delete(Class clz, Object item);

    /**
     * Removes items from this list.
     *
     * @param clz  The data type of the object specified to delete.
     * @param list A collection of items to remove.
     */
    void delete(Class clz, List list);

    /**
     * Returns the index in this list of the first occurrence of the specified type.
     *
     * @param clz The data type of the object specified to query.
     * @return the index of the first occurrence of the object or -1 if the
     * object is not in the list.
     */
    int firstIndexOf(Class clz);

    /**
     * Return the flatted list of items.
     *
     * @return not null
     */
    List assemble();

    /**
     * Return whether or not this collection contains elements.
     *
     * @return {@code true} if this collection contains elements, {@code false} otherwise.
     */
    boolean isEmpty();

}
