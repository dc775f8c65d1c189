/*
 * When BuyToneDialog reports a successful order, reloads the user's tones in RbtDetails, marks it
 * as purchased, then shows its buy dialog.
 */
package ir.vallavio.android.momir.rbt.activites;

import app.login.BuyToneDialog;

class RbtDetailsConfirmListener implements BuyToneDialog.OrderListener {
    final RbtDetails details;

    RbtDetailsConfirmListener(final RbtDetails details) {
        this.details = details;
    }

    @Override
    public void onSuccess() {
        details.loadUserRbts();
        this.details.purchased = true;
        details.showBuyDialog();
    }
}
