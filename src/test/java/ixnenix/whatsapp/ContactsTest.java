/*
 * Robolectric tests for the contact picker and the hub. Before each test a fake contacts provider
 * is registered under the contacts authority. It answers the raw-contacts query by account type
 * and the phone query by contact id, so MainActivity's two-step lookup can be traced through fixed
 * tables. Each test either grants READ_CONTACTS first or withholds it, because loading depends on
 * that permission.
 */
package ixnenix.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import viber.chatlocker.R;

/** Jobs 5 and 6: the lock hub and the messenger's contacts, from which a long press locks one. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest
{
    /** The contacts provider: raw contacts of two account types, one of them without a contact id, one without a phone. */
    public static class Contacts extends ContentProvider
    {
        /**
         * Each row holds an account type and a contact id. Four raw contacts belong to the
         * messenger, which the header counts. Only ids 1 and 2 have phone rows, and the null id
         * matches nothing. Carol's id 3 belongs to another account type.
         */
        static final Object[][] RAW = {{"com.viber.voip", 1}, {"com.viber.voip", 2}, {"com.viber.voip", null}, {"com.viber.voip", 4}, {"com.google", 3}};
        /**
         * Each row holds a contact id, number and name. Alice has two numbers, but her row shows
         * only the first, "+1 555 0101".
         */
        static final Object[][] PHONES = {{1, "+1 555 0101", "Alice"}, {1, "+1 555 0199", "Alice"}, {2, "+1 555 0202", "Bob"}, {3, "+1 555 0303", "Carol"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // The columns follow the caller's projection. Values added under a column name that is
            // not in the projection are dropped by MatrixCursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean raw = uri.equals(RawContacts.CONTENT_URI);
            for (Object[] row : raw ? RAW : PHONES)
            {
                // Only the first selection argument is compared, as text, with the first cell. A
                // null cell becomes "null" and never equals a real id.
                if (String.valueOf(row[0]).equals(args[0]))
                {
                    if (raw)
                    {
                        // The raw id is the running row count, so ids run 0, 1, 2 and so on in
                        // match order.
                        cursor.newRow().add(RawContacts._ID, cursor.getCount()).add(RawContacts.CONTACT_ID, row[1]);
                    }
                    else
                    {
                        cursor.newRow().add(Phone.CONTACT_ID, row[0]).add(Phone.NUMBER, row[1]).add(Phone.DISPLAY_NAME, row[2]);
                    }
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerContacts()
    {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Builds a fresh row with no convert view and reads its text.
     */
    static String row(ListView list, int position)
    {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    static void longPress(ListView list, int position)
    {
        // Calls the listener directly, passing the position as the id, since no real touch takes
        // place.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void hubOpensContactsWhoseLongPressLocksOneAndListsIt()
    {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        LockMainActivity hub = Robolectric.buildActivity(LockMainActivity.class).setup().get();
        hub.findViewById(R.id.addbtn).performClick();
        // The intent started by the add button is passed in, so MainActivity runs as the hub
        // launched it.
        MainActivity contacts = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.dlv);

        // The header counts four raw contacts of the messenger type, though only two of them yield
        // a list row.
        assertEquals("All Contacts: 4", ((TextView) contacts.findViewById(R.id.dtv)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Name: Alice\nNumber: +1 555 0101", row(list, 0));
        // Position 1 is Bob, because Alice comes first.
        longPress(list, 1);

        // Locking a contact returns to the hub and finishes the picker.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(LockMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(contacts.isFinishing());
        // A new hub reads reg again, so Bob shows as its first name.
        hub = Robolectric.buildActivity(LockMainActivity.class, back).setup().get();
        assertEquals("Bob", ((ListView) hub.findViewById(R.id.llv)).getAdapter().getItem(0));
        hub.findViewById(R.id.chbtn).performClick();
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchNarrowsByNameOrNumberAndLongPressLocksTheContactShown()
    {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Creates table reg up front, so the read at the end queries a table that exists.
        LockMainActivity.openLockDb(app).close();
        MainActivity contacts = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.dlv);
        Toolbar bar = (Toolbar) contacts.findViewById(R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();

        // "0101" matches only Alice's shown number. Her second number is not in the list, so it
        // cannot match.
        search.setQuery("0101", false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Name: Alice\nNumber: +1 555 0101", row(list, 0));
        // The empty query brings both rows back.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getCount());
        // Upper case still finds Bob, because filtering ignores case.
        search.setQuery("BOB", false);
        assertEquals("Name: Bob\nNumber: +1 555 0202", row(list, 0));

        // A plain click only shows a hint toast and starts nothing.
        list.performItemClick(null, 0, 0);
        assertEquals("Long Press To Add Contacts", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Position 0 of the filtered list is Bob, so the long press locks the contact shown rather
        // than the first of the full list.
        longPress(list, 0);
        Cursor locked = LockMainActivity.openLockDb(app).rawQuery("select name from reg", null);
        assertTrue(locked.moveToFirst());
        assertEquals("Bob", locked.getString(0));
        // Exactly one row confirms that the long press inserted once.
        assertFalse(locked.moveToNext());
    }

    @Test
    public void nothingLoadsUntilReadContactsIsGranted()
    {
        MainActivity contacts = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.dlv);
        // The request code asked for here must be the one sent back below.
        assertEquals(76, shadowOf(contacts).getLastRequestedPermission().requestCode);
        // Without the permission, no adapter is set at all.
        assertNull(list.getAdapter());
        ((SearchView) ((Toolbar) contacts.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("Bob", false);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission result is delivered by hand. After it, the list holds both contacts, so
        // the query typed before the grant did not narrow it.
        contacts.onRequestPermissionsResult(76, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, list.getAdapter().getCount());
    }
}
