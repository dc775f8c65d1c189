/*
 * Gson model of one slider banner holding image, typeInfo and bannerType strings, each read-only
 * and left null when its JSON key is missing.
 */
package app.model.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("typeInfo")
    @Expose
    private String typeInfo;
    @SerializedName("bannerType")
    @Expose
    private String bannerType;

    public String getImage() {
        return image;
    }

    public String getTypeInfo() {
        return typeInfo;
    }

    public String getBannerType() {
        return bannerType;
    }
}
