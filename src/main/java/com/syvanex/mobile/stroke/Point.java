/*
 * A mutable float x/y pair. The set methods copy coordinates in, and equals compares both
 * coordinates exactly.
 */
package com.syvanex.mobile.stroke;

public class Point
{
    public float x, y;
    public Point(float ax, float ay)
    {
        x = ax;
        y = ay;
    }

    public Point()
    {
    }

    public void set(Point p)
    {
        x = p.x;
        y = p.y;
    }
    public void set(float ax, float ay)
    {
        x = ax;
        y = ay;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        Point p = (Point)obj;
        return (p.x == x && p.y == y); 
    }
    
}
