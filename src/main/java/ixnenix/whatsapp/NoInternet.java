/*
 * Shows the screen that the other activities open when ConnectionChecker finds no network; it only
 * inflates its layout and keeps its text view.
 */
package ixnenix.whatsapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import viber.chatlocker.R;

public class NoInternet extends AppCompatActivity
{
    TextView messageView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nonet);
        messageView = findViewById(R.id.textView);

    }

}
