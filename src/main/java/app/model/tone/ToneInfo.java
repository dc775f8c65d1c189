/*
 * Gson model of a tone's details as eight read-only strings. Its first five JSON keys match those
 * of ToneRecord, while toneAddress, price and info appear only here. Any key missing from the JSON
 * leaves its field null.
 */
package app.model.tone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ToneInfo {

    @SerializedName("toneID")
    @Expose
    private String toneId;
    @SerializedName("toneCode")
    @Expose
    private String toneCode;
    @SerializedName("toneName")
    @Expose
    private String toneName;
    @SerializedName("singerName")
    @Expose
    private String singerName;
    @SerializedName("singerAddress")
    @Expose
    private String singerAddress;
    @SerializedName("toneAddress")
    @Expose
    private String toneAddress;
    /**
     * Kept as a string like every other field here, so any arithmetic on the price needs the
     * caller to parse it first.
     */
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("info")
    @Expose
    private String info;

    public String getToneId() {
        return toneId;
    }

    public String getToneCode() {
        return toneCode;
    }

    public String getToneName() {
        return toneName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSingerAddress() {
        return singerAddress;
    }

    public String getToneAddress() {
        return toneAddress;
    }

    public String getPrice() {
        return price;
    }

    public String getInfo() {
        return info;
    }
}
