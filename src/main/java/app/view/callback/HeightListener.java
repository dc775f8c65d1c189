/*
 * Callback receiving a maximum height as an int when it changes.
 */
package app.view.callback;

public interface HeightListener {


    void onHeightChanged(int maximumHeight);
}
