// Stand-in for com.github.tamir7.contacts.Query (Contacts library): reads the device's contacts
// through ContactsContract.Data, values going in as selection arguments.
package com.github.tamir7.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Query {
    private static final String[] PROJECTION = {Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Phone.NUMBER};

    private final Context context;
    private final Set<Contact.Field> include = EnumSet.noneOf(Contact.Field.class);
    private final List<String> where = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    Query(Context context) {
        this.context = context;
    }

    public Query include(Contact.Field... fields) {
        include.addAll(Arrays.asList(fields));
        return this;
    }

    public Query whereContains(Contact.Field field, Object value) {
        if (field == Contact.Field.PhoneNumber) {
            where.add("(" + Data.MIMETYPE + " = ? AND " + field.column + " LIKE ?)");
            args.add(Phone.CONTENT_ITEM_TYPE);
        } else {
            where.add(field.column + " LIKE ?");
        }
        args.add("%" + value + "%");
        return this;
    }

    public Query hasPhoneNumber() {
        where.add(Data.HAS_PHONE_NUMBER + " = 1");
        return this;
    }

    public Query or(List<Query> queries) {
        List<String> parts = new ArrayList<>();
        for (Query query : queries) {
            parts.add(query.where.isEmpty() ? "1" : "(" + String.join(" AND ", query.where) + ")");
            args.addAll(query.args);
        }
        where.add("(" + String.join(" OR ", parts) + ")");
        return this;
    }

    /**
     * This stub's find() reads only the contact ID, display name, MIME type and phone number
     * columns, so its contacts carry at most a display name and phone numbers. The library's
     * contacts can also carry other included fields, such as emails.
     */
    public List<Contact> find() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        String selection = where.isEmpty() ? null : String.join(" AND ", where);
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, PROJECTION, selection,
                args.toArray(new String[0]), Data.DISPLAY_NAME);
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact();
                    if (wants(Contact.Field.DisplayName)) {
                        contact.setDisplayName(cursor.getString(1));
                    }
                    contacts.put(id, contact);
                }
                if (wants(Contact.Field.PhoneNumber) && Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                    contact.addPhoneNumber(cursor.getString(3));
                }
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(contacts.values());
    }

    private boolean wants(Contact.Field field) {
        return include.isEmpty() || include.contains(field);
    }
}
