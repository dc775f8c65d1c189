/*
 * Checks startup with a stored login. A freshly registered account saved in preferences is kept
 * and shown in the drawer. After the stored password is changed to one the service refuses, a
 * second start clears both fields in AppController and shows the same name as a start with no
 * login. A new phone number is used on each run.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStoredLoginTest {

    @Before
    public void setUp() {
        startDevice();
    }

    @Test
    public void startKeepsALoginTheServiceAcceptsAndDropsOneItRefuses() throws Exception {
        String phone = newPhone();
        String password = login(phone);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView newest = home.findViewById(R.id.mainactivity_rv_newest);
        // Once the newest list has an adapter, the home requests have been answered; the extra
        // idle gives the login check more looper time.
        waitFor(() -> newest.getAdapter() != null);
        idle(500);
        // usernameText is static, so it reflects the MainActivity built most recently.
        assertEquals(phone, MainActivity.usernameText.getText().toString());
        assertEquals(password, AppController.getInstance().getPassword());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", password + "x").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "مهمان".equals(MainActivity.usernameText.getText().toString()));
        // A refused login leaves both fields as empty strings, not null.
        assertEquals("", AppController.getInstance().getUserName());
        assertEquals("", AppController.getInstance().getPassword());
    }
}
