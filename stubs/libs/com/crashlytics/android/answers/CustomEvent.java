// Stand-in for com.crashlytics.android.answers.CustomEvent (Crashlytics Answers SDK): a named event.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
