/*
 * One quadratic stroke segment: control point cp, end point p2 and optional brush-state floats.
 * The two-point constructor copies the coordinates into its own Point objects.
 */
package com.syvanex.mobile.stroke;

public class PathQuadTo
{
    public Point cp, p2;
    public float    []brushData; 

    public PathQuadTo(Point pctrol, Point ep)
    {
        cp = new Point();
        p2 = new Point();
        brushData = null;

        cp.set(pctrol);
        p2.set(ep);
    }
    public PathQuadTo()
    {
        cp = new Point();
        p2 = new Point();
        brushData = null;
    }
    public void storeBrushData(float [] data)
    {
        brushData = data;
    }
    
}
