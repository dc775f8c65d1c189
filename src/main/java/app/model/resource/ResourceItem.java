/*
 * Gson model of one resource entry: a name, a URL path string from the "pathOfUrl" key and an
 * image address string, each read-only and null when its key is missing.
 */
package app.model.resource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResourceItem {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("pathOfUrl")
    @Expose
    private String pathOfUrl;
    @SerializedName("imageAddress")
    @Expose
    private String imageAddress;

    public String getImageAddress() {
        return imageAddress;
    }

    public String getName() {
        return name;
    }

    public String getPathOfUrl() {
        return pathOfUrl;
    }
}
