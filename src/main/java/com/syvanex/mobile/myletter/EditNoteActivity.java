/*
 * Implements a handwriting letter editor: touches on the input pad are drawn as strokes into a
 * Painting, and the finished strokes are turned into a HandWritingCharacter that is appended to a
 * Notes document and painted by a NotePadView inside a ScrollView. The activity switches between
 * edit mode, where the pad and tool bar are shown, and view mode, where they are hidden and the
 * note is saved. Three background threads share fields with the UI thread. A listen timer counts
 * down idle time and posts to mHandler so that a character is appended automatically. A blink
 * thread toggles the cursor, and an ads thread reveals the ad view after a delay. Timer and theme
 * settings are restored in onCreate before Notes is built and are written back in onStop.
 */
package com.syvanex.mobile.myletter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.syvanex.mobile.brush.Brush;
import com.syvanex.mobile.colorpicker.StaticColorPicker;
import com.syvanex.mobile.file.ImageManager;
import com.syvanex.mobile.mychar.HandWritingCharacter;
import com.syvanex.mobile.notelist.NoteListActivity;
import com.syvanex.mobile.notes.Notes;
import com.syvanex.mobile.notes.Theme;
import com.syvanex.mobile.painting.Painting;
import com.syvanex.mobile.stroke.Stroker;
import com.syvanex.myletter.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Input pad responsible for caching user input, and composing the handwriting
 * strokes.
 * Notes is the one to responsible for drawing and displaying the characters
 * composed.
 */
