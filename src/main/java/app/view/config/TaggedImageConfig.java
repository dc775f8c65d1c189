/*
 * Extends ImageConfig with an int tag. The parcel carries only that tag, so inherited width,
 * height and scale type come back as 0, 0 and CENTER_CROP.
 */
package app.view.config;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class TaggedImageConfig extends ImageConfig implements Parcelable {


    private int tag;

    protected TaggedImageConfig(Parcel in) {
        // The cast unboxes the Integer that writeToParcel stored with writeValue.
        tag = (int) in.readValue(Drawable.class.getClassLoader());
    }

    public static final Creator<TaggedImageConfig> CREATOR = new Creator<TaggedImageConfig>() {
        @Override
        public TaggedImageConfig createFromParcel(Parcel in) {
            return new TaggedImageConfig(in);
        }

        @Override
        public TaggedImageConfig[] newArray(int size) {
            return new TaggedImageConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTag() {
        return tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tag);
    }
}
