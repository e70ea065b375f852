// Replacement for the PIN pad library's dots (no registry here serves the library): a line of
// filled dots for the digits entered and hollow ones for the rest.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text characters on a TextView here, where the library's IndicatorDots is a LinearLayout of dot
 * views.
 */
public class IndicatorDots extends TextView
{
    public IndicatorDots(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** This replacement draws one kind of dots, whatever the type. */
    public void setIndicatorType(int type)
    {
    }

    void updateDots(int entered, int length)
    {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            dots.append(i < entered ? '\u25CF' : '\u25CB');
        }
        setText(dots);
    }
}
