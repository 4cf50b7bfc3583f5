/*
 * Dialog click listener that keeps the activity but takes no action when clicked.
 */
package com.game.bubbleshoot;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final MainActivity owner;

	DismissDialogListener(final MainActivity activity)
	{
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
