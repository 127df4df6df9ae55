/*
 * Keeps every Stroker alongside the bitmap so strokes can be replayed. createCanvas must run
 * before any drawing, and strokeTo or strokeEnd only after strokeFrom, since they use the Stroker
 * it made. Drawing goes straight onto mCanvas while mBoundRect accumulates the dirty areas;
 * clearPainting drops the strokes, resets the offset and refills the background.
 */
package com.syvanex.mobile.painting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.syvanex.mobile.brush.Brush;
import com.syvanex.mobile.stroke.Stroker;

import java.util.ArrayList;

/**
 * The input pad's drawing: a bitmap and canvas holding the strokes written since the pad was last
 * cleared. Each stroke gets a brush of its own, built from the current style, size, colour and
 * mode. Stroke coordinates are canvas coordinates; translate moves the canvas under them.
 */
public class Painting {
	// Union of the areas of the strokes written since the last clear
	public Rect mBoundRect = new Rect();

	private ArrayList<Stroker> mStrokeList = new ArrayList<Stroker>();
	private Stroker mStroker;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private float mDensity = 1.0f;
	private int mBackgroundColor = Color.TRANSPARENT;

	// Brush config for the strokes that follow
	private int mBrushStyle = Brush.PenInkBrush;
	private int mBrushColor = Color.BLACK;
	private float mBrushSize = 7;
	private int mBrushMode = Brush.KID_MODE;

	public void setDensity(float density) {
		mDensity = density;
	}

	public void createCanvas(int w, int h) {
		// ARGB_8888 keeps an alpha channel, so a transparent background stays see-through.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	/**
	 * Replaces every pixel with the background colour, so a translucent background does not get
	 * darker when it is drawn again.
	 */
	public void drawBackground() {
		mCanvas.drawColor(mBackgroundColor, PorterDuff.Mode.SRC);
	}

	public void setBrushStyle(int style) {
		mBrushStyle = style;
	}

	public void setBrushColor(int color) {
		mBrushColor = color;
	}

	public void setBrushSize(float size) {
		mBrushSize = size;
	}

	public void setBrushMode(int mode) {
		mBrushMode = mode;
	}

	public void strokeFrom(float x, float y) {
		// The setters' values are read here, at the start of each stroke, so a change made
		// mid-stroke waits for the next one.
		Brush brush = Brush.createBrush(mBrushStyle);
		brush.setSize(mBrushSize);
		brush.setColor(mBrushColor);
		brush.setMode(mBrushMode);
		mStroker = new Stroker();
		mStroker.setBrush(brush);
		mStroker.strokeFrom(x, y);
		// The stroke is listed as soon as it starts, even if no later move draws anything.
		mStrokeList.add(mStroker);
	}

	/**
	 * Returns the changed area in stroke coordinates, or null when nothing was drawn.
	 */
	public Rect strokeTo(float x, float y) {
		Rect dirtyRect = mStroker.strokeTo(mCanvas, x, y);
		if (dirtyRect != null) {
			mBoundRect.union(dirtyRect);
		}
		return dirtyRect;
	}

	public Rect strokeEnd(float x, float y) {
		Rect dirtyRect = strokeTo(x, y);
		mStroker.strokeFinish();
		// When the final point drew nothing, the whole area written since the last clear is
		// returned instead of null.
		return (dirtyRect != null) ? dirtyRect : mBoundRect;
	}

	public ArrayList<Stroker> getStrokeList() {
		return mStrokeList;
	}

	/**
	 * Sets the canvas offset to (x, y); it does not add to the previous offset.
	 */
	public void translate(int x, int y) {
		// Resetting to identity first means translate(-200, 0) followed by translate(-100, 0)
		// leaves an offset of -100, not -300.
		mCanvas.setMatrix(null);
		mCanvas.translate(x, y);
	}

	public void reDrawAllStrokes() {
		// Nothing is cleared first, so callers refill the background before replaying, or the old
		// and new positions both show.
		for (Stroker stroke : mStrokeList) {
			stroke.draw(mCanvas);
		}
	}

	/**
	 * A new list is made rather than emptying the old one, since an appended character keeps the
	 * list it was given.
	 */
	public void clearPainting() {
		mStrokeList = new ArrayList<Stroker>();
		mBoundRect.setEmpty();
		translate(0, 0);
		drawBackground();
	}
}
