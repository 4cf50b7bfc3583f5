/*
 * Decides when to ask the user to rate the app and shows the rating dialog. onAppLaunched counts a
 * launch through incrementUseCount, which resets every counter when the package version code
 * changes. Then, if the caller passed true, shouldPromptRate checks elapsed time, the use count
 * and the user's earlier choices, and a network probe gates showRateDialog. State lives in the
 * package-named SharedPreferences: loadState reads it in the constructor, and saveState writes it
 * after each counted launch and from the three dialog button listeners, which set the
 * package-visible fields directly.
 */
package com.game.bubbleshoot;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppRater {

    Context context;
    private int useCount;
    private int significantEventCount;
    private Date firstUseDate;
    /**
     * Set by RemindLaterListener; null means no reminder has been requested for this version.
     */
    Date reminderDate;
    /**
     * Set by NoThanksListener; while true, shouldPromptRate never allows a prompt until a version
     * change clears it.
     */
    boolean declinedToRate;
    /**
     * Version code the counters belong to; with no stored state it stays 0.
     */
    private int currentVersion;
    /**
     * Set by RateNowListener; cleared only by the version-change reset.
     */
    boolean ratedCurrentVersion;
    
    public AppRater(Context ctx) {
        context = ctx;
        loadState();
    }

    /**
     * Performs a blocking HTTP GET on the calling thread and treats any status below 400 as
     * reachable; any exception, such as no network, gives false.
     */
    private boolean canReachInternet() {
    	try {
    	    HttpClient httpClient = new DefaultHttpClient();
    	    HttpGet httpGet = new HttpGet("http://www.google.com/");
    	    HttpResponse httpResponse = httpClient.execute(httpGet);
    	    int status = httpResponse.getStatusLine().getStatusCode();
    	    if (status < 400) {
    	    	return true;
    	    }
    	} catch (Exception e) {
    	}
    	return false;
    }
    
    private void showRateDialog() {
        final Dialog aDialog = new Dialog(context);
        Resources res = context.getResources();
        
        // Used in the title and texts when the package lookup fails.
        CharSequence appName = "unknown";
        try {
            appName = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        aDialog.setTitle(String.format(res.getString(R.string.rater_app_rate_title), appName));
        aDialog.setContentView(R.layout.appirater);
        
        TextView text = (TextView) aDialog.findViewById(R.id.appirater_message_textview);
        text.setText( String.format(res.getString(R.string.rater_app_rate_msg), appName) );
        
        Button rateButton = (Button) aDialog.findViewById(R.id.appirater_rate_button);
        rateButton.setText(String.format(res.getString(R.string.rater_app_rate_button), appName));
        Button rateLaterButton = (Button) aDialog.findViewById(R.id.appirater_later_button) ;
        Button cancelButton = (Button) aDialog.findViewById(R.id.appirater_cancel_button) ;
        
        rateButton.setOnClickListener( new RateNowListener(this, aDialog) );
        rateLaterButton.setOnClickListener( new RemindLaterListener(this, aDialog) );
        cancelButton.setOnClickListener( new NoThanksListener(this, aDialog) );
        
        // A failure to show the dialog is swallowed, so the launch goes on without a prompt.
        try { aDialog.show(); } catch (Exception error) {
        	Log.d("", "");
        }
    }
    
    private void handleLaunch(boolean launched) {
    	
    	incrementUseCount();
        // Short-circuit order matters: the network probe runs only when the launch flag and every
        // prompt condition already pass, so most launches make no request.
        if ( launched && shouldPromptRate() && canReachInternet() ) {
        	showRateDialog();
        }
    }
    
    private boolean shouldPromptRate() {
        Date timeToCheck = new Date();
        boolean safeToPrompt = false;
        
    	// Despite its name this is a duration in milliseconds: 2 × 24 × 60 × 60 × 1000 =
    	// 172,800,000 ms, two days.
    	final long daysUntilPromptRate = 2L * 24 * 60 * 60 * 1000;
    	final int usesUntilPromptRate = 8;
        // With -1 this test passes for any event count of zero or more.
        final int eventsUntilPromptRate = -1;
        
        // firstUseDate is non-null here because incrementUseCount runs first and sets it on either
        // branch. Example: first use three days ago with 8 uses passes the first two gates, while
        // one day ago fails whatever the use count.
        if (timeToCheck.getTime() - firstUseDate.getTime() >= daysUntilPromptRate) {
            if (useCount >= usesUntilPromptRate) {
                if (significantEventCount >= eventsUntilPromptRate) {
                    if ( declinedToRate == false ) {
                        if ( ratedCurrentVersion == false ) {
                        	if (reminderDate != null) {
                                long timeFromRequest = reminderDate.getTime() - timeToCheck.getTime();
                                // Absolute difference, so a reminder date that lies in the future
                                // is measured too; a prompt can return only two days after Later
                                // was pressed.
                                long daysFromRequest = timeFromRequest < 0 ? -timeFromRequest : timeFromRequest;
                                if ( daysFromRequest >= daysUntilPromptRate ) {
                                    safeToPrompt = true;
                                }
                            } else {
                            	safeToPrompt = true;
                            }
                        }
                    }
                }
            }
        }
        return safeToPrompt;
    }

    private void incrementUseCount() {
        // Stays -1 if the package lookup fails.
        int thisVersion = -1;
        boolean isDifferentVersion = false;
        try {
            thisVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // Adopts the running version only when the stored version is -1, which is what is saved
        // after a failed lookup.
        if (currentVersion == -1) currentVersion = thisVersion;
        // On a fresh install currentVersion is 0, so unless the version code is 0 the first call
        // takes the reset branch, which sets the first-use date and a count of 1.
        if (currentVersion == thisVersion) {
        	if (firstUseDate == null) {
        		firstUseDate = new Date();
        	}
        	++useCount;
        } else {
            isDifferentVersion = true;
        }
        
        // A new version starts the whole cycle over: time, uses, events and every earlier answer
        // are cleared.
        if (isDifferentVersion) {
        	currentVersion = thisVersion;
        	firstUseDate = new Date();
        	useCount = 1;
        	significantEventCount = 0;
            ratedCurrentVersion = false;
            declinedToRate = false;
            reminderDate = null;
        }
        
        // Saved on every launch so the count survives the process.
        saveState();
    }
    
    /**
     * Fields are read only when the first-use key exists; otherwise they keep their defaults
     * (counts 0, dates null, version 0). A stored -1 for a date means null, matching what
     * saveState writes.
     */
    private void loadState() {
        context.getResources();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (prefs.contains("APPIRATER_FIRST_USE_DATE")) {
        	long timeIntervalSinceReferenceDate;
            timeIntervalSinceReferenceDate = prefs.getLong("APPIRATER_FIRST_USE_DATE", -1);
            if (-1 != timeIntervalSinceReferenceDate) {
                firstUseDate = new Date(timeIntervalSinceReferenceDate);
            }
            timeIntervalSinceReferenceDate = prefs.getLong("APPIRATER_REMINDER_REQUEST_DATE", -1);
            if (-1 != timeIntervalSinceReferenceDate) {
                reminderDate = new Date(timeIntervalSinceReferenceDate);
            }
            useCount = prefs.getInt("APPIRATER_USE_COUNT", 0);
            significantEventCount = prefs.getInt("APPIRATER_SIG_EVENT_COUNT", 0);
            currentVersion = prefs.getInt("APPIRATER_CURRENT_VERSION", 0);
            ratedCurrentVersion = prefs.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false);
            declinedToRate = prefs.getBoolean("APPIRATER_DECLINED_TO_RATE", false);
        }
    }
    
    /**
     * Package-private so the dialog listeners can persist their changes; writes every field,
     * encoding a null date as -1, and commit writes synchronously.
     */
    final void saveState() {
        context.getResources();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        long timeIntervalSinceReferenceDate = firstUseDate != null ? firstUseDate.getTime() : -1;
        editor.putLong("APPIRATER_FIRST_USE_DATE", timeIntervalSinceReferenceDate);
        
        timeIntervalSinceReferenceDate = reminderDate != null ? reminderDate.getTime() : -1;
        editor.putLong("APPIRATER_REMINDER_REQUEST_DATE", timeIntervalSinceReferenceDate);
        
        editor.putInt("APPIRATER_USE_COUNT", useCount);
        editor.putInt("APPIRATER_SIG_EVENT_COUNT", significantEventCount);
        editor.putInt("APPIRATER_CURRENT_VERSION", currentVersion);
        editor.putBoolean("APPIRATER_RATED_CURRENT_VERSION", ratedCurrentVersion);
        editor.putBoolean("APPIRATER_DECLINED_TO_RATE", declinedToRate);
        editor.commit();
    }
    
    /**
     * Passing true allows a prompt on this call; false only counts the use.
     */
    public void onAppLaunched(boolean ok) {
        handleLaunch(ok);
    }
    
}
