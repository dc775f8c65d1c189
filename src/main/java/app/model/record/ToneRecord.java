/*
 * Gson model of a tone record whose seven fields are read-only strings. The "toneID" and
 * "personID" JSON keys map to camel-case fields. A shared static comparator lets callers sort
 * record lists by their downTime string.
 */
package app.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class ToneRecord {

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
    @SerializedName("downTime")
    @Expose
    private String downTime;
    @SerializedName("personID")
    @Expose
    private String personId;

    /**
     * Orders records by String.compareTo on downTime, so the order is lexicographic, not numeric:
     * "9" sorts after "10". Every compared record needs a non-null downTime.
     */
    public static Comparator<ToneRecord> downTimeComparator = new Comparator<ToneRecord>() {
        @Override
        public int compare(final ToneRecord t1, final ToneRecord t2) {
            return t1.getDownTime().compareTo(t2.getDownTime());
        }
    };

    public String getDownTime() {
        return downTime;
    }

    public String getPersonId() {
        return personId;
    }

    public String getSingerAddress() {
        return singerAddress;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getToneCode() {
        return toneCode;
    }

    public String getToneId() {
        return toneId;
    }

    public String getToneName() {
        return toneName;
    }
}
