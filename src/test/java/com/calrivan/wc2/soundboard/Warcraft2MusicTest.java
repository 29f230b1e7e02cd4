/*
 * Starts the music tab from the launcher's third tab intent and checks that its list shows all 15
 * music titles in order. It also checks that tapping row 8 and then row 14 plays m_man2 and then
 * m_trowarii, with the first player released when the second starts.
 */
package com.calrivan.wc2.soundboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Warcraft2MusicTest {

	@Test
	public void listsTheTracksAndPlaysTheTappedOneAlone() {
		// A 1000 ms duration with no preparation delay for every source lets the tapped players be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Warcraft2BattleNetSoundboard launcher = Robolectric.buildActivity(Warcraft2BattleNetSoundboard.class).setup().get();
		Intent intent = shadowOf(shadowOf(launcher.getTabHost()).getSpecByTag(launcher.getString(R.string.tab3))).getContentAsIntent();
		Warcraft2Music music = Robolectric.buildActivity(Warcraft2Music.class, intent).setup().get();

		ListView list = music.findViewById(R.id.quotes_list_view);
		String[] titles = music.getResources().getStringArray(R.array.music_sound_titles);
		ListAdapter adapter = list.getAdapter();
		assertEquals(15, adapter.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) adapter.getView(i, null, list).findViewById(R.id.quote_title_display)).getText().toString());
		}

		shadowOf(list).performItemClick(8);
		// mp is package-private, so the test reads the current player directly; it is a new object
		// after each tap.
		MediaPlayer first = music.mp;
		assertEquals(R.raw.m_man2, shadowOf(first).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		shadowOf(list).performItemClick(14);
		// END means the first player was released before the second track started.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(R.raw.m_trowarii, shadowOf(music.mp).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music.mp).getState());
	}
}
