/*
 * Sets up a pen-type brush. The constructor fixes a size range of 1 to 100, a starting size of 7
 * in opaque black, and an anti-aliased stroke paint with round joins and caps. prepareBrush then
 * copies the colour and size into that paint. Archiving yields empty arrays, so nothing is saved
 * per segment or per paint.
 */
package com.syvanex.mobile.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syvanex.mobile.stroke.Point;

/**
 * A pen: strokes the path with round ends, in the brush colour and size. Its width does not
 * change along a stroke, so a segment needs no brush data of its own to be drawn again.
 */
public class PenInkBrush extends Brush {

    public PenInkBrush() {
        super();
        // The inherited style constant of the same name, which Painting also uses as its default
        // style.
        mBrushStyle = PenInkBrush;
        // Leaves room for the pad's pen and for the scaled-up size drawChar asks for.
        mBrushMinSize = 1;
        mBrushMaxSize = 100;
        // Matches Painting's default brush size of 7, and mBrushSize starts from it so the first
        // prepareBrush has a width to apply.
        mBrushOriginalSize = 7;
        mBrushSize = mBrushOriginalSize;
        mBrushColor = 0xFF000000;
        mBrushArchiveDataSize = 0;
        mBrushPaint.setAntiAlias(true);
        mBrushPaint.setDither(true);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        // Runs last, once colour and size are set, so the paint is ready before any draw.
        prepareBrush();
    }

    @Override
    public void prepareBrush() {
        mBrushPaint.setColor(mBrushColor);
        mBrushPaint.setStrokeWidth(mBrushSize);
    }

    @Override
    public void draw(Canvas canvas, Point[] points, int incrementCounter) {
    }

    @Override
    public void draw(Canvas canvas, Point[] points) {
    }

    @Override
    public void draw(Canvas canvas, Path mDrawingPath, int incrementCounter) {
    }

    @Override
    public void draw(Canvas canvas, Path mDrawingPath) {
    }

    @Override
    public void startBrush(Canvas canvas, Point startPoint, Point endPoint) {
    }

    @Override
    public void endBrush(Canvas canvas, Point startPoint, Point endPoint) {
    }

    @Override
    public int[] archivePaint() {
        return new int[0];
    }

    @Override
    public float[] archiveBrush() {
        return new float[mBrushArchiveDataSize];
    }

    @Override
    public void restorePaint(int[] data) {
    }

    @Override
    public void restoreBrush(float[] data) {
    }
}
