/*
 * Parcelable image settings: width, height, scale type, a height callback and a touch listener.
 * Only width, height and scale type go through the parcel, written and read in that order. The
 * callback and touch listener are not parceled, so an instance rebuilt from a parcel has them
 * null.
 */
package app.view.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import app.view.callback.HeightListener;

public class ImageConfig implements Parcelable {

    public static final Creator<ImageConfig> CREATOR
            = new Creator<ImageConfig>() {
        public ImageConfig createFromParcel(Parcel in) {
            return new ImageConfig(in);
        }

        public ImageConfig[] newArray(int size) {
            return new ImageConfig[size];
        }
    };
    private int width;
    private int height;
    /**
     * Default scale type; among the shown members, only the parcel constructor replaces it.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private HeightListener callback;
    private View.OnTouchListener touchListener;


    public ImageConfig() {
    }


    public ImageConfig(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        scaleType = (ImageView.ScaleType) in.readValue(ImageView.ScaleType.class.getClassLoader());
    }

    /**
     * setHeight and setCallback return this so calls can be chained; setTouchListener returns void
     * and so ends a chain.
     */
    public ImageConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageConfig setCallback(HeightListener callback) {
        this.callback = callback;
        return this;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public HeightListener getCallback() {
        return callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public int getHeight() {
        return height;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeValue(scaleType);
    }
}
