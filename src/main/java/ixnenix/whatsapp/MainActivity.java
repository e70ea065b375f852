/*
 * Lists contacts that have a raw contact of one fixed account type, each with its first phone
 * number. A long press stores that contact's name in the reg table of lock.db and moves on to
 * LockMainActivity. onCreate opens the database and views, sends the user to NoInternet when
 * offline, and then asks for the contacts permission. loadContacts runs either at once or from the
 * permission callback, and the search box filters the adapter it builds. An interstitial is
 * reloaded after each close, and a repeating six-second timer, stopped in onPause and restarted in
 * onResume, tries to show it.
 */
package ixnenix.whatsapp;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import viber.chatlocker.R;

public class MainActivity extends AppCompatActivity
{

    ListView contactList;
    /**
     * Backing list for the adapter. loadContacts clears and refills it, and the long-press handler
     * looks entries up by the clicked position.
     */
    ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
    ContactAdapter adapter;
    TextView countView;

    /**
     * Opened in onCreate and closed in onDestroy; only the long-press handler writes to it.
     */
    SQLiteDatabase lockDb;
    /**
     * This is the raw-contact row count from the query. Rows with a null contact id or no phone
     * row are counted here but never listed, so it can exceed the list size.
     */
    int contactCount;

    /**
     * Static, so it keeps the last loaded result after the activity ends. Each listed contact adds
     * a newline, then its name, a comma and its number, so two contacts give "\nA,1\nB,2".
     */
    public static String contactsSummary;

    private InterstitialAd interstitialAd;
    /**
     * False while paused or destroyed, so a timer finish that still arrives then shows no ad.
     */
    boolean active = true;
    /**
     * Stays null until the first startAdTimer; stopAdTimer checks for that.
     */
    CountDownTimer adTimer = null;

    /**
     * Loads contacts at once if READ_CONTACTS is already granted. Otherwise, on API 23 and above,
     * it asks with request code 76, which onRequestPermissionsResult matches. Below API 23 with
     * the permission missing, nothing is loaded and the list gets no adapter.
     */
    private void requestContactsPermission()
    {

        if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED)
        {
            loadContacts();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                requestPermissions(new String[]{"android.permission.READ_CONTACTS"},
                        76);
            }

        }
    }

    /**
     * Creates the interstitial that showInterstitial uses, so it has to run before the first timer
     * finish; onCreate calls it just before startAdTimer.
     */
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
                // A fresh request after each close gives the next timer finish an ad to show.
                interstitialAd.loadAd(new AdRequest.Builder().build());

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        // Only code 76 is handled. A refusal leaves the list without an adapter, and search then
        // skips filtering.
        switch (requestCode)
        {
            case 76:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    loadContacts();
                }

            }
        }
    }

    /**
     * Queries raw contacts of the fixed account type. For each one's contact id it queries the
     * phone table and adds one entry from the first phone row. The list, contactsSummary, the
     * count label and a new adapter are all replaced. Two raw contacts that share one contact id
     * give two entries.
     */
    public void loadContacts()
    {
        contacts.clear();
        // Reset here so a repeated load does not append to the previous summary.
        contactsSummary = "";
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID},
                ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                new String[]{"com.viber.voip"}, "");


        if (cursor != null)
        {

            contactCount = cursor.getCount();


            if ((cursor.getCount() > 0))
            {


                if (cursor.moveToFirst())
                {

                    do
                    {

                        String contact_id = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));

                        // A raw contact with a null contact id cannot be matched to phone rows, so
                        // it is left out of the list but still counted in contactCount.
                        if (contact_id != null)
                        {


                            final Cursor nameCur = cr
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[]{contact_id}, null);

                            if (nameCur != null)
                            {

                                // Only the first phone row of the contact is read. Any other
                                // numbers for it are ignored, and a contact with none is skipped.
                                if (!nameCur.moveToFirst())
                                {
                                    nameCur.close();
                                    // In a do-while, continue jumps to the moveToNext condition,
                                    // so the outer loop still advances after a skipped contact.
                                    continue;
                                }

                                String name = nameCur
                                        .getString(nameCur
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                                String number = nameCur
                                        .getString(nameCur
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                nameCur.close();
                                ContactEntry contact = new ContactEntry();
                                // For name A and number 1 this gives the two-line text "Name: A"
                                // and "Number: 1".
                                contact.setDisplayText("Name: " + name + "\n" + "Number: " + number);
                                contact.setNumber(number);
                                contact.setName(name);
                                contacts.add(contact);
                                contactsSummary += "\n" + name + "," + number;

                            }
                        }
                    }
                    while (cursor.moveToNext());

                }

            }
            cursor.close();


        }
        // Also runs when the query cursor is null. It then shows the previous contactCount, which
        // is 0 before any successful query.
        countView.setText("All Contacts: " + contactCount);

        // A new adapter on each load means search filtering works on the latest list.
        adapter = new ContactAdapter(MainActivity.this, contacts);

        contactList.setAdapter(adapter);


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
                // Restarting the same timer from onFinish is what makes it repeat; only cancel in
                // stopAdTimer ends the cycle.
                adTimer.start();

            }

        };
        adTimer.start();
    }

    /**
     * Does nothing before the first startAdTimer, while adTimer is still null.
     */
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
        setContentView(R.layout.activity_main);
        // The long-press insert needs a reg table with a name column; this call opens or creates
        // only the file and makes no table.
        lockDb = openOrCreateDatabase("lock.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        contactList = findViewById(R.id.dlv);
        countView = findViewById(R.id.dtv);

        // When offline, NoInternet is started and this activity finishes, but the rest of onCreate
        // still runs, including the permission request and the ad timer.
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
                // A failed banner load is only logged, so the screen still opens.
                Log.d("My AD ERROR", "" + e);
            }
        }
        else
        {
            Intent i = new Intent(MainActivity.this, NoInternet.class);
            startActivity(i);
            finish();

        }
        requestContactsPermission();


        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                // A plain tap only shows a hint that adding a contact takes a long press.
                Toast.makeText(MainActivity.this, "Long Press To Add Contacts", Toast.LENGTH_SHORT).show();
            }
        });

        contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id)
            {
                // Stores only the display name, not the number. The bound parameter makes a name
                // with quotes go in as plain text.
                lockDb.execSQL("insert into reg(name) values(?)", new Object[]{contacts.get(position).getName()});
                Toast.makeText(MainActivity.this, "Successfully Contact Locked", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(MainActivity.this,
                        LockMainActivity.class);

                startActivity(i);
                finish();
                return false;
            }
        });
        loadInterstitial();
        startAdTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);
        final MenuItem searchitem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchitem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {


            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

            }

        });
        // Implementation For searching
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // this is your adapter that will be filtered; there is none until contacts load
                if (adapter != null)
                    adapter.filter(newText.trim());
                // Redraws the list after the adapter's filter has changed its contents.
                contactList.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchitem, new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {

                return true;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the repeating ad timer and closes lock.db, which was opened in onCreate.
        stopAdTimer();
        active = false;
        lockDb.close();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Together with onResume, this keeps the ad timer running only while the screen is in the
        // foreground.
        stopAdTimer();
        active = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // active is set before the timer restarts, so the first finish after resuming can show an
        // ad.
        active = true;
        startAdTimer();

    }
}
