package app.listener;

import app.model.record.ToneRecord;

public interface SongSelectListener {
    /**
     * Receives the page, the chosen song record and an id string.
     */
    void onSongSelected(String page, ToneRecord song, String id);
}
