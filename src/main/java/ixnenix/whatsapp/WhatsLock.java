/*
 * A full-screen four-digit pin pad that compares what is entered with the stored lock password. A
 * match sets the single flag to true, finishes and ends the process. A miss sets it to false and
 * only finishes, so the pad closes after one attempt either way. A forgot-password link shows a
 * help dialog. The banner loads only when online, and like the other screens an interstitial is
 * tried every six seconds while in the foreground.
 */
package ixnenix.whatsapp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import viber.chatlocker.R;

public class WhatsLock extends AppCompatActivity

{

    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;

    /**
     * onComplete fires once the entry reaches the length set by setPinLength(4) in onCreate.
     */
    private PinLockListener pinListener = new PinLockListener()
    {
        @Override
        public void onComplete(String pin)
        {
            Log.d("PinLockView", "Pin complete");
            // The entry is matched against the stored password; the stored pin is not read on this
            // screen.
            if (PreferenceManager.getPassword().equals(pin))
            {
                showInterstitial();
                PreferenceManager.setSingleFlag(true);
                finish();
                // System.exit ends the whole process right after finish, taking the ad timer with
                // it.
                System.exit(0);
            }

            else
            {
                showInterstitial();
                // A wrong code stores false and closes the pad instead of offering another try
                // here.
                PreferenceManager.setSingleFlag(false);
                finish();
            }
        }

        @Override
        public void onEmpty()
        {
            Log.d("PinLockView", "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin)
        {
            Log.d("PinLockView", "Pin changed, new length " + pinLength);
        }
    };

    boolean active = true;
    CountDownTimer adTimer = null;

    private InterstitialAd interstitialAd;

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
     * Only informs the user; the OK button just dismisses the dialog and changes no stored value.
     */
    void showForgotPasswordDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Forgot Password Help");
        builder.setMessage("Now Dial Your Pin Number and Get Password");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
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
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super, which by default finishes this activity, so the ad shows as the pad
        // closes.
        showInterstitial();

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_pinlock);
        // There is no offline branch here: this screen only skips the banner, while the other
        // screens open NoInternet.
        if (ConnectionChecker.isNetworkConnected(getApplicationContext()))
        {

            AdView adView = findViewById(R.id.adViewf);
            try
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            catch (Exception e)
            {
                Log.d("My AD ERROR", "" + e);
            }
        }
        pinLockView = findViewById(R.id.pin_lock_view);
        indicatorDots = findViewById(R.id.indicator_dots);

        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setPinLockListener(pinListener);
        final TextView forgotPasswordView = findViewById(R.id.fp);


        forgotPasswordView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showForgotPasswordDialog();

            }
        });


        // This length decides when the listener's onComplete runs, so it sets how many digits the
        // password comparison sees.
        pinLockView.setPinLength(4);
        pinLockView.setTextColor(ContextCompat.getColor(this, R.color.white));

        indicatorDots.setIndicatorType(2);
        // Loaded before the timer starts so showInterstitial has an object to check.
        loadInterstitial();
        startAdTimer();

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
        // Stops tries to show ads while the pad is not in the foreground; onResume restarts the
        // timer.
        stopAdTimer();
        active = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        active = true;
        startAdTimer();

    }


}
