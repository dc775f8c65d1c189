/*
 * Gson wrapper for the "content" array of resource items; getContent returns null when the key is
 * absent.
 */
package app.model.resource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceListResponse {

    @SerializedName("content")
    @Expose
    private List<ResourceItem> content = null;

    public List<ResourceItem> getContent() {
        return content;
    }
}
