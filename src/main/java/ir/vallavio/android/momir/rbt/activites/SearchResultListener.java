/*
 * Turns each search text change into a new ListActivity screen. The word goes into the TITLE
 * extra, and WHICH_LIST is set to Search.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.content.Intent;

import app.listener.TextChangeListener;

class SearchResultListener implements TextChangeListener {
    final MainActivity parent;

    SearchResultListener(final MainActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onTextChange(String searchWord) {
        final Intent intent = new Intent(parent, ListActivity.class);
        intent.putExtra("TITLE", searchWord);
        intent.putExtra("WHICH_LIST", "Search");
        parent.startActivity(intent);
    }
}
