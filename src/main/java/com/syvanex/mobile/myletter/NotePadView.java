/*
 * Surface view that displays a Notes object: on each draw it passes the visible part of the view
 * to the notes, draws the notes bitmap at the notes' canvas offset, then draws the cursor on top.
 * setNotes must be called before the view draws, since onDraw uses the notes without a null check.
 * surfaceCreated records the view size and, when notes are attached, redraws all characters and
 * invalidates. updateNotePadHeight grows the layout height to fit the notes' height.
 */
package com.syvanex.mobile.myletter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.syvanex.mobile.notes.Notes;

import java.util.Random;

public class NotePadView extends SurfaceView implements SurfaceHolder.Callback {
	private String TAG = "NotePadView";
	private float mX = 0, mY=0;
    
    Rect dirty = new Rect();
	int [] location = new int[2];
	Rect visible = new Rect();
   
	Random random = new Random();
		
	private Notes mNotes;
	private int mNotePadHeight;
	private int mNotePadWidth;
	SurfaceHolder mHolder;
	
	//Metrics 
    private float mScaleDensity;

	public NotePadView(Context context, AttributeSet attrs) {
        super(context, attrs);    
        // The view registers itself for its own surface lifecycle callbacks.
        mHolder = getHolder();
        mHolder.addCallback(this);
        
        MyDbgLog(TAG, "construct class");
        // The cast needs an Activity context; any other Context throws ClassCastException.
        mScaleDensity = getDisplayDensity((Activity)context);
    }
	private float getDisplayDensity(Activity cx) {
   	 DisplayMetrics dm = new DisplayMetrics();    	 
        cx.getWindowManager().getDefaultDisplay().getMetrics(dm);   
        
        return dm.scaledDensity;
   }	
	
	public int getNotePadViewHeight() {
		return mNotePadHeight;
	}
	
	public int getNotePadViewWidth() {
		return 	mNotePadWidth;
	}
	/**
	 * Null invalidates the whole view and clears the remembered rectangle; otherwise only that
	 * rectangle is invalidated and kept in dirty.
	 */
	public void reDraw(Rect dirtyRect) {
		MyDbgLog(TAG, "reDraw");
		if (dirtyRect == null) {
			invalidate();
			dirty.setEmpty();
		}
		else {
			invalidate(dirtyRect);	
			dirty.set(dirtyRect);
		}
		
		
	}
	
    @Override
    public void onDraw(Canvas canvas) {
    	MyDbgLog(TAG, "onDraw");
    	
    	getLocalVisibleRect(visible);    	
    	// The visible rectangle is handed to the notes before the bitmap and offsets are read, so
    	// they match the region being shown.
    	mNotes.moveToVisibleRegion(visible);
    	if (mNotes.getBitmap() != null)
    		canvas.drawBitmap(mNotes.getBitmap(), mNotes.getCanvasOffsetX(), mNotes.getCanvasOffsetY(), null);
    	
    	// The cursor is drawn last so it appears above the bitmap.
    	mNotes.drawCursor(canvas); 
	}
    
    /**
     * Draws a blue circle on a transparent 30x30 bitmap at a random position within 200 pixels of
     * the origin, then tints the last dirty rectangle with half-transparent magenta.
     */
    private void testTransparence(Canvas viewCanvas) {
    	
    	
    	Bitmap bitmap = Bitmap.createBitmap(30,30,Bitmap.Config.ARGB_8888);    	
    	Canvas canvas = new Canvas(bitmap);
    	Paint paint = new Paint();
    	
		paint.setColor(Color.BLUE);
		
    	canvas.drawColor(Color.TRANSPARENT);	
		canvas.drawCircle(15, 15, 8f, paint);
		viewCanvas.drawBitmap(bitmap, random.nextInt(200), random.nextInt(200), null);
		
    	paint.setColor(Color.MAGENTA);
    	paint.setAlpha(128);
    	viewCanvas.drawRect(dirty, paint);
   
    }
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		MyDbgLog(TAG, "surfaceCreated");
		// The size is taken when the surface appears; the getters return 0 before that.
		mNotePadWidth = this.getWidth();
		mNotePadHeight = this.getHeight();
		MyDbgLog(TAG, "surfaceCreated " +mNotePadWidth+ "x " + mNotePadHeight);
		// Characters are redrawn only when notes are attached.
		if (mNotes != null)
			mNotes.drawChars(null);
		invalidate();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	public int updateNotePadHeight() {
		MyDbgLog(TAG, "notes height " + mNotes.getNotesHeight());
		
		int h = mNotes.getNotesHeight();
		ViewGroup.LayoutParams params = getLayoutParams();
		// The height only grows: with a layout height of 800, notes 1200 high set it to 1200 and
		// request layout, while notes 600 high leave 800; the resulting layout height is returned.
		if (params.height < h ){
			params.height= h;						
			setLayoutParams(params);			
			this.requestLayout();			
		}	
		return params.height;
	}
	
	protected void MyDbgLog(String tag, String msg) {
    }
	
	public void setNotes(Notes mNotes) {
		this.mNotes = mNotes;
	}
	public Notes getNotes() {
		return this.mNotes;
	}
	

}
