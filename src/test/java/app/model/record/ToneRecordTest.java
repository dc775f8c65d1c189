/*
 * Parses a user's tones from service JSON and checks that ToneRecord.downTimeComparator puts the
 * earliest download time first.
 */
package app.model.record;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ToneRecordTest {

    /** The user's tones as the service sends them, sorted as the tone pickers sort them: oldest download first. */
    @Test
    public void tonesSortByDownloadTime() {
        // Gson accepts the unquoted names and single quotes. The times cross a year boundary, and
        // the two March times are one second apart (09:59:59 vs 10:00:00), so the order must rest
        // on the full time, not just the date.
        ArrayList<ToneRecord> tones = new Gson().fromJson("[{toneCode:'710103',downTime:'2024-03-01 10:00:00'},"
                + "{toneCode:'710101',downTime:'2023-12-31 23:59:59'},{toneCode:'710102',downTime:'2024-03-01 09:59:59'}]",
                new TypeToken<ArrayList<ToneRecord>>() {
                }.getType());
        Collections.sort(tones, ToneRecord.downTimeComparator);
        assertEquals("710101", tones.get(0).getToneCode());
        assertEquals("710102", tones.get(1).getToneCode());
        assertEquals("710103", tones.get(2).getToneCode());
    }
}
