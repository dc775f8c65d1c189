/*
 * A content provider that Robolectric registers under the contacts authority, so the app's contact
 * queries read rows set by install. Rows live in a static list shared by all instances. install
 * replaces them, query filters and projects them, and every write method does nothing.
 */
package app.login;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The device's contacts: ContactsContract.Data rows, those whose name holds each LIKE argument. */
public class DeviceContacts extends ContentProvider {
    /**
     * The column order of each stored row; query looks projected names up here, and a name missing
     * from it throws.
     */
    private static final List<String> COLUMNS = Arrays.asList(Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Phone.NUMBER);
    private static final List<Object[]> ROWS = new ArrayList<>();

    /** Each contact is its name and then its numbers; READ_CONTACTS is granted. */
    public static void install(String[]... contacts) {
        ROWS.clear();
        for (int i = 0; i < contacts.length; i++) {
            // Contact ids count from 1 and are Longs. Each contact gets one name row and then one
            // phone row per number, so {"Reza", a, b} as the third contact adds three rows with id
            // 3.
            ROWS.add(new Object[]{i + 1L, contacts[i][0], StructuredName.CONTENT_ITEM_TYPE, null});
            for (int j = 1; j < contacts[i].length; j++) {
                ROWS.add(new Object[]{i + 1L, contacts[i][0], Phone.CONTENT_ITEM_TYPE, contacts[i][j]});
            }
        }
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : ROWS) {
            boolean match = true;
            // Only arguments starting with % filter: the row's name must contain the argument with
            // its % signs removed, so "%Al%" keeps names containing "Al", case-sensitively. Other
            // arguments, the uri, the selection and the sort order are ignored, and rows come in
            // install order.
            for (String arg : args == null ? new String[0] : args) {
                match &= !arg.startsWith("%") || ((String) row[1]).contains(arg.replace("%", ""));
            }
            if (match) {
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    out[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(out);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
