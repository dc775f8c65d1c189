/*
 * Dismiss listener for ToneBoxDialogFragment whose close callback does nothing, so closing that
 * dialog triggers no follow-up in RbtDetails.
 */
package ir.vallavio.android.momir.rbt.activites;

import app.login.ToneBoxDialogFragment;

class RbtDetailsNoOpListener implements ToneBoxDialogFragment.DismissListener {
    RbtDetailsNoOpListener(RbtDetails listener) {

    }

    @Override
    public void onClosed() {

    }
}
