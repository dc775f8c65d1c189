// Stand-in for com.github.tamir7.contacts.PhoneNumber (Contacts library): one number of a contact.
package com.github.tamir7.contacts;

public class PhoneNumber {
    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
