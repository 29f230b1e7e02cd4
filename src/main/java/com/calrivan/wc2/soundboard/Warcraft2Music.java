/*
 * Runs the music tab. onCreate fills three static tables that line up by list position: raw track
 * ids, row icons, and titles from a string array. It then gives the list a static adapter and
 * registers the activity as the list's click listener. The adapter builds each row from those
 * tables, so they must be filled before setAdapter is called. A tap replaces mp with a new
 * MediaPlayer for the tapped track, onPause stops and releases a non-null mp, and onResume creates
 * a fresh one.
 */
package com.calrivan.wc2.soundboard;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

/**
 * The music tab: lists the tracks and plays the one that is tapped.
 */
public class Warcraft2Music extends Activity implements AdapterView.OnItemClickListener {

	ListView lv;
	/**
	 * Replaced on every tap and every resume; after onPause it stays set but released.
	 */
	MediaPlayer mp;

	/**
	 * These are static so the static adapter can read them. getCount takes its length from the
	 * titles alone, so the other two tables need at least that many entries.
	 */
	private static String[] quotesTitles;
	private static int[] quotesSounds;
	private static int[] iconImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sounds_layout);

		// Each entry pairs by index with iconImages and with the music_sound_titles string array.
		quotesSounds = new int[] {
				R.raw.m_c1,
				R.raw.m_c2,
				R.raw.m_c3,
				R.raw.m_c4,
				R.raw.m_cdeath,
				R.raw.m_cvictory,
				R.raw.m_cwarroom,
				R.raw.m_man1,
				R.raw.m_man2,
				R.raw.m_man3,
				R.raw.m_man4,
				R.raw.m_mandeath,
				R.raw.m_manvictory,
				R.raw.m_manwarroom,
				R.raw.m_trowarii
		};
		// Positions 0 to 6 get the orc icon and 7 to 14 the human one; for example, row 8 (m_man2)
		// shows icon_musichuman.
		iconImages = new int[] {
				R.drawable.icon_musicorc,
				R.drawable.icon_musicorc,
				R.drawable.icon_musicorc,
				R.drawable.icon_musicorc,
				R.drawable.icon_musicorc,
				R.drawable.icon_musicorc,
				R.drawable.icon_musicorc,
				R.drawable.icon_musichuman,
				R.drawable.icon_musichuman,
				R.drawable.icon_musichuman,
				R.drawable.icon_musichuman,
				R.drawable.icon_musichuman,
				R.drawable.icon_musichuman,
				R.drawable.icon_musichuman,
				R.drawable.icon_musichuman
		};
		quotesTitles = getResources().getStringArray(R.array.music_sound_titles);

		lv = (ListView)findViewById(R.id.quotes_list_view);
		lv.setVerticalScrollBarEnabled(false);
		lv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_both));
		lv.setAdapter(new EfficientAdapter(this));
		lv.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one track plays at a time: the previous player is stopped and released first.
		mp.stop();
		mp.release();
		// The list position indexes quotesSounds directly, and the item id is not used.
		mp = MediaPlayer.create(Warcraft2Music.this, quotesSounds[position]);
		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mp.setLooping(false);
		mp.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mp != null) {
			mp.stop();
			mp.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Gives onItemClick an unreleased player to stop and release, both on first start
		// (onCreate creates none) and after onPause has released the last one.
		mp = new MediaPlayer();
	}

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return quotesTitles.length;
		}

		public Object getItem(int position) {
			// The item is only the boxed position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so a row is inflated and its
			// two child views are kept in a tag; reused rows then skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sounds_item_layout, null);
				holder = new ViewHolder();
				holder.quoteTitleDisplay = (TextView) convertView.findViewById(R.id.quote_title_display);
				holder.iconDisplay = (ImageView) convertView.findViewById(R.id.icon_display);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.quoteTitleDisplay.setText(quotesTitles[position]);
			holder.iconDisplay.setImageResource(iconImages[position]);
			return convertView;
		}

		static class ViewHolder {
			public TextView quoteTitleDisplay;
			public ImageView iconDisplay;
		}
	}
}
