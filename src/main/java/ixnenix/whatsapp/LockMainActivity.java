/*
 * Serves as the hub after the entry lock. onCreate reads every name from table reg through
 * openLockDb, closes the database at once and shows the names in a plain list. The two buttons
 * lead to the contact picker and the password form. The list is filled only in onCreate, so names
 * locked elsewhere appear the next time this screen is created.
 */
package ixnenix.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import viber.chatlocker.R;

/**
 * Lists the names locked in table reg. One button opens MainActivity to lock another contact, the
 * other SetPasswordActivity to change the password.
 */
public class LockMainActivity extends AppCompatActivity
{
    ListView lockedList;
    Button addButton, changeButton;

    /**
     * Opens lock.db and makes sure table reg exists, as MainActivity's insert and ClikerrrService's
     * look-up need it.
     */
    static SQLiteDatabase openLockDb(Context context)
    {
        // CREATE_IF_NECESSARY makes the file on first use, so callers never meet a missing
        // database.
        SQLiteDatabase lockDb = context.openOrCreateDatabase("lock.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // The "if not exists" clause makes the call repeatable on every open. The table has no
        // key, so the same name can be stored twice.
        lockDb.execSQL("create table if not exists reg(name text)");
        return lockDb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_main);
        lockedList = findViewById(R.id.llv);
        addButton = findViewById(R.id.addbtn);
        changeButton = findViewById(R.id.chbtn);

        ArrayList<String> names = new ArrayList<String>();
        // Each caller owns the handle it gets and must close it, as this method does after the
        // read.
        SQLiteDatabase lockDb = openLockDb(this);
        Cursor cursor = lockDb.rawQuery("select name from reg", null);
        // Starting before the first row, moveToNext visits every row. The list stays empty when
        // nothing is locked.
        while (cursor.moveToNext())
        {
            names.add(cursor.getString(0));
        }
        cursor.close();
        // The names were copied into the list before the close, so the adapter does not depend on
        // the database.
        lockDb.close();
        lockedList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(LockMainActivity.this, MainActivity.class));
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(LockMainActivity.this, SetPasswordActivity.class));
            }
        });
    }
}
