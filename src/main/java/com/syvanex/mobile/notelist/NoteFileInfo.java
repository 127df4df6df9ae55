/*
 * Holds one list row's note name, header bitmap and time text.
 */
package com.syvanex.mobile.notelist;

import android.graphics.Bitmap;

public class NoteFileInfo {
	public String mName;
	public Bitmap mHeaderBitmap;
	public String mTime;
	
}
