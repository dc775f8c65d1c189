/*
 * Extends ImageConfig with a name and two optional drawables, and parcels them in the order name,
 * first bitmap, second bitmap. Neither the parcel constructor nor writeToParcel handles the
 * inherited fields. Width, height and scale type are therefore lost in a parcel round trip, and
 * the copy has zero sizes and CENTER_CROP.
 */
package app.view.config;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class NamedImagePair extends ImageConfig implements Parcelable {


    private String name;
    private Drawable firstImage;
    private Drawable secondImage;

    protected NamedImagePair(Parcel in) {
        name = in.readString();
        Bitmap first = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        Bitmap second = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        // A null bitmap read back becomes a null drawable, matching the null written for an absent
        // image.
        firstImage = first == null ? null : new BitmapDrawable(first);
        secondImage = second == null ? null : new BitmapDrawable(second);
    }

    public NamedImagePair(String name) {
        this.name = name;
    }

    /**
     * Its own CREATOR makes unparcelling produce NamedImagePair objects rather than plain
     * ImageConfig.
     */
    public static final Parcelable.Creator<NamedImagePair> CREATOR = new
            Parcelable.Creator<NamedImagePair>() {
                @Override
                public NamedImagePair createFromParcel(Parcel in) {
                    return new NamedImagePair(in);
                }

                @Override
                public NamedImagePair[] newArray(int size) {
                    return new NamedImagePair[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    public Drawable getSecondImage() {
        return secondImage;
    }

    public Drawable getFirstImage() {
        return firstImage;

    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        // Each image is written as its bitmap, or null when absent. The cast requires the
        // drawable to be a BitmapDrawable, or a ClassCastException is thrown.
        dest.writeValue(firstImage == null ? null : ((BitmapDrawable) firstImage).getBitmap());
        dest.writeValue(secondImage == null ? null : ((BitmapDrawable) secondImage).getBitmap());
    }
}
