/*
 * Models one entry of handwritten text: a space, a line break or a written glyph made of strokes,
 * with the height it was captured at and its bounding box. Factory methods set the type, and for
 * glyphs also the strokes, capture height and input mode. drawChar resizes each stroke's brush
 * from the ratio of target height to capture height and draws it, and measureLength gives the
 * horizontal advance at a given line height. storeChar and loadChar write and read the same field
 * order through data streams, with a version int first and glyph data only for the glyph type, so
 * the two must be changed together.
 */
package com.syvanex.mobile.mychar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.syvanex.mobile.stroke.Stroker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class HandWritingCharacter {
    private final static int VERSION = 1;
    /**
     * Type codes kept in mType and written to streams; the code compares them with == only, so
     * they act as distinct values, not combinable flags.
     */
    public static int SPACE =0x0010;
    public static int NEWLINE  = 0x00020;
    public static int CHAR  = 0x0030;
    /// font style
    public static int BOLD =0x0100;
    public static int NORMAL=0x0200;
    
    /**
     * Strokes of a glyph; the space and newline factories leave it null, which is why drawChar and
     * storeChar touch it only for the CHAR type.
     */
    private ArrayList<Stroker> mStrokeList;
    
    public int mType ;
    /**
     * Bounding box in capture coordinates; its width gives the advance in measureLength and its
     * left edge is the origin X.
     */
    private Rect mBound = new Rect();
    private float mDensityX;
    private float mDensityY;
    /**
     * Height of the writing area when the glyph was captured; drawChar and measureLength divide by
     * it, so a CHAR with zero height gives an infinite or NaN scale.
     */
    private float mHeight;
    //! the y of the origin of pad when it input
    public int mOrigY=0;
    //! the input method which was used to write the character
    public int mInputMode;
    
    public int mGlyphTop;
    public int mGlyphLeft;
    
    //! the image of this character(hand writing pattern) for display, and update
    public Bitmap mGlyph;
    
    public static HandWritingCharacter createSpaceChar() {
        HandWritingCharacter c = new HandWritingCharacter();
        c.mType = SPACE;
        return c;
    }
    
    public static HandWritingCharacter createNewLineChar() {
        HandWritingCharacter c = new HandWritingCharacter();
        c.mType = NEWLINE;
        return c;
    }
    
    /**
     * The stroke list is kept by reference, and the bound stays empty until setBound is called.
     */
    public static HandWritingCharacter createChar(ArrayList<Stroker> strokeList,
            float height,int inputMode) {
        HandWritingCharacter c = new HandWritingCharacter();
        c.mType = CHAR;
        c.mStrokeList = strokeList;
        c.mHeight = height;
        c.mInputMode = inputMode;        
        return c;
    }
    
    public void setType(int type) {
        mType = type;
    }
    
    public int getType() {
        return mType;
    }
    
    public void setStrokeList(ArrayList<Stroker> list) {
        mStrokeList = list;
    }
    
    public ArrayList<Stroker> getStrokeList() {
        return mStrokeList;
    }
    
    public Rect getBound() {
        // Returns the internal rectangle itself, so changes made by the caller alter this
        // character's bound.
        return mBound;
    }
    
    public void setBound(Rect bound) {
        // Copies the values into the owned rectangle, so later changes to the argument don't
        // affect this character.
        mBound.set(bound);
    }
    
    public void setHeight(float h) {
        mHeight = h;
    }
    
    public float getHeight() {
        return mHeight;
    }
        
    public int getOriginX() {
        return mBound.left;
    }
    
    public int getOriginY() {
    	return mOrigY ;
    }
    
    public void drawChar(Canvas  canvas, float fontSize, 
            float x, float y, float drawToHeight, Rect dirtyRect) {
        if (mType == CHAR) {
        	// Example: captured at height 300 and drawn at 60 gives scale 0.2, so a fontSize of 4
        	// becomes a brush size of 20 in capture units.
        	float scale = drawToHeight/mHeight;
        	float brushSize =  fontSize/scale;
        	Stroker stroke;
            
            for(int i =0; i < mStrokeList.size(); ++i) {
                stroke = mStrokeList.get(i);
                // Each brush is resized and re-prepared before its stroke is drawn, because the
                // size depends on this call's scale.
                stroke.getBrush().setSize(brushSize);
                stroke.getBrush().prepareBrush();               
                stroke.draw(canvas);

            }
            
        }
        
    }
    
    public float measureLength(float drawToHeight) {
        float rv ;
        if (mType == SPACE) {
            rv = drawToHeight/3.0f;
        }
        else if (mType == NEWLINE) {
            rv = 0.0f;  
        }
        else {
            // Example: bound width 150 captured at height 300 and drawn at 60 gives scale 0.2 and
            // an advance of 30.
            float scale = drawToHeight/mHeight;
            float originWidth = mBound.width();            
            rv = scale * originWidth;
        }
        
        return rv;
    }
    
    public void storeChar(DataOutputStream dout)  throws IOException {
        // Record layout: version, type, then for CHAR the input mode, origin Y, two densities,
        // height, bound, stroke count and each stroke; loadChar reads in exactly this order.
        dout.writeInt(VERSION);
        dout.writeInt(mType);
        if (mType == CHAR) {
            Stroker stroke;
            dout.writeInt(mInputMode);
            dout.writeInt(mOrigY);
            dout.writeFloat(mDensityX);
            dout.writeFloat(mDensityY);
            dout.writeFloat(mHeight);
            // The bound goes out as left, right, top, bottom, not the usual left, top, right,
            // bottom, and loadChar must match it.
            dout.writeInt(mBound.left);
            dout.writeInt(mBound.right);
            dout.writeInt(mBound.top);
            dout.writeInt(mBound.bottom);
            dout.writeInt(mStrokeList.size());
            for(Iterator<Stroker> it = mStrokeList.iterator(); it.hasNext();) {
                stroke = it.next();
                stroke.storeStoke(stroke, dout);
                
            }
        }
        
    }
    
    public void loadChar(DataInputStream din) throws IOException {
        // The version is read to keep the stream aligned but isn't checked.
        int version = din.readInt();
        mType = din.readInt();
        if (mType == CHAR) {
            Stroker stroke;
            mInputMode = din.readInt();
            mOrigY = din.readInt();
            mDensityX = din.readFloat();
            mDensityY = din.readFloat();
            mHeight = din.readFloat();
            mBound.left= din.readInt();
            mBound.right = din.readInt();
            mBound.top = din.readInt();
            mBound.bottom = din.readInt();
            int storkeCount = din.readInt();           
            // Loaded strokes are appended, so loading into a character that already has strokes
            // keeps the old ones in front.
            if (mStrokeList == null) {
                mStrokeList = new ArrayList<Stroker>();
            }
                     
            for (int i = 0 ; i< storkeCount; ++i  ){
                stroke = new Stroker();
                stroke.loadStroke(stroke, din);
                mStrokeList.add(stroke);
            }            
        }        
    }

}
