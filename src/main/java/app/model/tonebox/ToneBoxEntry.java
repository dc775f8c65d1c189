/*
 * Gson model of one tone-box setting: a time type, start, end and set times and a set type, all
 * strings, plus a caller number of any JSON type. The static comparator sorts entries by their
 * tone-box id.
 */
package app.model.tonebox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class ToneBoxEntry {

    @SerializedName("timeType")
    @Expose
    private String timeType;
    @SerializedName("toneBoxID")
    @Expose
    private String toneBoxId;
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    /**
     * Declared as Object, so Gson keeps whatever the JSON holds: null, a String, a Double for any
     * number, or a map or list for nested values.
     */
    @SerializedName("callerNumber")
    @Expose
    private Object callerNumber;
    @SerializedName("setTime")
    @Expose
    private String setTime;
    @SerializedName("setType")
    @Expose
    private String setType;

    /**
     * Compares toneBoxId strings lexicographically, so "10" sorts before "9"; each entry needs a
     * non-null id.
     */
    public static Comparator<ToneBoxEntry> toneBoxIdComparator = new Comparator<ToneBoxEntry>() {
        @Override
        public int compare(final ToneBoxEntry t1, final ToneBoxEntry t2) {
            return t1.getToneBoxId().compareTo(t2.getToneBoxId());
        }
    };


    public Object getCallerNumber() {
        return callerNumber;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSetTime() {
        return setTime;
    }

    public String getSetType() {
        return setType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTimeType() {
        return timeType;
    }

    public String getToneBoxId() {
        return toneBoxId;
    }
}
