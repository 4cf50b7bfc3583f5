/*
 * Dialog click listener that keeps the activity but does nothing when its button is pressed.
 */
package com.game.bubbleshoot;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final MainActivity owner;
	
	CancelDialogListener(final MainActivity activity)
	{
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
