/*
 * Base for painting brushes: it holds a brush's size, color, alpha, mode and bitmap pattern, and
 * subclasses do the actual drawing and the archiving and restoring of state. setSize clamps the
 * size to mBrushMinSize..mBrushMaxSize and builds a narrow window around it from mSizeBias. It
 * then rescales the raw pattern and retints it with mBrushColor. drawStroke and the
 * updateDirtyRect helpers write the touched area, padded by stroke width or a given margin, into
 * the one shared mDirtyRect so callers can redraw only that region. The pattern's shape comes from
 * the raw bitmap and its RGB from the brush color, while each pixel keeps its own alpha.
 */
package com.syvanex.mobile.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.syvanex.mobile.colorpicker.RandomColorPicker;
import com.syvanex.mobile.stroke.Point;

import java.util.Random;

public abstract class Brush {

	/****************  Brush Styles ***********************/
	public final static int SprayBrush = 0x50;
	public final static int LineBrush = 0x51;
	public final static int CombBrush = 0x13;
	public final static int AngularBrush = 0x12;
	public final static int SoftFlatBrush = 0x25;
	public final static int CircleBrush = 0x26;
	public final static int WispBrush = 0x24;
	public final static int MopBrush = 0x22;
	public final static int ScriptBrush = 0x23;
	public final static int RoundBrush = 0x11;
	public final static int FlatBrush = 0x21;
	public final static int FilbertBrush = 0x20;
	public final static int SketchBrush = 0x40;
	public final static int EmbossBrush = 0x60;
	public final static int NeonBrush = 0x35;
	public final static int WatercolorBrush = 0x37;
	

	/**       
	 *      Abstract class of Brush        
	 */  
	
	// Brush Attributes
    public int mBrushRawPatternWidth;
    public int mBrushRawPatternHeight;
    public int mBrushStyle;
    public boolean mBrushHasAlpha;
    public int mBrushDirection;
    public int mBrushGreyValue;
    public float mBrushMaxSize;
    public float mBrushMinSize;
    public float mBrushOriginalSize;
    public float mBrushSize;
    public Bitmap mBrushRawPattern; // pattern at initial size
    public Bitmap mBrushPattern; // pattern at current size
    public int mBrushPatternWidth;
    public int mBrushPatternHeight;
    public String mBrushStyleName;
    
    // Brush size boundaries to limit how user can change it
    public float mSizeLowerBound;
    public float mSizeUpperBound;
     
    /**
     * Half-width of the size window built by setSizeBound; with the default 1.0 and a size of 10,
     * later sizes are held to 9..11.
     */
    protected float mSizeBias = 1.0f;

    protected RandomColorPicker mRandomColorPicker;
    
    // Brush graphics settings
    
    protected Paint mBrushPaint;      
    public boolean mIsRandomColor = false;
   
    public int mBrushAlphaValue = 255;
    public int mBrushColor = 0xFFFFFFFF;
    /**
     * Brushes start in artist mode with random color off until setMode switches them.
     */
    public int mBrushMode = ARTIST_MODE;
    protected Matrix mBrushMatrix;
    
    // Rectangle indicating "dirty" area that has been changed since last redraw
    public Rect mDirtyRect;
    // Number of data needed to save the state of this brush to restore later
    public int mBrushArchiveDataSize = 0;
    // Whether the whole stroke path must be redrawn
    public boolean mMustRedrawWholeStrokePath = false;
    
    public static final int KID_MODE = 0x11;
    public static final int ARTIST_MODE = 0x21;    
    
    private String TAG = "Brush";
    

    /**
     * Every constructor runs this one first, so the paint, matrix and dirty rect that the drawing
     * methods use are never null.
     */
    public Brush() {
        mDirtyRect = new Rect();
        mBrushPaint = new Paint();
        mBrushMatrix = new Matrix();
    }

    public Brush(int mode) {
    	this();
    	mBrushMode = mode;
    }

