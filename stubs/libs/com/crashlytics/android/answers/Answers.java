// Stand-in for com.crashlytics.android.answers.Answers (Crashlytics Answers SDK): no analytics service
// is reached; each event goes to the log with its attributes.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    /**
     * Always this one object here; Answers' own getInstance takes the kit from an initialized
     * Fabric.
     */
    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
        log("login", event);
    }

    public void logPurchase(PurchaseEvent event) {
        log("purchase", event);
    }

    public void logContentView(ContentViewEvent event) {
        log("contentView", event);
    }

    public void logCustom(CustomEvent event) {
        log(event.eventName, event);
    }

    private void log(String name, AnswersEvent<?> event) {
        Log.i(TAG, name + " " + event.attributes);
    }
}
