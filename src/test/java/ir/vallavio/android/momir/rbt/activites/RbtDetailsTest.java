package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ir.vallavio.android.momir.rbt.R;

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

    /**
     * RbtDetails asks a new player its duration, which a device's answers and Robolectric's throws on;
     * and its wave animation would make Robolectric's clock run ahead of the test's.
     */
    public static void playerAndClockAsOnDevice() {
        ShadowChoreographer.setPaused(true);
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
        waitFor(() -> text(details, R.id.fragment_rbt_txt_rbt_code).equals(code));
        return details;
    }

    public static String text(RbtDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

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

        waitFor(() -> text(details, R.id.fragment_rbt_txt_music_duration).equals("0:3"));
        details.findViewById(R.id.fragment_rbt_img_play).performClick();
        idle(1100);
        assertEquals(R.drawable.ic_pause_withe_24dp, playIcon(details));
        assertEquals("0:1", text(details, R.id.fragment_rbt_txt_music_currentPosition));
        details.findViewById(R.id.fragment_rbt_img_play).performClick();
        assertEquals(R.drawable.ic_play_arrow_white_24dp, playIcon(details));
        idle(1000);
        assertEquals("0:1", text(details, R.id.fragment_rbt_txt_music_currentPosition));
    }
}
