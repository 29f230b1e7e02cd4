/*
 * Stand-in for the AdMob ad library's AdView: a plain, empty View that a layout can inflate. It
 * loads and shows no ads; requestFreshAd() does nothing.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Would ask the ad service for a new ad; the stand-in has none to fetch. */
	public void requestFreshAd() {
	}
}
