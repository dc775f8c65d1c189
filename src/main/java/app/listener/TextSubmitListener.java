/*
 * Callback interface whose single method receives a submitted text string.
 */
package app.listener;

public interface TextSubmitListener {
    void onTextSubmit(String text);
}
