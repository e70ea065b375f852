/*
 * Turns accessibility events into a chat lock. On each event from the messenger package it looks
 * up every text piece of the event in table reg and starts WhatsLock for the first match. The
 * single flag in PreferenceManager is shared with the lock screen, and this service only ever
 * clears it. The database handle is opened in onCreate and closed in onDestroy, so events are
 * handled between the two.
 */
package ixnenix.whatsapp;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Watches the messenger. An event from it naming a contact locked in table reg starts WhatsLock,
 * unless the single flag says the chat was just unlocked. An event from any other package clears
 * that flag, so the next visit locks again.
 */
public class ClikerrrService extends AccessibilityService
{
    SQLiteDatabase lockDb;

    @Override
    public void onCreate()
    {
        super.onCreate();
        lockDb = LockMainActivity.openLockDb(this);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        // Clearing the flag on any foreign event is what re-arms the lock after the user leaves
        // the messenger. TextUtils.equals compares the CharSequence by content and treats a null
        // package name as no match.
        if (!TextUtils.equals("com.viber.voip", event.getPackageName()))
        {
            PreferenceManager.setSingleFlag(false);
            return;
        }
        if (PreferenceManager.getSingleFlag())
        {
            return;
        }
        for (CharSequence text : event.getText())
        {
            // The text is bound as an argument, so quotes in it match literally. Each text piece
            // costs one query.
            Cursor cursor = lockDb.rawQuery("select name from reg where name = ?", new String[]{String.valueOf(text)});
            // A row exists only on an exact match, so "Alice" matches a locked "Alice" but "Alice
            // Smith" does not.
            boolean locked = cursor.moveToFirst();
            cursor.close();
            if (locked)
            {
                Intent i = new Intent(ClikerrrService.this, WhatsLock.class);
                // A service has no task of its own, so the activity needs NEW_TASK to start.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // One lock screen per event is enough, even when several texts are locked.
                break;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        lockDb.close();
    }

    @Override
    public void onInterrupt()
    {
    }
}
