/*
 * Dialog button handler that records the refusal on the AppRater, saves it, and closes the dialog;
 * the refusal holds until a version change resets it.
 */
package com.game.bubbleshoot;

import android.app.Dialog;
import android.view.View;

class NoThanksListener implements View.OnClickListener {
	final AppRater owner;
	private final Dialog dialog;
	NoThanksListener(AppRater owner, Dialog dismissedDialog) {
		this.owner = owner;
		this.dialog = dismissedDialog;
	}

    @Override
    public void onClick(View v) {
        owner.declinedToRate = true;
        owner.saveState();
        dialog.dismiss();
    }
}
