package app.listener;

import app.model.record.ToneRecord;

public interface SongSelectListener {
    /**
     * Receives the confirmation message, the chosen song record and the action (DELETE or CHECK).
     */
    void onSongSelected(String message, ToneRecord song, String action);
}
