package com.game.bubbleshoot;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateNowListener implements View.OnClickListener {
	final AppRater owner;
	private final Dialog dialog;
	RateNowListener(AppRater owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

    @Override
    public void onClick(View v) {
        String appId = String.format("market://details?id=%s", owner.context.getPackageName());
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData( Uri.parse(appId) );
        owner.context.startActivity(marketIntent);
        owner.ratedCurrentVersion = true;
        owner.saveState();
        dialog.dismiss();
    }
}
