// Replacement for the PIN pad library's view (no registry here serves the library): keys 0-9 and
// a Delete key. Digits are taken up to the set length; every change calls onPinChange, reaching
// the length calls onComplete with the entry, and deleting the last digit calls onEmpty.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A LinearLayout of text keys here, where the library's PinLockView is a RecyclerView.
 */
public class PinLockView extends LinearLayout implements View.OnClickListener
{
    private static final String DELETE = "Delete";
    private final ArrayList<TextView> keys = new ArrayList<TextView>();
    private String pin = "";
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public PinLockView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        for (int row = 0; row < 4; row++)
        {
            LinearLayout line = new LinearLayout(context);
            addView(line);
            for (int column = 0; column < 3; column++)
            {
                TextView key = new TextView(context);
                key.setText(labels[row * 3 + column]);
                key.setGravity(Gravity.CENTER);
                key.setTextSize(24);
                key.setPadding(0, 24, 0, 24);
                key.setOnClickListener(this);
                line.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                keys.add(key);
            }
        }
    }

    public void attachIndicatorDots(IndicatorDots dots)
    {
        indicatorDots = dots;
        showDots();
    }

    public void setPinLockListener(PinLockListener pinLockListener)
    {
        listener = pinLockListener;
    }

    public void setPinLength(int length)
    {
        pinLength = length;
        showDots();
    }

    public void setTextColor(int color)
    {
        for (TextView key : keys)
        {
            key.setTextColor(color);
        }
    }

    private void showDots()
    {
        if (indicatorDots != null)
        {
            indicatorDots.updateDots(pin.length(), pinLength);
        }
    }

    @Override
    public void onClick(View view)
    {
        String label = ((TextView) view).getText().toString();
        if (label.equals(DELETE) && !pin.isEmpty())
        {
            pin = pin.substring(0, pin.length() - 1);
        }
        else if (label.length() == 1 && pin.length() < pinLength)
        {
            pin += label;
        }
        else
        {
            return;
        }
        showDots();
        if (listener == null)
        {
            return;
        }
        listener.onPinChange(pin.length(), pin);
        if (pin.length() == pinLength)
        {
            listener.onComplete(pin);
        }
        else if (pin.isEmpty())
        {
            listener.onEmpty();
        }
    }
}
