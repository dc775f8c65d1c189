/*
 * Reads the Firebase instance token on a background thread, then subscribes to the "RBT-topic"
 * messaging topic on the main thread once that work ends.
 */
package ir.vallavio.android.momir.rbt.service;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseTokenTask extends AsyncTask<Void, Void, String> {

    private String token;

    public FirebaseTokenTask( Context mContext ) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // The token is kept only in this field and not returned.
        token = FirebaseInstanceId.getInstance().getToken();
        String msg = "Token: " + token;
        // The result is always null, so onPostExecute subscribes whatever the token value is.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        FirebaseMessaging.getInstance().subscribeToTopic("RBT-topic");
    }
}
