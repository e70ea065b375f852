/*
 * Robolectric tests for the chat lock path. Setup stores a password and locks "Alice"; the tests
 * then feed hand-built accessibility events to a real ClikerrrService and read which activities it
 * starts. The flag tests press WhatsLock's pin pad key by key. The forgot-password tests send
 * ordered call broadcasts and read the result data the final receiver sees. Step order within each
 * test matters, since the single flag and the queue of started activities carry over from step to
 * step.
 */
package ixnenix.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;

import viber.chatlocker.R;

/** Jobs 7 to 9: a locked chat brings up WhatsLock, whose entry unlocks it, and dialling the pin for a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class ChatLockTest
{
    Application app = RuntimeEnvironment.getApplication();
    ClikerrrService service;

    /** Presses the PIN pad's keys as a person would. */
    static void enter(Activity lock, String keys)
    {
        for (char key : keys.toCharArray())
        {
            ArrayList<View> found = new ArrayList<View>();
            // Keys are found by their visible digit label, so a digit missing from the pad makes
            // get(0) throw.
            lock.findViewById(R.id.pin_lock_view).findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
    }

    @Before
    public void lockAlice()
    {
        PreferenceManager.setPassword("1234");
        SQLiteDatabase lockDb = LockMainActivity.openLockDb(app);
        // This runs after openLockDb, so table reg exists, and the service's own handle sees the
        // row at query time.
        lockDb.execSQL("insert into reg(name) values(?)", new Object[]{"Alice"});
        lockDb.close();
        service = Robolectric.setupService(ClikerrrService.class);
    }

    Intent event(String packageName, String text)
    {
        // The service reads only the package name and the texts, so the event type is irrelevant
        // to it.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.getText().add(text);
        service.onAccessibilityEvent(event);
        // Returns null when the event started nothing, which is how the asserts show that no lock
        // appeared.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lockedChatStartsWhatsLock()
    {
        Intent lock = event("com.viber.voip", "Alice");

        assertEquals(WhatsLock.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Bob is not in reg, so nothing starts. "other.app" fails the package check before any
        // lookup, and it also clears the flag.
        assertNull(event("com.viber.voip", "Bob"));
        assertNull(event("other.app", "Alice"));
    }

    @Test
    public void rightPinSetsTheFlagAndEndsTheProcessUntilAnotherAppIsUsed()
    {
        WhatsLock lock = Robolectric.buildActivity(WhatsLock.class).setup().get();
        // The previous manager is kept so that the finally block can restore it for later code.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is empty, so every other check passes. checkExit throws, which turns
        // System.exit into a catchable exception that carries its status.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            enter(lock, "1234");
            // Reached only if the right pin fails to end the process.
            fail("the process did not end");
        }
        catch (SecurityException exit)
        {
            // Status 0 shows a normal exit.
            assertEquals("exit 0", exit.getMessage());
        }
        finally
        {
            System.setSecurityManager(previous);
        }

        assertTrue(lock.isFinishing());
        // The right pin set the flag, so a messenger event is ignored. An event from another
        // package clears the flag, and the next messenger event locks again.
        assertNull(event("com.viber.voip", "Alice"));
        event("other.app", "Home");
        assertNotNull(event("com.viber.voip", "Alice"));
    }

    @Test
    public void wrongPinClearsTheFlagAndFinishes()
    {
        // Setting the flag first shows that the wrong pin actively clears it.
        PreferenceManager.setSingleFlag(true);
        WhatsLock lock = Robolectric.buildActivity(WhatsLock.class).setup().get();

        enter(lock, "4321");

        assertTrue(lock.isFinishing());
        assertFalse(PreferenceManager.getSingleFlag());
    }

    /** Dials a number as the dialler does, with an ordered broadcast, and answers the number the call goes on with. */
    String dial(String number)
    {
        // The one-element array lets the anonymous receiver hand its value back. The value stays
        // null when OutgoingCallReceiver cancelled the call.
        final String[] called = new String[1];
        // The initial result data is the number itself, so an untouched broadcast ends with that
        // number. The final receiver runs after every registered one, so it sees their change.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                called[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Ordered broadcasts are delivered on the main looper, so the looper must be idled before
        // the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return called[0];
    }

    @Test
    public void forgotPasswordHelpThenDiallingThePinShowsThePassword()
    {
        PreferenceManager.setPin("987");
        WhatsLock lock = Robolectric.buildActivity(WhatsLock.class).setup().get();

        lock.findViewById(R.id.fp).performClick();

        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals("Now Dial Your Pin Number and Get Password", ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        // Dialling the pin "987" is cancelled, and the toast shows the password "1234" stored in
        // setup.
        assertNull(dial("987"));
        assertEquals("Your Password: 1234", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherNumbersAreCalledWithoutAToast()
    {
        PreferenceManager.setPin("987");

        // Any other number keeps its result data, so the call goes on unchanged.
        assertEquals("5550101", dial("5550101"));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
