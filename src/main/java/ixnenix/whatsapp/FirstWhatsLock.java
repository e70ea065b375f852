/*
 * Reuses WhatsLock's layout and setup through super.onCreate. The stored password then decides the
 * path: with none, the screen hands off to password setup; otherwise it installs its own pin
 * listener.
 */
package ixnenix.whatsapp;

import android.content.Intent;
import android.os.Bundle;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

import viber.chatlocker.R;

/**
 * The app's own entry lock. With no password stored it opens SetPasswordActivity. Otherwise it is
 * WhatsLock's pin pad, and the right entry opens LockMainActivity instead of ending the process.
 */
public class FirstWhatsLock extends WhatsLock
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.getPassword().equals(""))
        {
            // finish and return skip installing a listener on a screen that is already leaving.
            startActivity(new Intent(FirstWhatsLock.this, SetPasswordActivity.class));
            finish();
            return;
        }
        ((PinLockView) findViewById(R.id.pin_lock_view)).setPinLockListener(new PinLockListener()
        {
            @Override
            public void onComplete(String pin)
            {
                if (PreferenceManager.getPassword().equals(pin))
                {
                    startActivity(new Intent(FirstWhatsLock.this, LockMainActivity.class));
                }
                // The screen closes whether the pin is right or wrong. A wrong pin starts nothing,
                // as StartTest's wrong-pin case checks.
                finish();
            }

            @Override
            public void onEmpty()
            {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin)
            {
            }
        });
    }
}