    /**
     * The new brush gets fresh paint and matrix objects from this(), then copies only the
     * attributes that cloneBrush lists.
     */
    public Brush(Brush b) {
    	this();
    	cloneBrush(b);
    }

    public final static int NullBrush = 0x10;
    
    public final static int KidGradientBrush = 0x28;
    
    public final static int RainbowBrush = 0x27;
    
    public final static int PenInkBrush = 0x29;
    
    public final static int ShapeBrush = 0x33;
    
	public final static int KidInkTransparentBrush = 0x30;
  
	public final static int FillBrush = 0x32;

    /**
     * Only PenInkBrush gives a brush here; every other code, including the other styles declared
     * in this class, returns null.
     */
    public static Brush createBrush(int style) {
    	Brush ret = null;
    	switch (style) {
		case PenInkBrush:
		    ret = new PenInkBrush();
		    break;
		}
    	return ret;
    }
    
    public Paint getPaint() {
	return mBrushPaint;
    }
    
    
	public abstract void draw(Canvas canvas, Point[] points, 		int incrementCounter);
	public abstract void draw(Canvas canvas, Point[] points);

	public abstract void draw( Canvas canvas, Path  mDrawingPath, 	int incrementCounter);
	public abstract void draw( Canvas canvas, Path  mDrawingPath);

	public abstract void startBrush(Canvas canvas, Point startPoint, Point endPoint);
	public abstract void endBrush(Canvas canvas, Point startPoint, Point endPoint);
 
    /**
     * The base class leaves mBrushArchiveDataSize at 0; getBrushInvidualDataCount reports whatever
     * value it holds.
     */
    public abstract int[] archivePaint();
    public abstract float[] archiveBrush();
    public abstract void  restorePaint(int[] data);
    public abstract void  restoreBrush(float[] data );
    
    // ARTIST

	public void cloneBrush(Brush b) {
	    // Copies plain attributes only. mBrushRawPattern, the paint, the matrix, the mode and the
	    // random-color flag keep this brush's own values. mBrushPattern is copied, so resizing or
	    // tinting either brush leaves the other's pattern alone.
	    mBrushRawPatternWidth = b.mBrushRawPatternWidth;
	    mBrushRawPatternHeight = b.mBrushRawPatternHeight;
	    mBrushStyle = b.mBrushStyle;
	    mBrushColor = b.mBrushColor;
	    mBrushHasAlpha = b.mBrushHasAlpha;
	    mBrushAlphaValue = b.mBrushAlphaValue;
	    mBrushDirection = b.mBrushDirection;
	    mBrushGreyValue = b.mBrushGreyValue;
	    mBrushMaxSize = b.mBrushMaxSize;
	    mBrushMinSize = b.mBrushMinSize;
	    mBrushOriginalSize = b.mBrushOriginalSize;
	    mBrushSize = b.mBrushSize;
	    mBrushPattern = (b.mBrushPattern == null) ? null : b.mBrushPattern.copy(b.mBrushPattern.getConfig(), true);
	    mBrushPatternWidth = b.mBrushPatternWidth;
	    mBrushPatternHeight = b.mBrushPatternHeight;
	}
	
	/**
	 * Set this brush to either KID_MODE or ARTIST_Mode.
	 * 
	 * @param kidOrArtist
	 */
	public void setMode(int kidOrArtist) {
	    mBrushMode = kidOrArtist;
	    // An unknown value is still stored and only logged, and it turns random color off like
	    // artist mode.
	    if (mBrushMode != ARTIST_MODE && mBrushMode != KID_MODE) {
	    	Log.e(TAG, "Invalid kid/artist mode");
           }
	    mIsRandomColor = (mBrushMode == KID_MODE);
	}

	/**
	 * Order matters: the window from setSizeBound must be built from the clamped size, and the
	 * pattern is rescaled last.
	 */
	public void setSize(float mSize) {
	    mBrushSize = mSize;
	    clampBrushSize();
	    setSizeBound();
	    resizePattern();
	}

