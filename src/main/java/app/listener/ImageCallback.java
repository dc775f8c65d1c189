/*
 * Callback receiving a screen width, an image view, a tag bundle and an errorDrawable flag.
 */
package app.listener;

import android.os.Bundle;
import android.widget.ImageView;

public interface ImageCallback {
    void onImageReady(int screenWidth, ImageView imageView, Bundle tags, boolean errorDrawable);
}
