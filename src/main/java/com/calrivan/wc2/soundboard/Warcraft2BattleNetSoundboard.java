/*
 * Hosts a tabbed soundboard screen with three tabs, each running its own activity, plus an options
 * menu offering about, change log, quit and credits dialogs. onCreate inflates the layout, points
 * the volume keys at the media stream, requests an ad and adds the tabs in order. The about
 * dialog's buttons either open a web page or start an email whose body carries device details from
 * generateUserInfo, sent through startEmail.
 */
package com.calrivan.wc2.soundboard;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;

public class Warcraft2BattleNetSoundboard extends TabActivity {
	
	// Kinds of sound files
    public static final int FILE_KIND_MUSIC = 1;
    /**
     * Integer codes for sound file kinds, kept distinct so a kind can be told apart by simple
     * equality.
     */
    public static final int FILE_KIND_ALARM = 2;
    public static final int FILE_KIND_NOTIFICATION = 3;
    public static final int FILE_KIND_RINGTONE = 4;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // While this activity is in front, the hardware volume keys adjust the media stream that
        // sound playback uses, not the ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The cast relies on R.layout.main holding an AdView with id ad, and it must follow
        // setContentView or findViewById has nothing to search.
        AdView adview = (AdView)findViewById(R.id.ad);  
        adview.requestFreshAd();  
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, AllianceSounds.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec(getString(R.string.tab1)).setIndicator(getString(R.string.tab1), res.getDrawable(R.drawable.tab1_icon))
                      .setContent(intent);
        // Each tab's tag and visible label come from the same string resource, and tabs appear in
        // the order they are added.
        tabHost.addTab(spec);
        
        // Do the same for the other tabs
        intent = new Intent().setClass(this, HordeSounds.class);
        // Same as the first tab, except setContent is called as a separate step rather than
        // chained.
        spec = tabHost.newTabSpec(getString(R.string.tab2)).setIndicator(getString(R.string.tab2), res.getDrawable(R.drawable.tab2_icon));
        spec.setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, Warcraft2Music.class);
        spec = tabHost.newTabSpec(getString(R.string.tab3)).setIndicator(getString(R.string.tab3), res.getDrawable(R.drawable.tab3_icon));
        spec.setContent(intent);
        tabHost.addTab(spec);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Each handled id returns true to consume the selection; any other id falls through to the
	    // superclass at the end.
	    switch (item.getItemId()) {
	    case R.id.info:
	    	// Build the "about" dialog box
	    	LayoutInflater factory = LayoutInflater.from(this);
	    	// Inflated with no parent because the view is handed to the dialog builder below,
	    	// which attaches it.
	    	final View textEntryView = factory.inflate(R.layout.basic_dialog_layout, null);
	    	TextView basicDialogDisplay = (TextView) textEntryView.findViewById(R.id.basic_dialog_display);
	    	final TextView likedDisplay = (TextView) textEntryView.findViewById(R.id.liked_display);
	    	
	    	Button websiteButton = (Button) textEntryView.findViewById(R.id.website_button);
	    	Button emailButton = (Button) textEntryView.findViewById(R.id.email_button);
	    	
	    	// Adds two line breaks after each view's existing text, leaving space beneath it in
	    	// the dialog.
	    	basicDialogDisplay.append("\n\n");
	    	likedDisplay.append("\n\n");
	    	
	    	// Listener attached to the website and email buttons
	    	final View.OnClickListener onClickListener = new View.OnClickListener() {
				// One listener serves both buttons and picks its action from the clicked view's
				// id.
				public void onClick(View v) {
					// Actions based on which button was clicked
					switch (v.getId()) {
						case R.id.website_button:
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://www.developer.example"));
							startActivity(intent);
							break;
						case R.id.email_button:
							// The subject is the app name followed by " Email Developer"; the body
							// opens with blank lines so the user can write above the device
							// details.
							startEmail(getString(R.string.email), getResources().getString(R.string.app_name) + " " + "Email Developer", "\n \n \n" + generateUserInfo());
							break;
					}
				}
			};
			
			emailButton.setOnClickListener(onClickListener);
			websiteButton.setOnClickListener(onClickListener);
			
	    	new AlertDialog.Builder(this)
	    		.setTitle(R.string.app_name) 
	            .setView(textEntryView)
	            .setIcon(R.drawable.icon2)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                // Left empty because an AlertDialog button closes the dialog on its own.
	                public void onClick(DialogInterface dialog, int whichButton) {
	                }
	            })
	            .setNegativeButton(R.string.more_apps, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://market.android.com/search?q=Sample Studio")); // Market search intent
						startActivity(intent);
	                }
	            })
	            .create().show();
	    	return(true);
	    	
	    case R.id.changes:
	    	// Display change log
	    	AlertDialog ad = new AlertDialog.Builder(this).create();
	        ad.setTitle("Warcraft 2 Battle.net Soundboard");
	        ad.setMessage(getString(R.string.change_log)); 
	        // The change log text comes from a string resource, and the button only dismisses the
	        // dialog.
	        ad.setButton("OK", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	         
	              return; 
	            } }); 
	        ad.show();  
	    	
	    	return(true);
	    	
	    case R.id.quit:
	    	// Closes this host activity, and with it the tab activities it contains.
	    	finish();
	    	return(true);
	    	
	    case R.id.credits:
            // Prepare the dialog box
            AlertDialog creditsDialog = new AlertDialog.Builder(this).create();
            // Set dialog box title
            creditsDialog.setTitle("Warcraft 2 Battle.net Soundboard");
            // Set dialog box message
            creditsDialog.setMessage(getString(R.string.credits));
            // Display dialog button
            creditsDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		return;
            	}
            });
            // Display dialog box
            creditsDialog.show();
            return(true);

	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a plain text block: a row of equals signs, then one "Label: value" line per field,
	 * each starting with a newline, e.g. "=====...\nBrand: X\nModel: Y" through the app version.
	 */
	public String generateUserInfo() {
		String output = "=================================";
        output += "\nBrand: " + Build.BRAND;
        output += "\nModel: " + Build.MODEL;
        output += "\nManufacturer: " + Build.MANUFACTURER;
        output += "\nDisplay: " + Build.DISPLAY;
        output += "\nOS Version: " + Build.VERSION.RELEASE;
        output += "\nApp Version: " + getResources().getString(R.string.app_version_description);
		return output;
	}
	
	/**
	 * Builds a mailto URI with the address appended as given and the subject and body escaped by
	 * Uri.encode, so "App Email Developer" becomes "App%20Email%20Developer" and newlines in the
	 * body survive.
	 */
	public void startEmail(String email, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		StringBuilder uri = new StringBuilder("mailto:");
		uri.append(email);
		uri.append("?subject=").append(Uri.encode(subject));
		uri.append("&body=").append(Uri.encode(body));
		intent.setData(Uri.parse(uri.toString()));
		try {
			// If no installed app handles the mailto view intent, a short toast appears instead of
			// the activity crashing.
			startActivity(intent);
		} catch(ActivityNotFoundException e) {
			// No way to email!
			Toast.makeText(this, "No way to email!", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
	    // The default back handling runs first, then finish is called so the activity closes.
	    super.onBackPressed();
	    finish();
	}
}
