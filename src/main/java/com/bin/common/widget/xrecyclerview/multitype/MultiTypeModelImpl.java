/*
 * Keeps one ordered list of items per registered class. The lists live in a LinkedHashMap, so
 * classes stay in the order they were first registered. assemble concatenates the groups in that
 * order, and firstIndexOf sums the sizes of the groups ahead of a class to find its offset in that
 * flat list. set, insert, append and delete do nothing except log at debug level when the class is
 * null, the class is not registered, the item is null or the list is empty. A class therefore has
 * to be registered before any data for it is kept.
 */
package com.bin.common.widget.xrecyclerview.multitype;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultiTypeModelImpl implements MultiTypeModel {
    private static final String TAG = "MultiTypeModelImpl";
    /**
     * The map's insertion order fixes both the group order in assemble and the offsets from
     * getTypeStartIndex.
     */
    private final LinkedHashMap<Class, LinkedList<Object>> mModels = new LinkedHashMap<>();

    @Override
    public void register(Class clz) {
        if (clz == null) return;
        // Adds a list only when none exists, so registering a class again keeps its data and its
        // position.
        if (mModels.get(clz) == null)
            mModels.put(clz, new LinkedList<>());
    }

    @Override
    public void set(Class clz, List list) {
        // An empty list is rejected here, so set cannot empty a group; clean does that.
        if (!isAbleToManipulate(clz, list)) return;
        LinkedList linkedList = mModels.get(clz);
        linkedList.clear();
        linkedList.addAll(list);
    }

    @Override
    public void clean(Class clz) {
        if (mModels.containsKey(clz)) {
            mModels.get(clz).clear();
        }
    }

    @Override
    public List get(Class clz) {
        // Returns the stored list itself, or null for a class that was never registered.
        return mModels.get(clz);
    }

    @Override
    public void insert(Class clz, int index, Object item) {
        if (!isAbleToManipulate(clz, item)) return;
        LinkedList models = mModels.get(clz);
        // Valid indexes run from 0 to size inclusive, and size means append. An index outside that
        // range is logged and nothing is inserted.
        if (index >= 0 && index <= models.size()) models.add(index, item);
        else
            Log.d(TAG, "insert(), index : " + index + " out of bound, size : " + models.size());
    }

    @Override
    public void insert(Class clz, int index, List items) {
        if (!isAbleToManipulate(clz, items)) return;
        LinkedList models = mModels.get(clz);
        if (index >= 0 && index <= models.size()) models.addAll(index, items);
        else
            Log.d(TAG, "insert(), index : " + index + " out of bound, size : " + models.size());
    }

    @Override
    public void insert(Class clz, Object item) {
        // Index 0 prepends the item ahead of the group's existing items.
        insert(clz, 0, item);
    }

    @Override
    public void insert(Class clz, List items) {
        insert(clz, 0, items);
    }

    @Override
    public void append(Class clz, Object item) {
        // Reads the group's current size and inserts there. An unregistered class returns before
        // insert is reached.
        LinkedList models = mModels.get(clz);
        if (models == null) return;
        insert(clz, models.size(), item);
    }

    @Override
    public void append(Class clz, List items) {
        LinkedList models = mModels.get(clz);
        if (models == null) return;
        insert(clz, models.size(), items);
    }

    @Override
    public void delete(Class clz, Object item) {
        if (!isAbleToManipulate(clz, item)) return;
        LinkedList models = mModels.get(clz);
        // LinkedList.remove(Object) removes only the first equal element.
        models.remove(item);
    }

    @Override
    public void delete(Class clz, List list) {
        if (!isAbleToManipulate(clz, list)) return;
        LinkedList models = mModels.get(clz);
        // removeAll removes every element that equals any member of list, including duplicates.
        models.removeAll(list);
    }

    @Override
    public int firstIndexOf(Class clz) {
        return getTypeStartIndex(clz);
    }

    @Override
    public List assemble() {
        // Builds a new list on each call. For example, A holding a1 and a2, registered before B
        // holding b1, assembles to a1, a2, b1.
        List linkedList = new LinkedList();
        for (Map.Entry<Class, LinkedList<Object>> entry : mModels.entrySet()) {
            linkedList.addAll(entry.getValue());
        }
        return linkedList;
    }

    @Override
    public boolean isEmpty() {
        boolean isEmpty = true;
        for (Map.Entry<Class, LinkedList<Object>> entry : mModels.entrySet()) {
            LinkedList list = entry.getValue();
            if (null != list && !list.isEmpty()) {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * 判断是否可以操作
     *
     * @param clz  数据类型
     * @param item 数据，或者为数据集合
     * @return 若返回为true，则是可以操作
     */
    private boolean isAbleToManipulate(Class clz, Object item) {
        if (clz == null || item == null) {
            Log.d(TAG, "clazz or object is null ");
            return false;
        }

        if (mModels.get(clz) == null) {
            Log.d(TAG, "model : " + clz + " not register");
            return false;
        }
        return true;
    }

    private boolean isAbleToManipulate(Class clz, List list) {
        // Reached when the argument's static type is List. It also rejects an empty list, so list
        // operations with nothing in them do nothing.
        if (clz == null || list == null || list.isEmpty()) {
            Log.d(TAG, "clazz or object is null ");
            return false;
        }

        if (mModels.get(clz) == null) {
            Log.d(TAG, "model : " + clz + " not register");
            return false;
        }
        return true;
    }

    /**
     * 获得an index to the first type in the model list.
     *
     * @param clz to be resolved.
     * @return the first position in the model list with the given type, or -1 if not found.
     */
    private int getTypeStartIndex(Class clz) {
        // A registered but empty group still reports the offset where it would start. With A
        // holding 2 items, then B holding 1, then an empty C, C gives 3 and A gives 0.
        if (!mModels.containsKey(clz)) {
            return -1;
        }
        int firstIndex = 0;
        for (Map.Entry<Class, LinkedList<Object>> entry : mModels.entrySet()) {
            Class key = entry.getKey();
            LinkedList list = entry.getValue();
            if (key.equals(clz))
                break;
            if (list != null) {
                firstIndex += list.size();
            }
        }
        return firstIndex;
    }

}