public class EditNoteActivity extends Activity 
    implements View.OnTouchListener, View.OnClickListener{
	
	private String TAG = "EditNoteActivity";
	
	//UI
	InputPadView mInputPad;
	/**
	 * Off-screen painting that holds the strokes of the character being written; the touch
	 * handler, the slide methods, appendChar and the listen-timer thread all read or change it.
	 */
	Painting mInputPadCanvas;
	/**
	 * Horizontal shift of the pad's drawing origin, kept at zero or below by both slide methods;
	 * touch points are shifted by its inverse so strokes stay in unshifted canvas coordinates.
	 * mInputPadOrigY is never changed here and stays 0.
	 */
	int mInputPadOrigX = 0;
	int mInputPadOrigY = 0;
	//NotePad
	NotePadView mNotePadView;
	ScrollView mNotePadScroller;
	private Notes mNotes;
    
    // Note mode, view or edit
    private static final int EDIT_MODE = 0x0010;
    private static final int VIEW_MODE = 0x0020;
    /**
     * Holds EDIT_MODE or VIEW_MODE once onCreate has run; startEditNote and finishEditNote set it,
     * and onPrepareOptionsMenu and loadContentView read it.
     */
    private int mNoteMode = 0;
    
    /**
     * Replaced by the stored preference in restorePreference before Notes is constructed with it.
     */
    private int mPreferenceTheme = Theme.THEME_MAPLE_PAPER;
    
    private boolean mAdmobClicked = false;
    /**
     * 1 * 60000 ms, one minute; unhideAds clears mAdmobClicked once this long has passed since the
     * last recorded ad click.
     */
    private long ADS_TIMEOUT_THREASHOLD = 1*60000;
    
    // Dialog
    ProgressDialog mProgressDialog;
	
	/**
	 * The display's scaledDensity, used to turn the fixed sizes in this class (48, 320, 45, 70,
	 * 100 and the brush size) into pixels.
	 */
	private float mScaleDensity;
	
	/**
	 * Loop flag of the listen-timer thread; stopListenTimer sets it before joining, and
	 * startListenTimer clears it before starting a new thread.
	 */
	private boolean mStopInputPad = false;
	
    // Brush config
    private int mPrefBackgroundColor = Color.argb(20, 255, 0, 0);
    private int mPrefBrushStyle = Brush.PenInkBrush;
    /**
     * Unscaled size; loadContentView multiplies it by mScaleDensity, so 7 becomes 10.5 px at
     * density 1.5.
     */
    private float mPrefBrushSize = 7;
    private int mPrefBrushColor = Color.RED;
    /**
     * Switched to Brush.ARTIST_MODE as soon as a colour is picked in the static colour picker.
     */
    private int mPrefBrushMode = Brush.KID_MODE;
    /**
     * Forced to Notes.FONT_MEDIUM in onCreate and applied through setFontMode.
     */
    private int mPreferenceFontMode;
    /**
     * Passed to HandWritingCharacter.createChar whenever appendChar composes a character.
     */
    private int mPreferenceInputMode;
    /**
     * Time in ms of the last counted ad click; it is persisted so that the one-minute window in
     * unhideAds also holds across sessions.
     */
    private long mPreferenceLastClickTime;

    // Scratch buffer for view locations on screen.
	int [] location = new int[2];
	
	//----------- CMD id for menu item selection
    private final int CMD_NEW = 1; 
    /**
     * Menu item ids; onOptionsItemSelected switches on them, so the ids added in
     * onPrepareOptionsMenu must stay distinct.
     */
    private final int CMD_EDIT = 2;
    private final int CMD_DONE = 3;
    private final int CMD_SAVE = 0;
    private final int CMD_SHARE = 50;
    private final int CMD_ABOUT = 20;
    private final int CMD_QUIT = 10;
    private final int CMD_SETTING = 30;
    private final int CMD_BRUSH_PICKER = 60;
    private final int CMD_GALLERY = 70;
    private final int CMD_TIMER = 71;
    final private int CMD_THEME = 80; 
	
	// Memo list view
    Button mAddNoteButton;
    Button mDoneButton;
    Button mMemoListButton;
    RelativeLayout mToolBar;
    Button mBackspaceButton;
    Button mSpaceButton;
    Button mNewLineButton;
    Button mColorButton;
    ImageView mAppendCharButton;
    Button mEditButton;
    ImageButton mZoomInButton;
    ImageButton mZoomOutButton;    
    ImageView mInputPadSlideRightButton;
    ImageView mInputPadSlideLeftButton;
    
    // Admob, my ads
    private AdView mAdmobAdsView;
    TextView mMyAds;
    
    
    // Handler to deal with message queued from the timer thread
    private Handler mHandler;
    
    // Handler to deal with ads messages.
    private Handler mAdsHandler;
    /**
     * Loads and saves notes, the title thumbnail and the image that shareNotes writes.
     */
    ImageManager mImageManager;
	
	// Timer listen to the finish write event
	private Dialog timerDialog;
	/**
	 * Id passed to showDialog by chooseAutomaticTimer and matched in onCreateDialog.
	 */
	private static final int DIALOG_AUTOMATIC_INPUT_TIMER = 1;
	private static final int DIALOG_FREE_VERSION_INTRO = 2;
	/**
	 * Null whenever no listen-timer thread is running; startListenTimer creates one only in that
	 * case, so at most one runs.
	 */
	private Thread mListenTimer;
	private boolean mIsTouchMoved;
	
	// For block point for better smooth stroking.
    // show touch movement within these area, le pass it.
	//   A short movement should not be caught as touchmove.    
	private float mX, mY;
	/**
	 * A move point is kept only if it differs from the last kept point by more than 6 px in x or
	 * in y.
	 */
	private static final float TOUCH_TOLERANCE = 6;
	
	/**
	 * Null while no blink thread runs; set by startCursorBlinkTimer and cleared by
	 * stopCursorBlinkTimer.
	 */
	Thread mCursorBlinkTimer;
	
	// Dirty region of the notes, filled by the notes on each change
	Rect mDirtyRect = new Rect();
	//---------------------------------------------------------------------------
	//----------- Action handler ----------------------------------------------
	//---------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyDbgLog(TAG, "onCreate");
		
		
		super.onCreate(savedInstanceState);
		
		// Both calls only produce debug output; their results are not kept.
		getScreenSize();
		getDisplayMetrics();
		mScaleDensity = getDisplayScaleDensity(); // Use this scale to display text with differnt font size in different screen.
		
	    // Window features must be requested before setContentView, which runs later in
	    // loadContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		// Must come before Notes is created, because mPreferenceTheme is passed to its constructor
		// and onResume relies on the auto-timer settings.
		restorePreference();
	    
	    mPreferenceFontMode = Notes.FONT_MEDIUM;
	    
	    mInputPadCanvas = new Painting();
	    mInputPadCanvas.setDensity(getDisplayScaleDensity());
	    
	    mNotes = new Notes(this, mPreferenceTheme);
	    
	    mNotes.setScaleDensity(getDisplayScaleDensity());
	    setFontMode();
	    
	    mImageManager = new ImageManager(this);
	    
	    // A stored note is loaded only when the "new" extra is false or absent and a "name" extra
	    // exists; it then opens in view mode. Otherwise the activity starts in edit mode with an
	    // empty note.
	    Intent intent = getIntent();
	    boolean isNew = intent.getBooleanExtra("new", false);
	    String name = intent.getStringExtra("name");
	    if(!isNew && name != null) {
	    	MyDbgLog(TAG, "onCreate, load note " + name);
	    	// Load note from file.
	    	mImageManager.loadNotesFromFile(mNotes, name);
	    	mNotes.mName = name;
	    	mNoteMode = VIEW_MODE;
	    } else {
	    	mNoteMode = EDIT_MODE;
	    }
	    
	    // Runs after the mode is chosen, because loadContentView ends by applying the edit or view
	    // state.
	    loadContentView();
		// Created on the main thread, so messages posted by the listen-timer thread are handled
		// there; appendChar then changes views only on the UI thread.
		mHandler = new Handler () {
			@Override
			public void handleMessage(Message m) {
				Bundle bundle = m.getData();
				boolean isTimerUp = bundle.getBoolean("TimerUp");
				if(isTimerUp) {	
					appendChar();
				}
			}			
		};
		// Receives the ads thread's single message, shows the ad view and drops the thread
		// reference so startMyAdsThread can create a new thread.
		mAdsHandler = new Handler () {
			@Override
			public void handleMessage(Message m) {
				Bundle bundle = m.getData();
				if(bundle.getInt("viz") == View.VISIBLE) {					
					MyDbgLog(TAG, "AdMob, set to visible");
					mAdmobAdsView.setVisibility(View.VISIBLE);
					mMyAdsThread = null;
				}
			}			
		};		
		
		// The timer dialog is requested on every creation, so the user is asked about automatic
		// input each time the editor opens.
		chooseAutomaticTimer();
	} // onCreate
	
	/**
	 * Inflates the layout for the current orientation and rebinds every view field and listener.
	 * It runs from onCreate and again on each rotation, so any state tied to views must be
	 * restored here.
	 */
	private void loadContentView() {
		if( isLandscape()) {
			Log.i("info", "landscape");
			setContentView(R.layout.memo_edit_land);
		} else {
			Log.i("info", "portrait");
			setContentView(R.layout.memo_edit_portrait);
		}
		
		// Notes
		// Set height and width after view presented, it can't be calculate till now.
		mNotes.mPageHeight = getDisplayHeight();
		mNotes.mPageWidth = getDisplayWidth();
		
		MyDbgLog(TAG, "notes w, h" + mNotes.mPageWidth + " " + mNotes.mPageHeight);
		// The cursor is recalibrated before the canvas is created because both depend on the page
		// size set just above.
		mNotes.calibrateCursorPosition();
		mNotes.createCanvas();
		
		// Input pad
        mInputPad = (InputPadView) findViewById(R.id.input_pad_cover);
        mInputPad.setOnTouchListener(this);
    	mInputPad.setFocusable(true);
    	mInputPad.setPadCanvas(mInputPadCanvas);
    	// The hint lines are derived from mNotes.mPageHeight, so this must follow the page size
    	// assignment.
    	setInputPadHintLine();
        mInputPadCanvas.createCanvas(getDisplayWidth(), getDisplayHeight());
        
    	// Notes pad
    	mNotePadView = (NotePadView) findViewById(R.id.note_pad_edit);
    	mNotePadView.setNotes(mNotes);
    	mNotePadScroller = (ScrollView) findViewById(R.id.note_pad_scroll);
        mNotePadView.setOnTouchListener(this);
        ViewGroup.LayoutParams params = mNotePadView.getLayoutParams();
        // The note pad starts at two display heights; updateNotePadLayout later grows or shrinks
        // it to fit the content.
        params.height = getDisplayHeight() *2;
        mNotePadView.setLayoutParams(params);
        
		// Brush config
        mInputPadCanvas.setBackgroundColor(mPrefBackgroundColor);
        mInputPadCanvas.setBrushStyle(mPrefBrushStyle);
        mInputPadCanvas.setBrushColor(mPrefBrushColor);
        mInputPadCanvas.setBrushSize(mPrefBrushSize * mScaleDensity);
        mInputPadCanvas.setBrushMode(mPrefBrushMode);
    	
		// Toolbar
        mAddNoteButton = (Button) findViewById(R.id.add_memo);
        mDoneButton = (Button) findViewById(R.id.finish_edit_button);
        mMemoListButton = (Button) findViewById(R.id.goto_memo_list);
        mBackspaceButton = (Button) findViewById(R.id.backspace_button);
        mSpaceButton = (Button) findViewById(R.id.space_button);
        mNewLineButton = (Button) findViewById(R.id.new_line_button);
        mColorButton = (Button) findViewById(R.id.color_button);
        mAppendCharButton = (ImageView) findViewById(R.id.append_char_button);
        mEditButton = (Button) findViewById(R.id.start_edit_button);
        mZoomInButton = (ImageButton) findViewById(R.id.zoom_in_button);
        mZoomOutButton = (ImageButton) findViewById(R.id.zoom_out_button);
        
        mZoomInButton.setOnClickListener(this);
        mZoomOutButton.setOnClickListener(this);

		// Inputpad hint button
        mInputPadSlideRightButton = (ImageView) findViewById(R.id.slide_right_button);
        mInputPadSlideLeftButton = (ImageView) findViewById(R.id.slide_left_button);
        
		// Buttons listener
		mAddNoteButton.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);
		mMemoListButton.setOnClickListener(this);
		mBackspaceButton.setOnClickListener(this);
		mSpaceButton.setOnClickListener(this);
		mNewLineButton.setOnClickListener(this);
		mColorButton.setOnClickListener(this);
		mAppendCharButton.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
		mInputPadSlideRightButton.setOnClickListener(this);
		mInputPadSlideLeftButton.setOnClickListener(this);
		

		mToolBar = (RelativeLayout) findViewById(R.id.tool_bar);
		
		// Admob
		mAdmobAdsView = (AdView) findViewById(R.id.ad);
		mAdmobAdsView.setAdListener(new AdMobAdsListener());
		mAdmobAdsView.setOnClickListener(this);
		mMyAds = (TextView)findViewById(R.id.my_ads);
		mMyAds.setOnClickListener(this);
		
		// Keeps the ads collapsed after a rotation if they were hidden before it.
		if(mHideAdsView) {
			hideAds();
		}
		
		// Reapplies the visibility of the pad, tool bar and edit/done buttons for the current mode
		// on the newly inflated views.
		if(mNoteMode == EDIT_MODE) {
			startEditNote();
		} else {
			finishEditNote();
		}
	}
	
	private void setFontMode() {
		if(mNotes != null) {
			mNotes.setFontMode(mPreferenceFontMode);
		} else {
			Log.w(TAG, "Note pad not exist");
		}		
	}

	/**
	 * Places the two guide lines from the page height minus two 48-unit bands. For example, with
	 * height 800 and density 1.5 the value becomes 800 - 72 - 72 = 656. Portrait then puts the
	 * lines at 656/4+20 = 184 and 656*3/4+20 = 512, and landscape at 30 and 492+10 = 502.
	 */
	private void setInputPadHintLine() {
		int height = mNotes.mPageHeight;
		height = (int) ((int) (height-48*getDisplayScaleDensity()) - 48*getDisplayScaleDensity());
		if(isLandscape()) {
			mInputPad.setHintline((int) (20*getDisplayScaleDensity()), height*3/4+10);
		} else {
			mInputPad.setHintline(height/4+20, height*3/4+20);
		}
	}
	
	/**
	 * Both helper threads are stopped and joined here, so none of them runs while the activity is
	 * paused; onResume starts them again.
	 */
	protected void onPause() {
		MyDbgLog(TAG, "onPause");
		super.onPause();
		stopListenTimer();
		stopCursorBlinkTimer();
	}
	
	protected void onResume() {
		MyDbgLog(TAG, "onResume");
		super.onResume();
		// The listen timer is restarted only when automatic input is enabled, while the blink
		// timer always restarts.
		if(mPreferenceEnableAutoTimer) {
			startListenTimer();
		}
		startCursorBlinkTimer();		
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MyDbgLog(TAG,"landscape now");
            loadContentView();
            
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            MyDbgLog(TAG,"protrait now");
            loadContentView();
        }
        
        mNotePadView.reDraw(null);
        
        updateNotePadLayout();
    }
	/**
	 * Returning true for both pads consumes the touch, which keeps the MOVE and UP events of the
	 * gesture coming to this listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		if(v.getId() == R.id.input_pad_cover) {
			// Touch on input pad
			onInputPadTouchEvent(event);
		} else if(v.getId() == R.id.note_pad_edit) {
			// Touch on notes pad
			onNotePadTouchEvent(event);
		} else {
			handled = false;
		}
		return handled;
	}
	
	/**
	 * Raw screen coordinates minus the view's screen position give view-local coordinates. Because
	 * the view scrolls inside mNotePadScroller, its screen position already includes the scroll.
	 * For example, raw y 500 with the view top at -300 gives y 800 in note coordinates. A down
	 * event moves the cursor there.
	 */
	private void onNotePadTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		mNotePadView.getLocationOnScreen(location);
		x = x - location[0];
		y = y - location[1];
		MyDbgLog(TAG, "notepad touch x, y = " + x + ", " + y);
		if(action == MotionEvent.ACTION_DOWN) {
			mNotepadX = x;
			mNotepadY = y;
			mIsTouchMoved = false;
			mNotes.moveCursorTo(x, y);
			mNotePadView.invalidate();
		} else if(action == MotionEvent.ACTION_MOVE) {
			mIsTouchMoved = true;			
		}
	}
    
    private int mNotepadX, mNotepadY;
    /*
     * Drop close points
     */
    private boolean neglectPoint(float x, float y) {
        boolean dropped = false;
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) { 
            mX = x;
            mY = y;
        } else {
            dropped = true;
            MyDbgLog(TAG, "drop point");
        }
        return dropped;
    }
	
	/**
	 * Converts the touch to canvas coordinates by removing the view's screen position and then the
	 * slide origin. With mInputPadOrigX = -100, a touch at view x 50 is stored at canvas x 150.
	 */
	private void onInputPadTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		Rect dirtyRect;
		Rect dirtyRectOnCurrentOrigin;
		mInputPad.getLocationOnScreen(location);
		x = x - location[0];
		y = y - location[1];
		x -= mInputPadOrigX;
		y -= mInputPadOrigY;
		
		// Every touch event restarts the idle countdown from the preferred duration, so automatic
		// input fires only after the pen has been still for that long.
		resetListenTimer();
		if(action == MotionEvent.ACTION_DOWN) {
			MyDbgLog(TAG, "touch down");
	        // Seeds neglectPoint's reference point so the first move is measured from the
	        // touch-down point.
	        mX = x;
	        mY = y;
			mInputPadCanvas.strokeFrom(x, y);
			// The slide and append buttons appear once writing starts; resetInputPad hides them
			// again.
			showInputPadHintButton();
		} else if(action == MotionEvent.ACTION_MOVE) {
			MyDbgLog(TAG, "touch move x=" + x + " y=" + y);
		    if(!neglectPoint(x, y)) {
		        try{
		            dirtyRect = mInputPadCanvas.strokeTo(x, y);
		            if(dirtyRect != null) {
		                // strokeTo reports the changed area in canvas coordinates, and it is
		                // shifted back into view coordinates before invalidation.
		                dirtyRectOnCurrentOrigin = translateRect(dirtyRect, mInputPadOrigX, mInputPadOrigY);
		                composeInputNotesLayer(dirtyRectOnCurrentOrigin);
		            }
		        } catch(NullPointerException ex) {
		            ex.printStackTrace();
		        }
		         
		    }
		} else if(action == MotionEvent.ACTION_UP) {
			MyDbgLog(TAG, "touch up x=" + x + " y=" + y);
			// The final point is passed to strokeEnd without the tolerance filter, so the stroke
			// always ends where the finger lifted.
			dirtyRect = mInputPadCanvas.strokeEnd(x, y);
			dirtyRectOnCurrentOrigin = translateRect(dirtyRect, mInputPadOrigX,mInputPadOrigY);
			composeInputNotesLayer(dirtyRectOnCurrentOrigin);
		} 
	}
	
	/**
	 * Records the region on the pad view and repaints only that part, or the whole view when the
	 * rect is null.
	 */
	private void composeInputNotesLayer(Rect dirtyRect) {			
        mInputPad.setDirtyRegion(dirtyRect);
        if(dirtyRect != null) {
            mInputPad.invalidate(dirtyRect);
        } else {
            mInputPad.invalidate();
        }
    }

    
    /**
     * A single reused Rect; each call of translateRect overwrites it, so the returned object must
     * not be kept across calls.
     */
    Rect translatedRect = new Rect();
    /**
     * Shifts a canvas-space rect by the current slide origin; for example, (10,20,50,60) with
     * mInputPadOrigX = -100 becomes (-90,20,-50,60).
     */
    private Rect translateRect(Rect src, int x, int y) {
        //returned dirty rect hasnt included origin x,y, so we need add them in last step
        translatedRect.set(src);
        translatedRect.left += mInputPadOrigX;
        translatedRect.right += mInputPadOrigX;
        translatedRect.top += mInputPadOrigY;
        translatedRect.bottom += mInputPadOrigY;
        return translatedRect;
    }

	private void updateComposition(Rect dirtyRect) {
		mInputPad.invalidate();
	}

	private void gotoMyAds() {
    	String uriString = "market://search?q=SamplePublisher";		
    	Uri uri = Uri.parse(uriString); 		
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri); 		
    	startActivity(intent);
	}
	
	// Handler for click actions
	public void onClick(View v) { 
		switch(v.getId()) {
		// Footer
        case R.id.goto_memo_list:
        	startEditNote();
        	break;
        case R.id.add_memo:
        	newNotes();
        	break;
        case R.id.finish_edit_button:
        	finishEditNote();
        	break;
        case R.id.start_edit_button:
        	startEditNote();
        	break;
        case R.id.ad:
        	// A click counts only after an ad has been received while ads were shown. It stores
        	// the time for unhideAds' one-minute check and collapses the ads.
        	if(mHasNewAdmobAds) {
	            mPreferenceLastClickTime = System.currentTimeMillis();
	            mAdmobClicked = true;
	            hideAds();
        	}
            MyDbgLog(TAG, "Admob  ad is clicked");
            break;
        case R.id.note_pad_edit:
        	notePadClicked();
        	break;
        case R.id.slide_left_button:
        	slideInputPadToLeft();
        	break;
        case R.id.slide_right_button:
        	slideInputPadToRight();
        	break;
        case R.id.append_char_button:
        	appendChar();
        	break;
        case R.id.backspace_button:
        	removeLastChar();
        	break;
        case R.id.space_button:
        	appendSpaceChar();
        	break;
        case R.id.new_line_button:
        	appendNewLineChar();
        	break;
        case R.id.color_button:
        	pickBrushStaticColor();
        	break;
        case R.id.zoom_in_button:
        	zoomIn();
        	break;
        case R.id.zoom_out_button:
        	zoomOut();
        	break; 
		}
	} 
	private void notePadClicked() {
		MyDbgLog(TAG, "note pad clicked");
		
	}

	//----------- interface for menu ---------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MyDbgLog(TAG, "onPrepareOptionsMenu");
		if(mNoteMode == VIEW_MODE) {
			menu.clear();
			menu.add(0, CMD_NEW, 0, "New").setIcon(R.drawable.ic_btn_new);
			menu.add(0, CMD_EDIT, 0, "Edit").setIcon(R.drawable.icon_edit);
			menu.add(0, CMD_SAVE, 0, "Save").setIcon(R.drawable.ic_btn_save);
			menu.add(0, CMD_SHARE, 0, "Share").setIcon(R.drawable.ic_btn_share);
			menu.add(0, CMD_THEME, 0, "Theme").setIcon(R.drawable.ic_btn_theme);
			menu.add(0, CMD_ABOUT, 0, "About").setIcon(R.drawable.ic_btn_about);
		} else {
			menu.clear();
			menu.add(0, CMD_DONE, 0, "Edit Done").setIcon(R.drawable.ic_btn_done);
			menu.add(0, CMD_TIMER, 0, "Timer Auto Input").setIcon(R.drawable.ic_clock);
		}
		
		
        return true;
    }
		
	/**
	 * Clears the note and its name, so the next save generates a new file name. It then resets the
	 * pad, shrinks the layout, scrolls to the top, redraws and enters edit mode. A second repaint
	 * is posted 50 ms later.
	 */
	private void newNotes() {
	    unhideAds();
	    mNotes.clear();
	    mNotes.mName = null;
		resetInputPad();
		updateNotePadLayout();
		mNotePadView.scrollTo(0, 0);
		mNotes.drawChars(null);
		mNotePadView.reDraw(null);
		
		startEditNote();
		mNotePadView.postInvalidateDelayed(50);
	}
	
	private boolean mIsNoteChanged = false;
	
	/**
	 * Writes only a non-empty note that changed since the last save. The file name is generated on
	 * the first save and reused later, and the title image is stored under the same name. Clearing
	 * the flag makes repeated calls do nothing until the next edit.
	 */
	public void saveNotes() {
	    if(!mNotes.isEmpty() && mIsNoteChanged) {
	        if(mNotes.mName == null) {
	            mNotes.mName = ImageManager.generateFileName();
	        }
	        mImageManager.saveNotesToFile(mNotes, mNotes.mName);
	        saveTitleImage();
	        mIsNoteChanged = false;
	    }
	}
	
	private Bitmap saveTitleImage() {
		// Save the title image of current note.	 
		int titleWidth = (int) (320* mScaleDensity);
		int titleHeight = (int) (45* mScaleDensity);
		Bitmap bitmap = Bitmap.createBitmap(titleWidth, titleHeight, Bitmap.Config.ARGB_8888);          	  
		Canvas canvas = new Canvas(bitmap);  
		mNotes.createTitleImage(canvas, titleWidth, titleHeight);
		mImageManager.saveTitleToFile(bitmap, mNotes.mName);
		return bitmap;			
	}
	
	private void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, "", "Zooming" + "...", true);
	}
	
	private void dismissProgressDialog() {
		mProgressDialog.dismiss();
	}
	
	/**
	 * The dialog is shown and dismissed within this one call on the calling thread, with the zoom,
	 * redraw and scroll in between.
	 */
	public void zoomIn() {
		showProgressDialog();
		mNotes.zoomIn();
		mNotes.reDraw();
		mNotePadView.invalidate();
		scrollToCursor();
		dismissProgressDialog();
	}
	
	public void zoomOut() {
		showProgressDialog();
		mNotes.zoomOut();
		mNotes.reDraw();
		mNotePadView.invalidate();
		scrollToCursor();
		dismissProgressDialog();
	}
	
	/**
	 * The chosen index is used for both Theme.mStyleNameList and Theme.mStyleList, so the two
	 * arrays must line up by position.
	 */
	public void selectTheme() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Pick brush");
	    builder.setItems(Theme.mStyleNameList, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            Toast.makeText(getApplicationContext(), Theme.mStyleNameList[item], Toast.LENGTH_SHORT).show();
	            setTheme(Theme.mStyleList[item]);
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Applies the theme stored in mPreferenceTheme to the note.
	 */
	public void setTheme() {
	    Theme theme = new Theme(this, mPreferenceTheme);
	    mNotes.setTheme(theme);
	}
	
	/**
	 * Overrides Activity.setTheme(int), so any call of setTheme(int) on this activity changes the
	 * note paper instead of a window style. The note is marked changed so the new theme is saved
	 * with it.
	 */
	@Override
	public void setTheme(int theme) {
	    mPreferenceTheme = theme;
	    mIsNoteChanged = true;
	    setTheme();
	    mNotes.reDraw();
        mNotePadView.postInvalidate();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    MyDbgLog(TAG,"onOptionsItemSelected");
		switch(item.getItemId()) {
		case CMD_NEW:
			newNotes();
			break;
		case CMD_EDIT:
			startEditNote();
			break;			
		case CMD_DONE:
			finishEditNote();
			break;
		case CMD_ABOUT:
			showAbout();
			break;
		case CMD_SAVE:
		    saveNotes();
			break;
		case CMD_TIMER:
			chooseAutomaticTimer();
			break;
		case CMD_SHARE:
		    shareNotes();
		    break;
		case CMD_THEME:
		    selectTheme();
		    break;
		}
		// The superclass result is returned for every item, whether or not it was handled above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Scrolls to the top and returns the note bitmap cropped to the content height plus a 100 px
	 * margin when that is smaller. For example, a 1600 px bitmap holding 700 px of notes is
	 * cropped to 800 px.
	 */
	private Bitmap getProperSizeNoteBitmap() {
        mNotes.moveToTop();
        mNotePadView.scrollTo(0, 0);
        Bitmap bitmap = mNotes.getBitmap();
        int realHeight = mNotes.getNotesHeight()+100;
        if(realHeight < bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), realHeight);
        }
        return bitmap;
	}
	
	/**
	 * The listener is registered before saveImage is called, so it is in place when the share
	 * image has been written. The callback then sends the image's uri as a PNG through a chooser.
	 * Nothing happens for an empty note.
	 */
	private void shareNotes() {
	    if(!mNotes.isEmpty()) {
	        mImageManager.setImageSavedListener(
	                new ImageManager.OnImageSavedListener(){    
                        public void onImageSaved(){
                            Uri uri = mImageManager.getUri();
                            if(uri == null) {
                                MyDbgLog(TAG, "fail to get uri");
                            }
                            MyDbgLog(TAG, "share notes");
                            Intent intent = new Intent();  
                            intent.setAction(Intent.ACTION_SEND);  
                            intent.setType("image/png");  
                            intent.putExtra(Intent.EXTRA_STREAM, uri);      
                            startActivity(Intent.createChooser(intent, "Share notes via"));  
                        }
                });	        
	        Bitmap bitmap = getProperSizeNoteBitmap();
            if(bitmap != null) {
                mImageManager.saveImage(bitmap, "share", false);  
            }	  		      
	    }
	}
	
	private void addMemo() {
	}

	/**
	 * Shows the pad and tool bar on a cleared pad and swaps the edit and done buttons.
	 */
	private void startEditNote() {
		MyDbgLog(TAG, "start edit note");
		mNoteMode = EDIT_MODE;
		showInputPad();
		resetInputPad();
		showToolBar();
		mEditButton.setVisibility(View.INVISIBLE);
		mDoneButton.setVisibility(View.VISIBLE);		
	}	
	
	/**
	 * Hides the editing UI, clears the pad, hides the cursor and saves last. When a loaded note is
	 * opened in view mode, mIsNoteChanged is still false, so nothing is written.
	 */
	private void finishEditNote() {
		MyDbgLog(TAG, "finish edit note");
		mNoteMode = VIEW_MODE;
		hideInputPad();
		hideToolBar();
		resetInputPad();
		mNotePadView.invalidate();
		mNotes.hideCursor();
		mEditButton.setVisibility(View.VISIBLE);
		mDoneButton.setVisibility(View.INVISIBLE);
		saveNotes();
	}
	
	private void showInputPad() {
		mInputPad.setVisibility(View.VISIBLE);
	}
	
	private void hideInputPad() {
		mInputPad.setVisibility(View.INVISIBLE);
	}
	
	private void showInputPadHintButton() {
		mInputPadSlideLeftButton.setVisibility(View.VISIBLE);
		mInputPadSlideRightButton.setVisibility(View.VISIBLE);
		mAppendCharButton.setVisibility(View.VISIBLE);
	}

	private void hideInputPadHintButton() {
		mInputPadSlideLeftButton.setVisibility(View.INVISIBLE);
		mInputPadSlideRightButton.setVisibility(View.INVISIBLE);
		mAppendCharButton.setVisibility(View.INVISIBLE);
	}

	
	private void showToolBar() {
		mToolBar.setVisibility(View.VISIBLE);
	}
	
	private void hideToolBar() {
		mToolBar.setVisibility(View.INVISIBLE);
	}
	
	/*
	 * Slide to left, show uncovered strocks in the right part of pad.
	 */
	private void slideInputPadToLeft() {
		if(!isNoNewChar()) {
		    // The countdown is paused so the slide is not taken as idle time.
		    pauseListenTimer();
			MyDbgLog(TAG, "slideInputPadToLeft");
			
			int visibleLen;
			if(isLandscape()) {
				// Landscape, input pad is wider, use a longer visible length
				visibleLen = 100;
			} else {
				visibleLen = 70;
			}
			visibleLen = (int) (visibleLen * mScaleDensity);
			
			MyDbgLog(TAG, "right edge " + mInputPadCanvas.mBoundRect.right);
			mInputPadOrigX = visibleLen - mInputPadCanvas.mBoundRect.right;
			if(mInputPadOrigX > 0) {
			    mInputPadOrigX  = 0;
			}
	        MyDbgLog(TAG, "right edge " + mInputPadCanvas.mBoundRect.right + " origx " + mInputPadOrigX);
			if(mInputPadOrigX > 0) {
				Log.w(TAG, "wrongly slide inputpad left");
				mInputPadOrigX = 0;
			} else {
	            // Background and hint lines are drawn with a zero translation so they stay fixed
	            // on the pad; only the strokes are redrawn at the shifted origin.
	            mInputPadCanvas.translate(0, 0);
	            mInputPadCanvas.drawBackground();
	            mInputPad.drawInputPadHintLine(mInputPadCanvas.getCanvas());
	            mInputPadCanvas.translate(mInputPadOrigX, mInputPadOrigY);

				mInputPadCanvas.reDrawAllStrokes();
				updateComposition(null);
				// After sliding, the user gets 1500 ms to continue writing before automatic input
				// fires.
				resetListenTimer(1500);
				resumeListenTimer();
			}
			
		}
	}
	
	/**
	 * Moves the view of the strokes back by a fixed 160 or 80 px, which is not scaled by density,
	 * and clamps the origin at 0. For example, -295 + 80 gives -215, while -50 + 80 gives 30,
	 * which becomes 0.
	 */
	private void slideInputPadToRight() {
		if(!isNoNewChar()) {
		    pauseListenTimer();
			if(isLandscape()) {
				mInputPadOrigX += 160; // scroll to right
			} else {
				mInputPadOrigX += 80; // scroll to right
			}
			if(mInputPadOrigX > 0) {
			    mInputPadOrigX  = 0;
			}
			if(mInputPadOrigX > 0) {
				Log.w(TAG, "wrongly slide inputpad right");
				mInputPadOrigX = 0;
			} else {			    
			    mInputPadCanvas.translate(0, 0);
			    mInputPadCanvas.drawBackground();
			    mInputPad.drawInputPadHintLine(mInputPadCanvas.getCanvas());
	            mInputPadCanvas.translate(mInputPadOrigX, mInputPadOrigY);

				mInputPadCanvas.reDrawAllStrokes();
				updateComposition(null);
				resetListenTimer(1500);
				resumeListenTimer();
			}
			
		}
	}
	
	/*
	 * If no new char has been written on input pad, nothing need to be done, try to slide input pad,
	 * or change mode.
	 */
	private boolean isNoNewChar() {
		return (mInputPadCanvas.getStrokeList().isEmpty());
	}
	
	/**
	 * Used by the append button and by the timer handler. It builds a character from the pad's
	 * strokes, line height and origin Y, and clips it with the strokes' bounding rect. Notes
	 * appends it and fills mDirtyRect with the changed area, which is then drawn and repainted. It
	 * returns false when the pad is empty.
	 */
	private boolean appendChar() {
		mIsNoteChanged = true;
		MyDbgLog(TAG, "appendChar");
		if(isOutOfNotePad()) {
			Toast.makeText(getApplicationContext(), "Exceed letter length", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Get the character the user written and append to notes.
		ArrayList<Stroker> strokes = mInputPadCanvas.getStrokeList();
		if(strokes.isEmpty()) {
			// No strokes, nothing to append
			return false;
		} else {
			// strokes have been written
			HandWritingCharacter ch = HandWritingCharacter.createChar(strokes, mInputPad.getLineHeight(), mPreferenceInputMode);
			ch.mOrigY = mInputPad.getOrigY();
			ch.setBound(mInputPadCanvas.mBoundRect);
            mNotes.appendChar(ch, mDirtyRect);
            mNotes.drawChars(mDirtyRect);
            mNotePadView.reDraw(mDirtyRect);
            
		    updateNotePadLayout();
		    // Clearing the pad empties the stroke list, which stops the listen timer from posting
		    // again.
		    resetInputPad();
			return true;
		}
	}

    /**
     * Empties the stroke list, redraws the hint lines, resets the slide origin to 0 and hides the
     * hint buttons.
     */
    private void resetInputPad() {
        mInputPadCanvas.clearPainting();
        mInputPad.drawInputPadHintLine(mInputPadCanvas.getCanvas());
        mInputPadOrigX = 0;
        mInputPadCanvas.translate(mInputPadOrigX, mInputPadOrigY);
		hideInputPadHintButton();
		mInputPad.invalidate();
    }
		
	private void appendNewLineChar() {
	    mIsNoteChanged = true;
		if(isOutOfNotePad()) {
			Toast.makeText(getApplicationContext(), "Exceed letter length", Toast.LENGTH_SHORT).show();
		} else {
	        // Clears the pad before appending the line break, so strokes not yet appended are
	        // dropped.
	        resetInputPad();
			if(mNotes != null) {
		        mNotes.appendChar(HandWritingCharacter.createNewLineChar(), mDirtyRect);
		        mNotes.drawChars(mDirtyRect);
				mNotePadView.reDraw(mDirtyRect);
			    updateNotePadLayout();
			}
			
		}
	}
	
	private void appendSpaceChar() {
	    mIsNoteChanged = true;
		if(isOutOfNotePad()) {
			Toast.makeText(getApplicationContext(), "Exceed letter length", Toast.LENGTH_SHORT).show();
		} else {
	        
			if(mNotes != null) {
		        mNotes.appendChar(HandWritingCharacter.createSpaceChar(), mDirtyRect);
		        mNotes.drawChars(mDirtyRect);
                mNotePadView.reDraw(mDirtyRect);
                updateNotePadLayout();
			}
			resetInputPad();
		}
    }
	
	/*
	 * If the notes exceeds the size allowed, display an info
	 * then abort, return.
	 */
	private boolean isOutOfNotePad() {
		return false;
	}
	
	/**
	 * Backspace works in two steps: if the pad holds strokes, the first press discards them;
	 * otherwise the character before the cursor is removed, unless the cursor is at the head.
	 */
	private void removeLastChar() {
        mIsNoteChanged = true;
		if(!isNoNewChar()) {
			// Strokes stroked by user before any char appended have not been removed yet.
			resetInputPad();
		} else {
		    if(!mNotes.isCursotAtHead()) {
		        mNotes.removeLastChar(mDirtyRect);
		        mNotes.drawChars(mDirtyRect);
	            mNotePadView.reDraw(mDirtyRect);
	            updateNotePadLayout();
		    }
		}
	}
	

	
	/**
	 * Grows the pad to the notes height plus one page when the content is taller than the view. It
	 * shrinks to whole pages when more than a page is spare; for example, with page 800, view 2400
	 * and notes 1000, the new height is (1000/800+1)*800 = 1600. getHeight is the last laid-out
	 * height, so a new size takes effect after the next layout pass.
	 */
	private void updateNotePadLayout() {
		MyDbgLog(TAG,"pad height " + mNotePadView.getNotePadViewHeight());
		MyDbgLog(TAG,"notes height " + mNotes.getNotesHeight());
		
		
		ViewGroup.LayoutParams params = mNotePadView.getLayoutParams();
		if(mNotes.getNotesHeight() > mNotePadView.getHeight()) {
			// Height not enough, update
			params.height = mNotes.getNotesHeight() + mNotes.mPageHeight;
	        mNotePadView.setLayoutParams(params); //causes layout update
	        mNotePadView.requestLayout();
		} else if(mNotes.getNotesHeight() < mNotePadView.getHeight() - mNotes.mPageHeight){
			// Allocate too much space, decrease to whole pages
			int newHeight = (mNotes.getNotesHeight()/mNotes.mPageHeight+1) * mNotes.mPageHeight;
			params.height = newHeight;
			mNotePadView.setLayoutParams(params);
			mNotePadView.requestLayout();
		}
		scrollToCursor();
	}
	
	/**
	 * Scrolls only when the cursor is at or above the visible top, or within two lines of the
	 * bottom, and then leaves two lines above it. With line height 40, cursor 900 and visible
	 * 0..800, it scrolls to 820.
	 */
	private void scrollToCursor() {
		Rect visibleRect = new Rect();		
		// get visible range of scroller, not valid until notePadView inflated onto view layers.
		mNotePadView.getLocalVisibleRect(visibleRect);
	    if(mNotes.mCursorY <= visibleRect.top || mNotes.mCursorY + mNotes.mLineHeight * 2 >= visibleRect.bottom) {
	    	mNotePadScroller.scrollTo(0, mNotes.mCursorY - mNotes.mLineHeight * 2);
	    }
	}

	private boolean mPreferenceEnableAutoTimer = false;
	private int mPreferenceAutoTimerMs;
	
	/**
	 * Idle countdown in ms; the timer thread decrements it, and touches and slides reset it.
	 */
	private int mMsToWait = 600;
	// The timer pauses when sliding inputpad.
	// Without this flag, slide left of input pad will cause no action stroke then immediately expire the timer,
	//    none char composed then strokes in input pad while slide input pad.
	private boolean listenTimerPaused = false;  
	//----------- Thread to fire input pad after some time waiting ----------
	class inputPadListenTimer implements Runnable {
		private int sleepMs = 100;
		public void run() {
			while(!mStopInputPad) {
				try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(!listenTimerPaused) {
					elapseListenTimer(sleepMs);
					if(isListenTimerExpire()) {
						if(mInputPadCanvas.getStrokeList().size() > 0)
						{// if no character to recognize, don't bother Handler
							Message msg = mHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putBoolean("TimerUp", true);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	}
	
	private int mCursorBlinkToWait = 800;
	private boolean mStopCursorBlinkThread = false;
	/**
	 * Waits 1000 ms before the first toggle, then toggles the cursor every 800 ms and invalidates
	 * only the cursor bounds. postInvalidate is the variant usable from a non-UI thread.
	 */
	class cursorBlinkTimer implements Runnable {
		private int sleepMs = mCursorBlinkToWait;
		public void run() {
			// Initial sleep a long time, wait for pad view layout finite
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while(!mStopCursorBlinkThread) {
				try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Refresh the cursor bar
				if(mNotePadView != null) {
				    mNotes.switchCursorVisibility();
				    Rect cursorBound = mNotes.getCursorBound();
					mNotePadView.postInvalidate(cursorBound.left, cursorBound.top, cursorBound.right, cursorBound.bottom);
				}
			}
		}
	}
	private void startListenTimer() {
		// Clears the stop flag before start so the new thread's loop runs, then unpauses the
		// countdown.
		if(mListenTimer == null) {
			mListenTimer = new Thread(new inputPadListenTimer());
			mStopInputPad = false;
			mListenTimer.start();
			resumeListenTimer();
		}		
	}
	/**
	 * Pausing and resuming only set the flag while a thread exists.
	 */
	private void pauseListenTimer() {
		if(mListenTimer != null) {
			listenTimerPaused = true;
		}		
	}
	private void resumeListenTimer() {
		if(mListenTimer != null) {
			listenTimerPaused = false;
		}		
	}
	
	/**
	 * Sets the stop flag and joins the thread, retrying if interrupted, so this can block for up
	 * to one 100 ms sleep.
	 */
	private void stopListenTimer() {
		if(mListenTimer != null) {
			mStopInputPad = true;
			boolean retry = true;
			while(retry) {
				try {
					mListenTimer.join();
				    retry = false;
				} catch (InterruptedException e) {}
			}
			mListenTimer = null;
		}
	}
	
	private void resetListenTimer() {
		mMsToWait = mPreferenceAutoTimerMs;
	}
	
	private void resetListenTimer(int ms) {
		mMsToWait = ms;
	}
	
	/**
	 * Decrements only while positive, so after expiry the countdown stays at or below zero until
	 * the next reset.
	 */
	private void elapseListenTimer(int ms) {
		if(!listenTimerPaused) {
			if(mMsToWait > 0) {
				mMsToWait -= ms;
				MyDbgLog(TAG, "timer left"+mMsToWait+" ms");
			}
		}
	}
	
	private boolean isListenTimerExpire() {
		return mMsToWait <= 0;
	}
	
    /*
     * Create or restart cursor blink timer to repaint cursor bar on notes
     */
	private void startCursorBlinkTimer() {
	    if(mCursorBlinkTimer == null) {
	        MyDbgLog(TAG, "start cursor blink thread");
	        mCursorBlinkTimer = new Thread(new cursorBlinkTimer());
	        mStopCursorBlinkThread = false;
	        mCursorBlinkTimer.start();
	    }
	}
	
	/**
	 * Joining can block for up to one 800 ms sleep, or 1000 ms if the thread is still in its first
	 * wait.
	 */
	private void stopCursorBlinkTimer() {
	    if(mCursorBlinkTimer != null) {
	        MyDbgLog(TAG,"stop cursor blink thread");
	        mStopCursorBlinkThread = true;
	        boolean retry = true;
	        while(retry) {
	            try {
	                mCursorBlinkTimer.join();
	                retry = false;
	            } catch (InterruptedException e) {}
	        }
	        mCursorBlinkTimer = null;
	    }
	}
	
	private void resetCursorBlinkTimer() {
	}
	
	/**
	 * The seek bar's 0..100 range maps onto 100..1500 ms of idle time.
	 */
	private int minWaitMs = 100;
	private int maxWaitMs = 1500;
	private int stepWaitMs = 100;
	private int waitMs;
	
	/**
	 * Builds the automatic-input dialog. showDialog calls this only the first time for an id and
	 * then reuses the dialog, so later openings keep the last slider position and text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DIALOG_AUTOMATIC_INPUT_TIMER:
	        LayoutInflater factory = LayoutInflater.from(this);
	        final View alarmDialogView = factory.inflate(R.layout.alarm_dialog, null);
	        
	        final TextView timerInfo = (TextView) alarmDialogView.findViewById(R.id.timer_info);
	        final CheckBox alarmCheck = (CheckBox) alarmDialogView.findViewById(R.id.auto_input_enable);
	        
	        final SeekBar seekBar = (SeekBar) alarmDialogView.findViewById(R.id.auto_input_timer);
	        waitMs = mPreferenceAutoTimerMs;
	        timerInfo.setText("Automatic input after idle "+mPreferenceAutoTimerMs+" ms");	        
	        
	        alarmCheck.setChecked(mPreferenceEnableAutoTimer);	        
	        
	        // Set bounds on seekbar, bias and step is difficult.
	        seekBar.setMax(100);	
            // Maps the stored duration to a position; 800 ms gives (800-100)*100/1400 = 50.
            seekBar.setProgress((mPreferenceAutoTimerMs - minWaitMs) * 100 / (maxWaitMs - minWaitMs));
	        seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {						
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }
						
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Rounds progress down to a multiple of 10 before scaling, giving 140
                            // ms steps. Progress 57 becomes 50, and 50*1400/100 + 100 = 800 ms.
                            waitMs = progress/10*10*(maxWaitMs - minWaitMs)/100 + minWaitMs; 
                            timerInfo.setText("Automatic input after idle "+waitMs+" ms");
                        }
	        });
	        // The dialog is not cancelable, so it closes only through OK, which applies the
	        // checkbox state.
	        return new AlertDialog.Builder(this)
	        .setTitle("Automatic Input With Timer")
	        .setView(alarmDialogView)
	        .setCancelable(false)
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                mPreferenceEnableAutoTimer = alarmCheck.isChecked(); // NOTE: this is right, even if checkbox value change, 
	                                                 // this will set preference value.
	                if(alarmCheck.isChecked()) {
	                	// The slider value is stored only when automatic input is enabled; it then
	                	// starts the timer, which does nothing if one is already running.
	                	mPreferenceAutoTimerMs = waitMs;
	                	startListenTimer();
	                } else {
	                	stopListenTimer();
	                }
	            } })
	        .create();
	        
	    default:
	        return null;
	    }
	}
	
	void chooseAutomaticTimer() {
		showDialog(DIALOG_AUTOMATIC_INPUT_TIMER);
	}
////////////////////////
	private void forceLandscape() {
		Log.i(TAG, "force to landscape");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void unforceScreenOrietation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	private int getOrientation() {
		return getResources().getConfiguration().orientation;
	}
	
	/**
	 * Reads the current configuration, so the result follows rotations handled in
	 * onConfigurationChanged.
	 */
	private boolean isLandscape() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	private boolean isPortrait() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
	private void getScreenSize() {
		WindowManager windowManager =  getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		MyDbgLog(TAG,"w, h pixels " + screenWidth + " " + screenHeight);
		MyDbgLog(TAG, getDisplayMetrics(this));
	}
	
	/**
	 * Display metrics are read fresh on each call, so width and height reflect the current
	 * orientation.
	 */
	private int getDisplayHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	private int getDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	private float getDisplayXdpi() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.xdpi;
	}
	
	private float getDisplayYdpi() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.ydpi;
	}
	
	private float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	private float getDisplayScaleDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.scaledDensity;
	}
	
	public String getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    MyDbgLog(TAG, dm.toString());
	    return dm.toString();
	}
	
	/**
	 * Builds a multi-line description of the display size and density; here it is only passed to
	 * debug logging.
	 */
	public String getDisplayMetrics(Context cx) {
		String str = "";
		DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		str += "The absolute width:" + String.valueOf(screenWidth) + "pixels\n";
		str += "The absolute heightin:" + String.valueOf(screenHeight) + "pixels\n";
		str += "The logical density of the display.:"+String.valueOf(density)+"\n";
		str += "X dimension :" + String.valueOf(xdpi) + "pixels per inch\n";
		str += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch\n";
		return str;
	}
	
	private void showAbout() {
		String paintJoyInfo = "Thank you for downloading MyLetter. \n\n" +
				                    "MyLetter supports:" +
				                    "\n- Landscape and portrait touch handwriting pad" +
				                    "\n- Automatic input your words with timer" +
				                    "\n- Several themems of letter paper" +
				                    "\n- Save letter to SD as image" +
				                    "\n- Share your letter via MMS, GMail, Facebook, etc as image." +
				                    "\n\nThis app is still under development. More features are coming up soon." +
				                    "\n\nIf you like this app, please kindly click the Ads to support my work. \n\n" +
				                    "Contact me for your comments, suggestion, bug report. \n" +
				                    "Email: author@mail.example";
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("MyLetter");
	    builder.setMessage(paintJoyInfo)
	           .setCancelable(false)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	///////////////////////////////////////////////////////
	///----------------------- Ads ------------------------
	private boolean mHasNewAdmobAds = false;
	@Override  
	public void onStart() {
	   super.onStart();
	   // The analytics session opened here is closed in onStop.
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); 
	   MyDbgLog(TAG,"onStart");
	   MyDbgLog(TAG,"Flurry start");	   
	} 
	@Override  
	public void onStop() {
	   super.onStop();
	   // Preferences are written each time the activity stops, so the timer, theme and click time
	   // survive the next onCreate.
	   savePreference();
	   FlurryAgent.onEndSession(this);
	   MyDbgLog(TAG,"Flurry end");  
	   MyDbgLog(TAG,"onStop");  
	   stopMyAdsThread();
	}

	@Override
	protected void onDestroy() {
	    MyDbgLog(TAG,"onDestroy");
        mNotes.freeResrouce();
        super.onDestroy();
	}
	//----------- Ads automatic change thread ----------
	private boolean mStopMyAds = false;
	private Thread mMyAdsThread;
	private int msMyAds = 20000;
	private boolean mHideAdsView = false;
	/**
	 * Counts msMyAds down by 500 ms per tick; on expiry it posts a single VISIBLE message to
	 * mAdsHandler and exits.
	 */
	class myAdsTimer implements Runnable {
		private int sleepMs = 500;
		public void run() {
			while(!mStopMyAds) {
				try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				elapseAdsTimer(sleepMs);
				if(isAdsTimerExpire()) {
					MyDbgLog(TAG, "make admob visible");
					Message msg = mAdsHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("viz", View.VISIBLE);
					msg.setData(bundle);
					mAdsHandler.sendMessage(msg);
					break;
				}
			}
		}
	}
	
	private void elapseAdsTimer(int ms) {
		msMyAds -= ms;
	}
	
	private boolean isAdsTimerExpire() {
		return msMyAds <= 0;
	}
	
	/**
	 * Hides the ad view and starts a 15000 ms countdown, which is 30 ticks; a thread is created
	 * only when none is referenced.
	 */
	private void startMyAdsThread() {
		if(mMyAdsThread == null) {
			mAdmobAdsView.setVisibility(View.INVISIBLE);
			Log.d(TAG, "make admob invisible");
			mStopMyAds = false;
			msMyAds = 15000;
			mMyAdsThread = new Thread(new myAdsTimer());
			mMyAdsThread.start();
		}
	}
	
	private void stopMyAdsThread() {
		if(mMyAdsThread != null) {
			mStopMyAds = true;
			boolean retry = true;
			while(retry) {
				try {
					mMyAdsThread.join();
				    retry = false;
				} catch (InterruptedException e) {}
			}
			mMyAdsThread = null;
		}
	}
	
	/**
	 * Collapses the ad view to 1 px and the text ad to 0 and stops the ads thread. The hidden flag
	 * it sets is checked by loadContentView and the ad listener.
	 */
	private void hideAds() {
	    setViewHeight(mAdmobAdsView, 1);
	    if(mMyAds != null) {
	        stopMyAdsThread();
	        setViewHeight(mMyAds, 0);
	    }
	    mHideAdsView = true;
	}

	/**
	 * Restores both ad views to 48 units high, 72 px at density 1.5, and clears the click flag
	 * once the last click is more than a minute old.
	 */
	private void unhideAds() {
	    long curTime = System.currentTimeMillis();
	    if ((curTime - mPreferenceLastClickTime) > ADS_TIMEOUT_THREASHOLD) {
	        MyDbgLog(TAG, "last ads click expired");
	        mAdmobClicked = false;
	    }
	    setViewHeight(mAdmobAdsView, (int) (48*mScaleDensity));
	    if(mMyAds != null) {
	        setViewHeight(mMyAds, (int) (48*mScaleDensity));
	    }
        mHideAdsView = false;
    }    
	
	/**
	 * Relayouts only when the height actually changes.
	 */
	private void setViewHeight(View v, int h) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if(params.height != h) {
	        params.height = h;
	        v.setLayoutParams(params);
	        v.requestLayout();
		}
	}
	
	//----------- Save private data across app session ----------
	private void savePreference() {
		// The keys here must match those read in restorePreference.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pref-saved", "yes");
		editor.putBoolean("auto-timer-on", mPreferenceEnableAutoTimer);
		editor.putInt("auto-timer-duration", mPreferenceAutoTimerMs);
		editor.putInt("prefer-theme", mPreferenceTheme);
		editor.putLong("last-click-time", mPreferenceLastClickTime);
		editor.commit();
	}
	
	private void restorePreference() {
		// Defaults when nothing is stored: timer off, 800 ms, the maple paper theme and a last
		// click time of 0.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		settings.getString("pref-saved", null); // default null
		mPreferenceEnableAutoTimer = settings.getBoolean("auto-timer-on", false);
		mPreferenceAutoTimerMs = settings.getInt("auto-timer-duration", 800); //default 800ms
		mPreferenceTheme = settings.getInt("prefer-theme", Theme.THEME_MAPLE_PAPER); // default
		mPreferenceLastClickTime = settings.getLong("last-click-time", 0);
		MyDbgLog(TAG, "prefernce \n timer on " + mPreferenceEnableAutoTimer + " timer " + mPreferenceAutoTimerMs);
		
	}
	
	//--------------------------------------------------------------------------------------------
	//-------------------------------  AD Admob Listener ------------------------------------------
	private class AdMobAdsListener extends SimpleAdListener {	 

        public void onFailedToReceiveAd(AdView adView) {
            super.onFailedToReceiveAd(adView);
            MyDbgLog(TAG, "Admob onFailedToReceiveAd");
            
        }

        public void onFailedToReceiveRefreshedAd(AdView adView) {
            super.onFailedToReceiveRefreshedAd(adView);
            MyDbgLog(TAG, "Admob onFailedToReceiveRefreshedAd");
        }

        public void onReceiveAd(AdView adView) {
            super.onReceiveAd(adView);
            MyDbgLog(TAG, "Admob onReceiveAd");
            if(!mHideAdsView) {
            	mHasNewAdmobAds = true;
            }
        }

        public void onReceiveRefreshedAd(AdView adView) {
            super.onReceiveRefreshedAd(adView);
            MyDbgLog(TAG, "Admob onReceiveRefreshedAd");
            
        }	        
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         MyDbgLog(TAG, "key down");
        super.onKeyDown(keyCode, event);
        return false;
    }
	
	public void turnToNoteList() {
		Intent intent = new Intent();
		intent.setClass(this, NoteListActivity.class);
		// REORDER_TO_FRONT brings an existing list activity forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("new", true);
        startActivity(intent);
	}
	
	/**
	 * The picker is created lazily on first use with the current brush colour and reused
	 * afterwards.
	 */
	public void pickBrushStaticColor() {
		if(mStaticColorPicker == null) {
			initBrushStaticColorPicker();
		}
		mStaticColorPicker.show();
	}
	
	private void setBrushColor(int color) {
		mInputPadCanvas.setBrushColor(color);
	}
	
	// Static color picker
	private StaticColorPicker mStaticColorPicker;
	/**
	 * A picked colour is applied to the pad immediately and also switches the brush to
	 * ARTIST_MODE.
	 */
	public void initBrushStaticColorPicker() {
		StaticColorPicker.OnColorChangedListener listener = new StaticColorPicker.OnColorChangedListener() {			
			@Override
			public void colorChanged(int color) {
				MyDbgLog(TAG, "brush color changed " + color);
				mPrefBrushColor = color;
				mPrefBrushMode = Brush.ARTIST_MODE;
				mInputPadCanvas.setBrushColor(color);
				mInputPadCanvas.setBrushMode(mPrefBrushMode);	
			}
		};
		mStaticColorPicker = new StaticColorPicker(this, listener, mPrefBrushColor);
	}

    /**
     * The body is empty, so every MyDbgLog message is discarded, while the direct Log calls in
     * this class still reach the log.
     */
    protected void MyDbgLog(String tag, String msg) {}
}
