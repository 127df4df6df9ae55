/*
 * Builds a freehand stroke from input points as a chain of quadratic curves, draws it through a
 * Brush, records each segment, and writes the stroke to binary streams or reads it back. A brush
 * must be set and strokeFrom called first, then strokeTo for each new point, then strokeFinish;
 * draw or replayStrokeTo later repaint the recorded segments. The brush's
 * mMustRedrawWholeStrokePath flag picks the mode: when set, one path grows with every segment and
 * is drawn whole; otherwise the path holds only the latest segment. mStartPoint, mCtrlPoint and
 * the shared mDirtyRect carry state between calls, so a returned Rect is overwritten by the next
 * drawing call.
 */
package com.syvanex.mobile.stroke;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import com.syvanex.mobile.brush.Brush;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Stroker
{
/**
 * Has an empty body, so the messages passed to it go nowhere.
 */
private void MyDbgLog(String tag, String MyDebugText)
    {
    }
    /**
     * First point of the stroke; getStartPoint returns this same object, so loadStroke writes the
     * loaded start point straight into it.
     */
    public Point mFirstPoint = new Point();
    public Point mPrevPoint = new Point();
    /**
     * Start of the segment being built; it moves to each segment's end once that segment is
     * handled.
     */
    Point mStartPoint  = new Point();
    /**
     * Last raw input point, used as the control point of the next curve.
     */
    Point mCtrlPoint = new Point();
    Point mEndPoint  = new Point();
    
    private String TAG = "Stroker";
    private Path   mStrokePath  = new Path();
    /**
     * One Rect reused for every returned dirty area.
     */
    private Rect   mDirtyRect   = new Rect();
    
    /**
     * Recorded segments in drawing order, each starting where the previous one ended.
     */
    public ArrayList<PathQuadTo> mQuadToPaths = new ArrayList<PathQuadTo>();

    private Brush mBrush = null;
    public void setBrush(Brush brush)
    {
    	mBrush = brush;
    }
    public Brush getBrush()
    {
    	return mBrush;
    }
    public int getBrushStyle()
    {
    	return mBrush.mBrushStyle;
    }
    public Point getStartPoint()
    {
    	return mFirstPoint;
    }
    public PathQuadTo getNextQuadTo()
    {
    	return null;
    }
    public void addQuadTo(PathQuadTo quadto)
    {
    	mQuadToPaths.add(quadto);
    }

    /**
     * Start, first and control points all take the touch point, so the first strokeTo draws a
     * straight run from here to the first midpoint.
     */
    public void strokeFrom(float x, float y)
    {
    	mStartPoint.x = x;
    	mStartPoint.y = y;

        mFirstPoint.x = mStartPoint.x;
        mFirstPoint.y = mStartPoint.y;
        
        mCtrlPoint.set(x, y);

        mBrush.prepareBrush();

        mStrokePath.reset();
        mStrokePath.moveTo(mStartPoint.x, mStartPoint.y);
    }
    public void strokeFrom(Point pt)
    {
        strokeFrom(pt.x, pt.y);
    }
    
    // strokeTo may return null when wrong
    public Rect strokeTo(Canvas canvas,float x, float y)
    {
        try
        {
	        // The curve ends at the midpoint between the previous raw point and the new one, with
	        // the previous raw point as control. For example, control (0,0) and new point (10,4)
	        // give end (5,2); then (5,2) becomes the next start and (10,4) the next control, so
	        // consecutive curves join smoothly.
	        mEndPoint.x = (mCtrlPoint.x + x)/2;
	        mEndPoint.y = (mCtrlPoint.y + y)/2;
	
	        // set my path
	        if(mBrush.mMustRedrawWholeStrokePath == false)
	        {
		        // Per-segment brushes draw only the newest curve, so the path is rebuilt from the
		        // current start each time.
		        mStrokePath.reset();
		        mStrokePath.moveTo(mStartPoint.x, mStartPoint.y);
                mStrokePath.quadTo(mCtrlPoint.x, mCtrlPoint.y, mEndPoint.x, mEndPoint.y);
	        }
	        else
	        {
	        	// Whole-path brushes keep appending, so each draw repaints the stroke so far.
	        	mStrokePath.quadTo(mCtrlPoint.x, mCtrlPoint.y, mEndPoint.x, mEndPoint.y);
	        }
	        // The brush is updated before drawing; its state is archived below and stored with the
	        // segment so that replayStrokeTo can restore it.
	        mBrush.updateBrush();
	        
	        Rect dirtyRect = mBrush.drawStroke(canvas, mStrokePath);
	        
	        // On null, nothing is recorded and start and control do not advance, so the next point
	        // still bends from the same start.
	        if(dirtyRect == null)
	        	return null;
	        else
	            mDirtyRect.set(dirtyRect);
	
	        // The constructor copies both points, so later changes to mCtrlPoint and mEndPoint
	        // leave the recorded segment intact.
	        PathQuadTo quadto = new PathQuadTo(mCtrlPoint, mEndPoint);
	        float [] brushData = mBrush.archiveBrush();
	        quadto.storeBrushData(brushData);
	        mQuadToPaths.add(quadto);
	        dumpQuadTo(0, quadto);
	        // save new start point
	        mStartPoint.set(mEndPoint);
	        mCtrlPoint.set(x,y);
        }
        catch(NullPointerException e)
        {
            // A NullPointerException anywhere above yields an empty rectangle instead of null;
            // state already changed before the failure stays changed.
            e.printStackTrace();
            mDirtyRect.setEmpty();
            return mDirtyRect;
        }
        
        return mDirtyRect;
    }
    public void strokeFinish()
    {
    	mBrush.endStroke();
    }

        
    /*
     * when you want to reuse or redraw many times 
     * with context canvas, 
     * call this function to compose strokepath better
    */
    public void composeStrokePath()
    {
        // Rebuilds only when the path holds nothing, as on a fresh Stroker after loadStroke, by
        // chaining every recorded segment from the first point.
        if(mStrokePath.isEmpty() == true)
        {
            mStrokePath.reset();
            mStrokePath.moveTo(mFirstPoint.x, mFirstPoint.y);
            
            for(Iterator<PathQuadTo> i = this.mQuadToPaths.iterator(); i.hasNext(); )
            {
                PathQuadTo quadto = i.next();
                mStrokePath.quadTo(quadto.cp.x, quadto.cp.y, 
                                    quadto.p2.x,quadto.p2.y);
            }
        }
    }
    
    /*
     * @ call strokeFrom, strokeTo, strokeFinish first to create paths
     */
    public Rect draw(Canvas canvas)
    {
        // Draws the stored path in one call; the segments' brush data is not restored on this
        // branch.
        if(mBrush.mMustRedrawWholeStrokePath == true)
        {
        	Rect dirtyRect = mBrush.drawStroke(canvas, mStrokePath);
        	if(dirtyRect == null)
        		return null;
        	else
        		mDirtyRect.set(dirtyRect);
        }
        else
        {
            Iterator<PathQuadTo> i = this.mQuadToPaths.iterator();
            // replayStrokeTo returns mDirtyRect itself, so the segments are joined in a rect of
            // their own.
            Rect strokeRect = new Rect();
            // Replay restarts at the first point so that each segment begins where the previous
            // one ended.
            mStartPoint.set(mFirstPoint);
            
            while(i.hasNext() == true)
            {
                PathQuadTo quadto = i.next();
                Rect dirty = replayStrokeTo(canvas, quadto);
                // A segment whose draw returned null adds nothing; with no segments the result is
                // an empty rectangle.
                if(dirty != null)
                	strokeRect.union(dirty);
            }
            mDirtyRect.set(strokeRect);
        }
        return mDirtyRect;
    }

    /* draw independent strokes but same brush, 
     * eg. one letter composed by many strokes,
     */
    public void initReplay()
    {
        // Call this before a series of replayStrokeTo calls so that the first segment starts at
        // the first point and whole-path brushes begin with a fresh path.
        mStrokePath.reset();
        mStrokePath.moveTo(mFirstPoint.x, mFirstPoint.y);
        mStartPoint.set(mFirstPoint);        
    }
    public Rect replayStrokeTo(Canvas canvas, PathQuadTo quadto)
    {
        dumpQuadTo(0, quadto);
        // Same two path modes as strokeTo, but the segment comes from the record.
        if(mBrush.mMustRedrawWholeStrokePath != true)
        {
            mStrokePath.reset();
            mStrokePath.moveTo(mStartPoint.x, mStartPoint.y);
            mStrokePath.quadTo(quadto.cp.x, quadto.cp.y, 
                                quadto.p2.x,quadto.p2.y);
        }
        else
        {
        	mStrokePath.quadTo(quadto.cp.x, quadto.cp.y, 
                    quadto.p2.x,quadto.p2.y);        	
        }
        // Start advances before drawing, so the next replayed segment chains on even if this draw
        // returns null.
        mStartPoint.set(quadto.p2.x,quadto.p2.y);
        // Restoring the recorded state before drawing makes the brush draw this segment as it was
        // drawn live.
        mBrush.restoreBrush(quadto.brushData);
        Rect dirtyRect = mBrush.drawStroke(canvas, mStrokePath);
        if(dirtyRect == null)
        {
        	return null;
        }
        else
        {
        	mDirtyRect.set(dirtyRect);
            MyDbgLog(TAG, "replay stroke to " + mDirtyRect.toString());
            return mDirtyRect;
        }
    }
    /**
     * Draws one segment from points the caller gives, without reading or moving mStartPoint; for
     * whole-path brushes the start point is ignored and the curve is appended to the existing
     * path.
     */
    public Rect replayStrokeTo(Canvas canvas, 
                    Point start, Point ctrl, Point end, float[] brushData)
    {
        if(mBrush.mMustRedrawWholeStrokePath != true)
        {
            mStrokePath.reset();
            mStrokePath.moveTo(start.x, start.y);
            mStrokePath.quadTo(ctrl.x, ctrl.y, 
                                end.x,  end.y);
        }
        else
        {
            mStrokePath.quadTo(ctrl.x, ctrl.y, 
                                 end.x,  end.y);
        }
        mBrush.restoreBrush(brushData);
        Rect dirtyRect = mBrush.drawStroke(canvas, mStrokePath);
        if(dirtyRect == null)
            return null;
        
        mDirtyRect.set(dirtyRect);
        MyDbgLog(TAG, "replay stroke to " + mDirtyRect.toString());
        return mDirtyRect;
    }
    
    private void dumpQuadTo(int step, PathQuadTo quad)
    {
    }
    
    /**
     * Works on the stroke argument, not on this object. Layout: brush style, size and color, then
     * segment count, first point, then each segment; loadStroke reads it back in the same order.
     */
    public void storeStoke(Stroker stroke, DataOutputStream dos)
        throws IOException
    {
        Brush brush = stroke.getBrush();
        storeBrushInfo(brush, dos);
        
        // store size
        int segCount = stroke.mQuadToPaths.size();
        // The count precedes the segments so that the loader knows how many to read.
        dos.writeInt(segCount);
        
        // store start point
        storePoint(stroke.getStartPoint(), dos);
        
        // store strokeSeg
        for(Iterator<PathQuadTo> i = stroke.mQuadToPaths.iterator(); i.hasNext(); )
        {
            PathQuadTo quadto = i.next();
            storeStrokeSeg(quadto, dos);
        }
    }
    public void loadStroke(Stroker stroke, DataInputStream dis)
        throws IOException
    {
        // load brush
        int brushStyle = dis.readInt();
        // Style, size and color are read in the order storeBrushInfo writes them.
        Brush brush = Brush.createBrush(brushStyle);
        brush.setSize(dis.readFloat());
        brush.setColor(dis.readInt());
        stroke.setBrush(brush);
        
        // load strokeSeg count
        int count = dis.readInt();
        
        // load startPoint
        Point p = stroke.getStartPoint();
        loadPoint(p, dis);
        
        // load strokeSeg
        for(int i=0; i< count; i++)
        {
            PathQuadTo quadto = new PathQuadTo();
            // The stream stores no length per segment, so each segment reads exactly
            // mBrushArchiveDataSize floats; stored arrays of any other length shift every later
            // field.
            loadStrokeSeg(quadto, brush.mBrushArchiveDataSize, dis);
            stroke.addQuadTo(quadto);
        }
        
        // The brush is prepared after loading, and whole-path brushes get their path composed so
        // draw can paint it in one call.
        brush.prepareBrush();
        if(brush.mMustRedrawWholeStrokePath == true)
        {
          // compose strokePath
          stroke.composeStrokePath();
        }
    }
    
    public void storeBrushInfo(Brush brush, DataOutputStream dos)
        throws IOException
    {
        dos.writeInt(brush.mBrushStyle);
        dos.writeFloat(brush.mBrushSize);
        dos.writeInt(brush.mBrushColor);
    }
    
    public void storePoint(Point p, DataOutputStream dos)
        throws IOException
    {
       // Each float takes four bytes, x before y.
       dos.writeFloat(p.x); 
       dos.writeFloat(p.y); 
    }    
    public void loadPoint(Point p, DataInputStream dis)
        throws IOException
    {
        p.x = dis.readFloat();
        p.y = dis.readFloat();
    }

    public void storeStrokeSeg(PathQuadTo seg, DataOutputStream dos)
                            throws IOException
    {
        storePoint(seg.cp, dos);
        storePoint(seg.p2, dos);
        
        // A null array writes nothing after the points; a non-null one writes its full length.
        if(seg.brushData != null)
        {
            int dataSize = seg.brushData.length;
            for(int i=0; i< dataSize; i++)
            {
                dos.writeFloat(seg.brushData[i]);
            }
        }
    }
    public void loadStrokeSeg(PathQuadTo quadto,
                                 int brushDataSize,
                                 DataInputStream dis)
    throws IOException
    {
        loadPoint(quadto.cp, dis);
        loadPoint(quadto.p2, dis);
        
        // A size of zero or less reads no floats and leaves brushData null.
        if(brushDataSize > 0)
        {
            float []brushData = new float[brushDataSize];
            for(int i=0; i< brushDataSize ; i++)
                brushData[i] = dis.readFloat();
            quadto.brushData = brushData;
        }
    }
    
}
