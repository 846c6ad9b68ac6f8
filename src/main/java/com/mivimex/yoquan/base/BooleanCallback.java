/*
 * Callback receiving a single boolean result through `onResult`.
 */
package com.mivimex.yoquan.base;

public interface BooleanCallback {

    void onResult(boolean flag);
}
