/*
 * Keeps the lock password, the recovery pin and a single flag in the private preferences file
 * ZAROORI, read and written through static methods. Application.onCreate fills the static fields,
 * so the accessors work only after it has run. Each setter commits synchronously. An unset
 * password or pin reads as an empty string, and an unset flag as false.
 */
package ixnenix.whatsapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class PreferenceManager extends Application
{
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    public static String getPassword()
    {
        return
                prefs.getString("pass", "");
    }


    public static Boolean getSingleFlag()
    {
        return
                prefs.getBoolean("single", false);
    }

    public static void setSingleFlag(Boolean single)
    {
        prefsEditor.putBoolean("single", single).commit();
    }

    public static void setPassword(String password)
    {
        prefsEditor.putString("pass", password).commit();
    }

    public static String getPin()
    {
        return
                prefs.getString("pinn", "");
    }

    public static void setPin(String pin)
    {
        prefsEditor.putString("pinn", pin).commit();
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        prefs = getSharedPreferences("ZAROORI", MODE_PRIVATE);
        prefsEditor = prefs.edit();

    }

}
