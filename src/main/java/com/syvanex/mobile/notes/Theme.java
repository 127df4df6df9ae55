/*
 * Turns a style code into the look of a note page: background colour, line colour, margins, and
 * for picture styles a header bitmap and header drawable read from app resources. Each instance
 * starts with lines on and margins of 40 top, 15 left, 15 right and 30 bottom, then the
 * constructor's switch sets the colours for the chosen style. For the four picture styles it also
 * replaces the top margin with the header bitmap's height plus 30. mStyleList and mStyleNameList
 * both hold six entries in the same order, so index i gives a style code and its display name.
 */
package com.syvanex.mobile.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.syvanex.myletter.R;

public class Theme {
	
	public static final int THEME_BLANK = 0x200;
	public static final int THEME_IMAGE = 0x202;
	
	public static final int THEME_WITHOUT_LINE = 0x1;
	public static final int THEME_WITH_LINE = 0x0;
	
	public static final int THEME_BLANK_PAPER = 0x300;
	public static final int THEME_YELLOW_PAPER = 0x301;
	public static final int THEME_GREEN_PAPER = 0x302;
	
	/**
	 * The later constants are named through Theme. because Java rejects a simple-name forward
	 * reference in a static initializer; as compile-time constants they already hold their values
	 * here, not zero.
	 */
	public static final int[] mStyleList = {
		THEME_BLANK_PAPER,
		THEME_YELLOW_PAPER,
		Theme.THEME_PEGION_PAPER,
		Theme.THEME_MAPLE_PAPER,
		Theme.THEME_REDLEAF_PAPER,
		Theme.THEME_TREE_PAPER,
	};
	
	public static final int THEME_PEGION_PAPER = 0x310;
	public static final int THEME_MAPLE_PAPER = 0x311;
	public static final int THEME_REDLEAF_PAPER = 0x312;
	public static final int THEME_TREE_PAPER = 0x313;
	
	public static final CharSequence[] mStyleNameList = {"White Paper", "Yellow Paper", "Flying Pigeon", "Maple", "Red Leaf", "Fall"};
	
	public int mStyle;
	public int mBackgroundColor;
	public int mLineColor;
	public boolean mHasLine;
	public Drawable mHeaderImage;
	public Drawable mFooterImage;
	public Drawable mLeftDrawable;
	public Drawable mRightDrawable;
	public Drawable mFooterBackground;
	public Bitmap mHeaderBackgroundImage;
	public int mTopMargin;
	public int mLeftMargin;
	public int mRightMargin;
	public int mBottomMargin;
	
	/**
	 * A code with no case, such as THEME_BLANK or THEME_GREEN_PAPER, falls to default and keeps
	 * colour 0 and null images, with only the starting margins and line flag set.
	 */
	public Theme(Context context, int style) {
		mStyle = style;
		mHasLine = true;
		mTopMargin = 40;
		mLeftMargin = 15;
		mRightMargin = 15;
		mBottomMargin = 30;
		switch (style) {
		case THEME_BLANK_PAPER:
			// All four channels at 0xff give opaque white.
			mBackgroundColor = Color.argb(0xff, 0xff, 0xff, 0xff);
			mLineColor = Color.GRAY;
			break;
		case THEME_YELLOW_PAPER:
			mBackgroundColor = Color.argb(0xff, 0xfe, 0xf5, 0xb0);
			mLineColor = Color.argb(0xff, 0xae, 0xaa, 0x6a);
			break;
		case THEME_PEGION_PAPER:
			mHeaderBackgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme_1_header_bg);
			mHeaderImage = context.getResources().getDrawable(R.drawable.theme_1_header);
			mBackgroundColor = Color.argb(0xff, 0xef, 0xfa, 0xfe);
			mLineColor = Color.argb(0xff, 0x6a, 0xc2, 0x89);
			// The margin follows the decoded bitmap, so a header 100 pixels tall gives a top
			// margin of 130.
			mTopMargin = mHeaderBackgroundImage.getHeight()+30;
			break;
		case THEME_MAPLE_PAPER:
			mHeaderBackgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme_2_header_bg);
			mHeaderImage = context.getResources().getDrawable(R.drawable.theme_2_header);
			mBackgroundColor = Color.argb(0xff, 0xf9, 0xf7, 0xc7);
			mLineColor = Color.argb(0xff, 0x6f, 0x6b, 0x5d);
			mTopMargin = mHeaderBackgroundImage.getHeight()+30;
			break;
		case THEME_REDLEAF_PAPER:
			mHeaderBackgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme_3_header_bg);
			mHeaderImage = context.getResources().getDrawable(R.drawable.theme_3_header);
			mBackgroundColor = Color.argb(0xff, 0xe2, 0xf5, 0xfc);
			mLineColor = Color.argb(0xff, 0x83, 0xbb, 0xcf);
			mTopMargin = mHeaderBackgroundImage.getHeight()+30;
			break;
		case THEME_TREE_PAPER:
			mHeaderBackgroundImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme_4_header_bg);
			mHeaderImage = context.getResources().getDrawable(R.drawable.theme_4_header);
			mBackgroundColor = Color.argb(0xff, 0xff, 0xed, 0xed);
			mLineColor = Color.argb(0xff, 0x3d, 0x33, 0x32);
			mTopMargin = mHeaderBackgroundImage.getHeight()+30;
			break;
		default:
			break;
		}
	}
}