	/**
	 * Applies the max first, then the min; with min 2 and max 40, a size of 50 becomes 40 and 0.5
	 * becomes 2.
	 */
	protected void clampBrushSize() {
	    mBrushSize = Math.min(mBrushMaxSize, mBrushSize);
	    mBrushSize = Math.max(mBrushMinSize, mBrushSize);
	}

	/**
	 * With bias 1, size 2 and min 2, the window is 2..3 because the lower edge cannot drop below
	 * the min.
	 */
	protected void setSizeBound() {
	    mSizeLowerBound = Math.max(mBrushSize - mSizeBias, mBrushMinSize);
	    mSizeUpperBound = Math.min(mBrushSize + mSizeBias, mBrushMaxSize);
    }
	
	/**
	 * Only meaningful after setSizeBound has run; with a window of 9..11, an input of 12 returns
	 * 11 and 8 returns 9.
	 */
	protected float clampBiasSize(float size) {
	    float temp = Math.max(mSizeLowerBound, size);
	    return Math.min(mSizeUpperBound, temp);
	}

	
	/**
	 * Does nothing without a raw pattern. The target size comes from mBrushPatternWidth and
	 * mBrushPatternHeight as they stand, not from mBrushSize.
	 */
	public void resizePattern() {
	    if (mBrushRawPattern == null) return;

	    Bitmap tempRaw = Bitmap.createScaledBitmap(mBrushRawPattern, mBrushPatternWidth, mBrushPatternHeight, true);
	    // The old bitmap is recycled only after the new one exists, so mBrushPattern is never left
	    // empty mid-call.
	    if(mBrushPattern!=null)
	    	mBrushPattern.recycle();
	    mBrushPattern = tempRaw;
	    // reset the color for resized mBrushPattern
	    setRGB(mBrushPattern, mBrushColor);
	}
	
	public void prepareBrush() {
	}

	public void updateBrush() {

	}

	public void startStroke() {

	}

	public void endStroke() {

	}

	/**
	 * Updating dirty rect which is an area that's larger than newly added point. i.e., to a stroke path, the path
	 * joined by (currentX + brush_width, currentY + brush_width) will be called dirty rect. Next time, only those
	 * paths in the dirty rect should be redrawn.
	 * 
	 * This function is useful when having two points rather than stroke path for each parameter.
	 * 
	 * @param startPoint
	 * @param endPoint
	 */
	protected void updateDirtyRect(Point startPoint, Point endPoint) {
	    // Example: points (5,20) and (30,10) with stroke width 8 give left -3, right 38, top 2 and
	    // bottom 28.
	    float left = Math.min(startPoint.x, endPoint.x) - mBrushPaint.getStrokeWidth();
	    float right = Math.max(startPoint.x, endPoint.x) + mBrushPaint.getStrokeWidth();
	    float top = Math.min(startPoint.y, endPoint.y) - mBrushPaint.getStrokeWidth();
	    float bottom = Math.max(startPoint.y, endPoint.y) + mBrushPaint.getStrokeWidth();
	    // The int cast truncates toward zero, then negatives clamp to 0, so -3 becomes 0. Right
	    // and bottom are not clamped to the canvas.
	    left = Math.max((int) left, 0);
	    top = Math.max((int) top, 0);
	    mDirtyRect.set((int) left, (int) top, (int) right, (int) bottom);
	}

	
	protected void updateDirtyRect(Path drawingPath) {
	    RectF bdds = new RectF();

	    // Padding by stroke width covers paint that spreads past the path's own outline.
	    drawingPath.computeBounds(bdds, false);
	    float left = bdds.left - mBrushPaint.getStrokeWidth();
	    float right = bdds.right + mBrushPaint.getStrokeWidth();
	    float top = bdds.top - mBrushPaint.getStrokeWidth();
	    float bottom = bdds.bottom + mBrushPaint.getStrokeWidth();
	    left = Math.max((int) left, 0);
	    top = Math.max((int) top, 0);
	    mDirtyRect.set((int) left, (int) top, (int) right, (int) bottom);

	}

