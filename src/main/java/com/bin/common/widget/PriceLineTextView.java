/*
 * TextView whose paint always draws a line through the text. The flag is set once, in the
 * constructor.
 */
package com.bin.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for an original price: its text is struck through.
 */
public class PriceLineTextView extends TextView {
    public PriceLineTextView(Context context) {
        this(context, null);
    }

    public PriceLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR-ing the flags keeps the paint's existing ones and adds strike-through and
        // anti-aliasing.
        getPaint().setFlags(getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
