/*
 * Later button handler: stamps the reminder date with the current time and saves it, so
 * shouldPromptRate waits two days from this moment, then closes the dialog.
 */
package com.game.bubbleshoot;

import android.app.Dialog;
import android.view.View;

import java.util.Date;

class RemindLaterListener implements View.OnClickListener {
	final AppRater owner;
	private final Dialog dialog;
	RemindLaterListener(AppRater owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

    @Override
    public void onClick(View v) {
        owner.reminderDate = new Date();
        owner.saveState();
        dialog.dismiss();
    }
}