    /**
     * Same as the path version but pads by a caller-given margin instead of the paint's stroke
     * width.
     */
    protected void updateDirtyRect(Path drawingPath, float extend) {
	    RectF bdds = new RectF();

	    drawingPath.computeBounds(bdds, false);
	    float left = bdds.left - extend;
	    float right = bdds.right + extend;
	    float top = bdds.top - extend;
	    float bottom = bdds.bottom + extend;
	    left = Math.max((int) left, 0);
	    top = Math.max((int) top, 0);
	    mDirtyRect.set((int) left, (int) top, (int) right, (int) bottom);
	}

    public void replayDrawLine(Canvas canvas, Point startPoint, Point endPoint){}

    /**
     * Ignores endPoint: it stamps the pattern 100 times from startPoint, each step moving 0 or 1
     * pixel right and down, so the trail drifts at most 100 pixels. It needs mBrushPattern to be
     * set.
     */
    public void drawLine(Canvas canvas, Point startPoint, Point endPoint) {
	int x = (int)startPoint.x;
	int y = (int)startPoint.y;
	
	Random rnd = new Random();
	for (int i = 0; i < 100; i++) {
	    x += rnd.nextInt(2);
	    y += rnd.nextInt(2);
	    canvas.drawBitmap(mBrushPattern, x, y, null);
	}
    }

    
	/**
	 * Returns the shared mDirtyRect itself, which the next dirty-rect update overwrites. Any
	 * throwable makes it return null, so callers must check for null.
	 */
	public Rect drawStroke(Canvas canvas, Path drawingPath) {
	    try {
	        canvas.drawPath(drawingPath,  mBrushPaint);
	        updateDirtyRect(drawingPath);

	        return mDirtyRect;
	    } catch (NullPointerException exc) {
	    	
	    } catch (Throwable exc) {
	    	
	    }
	    return null;

	}

	
	/**
	 * Only the stored color changes while no pattern exists; resizePattern applies it once a
	 * pattern is made.
	 */
	public void setColor(int color) {
	    mBrushColor = color;
	    if (mBrushPattern == null) return;
	    setRGB(mBrushPattern, color);
	}

	public int getColor() {
	    return mBrushColor;
	}

	/**
	 * Only stores the value; neither the paint nor the pattern is changed here.
	 */
	public void setAlpha(int alpha) {
	    mBrushAlphaValue = alpha;
	}

	public int getAlpha() {
	    return mBrushAlphaValue;
	}

	public void setScale(float scale) {
	}

	
	public Rect getDirtyRect() {
	    return mDirtyRect;
	}

	public float getSize() {
	    return mBrushSize;
	}
    
    public int getBrushInvidualDataCount() {
	return mBrushArchiveDataSize;
    }

    // Replaces the RGB of every pixel with the given color, keeping the pixel's alpha
    private void setRGB(final Bitmap bitmap, int color) {

	if (bitmap == null) return;
	int height = bitmap.getHeight();
	int width = bitmap.getWidth();
	// The mask is 0xFF000000. A pixel 0x80123456 with color 0xFFAA0000 becomes 0x80AA0000, and the
	// color's own alpha is dropped.
	int alpha = ~0x00FFFFFF;
	for (int y = 0; y < height; y++) {
	    for (int x = 0; x < width; x++) {
		int a = bitmap.getPixel(x, y) & alpha;
		int newPixel = 0xFFFFFF & color;
		newPixel |= a;
		bitmap.setPixel(x, y, newPixel);
	    }
	}
    }

    public RandomColorPicker getRandomColorPicker() {
	return mRandomColorPicker;
    }

    public void setRandomColorPicker(RandomColorPicker randomColorPicker) {
	this.mRandomColorPicker = randomColorPicker;
    }
    
    protected void MyDbgLog (String strModule, String strMessage)
    {
    }
}
