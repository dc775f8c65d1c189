/*
 * Gson wrapper for the "content" array of singer entries, null when the JSON lacks that key.
 */
package app.model.singer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SingerListResponse {

    @SerializedName("content")
    @Expose
    private List<SingerInfo> content = null;

    public List<SingerInfo> getContent() {
        return content;
    }
}
