/*
 * A TextView built from XML attributes only; setMyText hands its text unchanged to setText, adding
 * nothing else.
 */
package com.torbelio.library.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the Wi-Fi hints.
 */
public class WordTextView extends TextView {

    public WordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyText(String text) {
        setText(text);
    }
}
