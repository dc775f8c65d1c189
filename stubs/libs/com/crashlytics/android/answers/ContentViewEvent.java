// Stand-in for com.crashlytics.android.answers.ContentViewEvent (Crashlytics Answers SDK).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
