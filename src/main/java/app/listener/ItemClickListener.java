/*
 * Callback reporting a click on an item identified by a string index.
 */
package app.listener;

public interface ItemClickListener {
    void onItemClick(String index);
}
