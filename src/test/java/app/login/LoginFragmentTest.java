/*
 * Robolectric tests for the login screen's list of the user's tones. They cover the default badge,
 * changing the default, deleting, logging out, a stored number with no password, and leaving or
 * losing the network mid-request. open builds the activity, row lays out the list to find a tone's
 * row, and confirm taps a row button and its confirm dialog.
 */
package app.login;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.ListActivityTest;
import ir.vallavio.android.momir.rbt.activites.LoginActivity;
import ir.vallavio.android.momir.rbt.config.AppController;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private LoginActivity activity;
    private RecyclerView list;
    /**
     * Captured when the test object is made and put back after each test, so a ProxySelector
     * change does not reach later tests.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void setUp() {
        startDevice();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
    }

    /** Runs the steps and returns what other threads threw meanwhile and left uncaught. */
    public static List<Throwable> uncaught(Runnable steps) {
        // A copy-on-write list, since other threads add to it while the steps run.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            steps.run();
        } finally {
            // The old handler comes back even when the steps throw; their own exception then
            // propagates instead of being collected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown;
    }

    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        list = activity.findViewById(R.id.fragment_login_List_recycler);
    }

    /** Buys a tone for the user as BuyToneDialog does (PUT /orderTones/). */
    private static void order(String phone, String pwd, String code) throws Exception {
        FormBody form = new FormBody.Builder().add("phoneNumber", phone).add("pwd", pwd)
                .add("resourceCode", code).add("resourceID", "").build();
        // The answer is closed by try-with-resources; the test fails unless its body contains
        // "000000".
        try (Response answer = new OkHttpClient().newCall(new Request.Builder()
                .url(SERVICE + "/orderTones/").put(form).build()).execute()) {
            assertTrue(answer.body().string().contains("000000"));
        }
    }

    /** The row that shows the tone's name, laid out as on the screen. */
    private View row(String toneName) {
        // Without an exact measure and layout the list may have no child views. 480 by 1600 pixels
        // lays out the rows that fit, and a row outside them is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (toneName.equals(((TextView) row.findViewById(R.id.row_vertical_list_myRbt_tv_toneName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private boolean marked(String toneName) {
        View row = row(toneName);
        // A tone with no laid-out row counts as unmarked.
        return row != null && row.findViewById(R.id.row_vertical_list_myRbt_iv_badge).getVisibility() == View.VISIBLE;
    }

    private void confirm(View row, int button, int toast) {
        row.findViewById(button).performClick();
        // Idling the main looper lets the tapped button's confirm dialog be added before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialogToDeleteAndSetDefault");
        dialog.getDialog().findViewById(R.id.dialog_confirm_to_delete_default_btn).performClick();
        waitFor(() -> activity.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myTonesShowTheDefaultAndLetMeChangeItDeleteAndLogOut() throws Exception {
        String phone = newPhone();
        String pwd = login(phone);
        post("/_credit", "phoneNumber", phone, "amount", "10000");
        order(phone, pwd, "710101");
        order(phone, pwd, "710102");
        post("/userLogins/setTone", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710101", "resourceID", "1");

        open();
        // Only the tone set as default by setTone carries the badge.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && marked("باران پاییزی"));
        assertFalse(marked("شب های تهران"));

        // The default change is made while calls are held through the semaphore from holdCalls;
        // releasing 1000 permits then lets them proceed.
        Semaphore calls = RegistrationDialogTest.holdCalls(1);
        confirm(row("شب های تهران"), R.id.row_vertical_myrbt_img_check, R.string.set_rbt_to_user_success);
        calls.release(1000);
        // the refreshed list comes off the main thread; the shown one changes only on it
        for (int i = 0; i < 30 && list.getAdapter().getItemCount() == 2; i++) {
            Thread.sleep(100);
        }
        // The loop polls up to 30 times at 100 ms, about 3 seconds, for the count to leave 2; the
        // assert then requires that it never did.
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> marked("شب های تهران") && !marked("باران پاییزی"));

        confirm(row("باران پاییزی"), R.id.row_vertical_myrbt_img_delete, R.string.delete_rbt_user_success);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && marked("شب های تهران"));
        // The deleted tone leaves one of the two on the account.
        assertTrue(get("/_account?phoneNumber=" + phone).contains("\"tones\":1"));

        activity.findViewById(R.id.fragment_login_List_txt_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out empties the stored user name and brings back the login area and the
        // registration dialog.
        assertEquals("", AppController.getInstance().getUserName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_ll_btn).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RegistrationDialog"));
    }

    @Test
    public void aStoredNumberWithoutPasswordIsAskedToLogIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userName", newPhone()).putString("password", "").commit();
        // A stored number with an empty password counts as logged out.
        open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_ll_btn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_login_List_rl_myrbt_container).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RegistrationDialog"));
    }

    @Test
    public void leavingBeforeTheAnswersCrashesNothingAndANetworkFailureIsShown() throws Exception {
        String phone = newPhone();
        String pwd = login(phone);
        post("/_credit", "phoneNumber", phone, "amount", "10000");
        order(phone, pwd, "710101");
        post("/userLogins/setTone", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710101", "resourceID", "1");
        // With calls held, the activity is created and destroyed before any answer. Once released
        // and idled for 3 s, the late answers must throw nothing on other threads.
        Semaphore calls = RegistrationDialogTest.holdCalls(0);
        assertEquals(new ArrayList<>(), uncaught(() -> {
            Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
            calls.release(1000);
            idle(3000);
        }));

        // With the network off, opening the screen must show the network error toast and hide the
        // loading indicator.
        ListActivityTest.offline(true);
        open();
        waitFor(() -> ShadowToast.showedToast("خطاشبکه "));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_login_av_loading_myrbt).getVisibility());
    }
}
