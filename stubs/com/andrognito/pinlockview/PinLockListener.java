// Replacement for the PIN pad library's listener (no registry here serves the library).
package com.andrognito.pinlockview;

public interface PinLockListener
{
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
