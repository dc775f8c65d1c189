/*
 * Checks that an incoming SMS passes its code to the registered listener only in certain cases.
 * The message must start with the sender tag, in either the Latin form (any letter case) or the
 * app's Farsi string, followed by a colon. A listener must be set and no login may be stored. A
 * message with another sender, no colon or a two-digit code yields nothing.
 */
package app.sms;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.vallavio.android.momir.rbt.R;

import static app.login.RegistrationDialogTest.receiveSms;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    @Test
    public void codeIsTakenFromEitherFormOnlyWhileLoggedOut() {
        // With no listener set, the first message's code never reaches the list, so a listener set
        // afterwards does not receive it.
        SmsReceiver.setSmsListener(null);
        receiveSms("Ri-Navaz: 111111");
        List<String> codes = new ArrayList<>();
        SmsReceiver.setSmsListener(codes::add);
        receiveSms("RI-NAVAZ: 123456 is your code");
        receiveSms(RuntimeEnvironment.getApplication().getString(R.string.sms_farsi) + ": 654321");
        receiveSms("Bank: 999999");
        receiveSms("Ri-Navaz 777777");
        receiveSms("Ri-Navaz: 12");
        // A stored user name and password count as logged in, so the last message yields no code
        // even though its form matches.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userName", "9121234567").putString("password", "secret").commit();
        receiveSms("Ri-Navaz: 555555");
        assertEquals(Arrays.asList("123456", "654321"), codes);
    }
}
