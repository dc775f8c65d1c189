/*
 * Gson model of a singer entry holding the singer name and cover strings, both read-only.
 */
package app.model.singer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingerInfo {

    @SerializedName("singerName")
    @Expose
    private String singerName;
    @SerializedName("singerCover")
    @Expose
    private String singerCover;

    public String getSingerCover() {
        return singerCover;
    }

    public String getSingerName() {
        return singerName;
    }
}
