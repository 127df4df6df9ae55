package com.syvanex.mobile.brush;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Point  implements Externalizable{
	 /** X-point */
    public float x;
    /** Y-point */
    public float y;
    
    public Point(float x, float y) {
	this.x = x;
	this.y = y;
    }

    /**
     * Externalizable needs a public no-argument constructor to rebuild the object before
     * readExternal.
     */
    public Point() {

    }

    /**
     * Exact float comparison. Null or a non-Point argument is not equal.
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof Point)) return false;
	Point anotherPoint = (Point) obj;

	if (anotherPoint.x == this.x && anotherPoint.y == this.y) return true;
	return false;
    }

    /**
     * Adding 0 turns -0 into 0, which equals treats as the same coordinate.
     */
    public int hashCode() {
	return 31 * Float.floatToIntBits(x + 0.0f) + Float.floatToIntBits(y + 0.0f);
    }
    
    public void readExternal(ObjectInput o) throws IOException,
			ClassNotFoundException {
		// Must read in the same order writeExternal writes, x then y.
		x = o.readFloat();
		y = o.readFloat();
	}

    public void writeExternal(ObjectOutput o) throws IOException {
		o.writeFloat(x);
		o.writeFloat(y);
	}
}
