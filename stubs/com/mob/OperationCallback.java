/* Stand-in for the MobTech SDK callback (not served by any registry here). */
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(Throwable t);
}
