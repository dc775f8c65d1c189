/*
 * Exercises the tone details screen: its fields, preview playback with progress, the singer's
 * other tones, releasing the player, and assigning an owned tone to a tone box or as the default.
 * open, text, put and playerAndClockAsOnDevice are public static so other tests can reuse them.
 * setUp must install the media player listener before any activity creates a player. tearDown
 * unpauses the Choreographer that setUp paused.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.config.AppController;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RbtDetailsTest {

    @Before
    public void setUp() {
        startDevice();
        playerAndClockAsOnDevice();
    }

    @After
    public void tearDown() {
        // ShadowChoreographer's paused state is static, so leaving it paused would hold frames in
        // every test that follows.
        ShadowChoreographer.setPaused(false);
    }

    /**
     * RbtDetails asks a new player its duration, which a device's answers and Robolectric's throws on;
     * and its wave animation would make Robolectric's clock run ahead of the test's (frames held until tearDown).
     */
    public static void playerAndClockAsOnDevice() {
        ShadowChoreographer.setPaused(true);
        // Applies to every MediaPlayer created afterwards. SILENT makes calls made in the wrong
        // state do nothing instead of throwing, and the data source set here gives a duration
        // query something to answer from.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
            shadow.doSetDataSource(DataSource.toDataSource("none"));
        });
    }

    /** Opens the details screen as the tone lists do. */
    public static RbtDetails open(String code, String id, String singerImage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RbtDetails.class)
                .putExtra("TONE_CODE", code).putExtra("TONE_ID", id).putExtra("TONE_SINGER_IMAGE", singerImage);
        RbtDetails details = Robolectric.buildActivity(RbtDetails.class, intent).setup().get();
        // The activity fills its fields asynchronously. Waiting until the code label shows the
        // requested code makes sure the fields are filled before callers assert on them.
        waitFor(() -> text(details, R.id.fragment_rbt_txt_rbt_code).equals(code));
        return details;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is not in the layout.
     */
    public static String text(RbtDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the play button's current drawable was created from, so the play and
     * pause icons can be compared with R.drawable ids.
     */
    private static int playIcon(RbtDetails details) {
        return shadowOf(((ImageView) details.findViewById(R.id.fragment_rbt_img_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsToneAndPreviewPlaysAndPausesWithProgressAndListsSingersTones() {
        RbtDetails details = open("710101", "1", "banners.example:84/img/singer-arash.png");
        assertEquals("باران پاییزی", text(details, R.id.fragment_rbt_txt_music_name));
        assertEquals("آرش نیکان", text(details, R.id.fragment_rbt_txt_singer_name));
        assertEquals("3000", text(details, R.id.fragment_rbt_txt_rbt_price));
        assertEquals("قطعه ای آرام با صدای باران", text(details, R.id.fragment_rbt_txt_rbt_info));
        RecyclerView more = details.findViewById(R.id.fragment_rbt_details_recycler);
        waitFor(() -> more.getAdapter().getItemCount() == 4);

        // The duration reads as minutes and seconds without zero padding, so three seconds shows
        // as "0:3".
        waitFor(() -> text(details, R.id.fragment_rbt_txt_music_duration).equals("0:3"));
        details.findViewById(R.id.fragment_rbt_img_play).performClick();
        // Advancing 1100 ms lets one progress update pass the one-second mark, so the position
        // reads "0:1".
        idle(1100);
        assertEquals(R.drawable.ic_pause_withe_24dp, playIcon(details));
        assertEquals("0:1", text(details, R.id.fragment_rbt_txt_music_currentPosition));
        details.findViewById(R.id.fragment_rbt_img_play).performClick();
        assertEquals(R.drawable.ic_play_arrow_white_24dp, playIcon(details));
        // Another second of clock after pausing must leave the position at "0:1", which shows that
        // progress updates stop with playback.
        idle(1000);
        assertEquals("0:1", text(details, R.id.fragment_rbt_txt_music_currentPosition));
    }

    /**
     * Reads a private field by reflection. It throws NoSuchFieldException if the field is renamed.
     */
    private static Object field(RbtDetails details, String name) throws Exception {
        Field field = RbtDetails.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(details);
    }

    @Test
    public void listFillsOnMainThreadPlayWaitsForAudioAndClosingReleasesPlayer() throws Exception {
        // Every source reports a duration of 3000 ms and takes 3000 ms of clock to prepare, so
        // playback cannot start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 3000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RbtDetails.class)
                .putExtra("TONE_CODE", "710101").putExtra("TONE_ID", "1").putExtra("TONE_SINGER_IMAGE", "banners.example:84/img/singer-arash.png");
        // Only create() runs, so the lifecycle stops before start. The three-second sleep never
        // runs the main looper, so any row that appeared here would have been added off the main
        // thread.
        ActivityController<RbtDetails> controller = Robolectric.buildActivity(RbtDetails.class, intent).create();
        RbtDetails details = controller.get();
        RecyclerView more = details.findViewById(R.id.fragment_rbt_details_recycler);
        Thread.sleep(3000);
        assertEquals("rows change on the main thread only", 0, more.getAdapter().getItemCount());
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> more.getAdapter().getItemCount() == 4);

        MediaPlayer player = (MediaPlayer) field(details, "mediaPlayer");
        // EMULATE replaces the SILENT behaviour from setUp, so a call made in the wrong state is
        // no longer quietly ignored.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        details.findViewById(R.id.fragment_rbt_img_play).performClick();
        // The first tap must start asynchronous preparation instead of playing straight away.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        waitFor(() -> text(details, R.id.fragment_rbt_txt_music_duration).equals("0:3"));
        // Pausing and resuming after preparation must not lose the prepared player, so the second
        // tap plays.
        controller.pause().resume();
        details.findViewById(R.id.fragment_rbt_img_play).performClick();
        assertTrue(player.isPlaying());

        // Destroying the activity must release the player, leaving it in END, and remove the
        // progress runnable from its handler.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(((Handler) field(details, "progressHandler")).hasCallbacks((Runnable) field(details, "progressUpdater")));
    }

    /** PUTs a form to the stand-in, as the app orders tones. */
    public static String put(String path, String... fields) throws Exception {
        // The arguments are name and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(SERVICE + path).put(form.build()).build();
        // The call runs synchronously on the calling thread and returns the whole response body as
        // a string.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /**
     * Opens the shopping dialog, taps the given button and idles. It then returns whichever dialog
     * is now the latest, which is the one that button opened if it opened one.
     */
    private static Dialog choose(RbtDetails details, int button) {
        details.findViewById(R.id.fragment_rbt_CV_shopping_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ownedToneIsMarkedAndGoesIntoAToneBoxOrBecomesTheDefault() throws Exception {
        // A fresh user gets 6000 in credit, buys two tones and sets 710101 as the default, then
        // the test reads the id of their tone box.
        String phone = newPhone(), pwd = login(phone);
        post("/_credit", "phoneNumber", phone, "amount", "6000");
        for (String[] tone : new String[][]{{"710101", "1"}, {"710102", "2"}}) {
            put("/orderTones", "phoneNumber", phone, "pwd", pwd, "resourceCode", tone[0], "resourceID", tone[1]);
        }
        post("/userLogins/setTone", "phoneNumber", phone, "pwd", pwd, "resourceCode", "710101", "resourceID", "1");
        // The regex keeps the digits after toneBoxID. Because the leading .* is greedy, the last
        // match in the body wins. Without (?s) the dot stops at newlines, so this relies on a
        // one-line response.
        String box = post("/userToneBoxes/all", "phoneNumber", phone, "pwd", pwd).replaceAll(".*\"toneBoxID\":\"?(\\d+).*", "$1");
        // Building MainActivity loads the user's owned tones into AppController's cache. Waiting
        // for two cached tones makes sure the details screen can see that 710102 is owned.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> AppController.getInstance().getCachedTones().size() == 2);
        RbtDetails details = open("710102", "2", "banners.example:84/img/singer-arash.png");
        assertEquals("خرید شده", text(details, R.id.fragment_rbt_CV_shopping_txt));

        // The specific-time button opens the list of the user's tone boxes, and this user has
        // exactly one.
        RecyclerView boxes = choose(details, R.id.dialog_buy_rbt_select_specific_time_btn).findViewById(R.id.rbt_config_dialog_recyclerView_configs);
        waitFor(() -> boxes.getChildCount() == 1);
        boxes.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String success = details.getString(R.string.set_rbt_to_user_success);
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        // After the box is chosen and confirmed, the box's tone list must hold both the default
        // tone and the new one.
        String inBox = post("/userToneBoxes/TBTones", "phoneNumber", phone, "pwd", pwd, "toneBoxID", box);
        assertTrue(inBox, inBox.contains("710101") && inBox.contains("710102"));

        ShadowToast.reset();
        // Choosing the default button for 710102 must leave 710101 out of the box listing and
        // 710102 in it.
        choose(details, R.id.dialog_buy_rbt_default_btn);
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        inBox = post("/userToneBoxes/TBTones", "phoneNumber", phone, "pwd", pwd, "toneBoxID", box);
        assertTrue(inBox, !inBox.contains("710101") && inBox.contains("710102"));

        // Clearing the started activities makes getNextStartedActivity return only the activity
        // that the create-new button starts.
        shadowOf(details).clearNextStartedActivities();
        choose(details, R.id.dialog_buy_rbt_select_specific_time_btn).findViewById(R.id.rbt_config_dialog_floatAction_create_new_toneBox).performClick();
        assertEquals(TonBoxConfigActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}
