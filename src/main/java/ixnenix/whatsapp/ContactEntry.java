/*
 * Plain holder with getters and setters and no checks. Every field stays null until it is set, and
 * ContactAdapter's filter lowers both name and number, so both must be set before filtering.
 */
package ixnenix.whatsapp;

/**
 * One contact of MainActivity's list: its name, its first number and the text its row shows.
 */
public class ContactEntry
{
    private String name, number, displayText;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public void setDisplayText(String displayText)
    {
        this.displayText = displayText;
    }
}
