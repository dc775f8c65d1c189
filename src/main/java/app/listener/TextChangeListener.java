/*
 * Callback interface whose single method receives the changed text string.
 */
package app.listener;

public interface TextChangeListener {
    void onTextChange(String text);
}
