/*
 * Callback interface whose single method receives a document id string.
 */
package app.listener;

public interface SearchListener {
    void onSearch(String documentId);
}
