/*
 * Runs for each outgoing call broadcast and compares the dialled number with the stored pin
 * exactly as text, so a number written with added spaces is no match.
 */
package ixnenix.whatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Answers WhatsLock's forgot-password help: dialling the stored pin stops the call and shows the
 * stored password. Any other number goes through untouched.
 */
public class OutgoingCallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (PreferenceManager.getPin().equals(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)))
        {
            // Setting the result data to null cancels the ordered call broadcast, so the dialler
            // places no call.
            setResultData(null);
            Toast.makeText(context, "Your Password: " + PreferenceManager.getPassword(), Toast.LENGTH_LONG).show();
        }
    }
}
