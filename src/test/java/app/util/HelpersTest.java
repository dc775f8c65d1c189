/*
 * Checks three small helpers under Robolectric. The typeface span always puts its own typeface on
 * both the draw and the measure paint. It fakes a style with a skew only when the paint asked for
 * a style that typeface lacks. The wave animator drives a wave view's water level and shift to
 * fixed end values. DateValue splits a "date time" string and throws on any other shape.
 */
package app.util;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.gelitenight.waveview.library.WaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.vallavio.android.momir.rbt.config.AppController;

import static ir.vallavio.android.momir.rbt.AppTestSupport.idle;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** The host's graphics keep no fake-bold flag, so the faked italic (a skew) stands for both fakes. */
    @Test
    public void typefaceSpanSetsTheAppFontAndFakesOnlyTheStylesItLacks() {
        Typeface regular = AppController.getInstance().regularTypeface;
        Typeface italic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        // Each row holds the paint's previous typeface, the span's typeface and the expected skew.
        // Bold-italic against the regular font gives -0.25. Bold-italic against an italic font
        // gives 0, because italic is already there. A null typeface asks for no style, so it also
        // gives 0.
        Object[][] cases = {{Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC), regular, -.25f},
                {Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC), italic, 0f}, {null, regular, 0f}};
        for (Object[] c : cases) {
            TextPaint paint = new TextPaint();
            paint.setTypeface((Typeface) c[0]);
            CustomTypefaceSpan span = new CustomTypefaceSpan("", (Typeface) c[1]);
            span.updateDrawState(paint);
            assertSame(c[1], paint.getTypeface());
            assertEquals((float) c[2], paint.getTextSkewX(), 0f);
            // A fresh paint is used because the first one is already skewed; the measure path must
            // reach the same skew on its own.
            TextPaint measured = new TextPaint();
            measured.setTypeface((Typeface) c[0]);
            span.updateMeasureState(measured);
            assertEquals((float) c[2], measured.getTextSkewX(), 0f);
        }
    }

    @Test
    public void waveRisesToATenthAndStopLeavesBothPropertiesAtTheirEnd() {
        WaveView wave = new WaveView(RuntimeEnvironment.getApplication());
        new WaveAnimator(wave).start();
        // Two seconds of both wall time and looper time is long enough for the rise to finish.
        idle(2000);
        assertEquals(.1f, wave.getWaterLevelRatio(), 1e-6f);

        WaveView stopped = new WaveView(RuntimeEnvironment.getApplication());
        WaveAnimator animator = new WaveAnimator(stopped);
        animator.start();
        // Stopping right after starting must jump both animated values to their ends, level 0.1
        // and shift 1, rather than leave them where they began.
        animator.stop();
        assertEquals(.1f, stopped.getWaterLevelRatio(), 1e-6f);
        assertEquals(1f, stopped.getWaveShiftRatio(), 1e-6f);
    }

    @Test
    public void dateValueReadsTheDateBeforeTheClockAndRefusesOtherForms() {
        // Month and day without leading zeros still parse, and only the part before the space
        // feeds the date getters.
        DateValue date = new DateValue("2024-2-9 8:05:30");
        assertEquals(2024, date.getYear());
        assertEquals(2, date.getMonth());
        assertEquals(9, date.getDay());
        // A string with no space, or a time with no colon, gives fewer parts than the constructor
        // indexes. Slashes instead of hyphens leave a non-number for integer parsing.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new DateValue("2024-02-29"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new DateValue("2024-02-29 08"));
        assertThrows(NumberFormatException.class, () -> new DateValue("2024/02/29 08:00"));
    }
}
