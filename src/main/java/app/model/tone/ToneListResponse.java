/*
 * Gson wrapper for the "content" array of ToneInfo entries, null when absent.
 */
package app.model.tone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ToneListResponse {

    @SerializedName("content")
    @Expose
    private List<ToneInfo> content = null;

    public List<ToneInfo> getContent() {
        return content;
    }
}
