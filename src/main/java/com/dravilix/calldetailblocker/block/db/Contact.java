/*
 * Holds one contact's ids and name; toString prints the name, a line break, then the id.
 */
package com.dravilix.calldetailblocker.block.db;

public class Contact {

    int ID;
    String contactID;
    String contactName;
    String lookupKey;
    String contactUri;

    @Override
    public String toString() {
        return contactName + " \n" + contactID;
    }
}
