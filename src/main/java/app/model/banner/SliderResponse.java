/*
 * Gson wrapper for the "slider" array of banners; getSlider returns null when that key is absent.
 */
package app.model.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SliderResponse {

    @SerializedName("slider")
    @Expose
    private ArrayList<Banner> slider = null;

    public ArrayList<Banner> getSlider() {
        return slider;
    }
}
