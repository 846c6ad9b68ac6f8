/*
 * Callback contract letting an activity offer key presses to registered listeners.
 */
package com.bin.common.base;

import android.view.KeyEvent;

public interface ActivityKeyListener {

    boolean handleKeyEvent(int keyCode, KeyEvent event);
}
