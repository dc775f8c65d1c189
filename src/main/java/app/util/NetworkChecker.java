/*
 * Reports whether the device's active network is connected, using the context passed at
 * construction.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Null means no active network. Only CONNECTED counts, so CONNECTING or a missing
            // connectivity service both give false.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // test for connection
            if (networkInfo != null
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
}
