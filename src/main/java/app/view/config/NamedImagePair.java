package app.view.config;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image config holding a name and up to two drawables.
 */
public class NamedImagePair extends ImageConfig implements Parcelable {


    private String name;
    private Drawable firstImage;
    private Drawable secondImage;

    protected NamedImagePair(Parcel in) {
        name = in.readString();
        firstImage = (Drawable) in.readValue(Drawable.class.getClassLoader());
        secondImage = (Drawable) in.readValue(Drawable.class.getClassLoader());
    }

    /**
     * Only the name is set; both images start null.
     */
    public NamedImagePair(String name) {
        this.name = name;
    }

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
        // Each image is written only when present, and only as its bitmap. The cast requires the
        // drawable to be a BitmapDrawable, or a ClassCastException is thrown.
        if (firstImage != null) {
            dest.writeParcelable(((BitmapDrawable) firstImage).getBitmap(), flags);
        }
        if (secondImage != null) {
            dest.writeParcelable(((BitmapDrawable) secondImage).getBitmap(), flags);
        }
    }
}
