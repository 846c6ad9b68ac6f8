/*
 * Keeps one shared list of Items for the process behind a lazily created singleton; getItems hands
 * out the live list, so every caller reads and changes the same list until setItems swaps it.
 */
package com.mivimex.yoquan.module.video;

import com.mivimex.yoquan.model.Items;

import java.util.ArrayList;
import java.util.List;

public class VideoItemCache {

    private static VideoItemCache instance = null;
    private List<Items> items = new ArrayList<>();

    public static VideoItemCache getInstance() {
        if (instance == null) {
            synchronized (VideoItemCache.class) {
                instance = new VideoItemCache();
            }
        }
        return instance;
    }

    public List<Items> getItems() {
        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void clear() {
        this.items.clear();
    }
}
