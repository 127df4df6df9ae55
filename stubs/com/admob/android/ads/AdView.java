package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the old AdMob ad view, which no package registry serves. It shows a plain
 * placeholder where an ad would be and tells its listener that an ad arrived as soon as one is
 * set, as the real view does once an ad is received. It fetches nothing.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdListener(SimpleAdListener listener) {
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}
}
