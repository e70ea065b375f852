/*
 * Robolectric tests for SetPasswordActivity's two forms, for the offline redirect of several
 * screens, and for each screen's ad timer. The form tests fill one more field per press and read
 * the toast after each press. Each message therefore names the next check that fails. Both the
 * call and contacts permissions are granted before each test.
 */
package ixnenix.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import viber.chatlocker.R;

/** Jobs 3 and 4, the password's two forms; job 10, offline; job 11, the ads of each screen. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest
{
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions()
    {
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS);
    }

    /** Types into a field, presses a button and answers the toast it shows. */
    static String press(Activity screen, int button, int field, String text)
    {
        ((EditText) screen.findViewById(field)).setText(text);
        // The click runs synchronously, so the toast read next comes from this press.
        screen.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    void assertOpensLockMain(Activity screen)
    {
        // getNextStartedActivity removes what it returns, so each call checks one start.
        assertEquals(LockMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstFormChecksInOrderThenStoresBoth()
    {
        Activity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // With no password stored, the first-time form l1 shows and the change form l2 is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.l1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.l2).getVisibility());

        // Only the confirmation field e2 is filled, so the first check fails. Next, a differing e1
        // fails the match, and a matching e1 moves on to the missing pin.
        assertEquals("Plz Type", press(screen, R.id.btn, R.id.e2, "1234"));
        assertEquals("Plz Type both password same", press(screen, R.id.btn, R.id.e1, "1235"));
        assertEquals("Plz Type Pin", press(screen, R.id.btn, R.id.e1, "1234"));
        // Nothing is stored and nothing is started until every check passes.
        assertEquals("", PreferenceManager.getPassword());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The pin field completes the form. Password and pin are stored together, and the hub
        // opens.
        assertEquals("Suucessfully Password Set", press(screen, R.id.btn, R.id.e3, "987"));
        assertEquals("1234", PreferenceManager.getPassword());
        assertEquals("987", PreferenceManager.getPin());
        assertOpensLockMain(screen);
    }

    @Test
    public void changeFormChecksInOrderThenStoresBoth()
    {
        PreferenceManager.setPassword("1234");
        PreferenceManager.setPin("987");
        Activity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Once a password exists, the change form replaces the first one.
        assertEquals(View.GONE, screen.findViewById(R.id.l1).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.l2).getVisibility());

        // The trace fixes the field roles: e11 is the current password, e22 the new password, e33
        // its confirmation and e34 the new pin. The e22 and e33 match is checked last, after the
        // pin.
        assertEquals("Plz Type", press(screen, R.id.btnn, R.id.e33, "5678"));
        assertEquals("Plz Type Valid Current Password", press(screen, R.id.btnn, R.id.e11, "4321"));
        assertEquals("Plz Type new Password", press(screen, R.id.btnn, R.id.e11, "1234"));
        assertEquals("Plz Type new Pin", press(screen, R.id.btnn, R.id.e22, "5679"));
        assertEquals("Plz Type both password same", press(screen, R.id.btnn, R.id.e34, "654"));
        // After five refusals, the old values remain.
        assertEquals("1234", PreferenceManager.getPassword());
        assertEquals("987", PreferenceManager.getPin());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Correcting e22 to match e33 stores "5678" with pin "654".
        assertEquals("Suucessfully Password Set", press(screen, R.id.btnn, R.id.e22, "5678"));
        assertEquals("5678", PreferenceManager.getPassword());
        assertEquals("654", PreferenceManager.getPin());
        assertOpensLockMain(screen);
    }

    @Test
    public void offlineScreensOpenNoInternetButTheChatLockStays()
    {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
        {
            // Mobile and Wi-Fi both report disconnected, so a check of either type finds no
            // network.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        for (Class<? extends Activity> online : new Class[]{SetPasswordActivity.class, MainActivity.class})
        {
            // Each of these screens finishes during setup and starts NoInternet.
            assertTrue(Robolectric.buildActivity(online).setup().get().isFinishing());
            assertEquals(NoInternet.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // WhatsLock stays open and starts nothing, so the chat lock keeps working offline.
        assertFalse(Robolectric.buildActivity(WhatsLock.class).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    static Object field(Activity screen, String name) throws Exception
    {
        // getDeclaredField sees only fields declared in that exact class, not inherited ones.
        // Without setAccessible, the field must also be accessible from this package.
        return screen.getClass().getDeclaredField(name).get(screen);
    }

    @Test
    public void eachScreenRunsOneAdTimerThatStopsOnPauseAndShowsAdsAgainOnResume() throws Exception
    {
        for (Class<? extends Activity> type : new Class[]{SettingActivity.class, SetPasswordActivity.class, MainActivity.class, WhatsLock.class})
        {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
            // The timer held right after create is checked after resume: it must not be the one
            // that started.
            CountDownTimer fromCreate = (CountDownTimer) field(controller.get(), "adTimer");
            controller.start().postCreate(null).resume();
            assertFalse(shadowOf(fromCreate).hasStarted());

            // invokeFinish runs onFinish at once, without waiting for the countdown.
            shadowOf((CountDownTimer) field(controller.get(), "adTimer")).invokeFinish();
            // After pausing, adTimer must not be running.
            controller.pause();
            assertFalse(shadowOf((CountDownTimer) field(controller.get(), "adTimer")).hasStarted());
            controller.resume();
            // After resume, the screen's active flag is true again.
            assertTrue((Boolean) field(controller.get(), "active"));
        }
    }
}
