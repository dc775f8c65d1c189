/*
 * Gson model holding only a tone id read from the "toneID" key.
 */
package app.model.tonebox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ToneRef {

    @SerializedName("toneID")
    @Expose
    private String toneId;

    public String getToneId() {
        return toneId;
    }
}
