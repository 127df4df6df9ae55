/*
 * Logs the screen size, then starts NoteListActivity and finishes itself, so it sets no layout of
 * its own. getDisplayMetrics formats the application's display metrics as text, and
 * showFreeVersionIntro shows an intro dialog that only its OK button closes.
 */
package com.syvanex.myletter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.syvanex.mobile.notelist.NoteListActivity;

public class MyLetter extends Activity 
{
	private String TAG = "LetterMMS";
    /**
     * Empty body, so the calls made to it produce no output.
     */
    private void MyDbgLog(String tag, String msg)
    {
    }

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Only logs the sizes; nothing is stored.
		getScreenSize();
		// set NoteListActivity
        Intent intent = new Intent();
        // An explicit intent naming the class, so no intent resolution is involved.
        intent.setClass(this, NoteListActivity.class);
        startActivity(intent);
        // Finishing right after starting the list activity takes this activity off the back stack,
        // so Back from the list does not return here.
        this.finish();
	}
	
	private void getScreenSize()
	{ 
	  WindowManager wm = getWindowManager(); 
	  Display dis = wm.getDefaultDisplay(); 
	  // Width and height of the default display, in pixels.
	  int width = dis.getWidth(); 
	  int height = dis.getHeight(); 
	  MyDbgLog(TAG, "w, h pixels " + width + " " + height); 
	  
	  MyDbgLog(TAG, getDisplayMetrics(MyLetter.this));
	} 
	
	public String getDisplayMetrics(Context cx) {
		String str = "";
		// Metrics come from the resources of the application context of cx.
		DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density; 
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		
		// Builds five newline-ended lines: width, height, density, x dpi and y dpi.
		str += "The absolute width:" + String.valueOf(screenWidth)
				+ "pixels\n";
		str += "The absolute heightin:" + String.valueOf(screenHeight)
				+ "pixels\n";
		str += "The logical density of the display.:"
				+ String.valueOf(density) + "\n";
		str += "X dimension :" + String.valueOf(xdpi) + "pixels per inch\n";
		str += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch\n";
		
		return str;
	}
	
	
	private void showFreeVersionIntro()
	{
		String freeVersionIntro = "MyLetter is a FREE app for you to create your handwriting " +
			"notes, letter, MMS etc. \n\n" + 
			"It has Ads showing at the bottom. You may kindly support my development by clicking the Ads. " +
			"It will hide the Ads bar for current session, hereby you get bigger canvas to compose your writing." +
			"\n\n" +
			"This upgrade version adds:\n" +
			"\t1. save your preference\n" +
			"\t2. hide ads for this session if you click ads \n" +
			"\t3. fix auto-input timer bug\n" +
			"\t4. refine menu to ease the use\n\n"+ 
			"More features in plan\n" +
			"\t1. Save/load letter for later on edit\n" +
			"\t2. Gallery/List of letters\n"+
			"\t3. color of font\n"+
			"\t4. etc...\n\n";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("MyLetter");
		// Being non-cancelable, the dialog ignores Back and outside touches; the OK handler
		// cancels it.
		builder.setMessage(freeVersionIntro)
		       .setCancelable(false)
		       .setPositiveButton("OK", 
		    		   new DialogInterface.OnClickListener() 
		    		   {
		    	            public void onClick(DialogInterface dialog, int id) 
		    	            {
		    	                 dialog.cancel();
		    	            }
		    	       });
		AlertDialog alert = builder.create();
        alert.show();
	}
}
