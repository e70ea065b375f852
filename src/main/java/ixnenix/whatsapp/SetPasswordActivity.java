/*
 * Sets the lock password and pin the first time, or changes both once the current password is
 * given. Both are stored through PreferenceManager, and then LockMainActivity opens. Whether a
 * password is already stored decides which of the two forms is shown. The screen loads a banner ad
 * when online, sends the user to NoInternet when not, and runs the same repeating six-second
 * interstitial timer as the other screens. It also asks for the outgoing-call permission and has a
 * button to the system accessibility settings.
 */
package ixnenix.whatsapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import viber.chatlocker.R;

public class SetPasswordActivity extends AppCompatActivity
{
    /**
     * Filled by the two click handlers from the inputs each time a button is pressed.
     */
    String password, confirmPassword, pin, currentPassword, newPassword, confirmNewPassword, newPin;
    Button setButton, changeButton, settingsButton;
    EditText passwordInput, confirmInput, pinInput, currentPasswordInput, newPasswordInput, confirmNewPasswordInput, newPinInput;
    /**
     * firstForm holds the first setup and changeForm the change of password; onCreate makes one of
     * them visible.
     */
    LinearLayout firstForm, changeForm;
    private InterstitialAd interstitialAd;
    boolean active = true;
    CountDownTimer adTimer = null;

    /**
     * Asks only on API 23 and above, and only while the permission is missing. The result callback
     * does nothing either way, so the screen behaves the same whether or not it is granted.
     */
    private void requestCallPermission()
    {

        if (ContextCompat.checkSelfPermission(SetPasswordActivity.this, "android.permission.PROCESS_OUTGOING_CALLS") != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(new String[]{"android.permission.PROCESS_OUTGOING_CALLS"},
                    76);
        }
    }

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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 76:
            {
                // The grant branch is empty, so granting or refusing changes nothing on this
                // screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }

            }
        }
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
        setContentView(R.layout.set_password);
        setButton = findViewById(R.id.btn);
        changeButton = findViewById(R.id.btnn);

        passwordInput = findViewById(R.id.e1);
        confirmInput = findViewById(R.id.e2);
        pinInput = findViewById(R.id.e3);
        currentPasswordInput = findViewById(R.id.e11);
        newPasswordInput = findViewById(R.id.e22);
        confirmNewPasswordInput = findViewById(R.id.e33);
        newPinInput = findViewById(R.id.e34);
        firstForm = findViewById(R.id.l1);
        changeForm = findViewById(R.id.l2);
        settingsButton = findViewById(R.id.sbtn);
        // When offline, NoInternet opens and this activity finishes, but the forms, listeners and
        // ad timer below are still set up.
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
        else
        {
            Intent i = new Intent(SetPasswordActivity.this, NoInternet.class);
            startActivity(i);
            finish();

        }

        // An empty stored password means none has been set yet, so the setup form shows. Otherwise
        // the change form shows, which asks for the current password.
        if (PreferenceManager.getPassword().equals(""))
        {
            firstForm.setVisibility(View.VISIBLE);

        }
        else
        {
            changeForm.setVisibility(View.VISIBLE);
        }

        settingsButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the system accessibility list; the toast names the service the user has to
                // switch on.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                Toast.makeText(getBaseContext(), "Go to Setting and on " + ConnectionChecker.APP_NAME + " Accessiblity service", Toast.LENGTH_LONG).show();

            }
        });
        requestCallPermission();
        setButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                password = passwordInput.getText().toString();
                confirmPassword = confirmInput.getText().toString();
                pin = pinInput.getText().toString();
                // Checks run in order: empty password, then a confirmation mismatch, then an empty
                // pin. The first one that fails shows its toast and nothing is saved. WhatsLock
                // later compares its four-digit entry with this stored password.
                if (password.equals(""))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type", Toast.LENGTH_SHORT).show();

                }
                else if (!confirmPassword.equals(password))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type both password same", Toast.LENGTH_SHORT).show();
                }
                else
                if (pin.equals(""))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type Pin", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Both values are saved as typed, one synchronous commit each, before moving
                    // on.
                    PreferenceManager.setPassword(password);
                    PreferenceManager.setPin(pin);
                    Toast.makeText(SetPasswordActivity.this, "Suucessfully Password Set", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(SetPasswordActivity.this,
                            LockMainActivity.class);
                    startActivity(i);
                    finish();
                }

            }
        });
        // The interstitial has to exist before the timer's first finish calls showInterstitial.
        loadInterstitial();
        startAdTimer();
        changeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                currentPassword = currentPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmNewPassword = confirmNewPasswordInput.getText().toString();
                newPin = newPinInput.getText().toString();
                // Order: empty current, wrong current, empty new password, empty new pin, then
                // mismatch. For example, with the right current password, new 1234 and confirm
                // 1243, the mismatch toast shows and nothing is stored.
                if (currentPassword.equals(""))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type", Toast.LENGTH_SHORT).show();
                }
                else  if (!currentPassword.equals(PreferenceManager.getPassword()))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type Valid Current Password", Toast.LENGTH_SHORT).show();
                }
                else  if (newPassword.equals(""))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type new Password", Toast.LENGTH_SHORT).show();
                }

                else  if (newPin.equals(""))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type new Pin", Toast.LENGTH_SHORT).show();
                }
                else if (!newPassword.equals(confirmNewPassword))
                {
                    Toast.makeText(SetPasswordActivity.this, "Plz Type both password same", Toast.LENGTH_SHORT).show();
                }

                else
                {
                    // On success the old password and pin are overwritten; nothing else is checked
                    // against them.
                    PreferenceManager.setPassword(newPassword);
                    PreferenceManager.setPin(newPin);
                    Toast.makeText(SetPasswordActivity.this, "Suucessfully Password Set", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(SetPasswordActivity.this,
                            LockMainActivity.class);
                    startActivity(i);
                    finish();
                }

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
        // Keeps the ad timer to the foreground; onResume sets active again and restarts it.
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
