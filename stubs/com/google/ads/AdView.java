/*
 * Stand-in for the ad service's banner view, so the Status screen can inflate and run here.
 * It is a plain empty view: it fetches and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores the ad XML attributes the real AdView reads.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the request and loads nothing. */
	public void loadAd(AdRequest request) {
	}
}
