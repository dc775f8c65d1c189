/*
 * Round-trips the view config types through Android parcels. Each value is written, the parcel is
 * rewound and the value is read back with the type's CREATOR. Some parcels are built by hand in
 * the layout the readers expect: a string then two values for a pair, and a single value for a
 * tagged config. These check that images and tags survive, both on reading and on writing again.
 */
package app.view.config;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    private static <T> T read(Parcel parcel, Parcelable.Creator<T> creator) {
        // Writing leaves the position at the end, so the parcel must be rewound before reading. It
        // is recycled afterwards and must not be used again by the caller.
        parcel.setDataPosition(0);
        T value = creator.createFromParcel(parcel);
        parcel.recycle();
        return value;
    }

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        return read(parcel, creator);
    }

    @Test
    public void configsComeBackFromTheirParcels() {
        // The callback is set but comes back null, and the scale type that was never set comes
        // back as center-crop.
        ImageConfig config = roundTrip(new ImageConfig().setHeight(120).setCallback(height -> {
        }), ImageConfig.CREATOR);
        assertEquals(120, config.getHeight());
        assertEquals(ImageView.ScaleType.CENTER_CROP, config.getScaleType());
        assertNull(config.getCallback());

        NamedImagePair named = roundTrip(new NamedImagePair("http://banners.example:84/img/banner-1.png"), NamedImagePair.CREATOR);
        assertEquals("http://banners.example:84/img/banner-1.png", named.getName());
        assertNull(named.getFirstImage());
        // The values are written in the order the creator reads them: name, first image as a
        // Bitmap value, second image as null. The result is then round-tripped again, so the
        // pair's own write must keep the 9-pixel height.
        Parcel pictures = Parcel.obtain();
        pictures.writeString("banner");
        pictures.writeValue(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        pictures.writeValue(null);
        NamedImagePair pair = roundTrip(read(pictures, NamedImagePair.CREATOR), NamedImagePair.CREATOR);
        assertEquals(9, ((BitmapDrawable) pair.getFirstImage()).getBitmap().getHeight());
        assertNull(pair.getSecondImage());

        Parcel tagged = Parcel.obtain();
        tagged.writeValue(7);
        // A tag of 7 must survive a read from a hand-built parcel followed by a full round trip.
        assertEquals(7, roundTrip(read(tagged, TaggedImageConfig.CREATOR), TaggedImageConfig.CREATOR).getTag());
    }
}
