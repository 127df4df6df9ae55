/*
 * Input pad view that shows the bitmap of an attached painting and can draw two dashed guide
 * lines, an upper line and a baseline, whose distance is the writing line height. The guide-line
 * paints are set up once in the constructors, with a width scaled by the display's scaled density,
 * and the lines' y positions come from setHintline. drawInputPadHintLine rebuilds both paths on
 * every call from the canvas width, while onDraw only copies the painting's bitmap, so the guide
 * lines appear only on a canvas that drawInputPadHintLine is called with.
 */
package com.syvanex.mobile.myletter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.syvanex.mobile.painting.Painting;

public class InputPadView extends View {
	//the tag of log;
	
	String TAG = "InputPadView";	
	Rect mDirtyRect = new Rect();	
	Painting mPadCanvas;
	
	public int mUpperLineY = 30;
	public int mBaseLineY = 200;
	
	// the paint of the hint line
    private Paint mUpperLinePaint = new Paint();
    private Paint mBaseLinePaint = new Paint();
    
    // the path of the hint line
    private Path mUpperLinePath = new Path();
    private Path mBaseLinePath = new Path();
   
    //the width of the hint line in the input pad
    private  float mHintLineWidth = 4f;
    
    //Metrics 
    private float mScaleDensity;
    
    public InputPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The cast needs an Activity context; any other Context throws ClassCastException.
        mScaleDensity = getDisplayDensity((Activity)context);
        initHintLineDraw();
        
    }

    public InputPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); 
     
        mScaleDensity = getDisplayDensity((Activity)context);
        initHintLineDraw();
        
    }
    
    private float getDisplayDensity(Activity cx) {
    	 DisplayMetrics dm = new DisplayMetrics();    	 
         cx.getWindowManager().getDefaultDisplay().getMetrics(dm);   
         
         return dm.scaledDensity;
    }
    
    public void setHintline(int top, int bottom) {
    	mUpperLineY=top;
    	mBaseLineY = bottom;
    }
 
    private void initHintLineDraw() {
    	// Semi-transparent brown, alpha 200 of 255, used for both lines.
    	int color = Color.argb(200, 89, 45, 0);

    	mUpperLinePaint.setAntiAlias(true);    	
    	mUpperLinePaint.setStrokeCap(Paint.Cap.BUTT);
    	mUpperLinePaint.setStrokeJoin(Paint.Join.BEVEL);
    	mUpperLinePaint.setStyle(Paint.Style.STROKE);
    	// Example: 4 times a scaled density of 2.0 gives 8-pixel lines.
    	mUpperLinePaint.setStrokeWidth(mHintLineWidth * mScaleDensity);
    	mUpperLinePaint.setColor(color);   	
     	
    	mBaseLinePaint.setAntiAlias(true);    	
    	mBaseLinePaint.setStrokeCap(Paint.Cap.BUTT);
    	mBaseLinePaint.setStrokeJoin(Paint.Join.BEVEL);
    	mBaseLinePaint.setStyle(Paint.Style.STROKE);
    	mBaseLinePaint.setStrokeWidth(mHintLineWidth * mScaleDensity);
    	mBaseLinePaint.setColor(color);
    	
    }
    public int getLineHeight() {
    	// Height of a written line in pixels; with the defaults it is 200 - 30 = 170.
    	return (mBaseLineY -mUpperLineY);
    }
    
    public int getOrigY() {
    	return mUpperLineY;
    }
    
    private void composeDashLine(Path path, int yPos, int width) {
    	int gap=3;
    	int segLen=10;
    	// Dashes 10 long with 3-pixel gaps start at x=20, and a dash begins at every x below
    	// width, so the last can run past it: for width 100 dashes start at 20, 33, ..., 98 and
    	// the last ends at 108.
    	for (int x = 20; x <width; x +=(gap+segLen)) {
    		path.moveTo(x,  yPos);
    		path.lineTo(x+segLen,yPos);
    	}
    }
    public void drawInputPadHintLine(Canvas canvas) {
    	
    	MyDbgLog(TAG, "draw hint line of input pad");
    	// Each path is reset first, otherwise every call would add another set of dashes to it.
    	mUpperLinePath.reset();
    	// Passing the width minus 20 leaves a margin of about 20 pixels on each side.
    	composeDashLine(mUpperLinePath,mUpperLineY, canvas.getWidth()-20);
    	
    	mBaseLinePath.reset();
    	composeDashLine(mBaseLinePath,mBaseLineY, canvas.getWidth()-20);
    	
    	canvas.drawPath(mUpperLinePath, mUpperLinePaint);
    	canvas.drawPath(mBaseLinePath, mBaseLinePaint);
    	
    }
    @Override 
    public void onDraw(Canvas canvas) {
    	// Nothing is drawn until a painting with a bitmap is attached through setPadCanvas.
    	if (mPadCanvas != null && mPadCanvas.getBitmap() != null)  
    		canvas.drawBitmap(mPadCanvas.getBitmap(), 0, 0, null);
    }
    public void setPadCanvas(Painting pad) {
    	mPadCanvas = pad;
    }
    protected void MyDbgLog(String tag, String msg) {
    }

	/**
	 * A null or empty rectangle clears the stored region; otherwise its values are copied in.
	 */
	public void setDirtyRegion(Rect dirty) {
		if (dirty == null) {
			mDirtyRect.setEmpty();
		}
		else if (dirty.isEmpty()){
			mDirtyRect.setEmpty();
		}
		else {
			mDirtyRect.set(dirty);
		}
	}
 

}
