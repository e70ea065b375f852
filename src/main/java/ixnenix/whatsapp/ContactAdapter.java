/*
 * Backs a contact list whose rows are one-line text views filled from each ContactEntry's display
 * text. filter rebuilds the shown list from a snapshot taken at construction. The shown list is
 * the caller's own object, so filtering also changes what the caller finds at each index.
 */
package ixnenix.whatsapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A row per contact showing its display text. filter narrows the very list it was handed, so a
 * position in the list is a position in the caller's list too; a copy keeps all the entries.
 */
public class ContactAdapter extends BaseAdapter
{
    Context context;
    ArrayList<ContactEntry> contacts;
    ArrayList<ContactEntry> allContacts;

    public ContactAdapter(Context context, ArrayList<ContactEntry> contacts)
    {
        this.context = context;
        this.contacts = contacts;
        // This copy is the only full record. Entries added to the caller's list after construction
        // never reach it, and the next filter drops them.
        allContacts = new ArrayList<ContactEntry>(contacts);
    }

    @Override
    public int getCount()
    {
        return contacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift whenever filter narrows the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused as it is; the cast expects it to come from this same layout,
        // whose root is a TextView.
        TextView row = (TextView) convertView;
        if (row == null)
        {
            row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        row.setText(contacts.get(position).getDisplayText());
        return row;
    }

    /**
     * Keeps the entries whose name or number holds the text, ignoring case. Empty text keeps all.
     */
    public void filter(String text)
    {
        // The query and both fields are lowered with the same locale, so "BOB" finds "Bob". An
        // empty query is contained in every string.
        text = text.toLowerCase(Locale.getDefault());
        // Clearing before the loop keeps the matches in snapshot order, with no duplicates.
        contacts.clear();
        for (ContactEntry contact : allContacts)
        {
            if (contact.getName().toLowerCase(Locale.getDefault()).contains(text)
                    || contact.getNumber().toLowerCase(Locale.getDefault()).contains(text))
            {
                contacts.add(contact);
            }
        }
        // Without this the ListView keeps drawing the old rows and count.
        notifyDataSetChanged();
    }
}
