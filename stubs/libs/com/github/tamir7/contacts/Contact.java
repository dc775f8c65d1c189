// Stand-in for com.github.tamir7.contacts.Contact (Contacts library): a device contact with its numbers.
package com.github.tamir7.contacts;

import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class Contact {

    /**
     * Only three fields here; the library's own enum has more, Email among them.
     */
    public enum Field {
        ContactId(ContactsContract.Data.CONTACT_ID),
        DisplayName(ContactsContract.Data.DISPLAY_NAME),
        PhoneNumber(ContactsContract.CommonDataKinds.Phone.NUMBER);

        final String column;

        Field(String column) {
            this.column = column;
        }
    }

    private String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    Contact() {
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void addPhoneNumber(String number) {
        phoneNumbers.add(new PhoneNumber(number));
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
