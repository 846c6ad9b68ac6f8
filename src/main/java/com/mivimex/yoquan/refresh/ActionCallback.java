/*
 * Declares a single action with no arguments and no result, run through perform.
 */
package com.mivimex.yoquan.refresh;

public interface ActionCallback {

    void perform();

}
