/*
 * Interface accepting one primitive boolean and returning nothing.
 */
package com.mivimex.yoquan.base;

public interface BooleanConsumer {

    void accept(boolean v);
}
