/*
 * On confirm, takes the typed name and inserts it, with the score that checkHighScore stored, into
 * the screen now shown, which must be a HighScoreView. It saves the name as the player's name if
 * it differs from playerName, then re-enables the tracker.
 */
package com.game.bubbleshoot;

import android.content.DialogInterface;
import android.widget.EditText;

class NameInputListener implements DialogInterface.OnClickListener {

	final MainActivity owner;
	private final EditText nameField;
	
	NameInputListener(final MainActivity activity, final EditText nameField)
	{
		this.owner = activity;
		this.nameField = nameField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		MainActivity.enteredName = nameField.getText().toString();
		((HighScoreView)owner.currentScreen).insertEntry(MainActivity.enteredName);
		if(MainActivity.playerName.compareTo(MainActivity.enteredName) != 0){
			BubbleHelper.setSavedName(MainActivity.enteredName);
		}
		MainActivity.tracker.setEnabled(true);
	}
}
