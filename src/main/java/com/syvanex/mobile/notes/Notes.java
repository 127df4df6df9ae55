/*
 * Lays out, draws, edits and stores a handwritten note: an ordered list of handwritten characters,
 * spaces and newlines that flows left to right between the theme margins and wraps to a new line
 * when the next item would cross the right margin. The same wrap rule is replayed in drawChars
 * (painting into an offscreen bitmap two pages tall, scrolled by a canvas offset), moveCursorTo
 * (touch to index), setCursorAfterChar (index to position) and appendChar, so these must change
 * together. Edits insert or remove at mCursorCharIndex and report a dirty rectangle for a partial
 * redraw. Font mode and zoom rescale the metrics and then rebuild each char's cached glyph bitmap.
 * Saving writes a file header, a note header and then the characters, and loading reads them back
 * in that same order.
 */
package com.syvanex.mobile.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import com.syvanex.mobile.mychar.HandWritingCharacter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds both the document (char list and metrics) and its view state (bitmap window, cursor,
 * cached glyphs), so a change to the metrics affects layout, cursor and drawing together.
 */
public class Notes {

	private String TAG = "Notes";

	/**
	 * Item positions are never stored; each one is derived by replaying the wrap rule from the
	 * start of this list.
	 */
	public ArrayList<HandWritingCharacter> mCharList = new ArrayList<HandWritingCharacter>();

	/**
	 * Pixel height of one text row; each char is also scaled so that its height maps to this
	 * value. The defaults apply until setFontMode, zoom or loadNoteHeader changes them.
	 */
	public int mLineHeight = 100;
	public int mSpaceWidth = 10;
	public int mWordPadding = 3;
	/**
	 * These are not set in this class; createCanvas needs them and allocates a bitmap mPageWidth
	 * wide and 2 * mPageHeight tall.
	 */
	public int mPageWidth;
	public int mPageHeight;
	/**
	 * Applied by scaleMetrics inside setFontMode and to the ruled line width in drawBackground.
	 */
	public float mScaleDensity = 1.0F;
	/**
	 * Cursor top-left in document coordinates (before the canvas offset), matching the item at
	 * mCursorCharIndex.
	 */
	public int mCursorX = 0;
	public int mCursorY = 0;
	/**
	 * Layout position just past the last item, written by drawChars and clear; used by
	 * getNotesHeight and as the bottom of edit dirty regions.
	 */
	public int mTailX;
	public int mTailY;
	public int mLines = 1;
	private Paint mLinePaint = new Paint();
	private Path mLinePath = new Path();
	/**
	 * Scratch matrix shared by both stroke-drawing paths, and reset before each use.
	 */
	Matrix mCharMatrix = new Matrix();
	/**
	 * Document coordinate shown at the bitmap's top-left; drawChars translates by its negative.
	 */
	private int mCanvasOffsetX = 0;
	private int mCanvasOffsetY = 0;
	Paint mHeaderBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch rectangle used by createGlyph; drawChars declares its own local of the same name.
	 */
	Rect scaledBound = new Rect();

	public String mName;

	public static final int FONT_SMALL = 0x100;
	public static final int FONT_MEDIUM = 0x110;
	public static final int FONT_LARGE = 0x120;
	public int mFontMode;
	public float mFontSize;
	/**
	 * Single save slot filled by saveFontMode; a second save before a restore overwrites it.
	 */
	public int mLineHeightSave = 100;
	public int mSpaceWidthSave = 10;
	public int mWordPaddingSave = 3;
	public float mFontSizeSave;

	/**
	 * Cumulative zoom factor, held between 0.5 and 3.5 by zoomIn and zoomOut. It is not written to
	 * the note header.
	 */
	private float mZoomRatio = 1.0F;

	public static final int SINGLE_WORLD_INPUT = 0x30;
	public static final int CONTINUOUS_WORLD_INPUT = 0x40;
	public static final int LANSCAPE_INPUT_PAD = 0x50;
	public static final int PORTRAIT_INPUT_PAD = 0x60;

	/**
	 * Number of items before the cursor, 0 to size inclusive; it is the insertion point for
	 * appendChar and the deletion point for removeLastChar.
	 */
	public int mCursorCharIndex;
	/**
	 * Flipped by switchCursorVisibility for blinking; most cursor moves set it back to true.
	 */
	private boolean mCursorVisible = true;
	private Paint mCursorPaint = new Paint();
	private float cursorWidth = 1.0F;
	private Rect mCursorRect = new Rect();
	Path mCursorPath = new Path();

	/**
	 * Filled only by loadFileHeader.
	 */
	public int mFileVersion;
	public long mFileCreationTime;
	/**
	 * Written as the first int of both the file header and the note header.
	 */
	private int VERSION = 1;
	/**
	 * Sets how many reserved ints pad the file header: the loop from 2 to 11 writes ten, so a
	 * version-1 file header is 4 + 4 + 8 + 40 = 56 bytes.
	 */
	private static final int FILE_HEADER_LEN = 12;
	/**
	 * The note header has ten 4-byte fields plus eleven reserved ints (word 9 to 19), which gives
	 * 84 bytes.
	 */
	private static final int NOTE_HEADER_LEN = 20;

	public Theme mTheme;
	Context mContext;
	private Canvas mCanvas;
	private Bitmap mBitmap;

	/**
	 * Builds the theme from its style, parks the cursor at the top-left margin with index 0 and
	 * sizes the cursor rectangle with the default line height of 100.
	 */
	public Notes(Context context, int themeStyle) {
		mContext = context;
		mTheme = new Theme(context, themeStyle);
		mCursorX = mTheme.mLeftMargin;
		mCursorY = mTheme.mTopMargin;
		mCursorCharIndex = 0;
		// mScaleDensity still holds its default of 1.0 here.
		initCursorPaint();
		setCursorPosition();
	}

	// ------------------------
	// helpers
	// ------------------------

	public void setCharList(ArrayList<HandWritingCharacter> list) {
		// Swaps the list reference only; the cursor index and tail position are left as they were.
		this.mCharList = list;
	}

	public ArrayList<HandWritingCharacter> getCharList() {
		return this.mCharList;
	}

