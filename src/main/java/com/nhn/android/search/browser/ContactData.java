/*
 * Holds one contact: a name, an optional phonetic name and photo bytes, plus several lists of
 * entries. Callers fill it through the add methods. The getters return the live lists, so changing
 * a returned list changes the contact.
 */
package com.nhn.android.search.browser;

import com.nhn.android.baseapi.NPair;

import java.util.ArrayList;

/**
 * One contact that a page asks to add (ContactBridge), in the shape ContactIntentBuilder takes.
 * Entry kinds follow the barcode data types: 2 phone, 5 postal address, 7 e-mail.
 */
public class ContactData {
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_ADDRESS = 5;
    public static final int TYPE_EMAIL = 7;

    public String sourceId;
    public String callbackUrl;
    public String name;
    public String phoneticName;
    public byte[] photo;

    /**
     * The lists are final and start empty, so no getter returns null. Duplicates are kept in the
     * order they were added.
     */
    private final ArrayList<String> phones = new ArrayList<String>();
    /**
     * Each e-mail pair holds the address plus a second value that addEntry leaves null.
     */
    private final ArrayList<NPair<String, String>> emails = new ArrayList<NPair<String, String>>();
    /**
     * Each address pair holds the text plus an Integer that addEntry sets to 0.
     */
    private final ArrayList<NPair<String, Integer>> addresses = new ArrayList<NPair<String, Integer>>();
    private final ArrayList<String> organizations = new ArrayList<String>();
    private final ArrayList<String> notes = new ArrayList<String>();
    private final ArrayList<String> websites = new ArrayList<String>();
    /**
     * Each IM pair is the id followed by the protocol, exactly as passed to addIm.
     */
    private final ArrayList<NPair<String, String>> ims = new ArrayList<NPair<String, String>>();

    public void addName(String name, String phoneticName) {
        // Both fields are replaced, so a second call overwrites the name, and a null phonetic name
        // clears any earlier one.
        this.name = name;
        this.phoneticName = phoneticName;
    }

    /**
     * Unknown kinds are dropped.
     */
    public void addEntry(String value, int type) {
        // Only the three TYPE_ values match, so addEntry("x", 3) stores nothing and raises no
        // error.
        switch (type) {
        case TYPE_PHONE:
            phones.add(value);
            break;
        case TYPE_EMAIL:
            emails.add(new NPair<String, String>(value, null));
            break;
        case TYPE_ADDRESS:
            addresses.add(new NPair<String, Integer>(value, Integer.valueOf(0)));
            break;
        default:
            break;
        }
    }

    public void addOrganization(String organization) {
        organizations.add(organization);
    }

    public void addNote(String note) {
        notes.add(note);
    }

    public void addIm(String id, String protocol) {
        ims.add(new NPair<String, String>(id, protocol));
    }

    public void addWebsite(String url) {
        websites.add(url);
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public ArrayList<NPair<String, String>> getEmails() {
        return emails;
    }

    public ArrayList<NPair<String, Integer>> getAddresses() {
        return addresses;
    }

    public ArrayList<String> getOrganizations() {
        return organizations;
    }

    /** The first organization, the one the contact's company field can hold. */
    public String getOrganization() {
        // Returns null when no organization was added. Organizations added after the first stay
        // only in the list.
        return organizations.isEmpty() ? null : organizations.get(0);
    }

    public ArrayList<String> getNotes() {
        return notes;
    }

    public ArrayList<String> getWebsites() {
        return websites;
    }

    public ArrayList<NPair<String, String>> getIms() {
        return ims;
    }
}
