/*
 * Drives the registration dialog that MainActivity shows on start, on a Robolectric device,
 * against the tone service that the AppTestSupport helpers reach over HTTP. Each test looks the
 * dialog up by its fragment tag, types into its fields and clicks its single action button. It
 * then waits on views, toasts and AppController for the outcome. Pins come back from the service's
 * /_sms endpoint and reach the app either as an SMS_RECEIVED broadcast built here or typed by
 * hand. holdCalls replaces the JVM-wide ProxySelector to hold HTTPS connections, so tearDown
 * always puts the saved selector back.
 */
package app.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.ListActivityTest;
import ir.vallavio.android.momir.rbt.activites.MainActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationDialogTest {

    /**
     * Replaced when a test rebuilds the activity, so home and registration must be refreshed
     * through opened() after every rebuild.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity home;
    private RegistrationDialog registration;
    /**
     * Captured when the test instance is made, before any test calls holdCalls, so tearDown can
     * restore the JVM-wide default.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void setUp() {
        startDevice();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        opened();
    }

    private void opened() {
        home = screen.get();
        // Idles the main looper first so any pending fragment transaction has committed before the
        // lookup; without it the tag lookup can return null.
        shadowOf(Looper.getMainLooper()).idle();
        registration = (RegistrationDialog) home.getSupportFragmentManager().findFragmentByTag("RegistrationDialog");
    }

    @After
    public void tearDown() {
        // Runs whether or not the test swapped the selector, so a held selector never reaches the
        // next test.
        ProxySelector.setDefault(proxies);
        // The dialog's countdown thread outlives it; ending it here keeps its posts out of later tests.
        registration.countdown = 0;
        idle(1100);
    }

    private <T extends View> T view(int id) {
        // Searches only the dialog's window; once the dialog is dismissed, getDialog() is null and
        // this throws.
        return registration.getDialog().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        // The same button submits whichever field was just filled, so typing and submitting happen
        // in one step.
        view(R.id.dialog_registration_rbt_btn).performClick();
    }

    /** Types the number (without its leading 9) and waits until the service has sent the pin. */
    private void askPin(String phone) {
        type(R.id.dialog_registration_login_edit_user_name, phone.substring(1));
        waitFor(() -> view(R.id.dialog_registration_avLoading).getVisibility() == View.GONE);
    }

    private static String sms(String phone) throws IOException {
        // The text of the SMS the service sent that number holds the pin among other characters,
        // so callers that type it strip the non-digits first.
        return get("/_sms?phoneNumber=" + phone);
    }

    /** An SMS as the radio delivers it: a 3GPP SMS-DELIVER PDU in UCS-2, in an SMS_RECEIVED broadcast. */
    public static void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The sender digits are written as swapped pairs, padded with F to an even count:
        // "3000700F" gives the bytes 0x03, 0x00, 0x07, 0xF0.
        String from = "3000700";
        pdu.write(0);
        pdu.write(0x04);
        // The address length counts digits (7), not the four bytes the loop writes.
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from + "F";
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x52, 0x10, 0x10, 0, 0, 0, 0});
        // UTF-16BE takes two bytes per character, and write() below keeps only the low eight bits
        // of the length, so the text must stay within 127 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The "pdus" extra is an array of byte arrays, one per message part; a single part holds
        // the whole text here.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the app's receiver on the main looper before returning, so callers see its effect
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForLogin(String phone) {
        // Login counts as done when MainActivity's static username view shows the phone. The
        // asserts below then require stored credentials, the success toast and a dismissed dialog.
        waitFor(() -> phone.equals(MainActivity.usernameText.getText().toString()));
        assertEquals(phone, AppController.getInstance().getUserName());
        assertFalse(AppController.getInstance().getPassword().isEmpty());
        assertEquals(home.getString(R.string.faalsazi_ba_movafaghiat_anjam_shod), ShadowToast.getTextOfLatestToast());
        assertNull(registration.getDialog());
    }

    @Test
    public void homeAsksToRegisterAndThePinBySmsLogsIn() throws Exception {
        String phone = newPhone();
        askPin(phone);
        assertEquals(View.VISIBLE, view(R.id.dialog_registration_float_edit_pin_code).getVisibility());
        receiveSms(sms(phone));
        waitForLogin(phone);
        // The service-side account record shows that the registration reached the server, not only
        // the app's state.
        assertTrue(get("/_account?phoneNumber=" + phone).contains("\"registered\":true"));
    }

    @Test
    public void aRecreatedHomeShowsOneDialogAndItLogsIn() throws Exception {
        Bundle state = new Bundle();
        // Saves the state and walks the activity to destroy, as a configuration change would, then
        // builds a new activity from that bundle.
        screen.saveInstanceState(state).pause().stop().destroy();
        screen = Robolectric.buildActivity(MainActivity.class).setup(state);
        opened();
        // the dialog made anew from the saved state has lost its caller and goes
        assertTrue(home.getSupportFragmentManager().getFragments().size() <= 1);
        String phone = newPhone();
        askPin(phone);
        receiveSms(sms(phone));
        waitForLogin(phone);
    }

    @Test
    public void pinTypedByHandLogsInAndEmptyFieldsAreRefused() throws Exception {
        // An empty number must be refused locally: the field gets an error and the number field
        // stays shown.
        type(R.id.dialog_registration_login_edit_user_name, "");
        assertNotNull(((EditText) view(R.id.dialog_registration_login_edit_user_name)).getError());
        assertEquals(View.VISIBLE, view(R.id.dialog_registration_float_edit_user_name).getVisibility());

        String phone = newPhone();
        askPin(phone);
        type(R.id.dialog_registration_login_edit_pin_code, "");
        assertNotNull(((EditText) view(R.id.dialog_registration_login_edit_pin_code)).getError());
        type(R.id.dialog_registration_login_edit_pin_code, sms(phone).replaceAll("\\D", ""));
        waitForLogin(phone);
    }

    @Test
    public void countdownEndsInResendWhichSendsANewPin() throws Exception {
        // Shortens the countdown so the resend state arrives within waitFor; tearDown later forces
        // it to 0.
        registration.countdown = 2;
        String phone = newPhone();
        askPin(phone);
        String first = sms(phone);
        TextView action = view(R.id.dialog_registration_btnOrderTitle);
        waitFor(() -> action.getText().toString().equals("تلاش دوباره"));
        // Once the title has switched to the resend text, the pin field is hidden.
        assertEquals(View.INVISIBLE, view(R.id.dialog_registration_float_edit_pin_code).getVisibility());

        // In the resend state the click asks for a new pin. The pin field returns and the title is
        // back to the confirm text at once, before any answer arrives.
        view(R.id.dialog_registration_rbt_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.dialog_registration_float_edit_pin_code).getVisibility());
        assertEquals(home.getString(R.string.taid_code_faalsazi), action.getText().toString());
        // The new pin has come once /_sms returns a text different from the first; an IOException
        // is wrapped so that it fails the test.
        waitFor(() -> {
            try {
                return !sms(phone).equals(first);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        String phone = newPhone();
        askPin(phone);
        String pin = sms(phone).replaceAll("\\D", "");
        // Picks a pin certain to be wrong: 111111, unless that is the real pin, then 222222.
        type(R.id.dialog_registration_login_edit_pin_code, pin.equals("111111") ? "222222" : "111111");
        waitFor(() -> registration.getDialog() == null);
        assertEquals(home.getString(R.string.wrong_pin_code), ShadowToast.getTextOfLatestToast());
        // A refused pin must leave the stored password empty.
        assertEquals("", AppController.getInstance().getPassword());
    }

    /**
     * Until the caller restores the default ProxySelector, each of the app's new connections to the
     * tone service first takes one of the returned permits.
     */
    public static Semaphore holdCalls(int permits) {
        // With 0 permits, the first HTTPS lookup blocks until release(); release(1000) then lets
        // up to 1000 held or later connections through.
        Semaphore calls = new Semaphore(permits);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only HTTPS URIs take a permit; other schemes pass straight through.
                if (uri.getScheme().equals("https")) {
                    // Blocks the connecting thread, not the test thread, and ignores interrupts,
                    // so a held connection waits for release() whatever happens to its caller.
                    calls.acquireUninterruptibly();
                }
                // Once the permit is taken, NO_PROXY keeps the connection direct.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return calls;
    }

    @Test
    public void closingBeforeTheAnswerCrashesNothing() {
        // The number request is held at the proxy lookup while the dialog closes, then released so
        // its answer lands after the dialog is gone. The list that LoginFragmentTest.uncaught
        // collects must stay empty.
        Semaphore calls = holdCalls(0);
        assertEquals(new ArrayList<>(), LoginFragmentTest.uncaught(() -> {
            type(R.id.dialog_registration_login_edit_user_name, newPhone().substring(1));
            view(R.id.dialog_registration_close_img).performClick();
            idle(100);
            calls.release(1000);
            idle(2000);
        }));
    }

    @Test
    public void networkFailureIsShown() {
        // With ListActivityTest.offline(true), the number request must fail, close the dialog and
        // leave the network error toast as the latest.
        ListActivityTest.offline(true);
        type(R.id.dialog_registration_login_edit_user_name, newPhone().substring(1));
        waitFor(() -> registration.getDialog() == null);
        assertEquals(home.getString(R.string.network_erorr), ShadowToast.getTextOfLatestToast());
    }
}
