/*
 * Checks whether the app's accessibility service ClikerrrService is switched on. If it is, the
 * screen moves on to FirstWhatsLock and finishes; if not, it opens the system accessibility
 * settings with a hint. onResume repeats the check, so after returning from settings an enabled
 * service moves on, and a service still off shows rootLayout with its settings button. Like the
 * other screens, it keeps an interstitial loaded and tries to show it every six seconds while in
 * the foreground.
 */
package ixnenix.whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import viber.chatlocker.R;

public class SettingActivity extends AppCompatActivity
{

    public static String logTag = "my";

    RelativeLayout rootLayout;
    Button settingsButton;
    TextView statusText;
    private InterstitialAd interstitialAd;
    boolean active = true;
    CountDownTimer adTimer = null;

    private void loadInterstitial()
    {
        // Initialize the InterstitialAd object.
        interstitialAd = new InterstitialAd(this);

        // Set the ad unit ID.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Set the AdListener; a new ad is requested once the current one is closed.
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                interstitialAd.loadAd(new AdRequest.Builder().build());

            }
        });
    }

    /**
     * Builds the component string, package, slash and canonical class name. It looks for that
     * string, ignoring case, among the colon-separated entries of ENABLED_ACCESSIBILITY_SERVICES,
     * but only when ACCESSIBILITY_ENABLED is 1. With package p and class c.S, the value
     * "x/y.A:p/c.S" matches on its second entry.
     */
    public boolean isAccessibilityServiceEnabled()
    {
        boolean toReturn = false;

        // Get a string representation of our service
        String service = getPackageName() + "/"
                + ClikerrrService.class.getCanonicalName();

        // Check to see if accessibility is enabled
        int accessibilityEnabled = 0;
        try
        {
            // A missing setting is logged and stays 0, which makes the method return false.
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        }
        catch (Settings.SettingNotFoundException e)
        {

            Log.d(logTag,
                    "Error finding setting, default accessibility to not found: "
                            + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                ':');

        if (accessibilityEnabled == 1)
        {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null service list is treated as no match.
            if (settingValue != null)
            {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext())
                {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service))
                    {
                        return true;
                    }
                }
            }
        }


        // Reached only when no entry matched or accessibility is off, and then gives false.
        return toReturn;
    }

    public void showInterstitial()
    {
        // Show the ad if it's ready.
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    void startAdTimer()
    {

        // Tries to show an interstitial every six seconds while the activity is active.
        // A timer left from an earlier call is cancelled first, so only one ever runs.
        stopAdTimer();
        adTimer = new CountDownTimer(6000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {


                if (active)
                    showInterstitial();
                adTimer.start();

            }

        };
        adTimer.start();
    }

    void stopAdTimer()
    {
        if (adTimer != null)
        {
            adTimer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        statusText = findViewById(R.id.stv);
        settingsButton = findViewById(R.id.sbtn);
        rootLayout = findViewById(R.id.rl);
        loadInterstitial();
        startAdTimer();

        // If the service is already on, the settings screen is skipped entirely.
        if (isAccessibilityServiceEnabled())
        {
            Intent i = new Intent(SettingActivity.this,
                    FirstWhatsLock.class);
            startActivity(i);
            finish();

        }
        else
        {
            // Opens settings straight from onCreate, so the user lands there before seeing this
            // screen's own button.
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(getBaseContext(), "Go to Setting and on " + ConnectionChecker.APP_NAME + " Accessiblity service", Toast.LENGTH_LONG).show();

        }
        settingsButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                Toast.makeText(getBaseContext(), "Go to Setting and on " + ConnectionChecker.APP_NAME + " Accessiblity service", Toast.LENGTH_LONG).show();


            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopAdTimer();
        active = false;

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopAdTimer();
        active = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        active = true;
        startAdTimer();
        // While the service is still off, the root layout is shown with the settings button. Once
        // it is on, FirstWhatsLock opens and this screen finishes.
        if (!isAccessibilityServiceEnabled())
        {
            rootLayout.setVisibility(View.VISIBLE);
        }
        else if (isAccessibilityServiceEnabled())
        {
            Intent i = new Intent(SettingActivity.this,
                    FirstWhatsLock.class);
            startActivity(i);
            finish();
        }
    }

}
