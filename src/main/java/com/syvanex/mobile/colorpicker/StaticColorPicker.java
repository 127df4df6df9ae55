/*
 * Builds the picker's layout in code when the dialog is created: a vertical LinearLayout of rows,
 * each holding up to four square views whose GradientDrawable backgrounds carry one colour from a
 * fixed list of twelve. The initial colour is compared to each entry exactly, so a colour not in
 * the list frames nothing.
 */
package com.syvanex.mobile.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog of fixed colour swatches, the initial colour marked with a white frame. A tap on a
 * swatch reports its colour and closes the dialog.
 */
public class StaticColorPicker extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = {
		Color.BLACK, Color.DKGRAY, Color.RED, 0xFFFF8000,
		Color.YELLOW, Color.GREEN, 0xFF008000, Color.CYAN,
		Color.BLUE, Color.MAGENTA, 0xFF800080, 0xFF804000,
	};
	private static final int SWATCHES_PER_ROW = 4;

	private OnColorChangedListener mListener;
	private int mInitialColor;

	public StaticColorPicker(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick brush color");
		float density = getContext().getResources().getDisplayMetrics().density;
		// Sizes are in dp: at density 2.0 a swatch is 80 px square with 8 px margins, and the
		// frame stroke uses the same 8 px.
		int size = (int) (40 * density);
		int margin = (int) (4 * density);
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// Indices 0, 4 and 8 start new rows, so twelve colours give three full rows; i = 0
			// always creates one, so row is never null when it is used.
			if (i % SWATCHES_PER_ROW == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			final int color = COLORS[i];
			GradientDrawable swatchShape = new GradientDrawable();
			swatchShape.setColor(color);
			if (color == mInitialColor) {
				swatchShape.setStroke(margin, Color.WHITE);
			}
			View swatch = new View(getContext());
			swatch.setBackgroundDrawable(swatchShape);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			row.addView(swatch, params);
		}
		setContentView(grid);
	}
}
