/*
 * Runs one set of Robolectric checks against the Alliance tab and the Horde tab. Each activity is
 * built from the intent that the launcher's tab host stores under the tab's label, so the test
 * follows whatever class the tab points to. openTab builds that activity and reads its list and
 * title array. The tests check the rows, the replacement of the player across taps, pause and
 * resume, and the long-press dialog whose buttons save the row's raw sound as a ringtone or
 * notification. Every saved file is recorded in made and deleted after each test.
 */
package com.calrivan.wc2.soundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The Alliance and Horde tabs, each started from the launcher's tab intent. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SoundTabsTest {

	/**
	 * The tab label names each parameterized run.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> tabs() {
		return Arrays.asList(new Object[][] {
			// tab label, titles and their count, background, a row, its icon and its sound
			{"Alliance", R.array.alliance_sound_titles, 70, R.drawable.bg_archer, 23, R.drawable.icon_knight, R.raw.akn_owledge1},
			{"Horde", R.array.horde_sound_titles, 74, R.drawable.bg_dk, 2, R.drawable.icon_peon, R.raw.hbo_complete},
		});
	}

	private final String tab;
	/**
	 * One set per parameter row: the title array id, its expected length, the list background, and
	 * one row index with its expected icon and raw sound.
	 */
	private final int titlesId, count, background, row, icon, sound;
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private ListView list;
	private String[] titles;
	/**
	 * Files are deleted in removeSavedSounds so each test starts without earlier copies; a
	 * leftover file would push the expected name to the next numbered suffix.
	 */
	private final List<File> made = new ArrayList<>();

	public SoundTabsTest(String tab, int titlesId, int count, int background, int row, int icon, int sound) {
		this.tab = tab;
		this.titlesId = titlesId;
		this.count = count;
		this.background = background;
		this.row = row;
		this.icon = icon;
		this.sound = sound;
	}

	@Before
	public void openTab() throws Exception {
		// Gives every source a 300 ms duration and no preparation delay, so each shadow player a
		// tap creates can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Warcraft2BattleNetSoundboard launcher = Robolectric.buildActivity(Warcraft2BattleNetSoundboard.class).setup().get();
		Intent intent = shadowOf(shadowOf(launcher.getTabHost()).getSpecByTag(tab)).getContentAsIntent();
		// setup runs the tab activity through create, start and resume, so onResume has run before
		// any click.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.quotes_list_view);
		titles = activity.getResources().getStringArray(titlesId);
	}

	@After
	public void removeSavedSounds() {
		for (File file : made) {
			file.delete();
		}
	}

	private MediaPlayer player() throws Exception {
		// The tab class is only known at runtime, so its player field is read by name.
		return (MediaPlayer) activity.getClass().getDeclaredField("mp").get(activity);
	}

	@Test
	public void listShowsEveryTitleWithItsIconOverTheBackground() {
		assertEquals(count, titles.length);
		ListAdapter adapter = list.getAdapter();
		assertEquals(titles.length, adapter.getCount());
		for (int i = 0; i < titles.length; i++) {
			View view = adapter.getView(i, null, list);
			assertEquals(titles[i], ((TextView) view.findViewById(R.id.quote_title_display)).getText().toString());
			// Every row needs some icon; the exact resource is checked for one row only.
			assertTrue(((ImageView) view.findViewById(R.id.icon_display)).getDrawable() != null);
		}
		ImageView rowIcon = adapter.getView(row, null, list).findViewById(R.id.icon_display);
		assertEquals(icon, shadowOf(rowIcon.getDrawable()).getCreatedFromResId());
		assertEquals(background, shadowOf(list.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tapPlaysTheRowsSoundOneAtATime() throws Exception {
		shadowOf(list).performItemClick(row);
		MediaPlayer first = player();
		assertEquals(sound, shadowOf(first).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

		shadowOf(list).performItemClick(0);
		// END shows that the earlier player was released before the next one started.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());

		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
		// As on a device, a call on the released player would throw.
		shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Resume must hand over a new player, because with EMULATE a tap that reused the released
		// one would throw.
		controller.resume();
		shadowOf(list).performItemClick(row);
		assertEquals(sound, shadowOf(player()).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
	}

	private AlertDialog longPress() {
		// Calls the listener directly, passing the list's first child as the view but row as both
		// position and id, so the dialog concerns the parameter row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), row, row);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Set Sound", shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.ringtone_preference_description), shadowOf(dialog).getMessage());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the button posts, so saving, the toast and the
		// dismissal are done before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks the saved copy, its media store row, the default sound and the toast. */
	private void checkSaved(String folder, String fileName, int kind, String toast) throws Exception {
		File saved = new File("/sdcard/media/audio/" + folder + "/" + fileName);
		// The file is registered before any assert so it is deleted even when a check fails.
		made.add(saved);
		try (InputStream raw = activity.getResources().openRawResource(sound)) {
			// The saved file must match the raw resource byte for byte.
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		// The last insert is the one the save just made.
		ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
		ContentValues values = insert.getContentValues();
		assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals(titles[row], values.getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals("audio/ogg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		assertEquals(saved.length(), (long) values.getAsLong(MediaStore.MediaColumns.SIZE));
		// Ringtone saves set IS_RINGTONE and notification saves set IS_NOTIFICATION; both set
		// IS_ALARM and clear IS_MUSIC.
		boolean ringtone = kind == RingtoneManager.TYPE_RINGTONE;
		assertEquals(ringtone, values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(!ringtone, values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
		assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
		Uri chosen = RingtoneManager.getActualDefaultRingtoneUri(activity, kind);
		// The new default must be a row under the table URI the insert used, that is, that URI
		// followed by a slash and more.
		assertTrue(chosen.toString().startsWith(insert.getUri() + "/"));
		assertEquals(toast + titles[row], ShadowToast.getTextOfLatestToast());
	}

	private String fileName(String suffix) {
		// Drops every character outside ASCII letters and digits; for example, a title "Go Now!"
		// with suffix "1" gives "GoNow1.ogg".
		return titles[row].replaceAll("[^A-Za-z0-9]", "") + suffix + ".ogg";
	}

	@Test
	public void ringtoneSavesTheSoundAndSetsIt() throws Exception {
		press(longPress(), DialogInterface.BUTTON_NEUTRAL);
		checkSaved("ringtones", fileName(""), RingtoneManager.TYPE_RINGTONE, "Default Ringtone Set To: ");
		// The first copy still exists, so the second save of the same row is expected under the
		// name with suffix 1.
		press(longPress(), DialogInterface.BUTTON_NEUTRAL);
		checkSaved("ringtones", fileName("1"), RingtoneManager.TYPE_RINGTONE, "Default Ringtone Set To: ");
	}

	@Test
	public void notificationSavesTheSoundAndSetsIt() throws Exception {
		// Positive is the notification button and neutral is the ringtone one.
		press(longPress(), DialogInterface.BUTTON_POSITIVE);
		checkSaved("notifications", fileName(""), RingtoneManager.TYPE_NOTIFICATION, "Default Notification Set To: ");
	}

	@Test
	public void cancelRemovesTheDialogAndTheNextLongPressBuildsItAgain() {
		AlertDialog first = longPress();
		press(first, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(first.isShowing());
		// Each long press must build a new dialog rather than reshow the cancelled one.
		assertNotSame(first, longPress());
	}
}