	public int getCharCount() {
		return mCharList.size();
	}

	// ======================
	// offscreen bitmap
	// ======================
	public void createCanvas() {
		// The old bitmap is recycled before a new one is allocated, so two page-sized bitmaps are
		// not held at once.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// Two page heights let the view scroll up to one page within the window without a redraw;
		// RGB_565 has no alpha, and drawBackground fills every pixel anyway.
		mBitmap = Bitmap.createBitmap(mPageWidth, mPageHeight * 2,
				Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mBitmap);
	}

	/**
	 * Recycles the bitmap; unlike destroyCanvas, it leaves mCanvas set.
	 */
	public void freeResrouce() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	/**
	 * With mCanvas null afterwards, drawChars and drawBackground do nothing until createCanvas is
	 * called again.
	 */
	public void destroyCanvas() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mCanvas = null;
	}

	// ======================
	// font mode
	// ======================
	public void setScaleDensity(float density) {
		// Stores the value only; it takes effect at the next setFontMode and the next background
		// draw.
		mScaleDensity = density;
	}

	public float getScaleDensity() {
		return mScaleDensity;
	}

	public int getFontMode() {
		return mFontMode;
	}

	public Theme getTheme() {
		return mTheme;
	}

	/**
	 * Used by loadNoteHeader to rebuild the theme from the stored style int.
	 */
	public void setTheme(int titleStyle) {
		mTheme = new Theme(mContext, titleStyle);
	}

	/**
	 * Assigns only when a theme is already present; the constructor creates one.
	 */
	public void setTheme(Theme t) {
		if (mTheme != null) {
			mTheme = t;
		}
	}

	/**
	 * Cached glyphs keep the pen width they were built with until regenerateAllCharGlyph runs.
	 */
	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
	}

	public float getFontSize() {
		return mFontSize;
	}

	public void setWordPadding(int wordPadding) {
		mWordPadding = wordPadding;
	}

	public int getWordPadding() {
		return mWordPadding;
	}
	

	// ---------------------------------------
	// references
	// ---------------------------------------
	public int getCanvasOffsetX() {
		return mCanvasOffsetX;
	}

	public int getCanvasOffsetY() {
		return mCanvasOffsetY;
	}

	/**
	 * Checks only the vertical extent against the two-page bitmap window; e.g. with offset 0 and
	 * page height 800, a rect spanning 100 to 1500 is visible and one ending at 1700 is not.
	 */
	public boolean isVisible(Rect rect) {
		return (rect.top >= mCanvasOffsetY)
				&& (rect.bottom <= mCanvasOffsetY + 2 * mPageHeight);
	}

	public void moveToTop() {
		mCanvasOffsetX = 0;
		mCanvasOffsetY = 0;
		drawChars(null);
	}

	/**
	 * Moves the window by exactly one page per call and redraws everything, so a rect more than a
	 * page outside the window needs repeated calls; e.g. page 800, offset 0, rect bottom 1700
	 * gives offset 800 and window 800 to 2400.
	 */
	public void moveToVisibleRegion(Rect rect) {
		boolean redraw = false;
		if (rect.top < mCanvasOffsetY) {
			mCanvasOffsetY -= mPageHeight;
			redraw = true;
			MyDbgLog(TAG, "bmp up, y=" + mCanvasOffsetY);
		} else if (rect.bottom > mCanvasOffsetY + 2 * mPageHeight) {
			mCanvasOffsetY += mPageHeight;
			redraw = true;
			MyDbgLog(TAG, "bmp down, y=" + mCanvasOffsetY);
		}

		if (redraw) {
			drawChars(null);
		}
	}

	public void setCanvasOffset(int x, int y) {
		// Redraws only when the offset actually changes, and then only the band from y to y +
		// mPageHeight.
		if ((x != mCanvasOffsetX) || (y != mCanvasOffsetY)) {
			mCanvasOffsetX = x;
			mCanvasOffsetY = y;
			Rect dirtyRect = new Rect();
			dirtyRect.set(x, y, x + mPageWidth, y + mPageHeight);
			drawChars(dirtyRect);
		}
	}
	
	public boolean isCursotAtHead(){
		return (this.mCursorCharIndex == 0);
	}

	// ======================================================
	// draw background
	// ======================================================
	public void drawBackground() {

		MyDbgLog(TAG, "drawNotePadBackground, h "
				+ (mCanvasOffsetY + 2 * mPageHeight));

		// Paints the fill colour, tiled header strip, header image, side and footer drawables,
		// then the ruled lines. When called from drawChars the canvas is already translated and
		// clipped, so these land in document coordinates.
		Canvas c = mCanvas;

		if (null != c) {
			// dreawing thememode of the note
			mCanvas.drawColor(mTheme.mBackgroundColor);

			// The shader is rebuilt on each call and tiles the header background across the full
			// page width, for the height of one tile.
			if (mTheme.mHeaderBackgroundImage != null) {
				// draw background image
				mHeaderBGPaint
						.setShader(new BitmapShader(mTheme.mHeaderBackgroundImage,
								Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
				mHeaderBGPaint.setStyle(Paint.Style.FILL);

				c.drawRect(0, 0, mPageWidth,
						mTheme.mHeaderBackgroundImage.getHeight(),
						mHeaderBGPaint);

			}
			// The header image is drawn at its intrinsic size from the origin; the side and footer
			// drawables below keep whatever bounds they already hold.
			if (mTheme.mHeaderImage != null) {
				// draw title
				mTheme.mHeaderImage.setBounds(
						0,
						0,
						mTheme.mHeaderImage.getIntrinsicWidth(),
						mTheme.mHeaderImage.getIntrinsicHeight());
				mTheme.mHeaderImage.draw(c);
			}
			if (mTheme.mLeftDrawable != null) {
				mTheme.mLeftDrawable.draw(c);
			}
			if (mTheme.mRightDrawable != null) {
				mTheme.mRightDrawable.draw(c);
			}
			if (mTheme.mFooterBackground != null) {
				mTheme.mFooterBackground.draw(c);
			}
			if (mTheme.mFooterImage != null) {
				mTheme.mFooterImage.draw(c);
			}
			if (mTheme.mHasLine) {
				// draw lines
				float width = 0.5F;
				// e.g. density 2.0 gives a 1-pixel rule.
				width *= mScaleDensity;
				initLinePaint(mTheme.mLineColor, width);

				for (int y = mLineHeight + mTheme.mTopMargin; y < mCanvasOffsetY
						+ 2 * mPageHeight; y += mLineHeight) {
					// Rules at or above the window top are skipped, but the loop still counts up
					// from the top of the document.
					if (y > mCanvasOffsetY) {
						// The half-pixel offset centres a thin stroke on one pixel row instead of
						// splitting it across two.
						drawLine(c, y + 0.5F);
					}
				}
			}
		}
	}

	/**
	 * Reuses one path, recreating it only if it is null, and spans from the left margin to the
	 * page width minus the right margin.
	 */
	private void drawLine(Canvas c, float y) {
		if (mLinePath == null) {
			mLinePath = new Path();
		}
		mLinePath.reset();
		mLinePath.moveTo(mTheme.mLeftMargin, y);
		mLinePath.lineTo(mPageWidth - mTheme.mRightMargin, y);
		c.drawPath(mLinePath, mLinePaint);
	}

	/**
	 * Overlays the rectangle with green at half alpha, which makes a redraw region visible on the
	 * bitmap.
	 */
	private void drawDirtyRect(Rect dirtyRect) {
		if (dirtyRect != null) {
			Paint paint = new Paint();
			paint.setColor(0xFF00FF00);
			paint.setAlpha(128);
			mCanvas.drawRect(dirtyRect, paint);
		}
	}

	public void reDraw() {
		drawChars(null);
	}

	// ======================================================
	// draw chars
	// ======================================================
	public void drawChars(Rect dirtyRect) {

		MyDbgLog(TAG, "drawChars");

		// Repaints the background and chars into the bitmap and records the tail. A non-empty
		// dirtyRect in document coordinates is clamped vertically to the window, changing the
		// caller's rect, and becomes the clip. Chars whose padded bounds miss it are skipped but
		// still advance x. Null redraws everything.
		if (mCharList != null && mCanvas != null) {
			// The saved count is restored after the loop, so the translation and clip do not carry
			// over to later drawing on this canvas.
			int count = mCanvas.save();
			// With offset 800, document y 800 lands on bitmap row 0.
			mCanvas.translate(-mCanvasOffsetX, -mCanvasOffsetY);

			if ((dirtyRect != null) && (!dirtyRect.isEmpty())) {
				dirtyRect.top = Math.max(mCanvasOffsetY, dirtyRect.top);
				dirtyRect.bottom = Math.min(mCanvasOffsetY + mCanvas.getHeight(), dirtyRect.bottom);
				mCanvas.clipRect(dirtyRect);

				MyDbgLog(TAG, "drawChars, dirty " + dirtyRect.toString());
			}

			// Drawn inside the same clip, so only the dirty area's background is repainted.
			drawBackground();

			// Walks the items in order from the top-left margin; a space or newline is never
			// drawn, it only moves x and y.
			float x = mTheme.mLeftMargin;
			float y = mTheme.mTopMargin;
			Iterator<HandWritingCharacter> it = mCharList.iterator();
			while (it.hasNext()) {
				HandWritingCharacter ch = it.next();
				// The space is added first and the line wraps only if that passes the right
				// margin; x then resets to the left margin, so the next line starts without
				// leading space.
				if (ch.getType() == HandWritingCharacter.SPACE) {
					x += mSpaceWidth;
					if (x > mPageWidth - mTheme.mRightMargin) {
						x = mTheme.mLeftMargin;
						y += mLineHeight;
					}
				} else if (ch.getType() == HandWritingCharacter.NEWLINE) {
					x = mTheme.mLeftMargin;
					y += mLineHeight;
				} else { // char

					// The wrap is decided before drawing, so a char moves whole to the next line.
					// This also applies at the left margin, so a char wider than the usable width
					// lands one row lower.
					float len = ch.measureLength(mLineHeight);
					if (x + len > mPageWidth - mTheme.mRightMargin) {
						x = mTheme.mLeftMargin;
						y += mLineHeight;
					}

					Rect scaledBound = new Rect();
					{
						// The skipped char still advances x, so every char after it keeps its
						// correct position.
						getScaledBound(ch, x, y, mLineHeight, scaledBound);
						if (dirtyRect != null
								&& (!scaledBound.intersect(dirtyRect))) {
							x += mWordPadding + len;
							continue;
						}
					}

					// With this flag true, each char is drawn from its cached glyph bitmap; the
					// branch below draws strokes through the matrix instead.
					boolean renderByGlyph = true;

					if (renderByGlyph) {
						{
							// draw the glyph
							if (ch.mGlyph == null) {
								// Glyphs are built on first draw at the current line height and
								// pen size.
								createGlyph(ch);
							}

							int saveCount = mCanvas.save();
							// mGlyphLeft and mGlyphTop place the bitmap relative to the char's
							// layout origin (x, y).
							mCanvas.drawBitmap(ch.mGlyph,
									x + ch.mGlyphLeft, y + ch.mGlyphTop, null);

							mCanvas.restoreToCount(saveCount);
						}
					} else {
						int saveCount = mCanvas.save();

						mCharMatrix.reset();

						// Scales the char so its height fills one line, then moves its origin onto
						// (x, y).
						float scale = mLineHeight / ch.getHeight();
						mCharMatrix.setScale(scale, scale);

						float curY = y - (ch.getOriginY()) * scale;
						float curX = x - (ch.getOriginX()) * scale;
						mCharMatrix.postTranslate(curX, curY);
						mCanvas.concat(mCharMatrix);

						ch.drawChar(mCanvas, mFontSize, 0, 0, mLineHeight,
								dirtyRect);

						mCanvas.restoreToCount(saveCount);
					}

					// Each char advances by its measured width plus the word padding.
					x += mWordPadding + len;
				}
			}

			mCanvas.restoreToCount(count);
			// Truncated to ints; this is where the next item would start.
			mTailX = (int) x;
			mTailY = (int) y;
			MyDbgLog(TAG, "mX " + x + " mY " + y);
		}
	}

	// ======================================================
	// draw title image
	// ======================================================
	public void createTitleImage(Canvas canvas, int titleWidth, int titleHeight) {

		MyDbgLog(TAG, "createTitleImage");

		// Draws all chars on one row into the caller's canvas at titleHeight, dropping spaces and
		// newlines. The loop stops once x passes titleWidth, but the char that crosses it is still
		// drawn in full.
		if (mCharList != null && canvas != null) {
			int count = canvas.save();
			canvas.translate(0, 0);

			float x = 0;
			float y = 0;

			// The metrics are saved before mFontSize is overwritten, and restoreFontMode below
			// puts them back; e.g. density 2.0 gives a title pen size of 6.
			saveFontMode();
			mFontSize = 3.0F * mScaleDensity;

			Iterator<HandWritingCharacter> it = mCharList.iterator();
			while (it.hasNext() && (x <= titleWidth)) {

				HandWritingCharacter ch = it.next();

				if (ch.getType() == HandWritingCharacter.SPACE) {

					// spaces are skipped in the title image

				} else if (ch.getType() == HandWritingCharacter.NEWLINE) {

					// newlines are skipped in the title image

				} else { // char

					float len = ch.measureLength(titleHeight);

					// With this flag false, strokes are drawn on the given canvas scaled to
					// titleHeight, not from glyphs, which are built at mLineHeight.
					boolean renderByGlyph = false;

					if (renderByGlyph) {

						{
							// draw the glyph
							if (ch.mGlyph == null) {
								createGlyph(ch);
							}

							int saveCount = mCanvas.save();

							mCanvas.drawBitmap(ch.mGlyph, x + ch.mGlyphLeft, y
									+ ch.mGlyphTop, null);

							mCanvas.restoreToCount(saveCount);
						}
					} else {
						int saveCount = canvas.save();

						mCharMatrix.reset();

						// The char origin maps to (x, 0), so glyphs hang from the top edge of the
						// title canvas.
						float scale = titleHeight / ch.getHeight();
						mCharMatrix.setScale(scale, scale);

						float curY = y - (ch.getOriginY()) * scale;
						float curX = x - (ch.getOriginX()) * scale;
						mCharMatrix.postTranslate(curX, curY);
						canvas.concat(mCharMatrix);

						ch.drawChar(canvas, mFontSize, 0, 0, titleHeight, null);

						canvas.restoreToCount(saveCount);
					}

					// Uses the note's own word padding but widths measured at titleHeight.
					x += mWordPadding + len;
				}
			}

			canvas.restoreToCount(count);
			restoreFontMode();
		}
	}

	// ======================================================
	// create char glyph
	// ======================================================
	private void createGlyph(HandWritingCharacter ch) {
		// Rasterizes one char into an ARGB bitmap at the current metrics and stores the bitmap and
		// its offsets on the char. Any glyph already present is recycled first.
		if (ch.mGlyph != null) {
			Log.w(TAG, "glyph exists");
			ch.mGlyph.recycle();
			ch.mGlyph = null;
		}

		MyDbgLog(TAG, "create glyph");

		// Because the bound is taken at origin (0, 0), scaledBound.top is the glyph's vertical
		// offset from the char's origin row.
		getScaledBound(ch, 0, 0, mLineHeight, scaledBound);
		float scale = mLineHeight / ch.getHeight();

		int x = 0;
		int w = scaledBound.width();
		int h = scaledBound.height();

		// Same padding as bold in getScaledBound; e.g. font size 2.5 gives a pen of 4.
		int pen = (int) (mFontSize + 2.0F);
		// Given in unscaled char units so that after c.scale it equals pen pixels; e.g. pen 4 at
		// scale 0.5 is 8 units, which is 4 pixels.
		float offsetY = pen / scale;

		// The width gains an extra pen's worth; the height already includes padding from
		// getScaledBound (bold above, bold + 2 below).
		Bitmap glyph = Bitmap.createBitmap(w + pen, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(glyph);
		c.scale(scale, scale);
		// Maps the char bound's top-left to bitmap pixel (0, pen) so that thick strokes at the top
		// are not cut off.
		c.translate(-ch.getBound().left, -ch.getBound().top + offsetY);

		Rect dirtyRect = new Rect();

		ch.drawChar(c, mFontSize, 0, 0, mLineHeight, dirtyRect);
		ch.mGlyph = glyph;
		// The bitmap's left edge is placed at the layout x, and its top at scaledBound.top
		// relative to the origin row.
		ch.mGlyphLeft = x;
		ch.mGlyphTop = scaledBound.top;
	}

	// ======================================================
	// invalidate char glyph
	// ======================================================
	public void invalidateAllCharGlyph() {
		// Frees the glyph of every CHAR item so the next drawChars rebuilds each one on demand.
		Iterator<HandWritingCharacter> it = mCharList.iterator();
		while (it.hasNext()) {
			HandWritingCharacter ch = it.next();
			if (ch.getType() == HandWritingCharacter.CHAR) {
				if (ch.mGlyph != null) {
					ch.mGlyph.recycle();
					ch.mGlyph = null;
					ch.mGlyphLeft = 0;
					ch.mGlyphTop = 0;
				}
			}
		}
	}

	// ======================================================
	// regenerate char glyph
	// ======================================================
	public void regenerateAllCharGlyph() {
		// Rebuilds glyphs right away, one bitmap for every CHAR item, including those outside the
		// visible window.
		Iterator<HandWritingCharacter> it = mCharList.iterator();
		while (it.hasNext()) {
			HandWritingCharacter ch = it.next();
			if (ch.getType() == HandWritingCharacter.CHAR) {
				if (ch.mGlyph != null) {
					ch.mGlyph.recycle();
					ch.mGlyph = null;
					ch.mGlyphLeft = 0;
					ch.mGlyphTop = 0;
				}
				createGlyph(ch);
			}
		}
	}

	// ======================================================
	// scaled char bound
	// ======================================================
	private void getScaledBound(HandWritingCharacter ch, float x, float y,
			float height, Rect scaledBound) {

		// Maps the raw bound to page pixels: scale height to `height`, move the origin to (x, y),
		// then pad by bold on each side plus 2 more right and below. E.g. font size 2.5 gives bold
		// 4; bound top 10, origin Y 30, scale 0.5 and y 100 give (-20 * 0.5 + 100) - 4 = 86. The
		// result goes into the caller's rect.
		float scale = height / ch.getHeight();

		Rect bound = ch.getBound();
		int bold = (int) (mFontSize + 2.0F);
		scaledBound.top = (int) ((bound.top - ch.getOriginY()) * scale + y)
				- bold;
		scaledBound.bottom = (int) ((bound.bottom - ch.getOriginY()) * scale
				+ y)
				+ bold + 2;
		scaledBound.left = (int) ((bound.left - ch.getOriginX()) * scale + x)
				- bold;
		scaledBound.right = (int) ((bound.right - ch.getOriginX()) * scale + x)
				+ bold + 2;
	}

	// ======================================================
	// draw rect
	// ======================================================
	private void drawBound(Canvas c, Rect bound) {
		// Outlines the rect in red with the default hairline stroke.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		c.drawRect(bound, paint);
	}

	// ======================================================
	// draw point
	// ======================================================
	private void drawPoint(Canvas c, float x, float y) {
		// Outlines a circle of radius 4 in red around the point.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		c.drawCircle(x, y, 4, paint);
	}

	// ======================================================
	// init line paint
	// ======================================================
	private void initLinePaint(int color, float width) {
		// Reconfigured on every background draw because the colour and width come from the theme
		// and density each time.
		if (mLinePaint == null) {
			mLinePaint = new Paint();
		}
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		// Butt caps end the rules exactly at the margins.
		mLinePaint.setStrokeCap(Paint.Cap.BUTT);
		mLinePaint.setColor(color);
		mLinePaint.setStrokeWidth(width);
	}

	// ======================================================
	// font mode
	// ======================================================
	public void setFontMode(int fontMode) {

		MyDbgLog(TAG, "setFontMode " + fontMode);

		switch (fontMode) {
		case FONT_LARGE:
			mLineHeight = 50;
			mWordPadding = 8;
			mSpaceWidth = 10;
			mFontSize = 5.0F;
			break;
		case FONT_MEDIUM:
			mLineHeight = 38;
			mWordPadding = 4;
			mSpaceWidth = 8;
			mFontSize = 2.5F;
			break;
		case FONT_SMALL:
			mLineHeight = 15;
			mWordPadding = 4;
			mSpaceWidth = 8;
			mFontSize = 2.0F;
			break;
		default:
			// An unknown mode changes neither the metrics nor mFontMode.
			Log.w(TAG, "unknown font mode");
			return;
		}

		mFontMode = fontMode;
		scaleMetrics();
		// Glyphs are rebuilt at the new metrics; unlike zoomIn and zoomOut, the cursor position is
		// not recomputed here.
		regenerateAllCharGlyph();
	}

	public void saveFontMode() {
		mLineHeightSave = mLineHeight;
		mWordPaddingSave = mWordPadding;
		mSpaceWidthSave = mSpaceWidth;
		mFontSizeSave = mFontSize;
	}

	/**
	 * Restores the metrics only; glyphs and mFontMode are not touched.
	 */
	public void restoreFontMode() {
		mLineHeight = mLineHeightSave;
		mWordPadding = mWordPaddingSave;
		mSpaceWidth = mSpaceWidthSave;
		mFontSize = mFontSizeSave;
	}

	// ======================================================
	// zoom in
	// ======================================================
	public void zoomIn() {
		MyDbgLog(TAG, "zoom in " + mZoomRatio);

		
		float scaleRatio = 1.1F;
		// Checked before applying; starting from 1.0, 1.1^13 is about 3.45, so the fourteenth step
		// (about 3.80) is refused.
		if(mZoomRatio * scaleRatio > 3.5F){
			return;
		}
		
		mZoomRatio *= scaleRatio;
		mLineHeight *= scaleRatio;
		mWordPadding *= scaleRatio;
		mSpaceWidth *= scaleRatio;
		mFontSize *= scaleRatio;

		MyDbgLog(TAG, "padding " + mWordPadding + ", space " + mSpaceWidth);

		// After truncation, gaps are kept at a minimum of 3 pixels for padding and 6 for spaces.
		mWordPadding = Math.max(3, mWordPadding);
		mSpaceWidth = Math.max(6, mSpaceWidth);

		// Glyph sizes follow mLineHeight, and the cursor must follow the reflowed layout, so both
		// are recomputed.
		regenerateAllCharGlyph();

		calibrateCursorPosition();
	}

	// ======================================================
	// zoom out
	// ======================================================
	public void zoomOut() {
		MyDbgLog(TAG, "zoom out " + mZoomRatio);
		
		// Starting from 1.0, 0.9^6 is about 0.53, and the seventh step (about 0.48) is refused.
		float scaleRatio = 0.9F;
		if(mZoomRatio * scaleRatio < 0.5F){
			return;
		}

		mZoomRatio *= scaleRatio;
		// Truncation makes zoom lossy: 38 zoomed in to 41 and then out gives 36.9, which becomes
		// 36, not 38.
		mLineHeight *= scaleRatio;
		mWordPadding *= scaleRatio;
		mSpaceWidth *= scaleRatio;
		mFontSize *= scaleRatio;

		MyDbgLog(TAG, "padding " + mWordPadding + ", space " + mSpaceWidth);

		mWordPadding = Math.max(3, mWordPadding);
		mSpaceWidth = Math.max(6, mSpaceWidth);

		regenerateAllCharGlyph();

		calibrateCursorPosition();
	}

	// ======================================================
	// scaleMetrics
	// ======================================================
	private void scaleMetrics() {
		// Called only from setFontMode, right after the base values are set; a second call would
		// scale them again. Ints truncate, e.g. 15 * 1.5 gives 22.
		mLineHeight *= mScaleDensity;
		mWordPadding *= mScaleDensity;
		mSpaceWidth *= mScaleDensity;

		mFontSize *= mScaleDensity;
	}

	// ======================================================
	// get notes height
	// ======================================================
	public int getNotesHeight() {
		return mTailY + mTheme.mBottomMargin + mLineHeight;
	}

	// ======================================================
	// get page height
	// ======================================================
	public int getPageHeight() {
		return mPageHeight;
	}

	// ------------------------------------------------------------------
	// put cursor to new position in response of click event in note pad
	// ------------------------------------------------------------------
	public void moveCursorTo(int touchX, int touchY) {

		// The cursor resets to the head first, so each early return leaves it at index 0.
		mCursorX = mTheme.mLeftMargin;
		mCursorY = mTheme.mTopMargin;
		mCursorCharIndex = 0;

		// A touch above the top margin, or left of the left margin on the first row, puts the
		// cursor at the head.
		if (touchY < mTheme.mTopMargin || (touchY < (mTheme.mTopMargin + mLineHeight) && touchX < mTheme.mLeftMargin)) {
			return;
		}

		float x = mTheme.mLeftMargin;
		float y = mTheme.mTopMargin;

		float preX = x;
		float preY = y;
		int index = 0;

		Iterator<HandWritingCharacter> it = mCharList.iterator();
		loop: while (it.hasNext()) {
			// Once the row being laid out starts below the touch, no later item can be on the
			// touched row.
			if (y > touchY) {
				// no chance left
				break loop;
			}

			HandWritingCharacter ch = it.next();
			// After consuming item k, index is the insertion point just after it.
			index++;
			float len = 0;

			if (ch.getType() == HandWritingCharacter.SPACE) {
				x += mSpaceWidth;
				if (x > mPageWidth - mTheme.mRightMargin) {
					x = mTheme.mLeftMargin;
					y += mLineHeight;
				}
			} else if (ch.getType() == HandWritingCharacter.NEWLINE) {
				x = mTheme.mLeftMargin;
				y += mLineHeight;
			} else {
				// len stays 0 for spaces and newlines, so the half-width test below never matches
				// them.
				len = ch.measureLength(mLineHeight);
				if (x + len > mPageWidth - mTheme.mRightMargin) {
					x = mTheme.mLeftMargin;
					y += mLineHeight;
				}
				x += mWordPadding + len;
			}

			// Laying out this item wrapped past the touched row, so the cursor goes before it, at
			// the end of the previous row.
			if (y > touchY) {
				// too far away
				index--;
				x = preX;
				y = preY;
				break loop;
			}

			// got the line
			if ((touchY >= y)
					&& (touchY <= (y + mLineHeight))) {

				// touch on the first half of the char, cursor goes before it
				if ((touchX > preX) && (touchX <= (preX + (len / 2.0F)))) {
					index--;
					x = preX;
					y = preY;
					break loop;
				}

				// search for breaking point
				if (touchX <= x) {
					// A touch at or before this item's end puts the cursor after it; e.g. preX
					// 100, len 40 and padding 4: a touch at 110 went before it above, and a touch
					// at 130 (up to 144) lands after it.
					break loop;
				}
			}
			// Remembers where the next item starts, for the before-item cases.
			preX = x;
			preY = y;
		}

		// A touch past all content ends the loop with the index equal to the list size and the
		// cursor at the tail.
		mCursorX = (int) x;
		mCursorY = (int) y;
		mCursorCharIndex = index;

		mCursorVisible = true;
		MyDbgLog(TAG, "move, cursor index " + mCursorCharIndex);
	}

	// ------------------------------------------------------------------
	// return true if char list is empty
	// ------------------------------------------------------------------
	public boolean isEmpty() {
		return (mCharList == null ? true : mCharList.isEmpty());
	}

	// ------------------------------------------------------------------
	// remove the char before the cursor
	// ------------------------------------------------------------------
	public void removeLastChar(Rect dirtyRect) {
		// Deletes the item before the cursor and fills dirtyRect with the area to repaint; an
		// empty rect means nothing changed.
		if (mCursorCharIndex == 0) {
			// cursor at head, nothing to remove

			mCursorVisible = true;
			dirtyRect.setEmpty();
			return;

		}

		if (mCharList.size() > 0) {

			// remove one char
			mCharList.remove(mCursorCharIndex - 1);
			// The cursor is recomputed from scratch because the removal can pull later text back
			// onto earlier rows.
			mCursorCharIndex--;

			// adjust cursor
			setCursorAfterChar(mCursorCharIndex);
			mCursorVisible = true;

			// portion of screen need to be redrawn

			// from current cursor line to end of page
			dirtyRect.left = mTheme.mLeftMargin;
			// The band starts one row above the cursor row, since that row's first item can move
			// back up a row, and runs two rows past the tail, which drawChars has not yet updated.
			dirtyRect.top = mCursorY - mLineHeight;
			dirtyRect.right = mPageWidth - mTheme.mRightMargin;
			dirtyRect.bottom = mTailY + 2 * mLineHeight;

			MyDbgLog(TAG, "remove, cursor index " + mCursorCharIndex);
		}
	}

	// ------------------------------------------------------------------
	// place cursor after hand writing char
	// ------------------------------------------------------------------
	private void moveCursorAfterChar(HandWritingCharacter ch) {
		// The item has already been inserted, so a valid call has the index below the size; the
		// position advances from the current cursor without replaying the whole list.
		if (mCursorCharIndex >= mCharList.size()) {
			Log.w(TAG, "cursor out of bound");
			return;
		}

		float x = mCursorX;
		float y = mCursorY;

		// This follows the layout rule of drawChars: a wrapped space ends its line, so the cursor
		// starts the next one, and a wrapped char goes first on the new line with the cursor after
		// it. calibrateCursorPosition recomputes the position from the full layout.
		if (ch.getType() == HandWritingCharacter.SPACE) {
			x += mSpaceWidth;
			if (x > mPageWidth - mTheme.mRightMargin) {
				x = mTheme.mLeftMargin;
				y += mLineHeight;
			}
		} else if (ch.getType() == HandWritingCharacter.NEWLINE) {
			x = mTheme.mLeftMargin;
			y += mLineHeight;
		} else { // char
			float len = ch.measureLength(mLineHeight);
			x += mWordPadding + len;
			// Taking away the padding gives the same test as x + len in drawChars; e.g. x 300, len
			// 50, padding 4 and limit 340: 354 - 4 = 350 > 340 wraps, and x becomes the left
			// margin + 54.
			if (x - mWordPadding > mPageWidth - mTheme.mRightMargin) {
				x = mTheme.mLeftMargin + len + mWordPadding;
				y += mLineHeight;
			}
		}

		mCursorX = (int) x;
		mCursorY = (int) y;
		mCursorCharIndex++;
		mCursorVisible = true;
	}

	public void calibrateCursorPosition() {
		// Keeps the index and recomputes the pixel position after the metrics or list change.
		setCursorAfterChar(mCursorCharIndex);
	}

	// -------------------------------------------
	// reposition cursor after specified character
	// -------------------------------------------
	private void setCursorAfterChar(int charIndex) {
		// Replays the layout over the first charIndex items so the cursor sits just after item
		// charIndex; index 0 is the head.
		if (charIndex == 0) {
			mCursorX = mTheme.mLeftMargin;
			mCursorY = mTheme.mTopMargin;
			return;
		}

		float x = mTheme.mLeftMargin;
		float y = mTheme.mTopMargin;

		Iterator<HandWritingCharacter> it = mCharList.iterator();
		int index = 0;
		boolean found = false;

		while (it.hasNext()) {

			HandWritingCharacter ch = it.next();

			index++;

			if (ch.getType() == HandWritingCharacter.SPACE) {
				x += mSpaceWidth;
				if (x > mPageWidth - mTheme.mRightMargin) {
					x = mTheme.mLeftMargin;
					y += mLineHeight;
				}
			} else if (ch.getType() == HandWritingCharacter.NEWLINE) {
				x = mTheme.mLeftMargin;
				y += mLineHeight;
			} else { // char

				float len = ch.measureLength(mLineHeight);

				// make sure hand writing char not be cut-off

				if (x + len > mPageWidth - mTheme.mRightMargin) {
					x = mTheme.mLeftMargin;
					y += mLineHeight;
				}

				x += mWordPadding + len;
			}

			// Stops as soon as the target item is laid out; the items after it do not affect the
			// cursor.
			if (index == charIndex) {
				found = true;
				break;
			}
		}

		// index beyond the char list, cursor stays where it is
		if (!found) {
			return;
		}

		// Truncated to ints, the same way drawChars truncates the tail.
		mCursorX = (int) x;
		mCursorY = (int) y;
		mCursorVisible = true;
	}

	// ------------------------------------------------------------------
	// append hand writing char to note pad
	// ------------------------------------------------------------------
	public void appendChar(HandWritingCharacter ch, Rect dirtyRect) {
		// A null char or an out-of-range index returns early and leaves dirtyRect unchanged.
		if (ch == null) {
			Log.w(TAG, "invalid char");
			return;
		}

		// An index equal to the size appends; a smaller index inserts before the item at that
		// index.
		if (mCursorCharIndex == mCharList.size()) {
			mCharList.add(ch);

		} else if (mCursorCharIndex < mCharList.size()) {
			mCharList.add(mCursorCharIndex, ch);

		} else {
			Log.w(TAG, "invalid cursor index");
			return;
		}

		// figure out dirty screen region
		if (mCursorCharIndex == mCharList.size() - 1) {
			// append at end of char list
			// partial redraw: new char
			float x = mCursorX;
			// If the cursor sits before the last item, the new char went at the end, nothing else
			// moves, and only its own padded box needs repainting. The cursor still marks where it
			// starts.
			float y = mCursorY;
			if (ch.getType() == HandWritingCharacter.SPACE) {
				// Same wrap rule as drawChars, applied to find where the new item starts.
				if (x + mSpaceWidth > mPageWidth - mTheme.mRightMargin) {
					x = mTheme.mLeftMargin;
					y += mLineHeight;
				}
			} else if (ch.getType() == HandWritingCharacter.NEWLINE) {
				x = mTheme.mLeftMargin;
				y += mLineHeight;
			} else { // char

				float len = ch.measureLength(mLineHeight);

				// make sure hand writing char not be cut-off
				if (x + len > mPageWidth - mTheme.mRightMargin) {
					x = mTheme.mLeftMargin;
					y += mLineHeight;
				}
			}

			// The dirty region is the item's padded box at its computed start.
			getScaledBound(ch, x, y, mLineHeight, dirtyRect);
		} else {
			// inserted in the middle: redraw from the line above the cursor to the tail

			dirtyRect.left = 0;
			// A mid-list insert can reflow everything after it, so the band covers the full width
			// from the row above the cursor to two rows past the tail.
			dirtyRect.top = mCursorY - mLineHeight;
			dirtyRect.right = mPageWidth;
			dirtyRect.bottom = mTailY + 2 * mLineHeight;
		}

		// Comes last because the dirty region above uses the cursor position from before the
		// insert.
		moveCursorAfterChar(ch);

		MyDbgLog(TAG, "append, cursor index " + mCursorCharIndex);
		MyDbgLog(TAG, "append, dirty " + dirtyRect.toString());
	}

	// ------------------------------------------------------------------
	// private implementation
	// ------------------------------------------------------------------
	// init cursor paint object
	private void initCursorPaint() {
		if (mCursorPaint == null) {
			mCursorPaint = new Paint();
		}

		// The cursor is drawn as a solid black filled rectangle.
		mCursorPaint.setColor(0xFF000000);
		mCursorPaint.setStyle(Paint.Style.FILL);
		mCursorPaint.setAntiAlias(true);
		mCursorPaint.setStrokeWidth(cursorWidth * mScaleDensity);
	}

	// reset cursor position inside viewable region
	private void setCursorPosition() {
		mCursorPath.reset();
		mCursorPath.moveTo(mCursorX, mCursorY + 2);
		mCursorPath.lineTo(mCursorX, mCursorY + mLineHeight - 2);
		mCursorRect.top = mCursorY + 2;
		mCursorRect.left = mCursorX - 2;
		mCursorRect.bottom = mCursorY + mLineHeight - 2;
		mCursorRect.right = mCursorX + 2;
	}

	public Rect getCursorBound() {
		// Reflects the last setCursorPosition call, made in the constructor or drawCursor, not
		// later cursor moves.
		return mCursorRect;
	}

	// draw a cursor in the canvas
	public void drawCursor(Canvas canvas) {
		if (mCursorPaint == null) {
			Log.w(TAG, "cusor paint not set");
			return;
		}

		if (mCursorVisible) {
			// The rect is rebuilt from the current cursor fields on every draw, in document
			// coordinates.
			setCursorPosition();
			canvas.drawRect(mCursorRect, mCursorPaint);
		}
	}

	public void switchCursorVisibility() {
		mCursorVisible = !mCursorVisible;
	}

	public void hideCursor() {
		mCursorVisible = false;
	}

	// ======================================================
	// clear
	// ======================================================
	public void clear() {
		// A new list is created, so any holder of the old reference still sees the old content.
		mCharList = new ArrayList<HandWritingCharacter>();
		mCursorCharIndex = 0;
		setCursorAfterChar(mCursorCharIndex);
		mCanvasOffsetX = 0;
		mCanvasOffsetY = 0;

		// The tail is set directly; getNotesHeight then gives top margin + bottom margin + 2 line
		// heights.
		mTailX = mPageWidth;
		mTailY = mTheme.mTopMargin + mLineHeight;
	}

	// ======================================================
	// store note header
	// ======================================================
	public void storeNoteHeader(DataOutputStream outStream) throws IOException {

		// The version comes first so a reader can pick the field layout.
		outStream.writeInt(VERSION);

		if (VERSION == 1) {
			// The field order must match loadNoteHeader exactly. The stored metrics already
			// include density and zoom, so loading applies them as they are.
			outStream.writeInt(mLineHeight);
			outStream.writeInt(mSpaceWidth);
			outStream.writeInt(mWordPadding);
			outStream.writeInt(mFontMode);
			outStream.writeFloat(mFontSize);
			outStream.writeInt(mTailX);
			outStream.writeInt(mTailY);
			outStream.writeInt(mLines);

			// The theme is stored as its style int and rebuilt on load.
			int themeStyle = mTheme.mStyle;
			outStream.writeInt(themeStyle);

			int reserved = 0;
			for (int word = 9; word < NOTE_HEADER_LEN; word++) {
				outStream.writeInt(reserved);
			}

		}
	}

	// ======================================================
	// load note header
	// ======================================================
	public void loadNoteHeader(DataInputStream inputStream) throws IOException {

		// For any version other than 1, only the version int is read and all the metrics stay as
		// they were.
		int version = inputStream.readInt();

		if (version == 1) {

			mLineHeight = inputStream.readInt();
			mSpaceWidth = inputStream.readInt();
			mWordPadding = inputStream.readInt();
			// The mode is restored without calling setFontMode, so the metrics are not recomputed
			// and glyphs are built on demand later.
			mFontMode = inputStream.readInt();
			mFontSize = inputStream.readFloat();
			mTailX = inputStream.readInt();
			mTailY = inputStream.readInt();
			mLines = inputStream.readInt();

			int themeStyle = inputStream.readInt();
			setTheme(themeStyle);

			for (int word = 9; word < NOTE_HEADER_LEN; word++) {
				inputStream.readInt();
			}
		}
	}

	// ======================================================
	// store characters
	// ======================================================
	public void storeCharacters(DataOutputStream outStream) throws IOException {
	
		// store character count first
		int charCount = getCharCount();
		// The count prefix tells the loader how many records follow; each char writes its own
		// record format.
		outStream.writeInt(charCount);

		// serialize hand writing characters
		Iterator<HandWritingCharacter> it = mCharList.iterator();
		while (it.hasNext()) {
			HandWritingCharacter ch = it.next();
			ch.storeChar(outStream);
		}
	}
	
	// ======================================================
	// load characters
	// ======================================================
	public void loadCharacters(DataInputStream inputStream) throws IOException {
	
		// read char count first
		int charCount = inputStream.readInt();

		// iterate
		for (int i = 0; i < charCount; i++) {

			// create hand writing char object
			HandWritingCharacter ch = new HandWritingCharacter();
			// Loaded chars are added after the existing ones; the cursor index is not changed.
			ch.loadChar(inputStream);
			mCharList.add(ch);
		}
	}

	// ======================================================
	// store notes to stream
	// ======================================================
	public void storeNotesToStream(Notes note, DataOutputStream outStream)
			throws IOException {

		// The file header comes from this instance, while the note header and chars come from
		// `note`; the order must match loadNotesFromStream.
		storeFileHeader(outStream);
		note.storeNoteHeader(outStream);
		note.storeCharacters(outStream);
	}

	// ======================================================
	// load notes from stream
	// ======================================================
	public void loadNotesFromStream(Notes note, DataInputStream inputStream)
			throws IOException {
		// file header
		loadFileHeader(inputStream);

		// read note header
		note.loadNoteHeader(inputStream);

		// load characters
		note.loadCharacters(inputStream);
	}

	// ======================================================
	// store file header
	// ======================================================
	public void storeFileHeader(DataOutputStream outStream) throws IOException {

		// Layout: version, header length 12, an 8-byte timestamp in milliseconds, then ten zero
		// ints.
		outStream.writeInt(VERSION);

		if (VERSION == 1) {
			outStream.writeInt(FILE_HEADER_LEN);
			// The time is taken at each store, so every save rewrites the creation time.
			outStream.writeLong(System.currentTimeMillis());

			int reserved = 0;
			for (int word = 2; word < FILE_HEADER_LEN; word++) {
				outStream.writeInt(reserved);
			}
		}
	}

	// ======================================================
	// load file header
	// ======================================================
	public void loadFileHeader(DataInputStream inputStream) throws IOException {

		// version field
		mFileVersion = inputStream.readInt();

		// Only version 1 is parsed; the stored header length is read and discarded, and the
		// reserved count comes from the constant.
		if (mFileVersion == 1) {
			// header length
			inputStream.readInt();

			// file create time
			mFileCreationTime = inputStream.readLong();

			// skip reserved field
			for (int word = 2; word < FILE_HEADER_LEN; word++) {
				inputStream.readInt();
			}
		}

	}

	/**
	 * The body is empty, so every debug message is dropped, though callers still build the message
	 * strings.
	 */
	protected void MyDbgLog(String tag, String msg) {
	}
}
