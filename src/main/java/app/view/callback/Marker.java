/*
 * Empty marker interface; implementing it only tags a type.
 */
package app.view.callback;

public interface Marker {
}
