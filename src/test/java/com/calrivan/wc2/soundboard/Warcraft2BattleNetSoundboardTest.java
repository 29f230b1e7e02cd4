/*
 * Drives the launcher activity under Robolectric. It checks the ad view, the media volume stream
 * and the classes behind the three tabs, then the options menu and the dialogs and intents its
 * items open. The about dialog's buttons are checked for their view intents, including a mailto
 * intent that carries device details, and for a toast when nothing can handle email. Quit and the
 * back key must both finish the activity.
 */
package com.calrivan.wc2.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Warcraft2BattleNetSoundboardTest {

	private Warcraft2BattleNetSoundboard activity;

	@Before
	public void startLauncher() {
		// setup runs create through resume, so the tab host, the ad view and the menu are ready in
		// every test.
		activity = Robolectric.buildActivity(Warcraft2BattleNetSoundboard.class).setup().get();
	}

	@Test
	public void startsWithAdTabsAndMediaVolume() {
		assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
		// Volume keys on this screen adjust the music stream.
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		TabHost tabHost = activity.getTabHost();
		assertEquals(AllianceSounds.class.getName(), tabIntent(tabHost, R.string.tab1).getComponent().getClassName());
		assertEquals(HordeSounds.class.getName(), tabIntent(tabHost, R.string.tab2).getComponent().getClassName());
		assertEquals(Warcraft2Music.class.getName(), tabIntent(tabHost, R.string.tab3).getComponent().getClassName());
	}

	private Intent tabIntent(TabHost tabHost, int label) {
		// A tab's tag is its label string, so the spec is found through the label resource.
		return shadowOf(shadowOf(tabHost).getSpecByTag(activity.getString(label))).getContentAsIntent();
	}

	@Test
	public void optionsMenuHoldsItsFourItems() {
		// A RoboMenu lets onCreateOptionsMenu inflate into a menu with no window behind it.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(4, menu.size());
		for (int id : new int[] {R.id.info, R.id.changes, R.id.credits, R.id.quit}) {
			MenuItem item = menu.findItem(id);
			assertTrue(item.getTitle().length() > 0 && item.getIcon() != null);
		}
	}

	private static void click(android.view.View button) {
		button.performClick();
		// Idling the main looper runs what the click posts, such as dismissing the dialog or
		// starting an activity, before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog openAbout() {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.info));
		// The menu click opens the about dialog, so the latest alert dialog is that one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aboutDialogShowsTextsAndItsButtonsWork() {
		AlertDialog about = openAbout();
		assertEquals(activity.getString(R.string.app_name), shadowOf(about).getTitle());
		assertEquals(R.drawable.icon2, shadowOf(about).getIconId());
		TextView basic = about.findViewById(R.id.basic_dialog_display);
		TextView liked = about.findViewById(R.id.liked_display);
		// Both texts end with two added newlines.
		assertEquals(activity.getString(R.string.app_description) + "\n\n", basic.getText().toString());
		assertEquals(activity.getString(R.string.thanx) + "\n\n", liked.getText().toString());

		click(about.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(about.isShowing());
		// Positive only closes the dialog and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Each button is pressed on a freshly opened dialog, and getNextStartedActivity then
		// returns the intent that button started.
		click(openAbout().getButton(DialogInterface.BUTTON_NEGATIVE));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/search?q=Sample Studio", market.getDataString());

		click(openAbout().findViewById(R.id.website_button));
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.developer.example", website.getDataString());
	}

	@Test
	public void emailButtonWritesToTheDeveloperWithDeviceInfo() {
		click(openAbout().findViewById(R.id.email_button));
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, email.getAction());
		String uri = email.getDataString();
		// The data string is encoded, so spaces and newlines appear only after decoding.
		assertFalse(uri.contains(" ") || uri.contains("\n"));
		// The expected body is blank lines, a rule of equals signs, then the device's build fields
		// and the app version text.
		String body = "\n \n \n=================================" + "\nBrand: " + Build.BRAND + "\nModel: " + Build.MODEL
				+ "\nManufacturer: " + Build.MANUFACTURER + "\nDisplay: " + Build.DISPLAY
				+ "\nOS Version: " + Build.VERSION.RELEASE + "\nApp Version: " + activity.getString(R.string.app_version_description);
		assertEquals("mailto:" + activity.getString(R.string.email) + "?subject=" + activity.getString(R.string.app_name)
				+ " Email Developer&body=" + body, android.net.Uri.decode(uri));
	}

	@Test
	public void emailWithoutMailAppToastsAndKeepsRunning() {
		// With checkActivities on, starting an activity that nothing resolves throws, as happens
		// when no mail app is installed.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(openAbout().findViewById(R.id.email_button));
		assertEquals("No way to email!", ShadowToast.getTextOfLatestToast());
		// The failure is shown as a toast and the activity stays open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void changeLogAndCreditsDialogsShowTheirTexts() {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.changes));
		AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.change_log), shadowOf(changes).getMessage());
		// The change log button is expected to read OK, while the credits button is compared with
		// R.string.ok.
		assertEquals("OK", changes.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(changes.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(changes.isShowing());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.credits));
		AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.credits), shadowOf(credits).getMessage());
		assertEquals(activity.getString(R.string.ok), credits.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(credits.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(credits.isShowing());
	}

	@Test
	public void quitFinishes() {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.quit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyFinishes() {
		// A full press, down then up, is sent so the back key is handled whichever event the
		// activity acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
