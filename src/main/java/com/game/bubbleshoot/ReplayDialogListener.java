/*
 * On click, only when getInitialShots is above zero, turns game sound back on and refreshes the
 * HUD of currentGame, which must be a BubbleGameScene.
 */
package com.game.bubbleshoot;

import android.content.DialogInterface;

class ReplayDialogListener implements DialogInterface.OnClickListener {

	final MainActivity owner;

	ReplayDialogListener(final MainActivity activity)
	{
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(BubbleHelper.getInitialShots() > 0){
			BubbleGameScene.soundEnabled = true;
			((BubbleGameScene)(MainActivity.currentGame)).refreshHud();
		}
	}
}
