// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK): no crash service is reached; it keeps the
// kits it is given and logs their start.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static final String TAG = "Fabric";
    private static final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * Returns void; the SDK's with returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
        Fabric.kits.addAll(Arrays.asList(kits));
        for (Kit kit : kits) {
            Log.i(TAG, "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
