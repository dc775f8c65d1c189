/*
 * Shared helpers for the Robolectric tests. startDevice must run in setup, before an activity is
 * built. idle and waitFor advance both wall time and the main looper, so answers arriving on
 * network threads and the UI work they post both make progress. post, get, register and login talk
 * straight to the tone service over OkHttp, creating accounts that the app then finds in its
 * preferences. login must be called before building an activity that reads the stored login.
 */
package ir.vallavio.android.momir.rbt;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the device's part, waiting for the tone service stand-in, and direct calls to it. */
public final class AppTestSupport {

    /**
     * Base address that every request path is appended to, so paths must begin with a slash.
     */
    public static final String SERVICE = "https://tones.example:82";
    /**
     * One client shared by all calls; each request runs synchronously on the test thread.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private AppTestSupport() {
    }

    /** Does what a device does for the app: starts its Firebase provider, and plays any tone address. */
    public static void startDevice() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Every media source reports 3000 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Lets the main looper run, for the app's clock and the service's answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 100 rounds of 100 ms, 10 s in all. The condition is checked before each round,
        // so the wait returns at once if it already holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }

    /** Runs the main looper for the given milliseconds of real time and of the app's clock. */
    public static void idle(long millis) {
        try {
            // The real sleep gives network threads time to deliver answers. idleFor then runs the
            // looper tasks due within the same span, including those the answers posted.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** POSTs a form to the stand-in and returns the answer's body. */
    public static String post(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Fields are alternating names and values; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(new Request.Builder().url(SERVICE + path).post(form.build()).build());
    }

    public static String get(String path) throws IOException {
        return call(new Request.Builder().url(SERVICE + path).build());
    }

    private static String call(Request request) throws IOException {
        // The body is read whatever the HTTP status, so an error answer comes back as text rather
        // than as an exception.
        return HTTP.newCall(request).execute().body().string();
    }

    /** A number the carrier serves that the stand-in has not seen, so that each run starts afresh. */
    public static String newPhone() {
        // Gives "912" followed by seven zero-padded random digits; for example, 0.0123 × 1e7 =
        // 123000 gives 9120123000.
        return String.format("912%07d", (long) (Math.random() * 1e7));
    }

    /** Registers the number with the stand-in as the app does (pin by SMS, its seed) and returns the password. */
    public static String register(String phone) throws Exception {
        post("/userRegReqs", "phoneNumber", phone);
        // Keeps only the digits of the SMS text; for example, "code: 4821" gives 4821.
        String pin = get("/_sms?phoneNumber=" + phone).replaceAll("\\D", "");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"));
        // SHA-256 of the pin's UTF-8 bytes as 64 lowercase hex digits. %064x restores the leading
        // zeros that BigInteger drops.
        String seed = String.format("%064x", new BigInteger(1, hash));
        FormBody form = new FormBody.Builder().add("phoneNumber", phone).add("seed", seed).build();
        String answer = call(new Request.Builder().url(SERVICE + "/userRegReqs").put(form).build());
        // Pulls the returnCode value out of the answer, quoted or not, so {"returnCode":"abc"}
        // gives abc. If there is no match, the whole answer is returned, trimmed.
        return answer.replaceAll(".*\"returnCode\"\\s*:\\s*\"?([^\"}]*)\"?.*", "$1").trim();
    }

    /** Registers the number and stores the login where the app keeps it. */
    public static String login(String phone) throws Exception {
        String password = register(phone);
        // commit writes synchronously, so an activity built right after sees the login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userName", phone).putString("password", password).commit();
        return password;
    }
}
