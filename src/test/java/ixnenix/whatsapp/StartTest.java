/*
 * Robolectric tests of startup. launch resolves the launcher activity through the package manager
 * and builds it with that intent. turnOnService writes the secure settings that record enabled
 * accessibility services. The launcher keeps sending the user to accessibility settings until
 * ClikerrrService appears there, then hands off to FirstWhatsLock, whose password and pin handling
 * is tested separately.
 */
package ixnenix.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import viber.chatlocker.R;

/** Jobs 1 and 2: the manifest's launcher checks the accessibility service, then the app's entry lock. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    Application app = RuntimeEnvironment.getApplication();

    static void turnOnService(String enabledServices)
    {
        // Accessibility is first switched on as a whole. Then the colon-separated list of enabled
        // services, each written as package/class, is stored.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, enabledServices);
    }

    @SuppressWarnings("unchecked")
    ActivityController<Activity> launch() throws Exception
    {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name, so the tests follow whichever activity the manifest
        // marks as launcher.
        Class<Activity> launcherClass = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the checks made on resume
        // have already run.
        return Robolectric.buildActivity(launcherClass, launcher).setup();
    }

    @Test
    public void serviceOffOpensAccessibilitySettingsAndItsButtonOpensThemAgain() throws Exception
    {
        Activity setting = launch().get();

        // With the service off, launching opens the system accessibility settings and shows a
        // toast asking for the service.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Accessiblity service"));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rl).getVisibility());
        // The sbtn button reaches the settings again.
        setting.findViewById(R.id.sbtn).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void serviceTurnedOnMovesToFirstWhatsLockOnResume() throws Exception
    {
        ActivityController<Activity> controller = launch();
        // Drops the settings intent from launch, so the next read sees only what resume starts.
        shadowOf(app).getNextStartedActivity();
        // Another service comes first in the list, so the check must look past the first entry.
        turnOnService("other.app/other.Service:viber.chatlocker/ixnenix.whatsapp.ClikerrrService");

        // Returning from settings runs onResume again, which now finds the service.
        controller.pause().resume();

        assertEquals(FirstWhatsLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void serviceNamedDifferentlyDoesNotCount() throws Exception
    {
        // Same package but another class name does not count, so the whole component is compared.
        turnOnService("viber.chatlocker/ixnenix.whatsapp.OtherService");

        launch();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void entryLockWithoutPasswordOpensSetPassword()
    {
        // No password is stored, so the entry lock moves on to SetPasswordActivity.
        FirstWhatsLock lock = Robolectric.buildActivity(FirstWhatsLock.class).setup().get();

        assertEquals(SetPasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void entryLockOpensLockMainOnTheRightPinOnly()
    {
        PreferenceManager.setPassword("1234");

        // A wrong pin starts nothing; only "1234" opens the hub.
        ChatLockTest.enter(Robolectric.buildActivity(FirstWhatsLock.class).setup().get(), "4321");
        assertNull(shadowOf(app).getNextStartedActivity());
        ChatLockTest.enter(Robolectric.buildActivity(FirstWhatsLock.class).setup().get(), "1234");
        assertEquals(LockMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
