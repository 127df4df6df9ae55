/*
 * Robolectric tests of the note editor, run through EditNoteDriver. Each test opens an editor on a
 * new or saved note, writes strokes on the input pad in view coordinates, and checks the pad
 * bitmap, the Notes model, view visibility, dialogs, menus and the files in the notes folder.
 * setUp empties that folder, and tearDown closes whichever editor the editor field holds last.
 */
package com.syvanex.mobile.myletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvanex.mobile.file.ImageManager;
import com.syvanex.mobile.mychar.HandWritingCharacter;
import com.syvanex.mobile.notes.Notes;
import com.syvanex.mobile.notes.Theme;
import com.syvanex.myletter.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditNoteActivityTest {
	private EditNoteDriver editor;

	@Before
	public void setUp() {
		// Runs before every test, so file checks see only what that test saved.
		EditNoteDriver.mountEmptyStorage();
	}

	@After
	public void tearDown() {
		if (editor != null) {
			editor.close();
		}
	}

	private EditNoteDriver newNoteWithTimerDialogClosed() {
		editor = EditNoteDriver.newNote();
		// A new note opens with the timer dialog; OK closes it so the pad gets the touches.
		editor.pressOk();
		return editor;
	}

	private static boolean exists(String name, String extension) {
		return new File(ImageManager.PAINTJOY_IMAGE_FOLDER_NAME + name + extension).exists();
	}

	@Test
	public void timerDialogSetsTheDelayInStepsAndIsRememberedAcrossRuns() {
		editor = EditNoteDriver.newNote();
		AlertDialog dialog = editor.latestDialog();
		assertTrue(dialog.isShowing());
		SeekBar delay = (SeekBar) dialog.findViewById(R.id.auto_input_timer);
		TextView info = (TextView) dialog.findViewById(R.id.timer_info);
		CheckBox enable = (CheckBox) dialog.findViewById(R.id.auto_input_enable);
		// Defaults on a fresh run: progress 50, shown as 800 ms, with automatic input off.
		assertEquals(50, delay.getProgress());
		assertEquals("Automatic input after idle 800 ms", info.getText().toString());
		assertFalse(enable.isChecked());

		delay.setProgress(0);
		assertEquals("Automatic input after idle 100 ms", info.getText().toString());
		delay.setProgress(100);
		assertEquals("Automatic input after idle 1500 ms", info.getText().toString());
		// The texts fit 100 ms plus 14 ms per progress unit, with 67 landing on the step of 60:
		// 100 + 14 × 60 = 940 ms, and 60 is what the reopened dialog reports.
		delay.setProgress(67);
		assertEquals("Automatic input after idle 940 ms", info.getText().toString());
		enable.setChecked(true);
		editor.pressOk();
		assertFalse(dialog.isShowing());
		editor.close();

		// A new editor instance still shows the last confirmed delay and checkbox, so both outlive
		// the activity.
		editor = EditNoteDriver.newNote();
		dialog = editor.latestDialog();
		assertEquals(60, ((SeekBar) dialog.findViewById(R.id.auto_input_timer)).getProgress());
		assertEquals("Automatic input after idle 940 ms",
				((TextView) dialog.findViewById(R.id.timer_info)).getText().toString());
		assertTrue(((CheckBox) dialog.findViewById(R.id.auto_input_enable)).isChecked());
	}

	@Test
	public void writingOnThePadDrawsTheStrokeAndShowsTheSlideAndAppendButtons() {
		newNoteWithTimerDialogClosed();
		Bitmap pad = editor.activity.mInputPadCanvas.getBitmap();
		assertEquals(View.INVISIBLE, editor.view(R.id.append_char_button).getVisibility());
		// The hint line is drawn at mUpperLineY before anything is written, and there is no red
		// yet.
		assertTrue(Color.alpha(pad.getPixel(25, editor.activity.mInputPad.mUpperLineY)) > 150);
		assertEquals(0, EditNoteDriver.countPixels(pad, Color.RED));

		editor.write(60, 130, 160, 280);
		// The stroke's midpoint, ((60 + 160) / 2, (130 + 280) / 2) = (110, 205), is red, the
		// activity's pen colour rather than Painting's default black.
		assertEquals(Color.RED, pad.getPixel(110, 205));
		assertEquals(1, editor.activity.mInputPadCanvas.getStrokeList().size());
		// Replays the stored stroke on a copy so the pad is untouched; the stroke spans 280 − 130
		// = 150 px vertically, so its redrawn area must be taller than 140.
		Rect redrawn = editor.activity.mInputPadCanvas.getStrokeList().get(0).draw(new Canvas(pad.copy(pad.getConfig(), true)));
		assertTrue(redrawn.height() > 140);
		assertEquals(View.VISIBLE, editor.view(R.id.append_char_button).getVisibility());
		assertEquals(View.VISIBLE, editor.view(R.id.slide_left_button).getVisibility());
		assertEquals(View.VISIBLE, editor.view(R.id.slide_right_button).getVisibility());
	}

	@Test
	public void appendPutsTheWrittenCharacterOnTheNoteAndClearsThePad() {
		newNoteWithTimerDialogClosed();
		Notes notes = editor.notes();
		// Counted first, since the note's paper may already hold red pixels.
		int redOnNote = EditNoteDriver.countPixels(notes.getBitmap(), Color.RED);
		editor.write(60, 130, 160, 280);
		editor.write(160, 130, 60, 280);
		editor.click(R.id.append_char_button);

		assertEquals(1, notes.mCharList.size());
		HandWritingCharacter ch = notes.mCharList.get(0);
		assertEquals(HandWritingCharacter.CHAR, ch.getType());
		assertEquals(2, ch.getStrokeList().size());
		assertEquals(1, notes.mCursorCharIndex);
		assertTrue(EditNoteDriver.countPixels(notes.getBitmap(), Color.RED) > redOnNote);
		assertTrue(editor.activity.mInputPadCanvas.getStrokeList().isEmpty());
		assertEquals(0, EditNoteDriver.countPixels(editor.activity.mInputPadCanvas.getBitmap(), Color.RED));
		assertEquals(View.INVISIBLE, editor.view(R.id.append_char_button).getVisibility());

		editor.write(60, 130, 160, 280);
		editor.click(R.id.append_char_button);
		assertEquals(2, notes.mCharList.size());
		// The first character still holds its two strokes after the pad was cleared and reused.
		assertEquals(2, ch.getStrokeList().size());

		// add_memo starts another note, and the red count is taken again on it before writing.
		editor.click(R.id.add_memo);
		redOnNote = EditNoteDriver.countPixels(notes.getBitmap(), Color.RED);
		editor.write(60, 130, 160, 280);
		editor.click(R.id.append_char_button);
		assertTrue(EditNoteDriver.countPixels(notes.getBitmap(), Color.RED) > redOnNote);
	}

	@Test
	public void timerAppendsTheCharacterAfterTheIdleDelayOnlyWhenOn() throws Exception {
		newNoteWithTimerDialogClosed();
		editor.write(60, 130, 160, 280);
		// Automatic input is off by default, so half a second of idling appends nothing.
		Thread.sleep(500);
		EditNoteDriver.idle();
		assertTrue(editor.notes().isEmpty());
		editor.close();

		editor = EditNoteDriver.newNote();
		AlertDialog dialog = editor.latestDialog();
		((SeekBar) dialog.findViewById(R.id.auto_input_timer)).setProgress(0);
		((CheckBox) dialog.findViewById(R.id.auto_input_enable)).setChecked(true);
		editor.pressOk();
		editor.write(60, 130, 160, 280);
		// Waits at most 100 × 50 ms = 5 s of real time, idling the main looper each round so a
		// posted append can run.
		for (int wait = 0; wait < 100 && editor.notes().isEmpty(); wait++) {
			Thread.sleep(50);
			EditNoteDriver.idle();
		}
		assertEquals(1, editor.notes().mCharList.size());
		assertTrue(editor.activity.mInputPadCanvas.getStrokeList().isEmpty());
	}

	@Test
	public void spaceNewLineAndBackspaceEditTheNoteAtTheCursor() {
		newNoteWithTimerDialogClosed();
		Notes notes = editor.notes();
		editor.click(R.id.space_button);
		editor.click(R.id.new_line_button);
		assertEquals(2, notes.mCharList.size());
		assertEquals(HandWritingCharacter.SPACE, notes.mCharList.get(0).getType());
		assertEquals(HandWritingCharacter.NEWLINE, notes.mCharList.get(1).getType());
		// The newline moves the cursor one line height below the top margin.
		assertEquals(notes.mTheme.mTopMargin + notes.mLineHeight, notes.mCursorY);

		editor.write(60, 130, 160, 280);
		// With strokes on the pad, backspace only clears the pad; the note keeps both characters.
		editor.click(R.id.backspace_button);
		assertTrue(editor.activity.mInputPadCanvas.getStrokeList().isEmpty());
		assertEquals(2, notes.mCharList.size());

		editor.click(R.id.backspace_button);
		assertEquals(1, notes.mCharList.size());
		assertEquals(notes.mTheme.mTopMargin, notes.mCursorY);
		editor.click(R.id.backspace_button);
		// Once the newline and then the space are gone, this backspace meets an empty note and
		// leaves it empty with the cursor at 0.
		editor.click(R.id.backspace_button);
		assertTrue(notes.isEmpty());
		assertEquals(0, notes.mCursorCharIndex);
	}

	@Test
	public void touchingTheNoteMovesTheCursorWhereTheNextCharacterGoes() {
		newNoteWithTimerDialogClosed();
		Notes notes = editor.notes();
		editor.write(60, 130, 160, 280);
		editor.click(R.id.append_char_button);
		editor.write(60, 130, 160, 280);
		editor.click(R.id.append_char_button);
		ArrayList<HandWritingCharacter> written = new ArrayList<HandWritingCharacter>(notes.mCharList);
		// The touch on the note is made outside edit mode.
		editor.click(R.id.finish_edit_button);

		// x is where the second character starts: the left margin, plus the first character's
		// length at the current line height, plus the word gap; y is mid-way down the first line.
		float second = notes.mTheme.mLeftMargin + written.get(0).measureLength(notes.mLineHeight) + notes.mWordPadding;
		int y = notes.mTheme.mTopMargin + notes.mLineHeight / 2;
		editor.touch(R.id.note_pad_edit, MotionEvent.ACTION_DOWN, second + 2, y);
		assertEquals(1, notes.mCursorCharIndex);
		// Touching 2 px past that start selects index 1, and the cursor snaps to the start,
		// truncated to int.
		assertEquals((int) second, notes.mCursorX);

		editor.click(R.id.start_edit_button);
		editor.write(60, 130, 160, 280);
		editor.click(R.id.append_char_button);
		assertEquals(3, notes.mCharList.size());
		// The new character is inserted at index 1, pushing the old second one to index 2; the
		// existing objects themselves are kept.
		assertSame(written.get(0), notes.mCharList.get(0));
		assertSame(written.get(1), notes.mCharList.get(2));
		assertEquals(2, notes.mCursorCharIndex);
	}

	@Test
	public void slidingThePadMovesTheStrokesButNotTheHintLines() {
		newNoteWithTimerDialogClosed();
		Bitmap pad = editor.activity.mInputPadCanvas.getBitmap();
		int hint = pad.getPixel(25, editor.activity.mInputPad.mUpperLineY);
		int background = pad.getPixel(150, 60);
		// A horizontal stroke at y = 200 from x = 40 to 300, so x = 270 lies on it.
		editor.write(40, 200, 300, 200);
		assertEquals(Color.RED, pad.getPixel(270, 200));

		editor.click(R.id.slide_left_button);
		int shift = editor.activity.mInputPadOrigX;
		assertTrue(shift < -150);
		// The strokes moved left by exactly the offset, while the hint line and the background
		// stayed put.
		assertEquals(Color.RED, pad.getPixel(270 + shift, 200));
		assertFalse(pad.getPixel(270, 200) == Color.RED);
		assertEquals(hint, pad.getPixel(25, editor.activity.mInputPad.mUpperLineY));
		assertEquals(background, pad.getPixel(150, 60));

		// Starts 20 px right of where the first stroke now ends, 300 + shift, and ends at view x
		// 300.
		editor.write(300 + shift + 20, 200, 300, 200);
		for (int i = 0; i < 5; i++) {
			editor.click(R.id.slide_right_button);
		}
		assertEquals(0, editor.activity.mInputPadOrigX);
		assertEquals(Color.RED, pad.getPixel(45, 200));
		// The second stroke was drawn 20 px right of the first one's end, so back at offset 0 it
		// starts at 320 and x = 305 falls in the gap after the first stroke's end at 300.
		assertFalse(pad.getPixel(305, 200) == Color.RED);
		assertEquals(hint, pad.getPixel(25, editor.activity.mInputPad.mUpperLineY));
	}

	@Test
	public void zoomKeepsTheRatioWithinBounds() {
		newNoteWithTimerDialogClosed();
		Notes notes = editor.notes();
		int lineHeight = notes.mLineHeight;
		editor.click(R.id.zoom_in_button);
		assertTrue(notes.mLineHeight > lineHeight);
		for (int i = 0; i < 20; i++) {
			editor.click(R.id.zoom_in_button);
		}
		int largest = notes.mLineHeight;
		// Twenty more zoom-ins stop at a limit between 3 and 3.5 times the starting line height,
		// and one more changes nothing.
		assertTrue(largest > lineHeight * 3f && largest < lineHeight * 3.5f);
		editor.click(R.id.zoom_in_button);
		assertEquals(largest, notes.mLineHeight);
		for (int i = 0; i < 40; i++) {
			editor.click(R.id.zoom_out_button);
		}
		int smallest = notes.mLineHeight;
		// Forty zoom-outs reach a lower limit below half the start, which another click also
		// leaves unchanged.
		assertTrue(smallest < lineHeight / 2);
		editor.click(R.id.zoom_out_button);
		assertEquals(smallest, notes.mLineHeight);
	}

	private void pickColor(int color) {
		editor.click(R.id.color_button);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// The content view's first child is the picker's vertical layout, and each of its children
		// is a row of swatches.
		ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		for (int row = 0; row < grid.getChildCount(); row++) {
			ViewGroup swatches = (ViewGroup) grid.getChildAt(row);
			for (int i = 0; i < swatches.getChildCount(); i++) {
				View swatch = swatches.getChildAt(i);
				// GradientDrawable.getColor returns a ColorStateList; its default colour is the
				// one the swatch was given.
				if (((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor() == color) {
					swatch.performClick();
				}
			}
		}
		EditNoteDriver.idle();
		assertFalse(picker.isShowing());
	}

	@Test
	public void colourPickerSetsTheColourOfTheNextStrokes() {
		newNoteWithTimerDialogClosed();
		Bitmap pad = editor.activity.mInputPadCanvas.getBitmap();
		pickColor(Color.BLUE);
		editor.write(60, 130, 160, 280);
		assertEquals(Color.BLUE, pad.getPixel(110, 205));
		pickColor(Color.GREEN);
		editor.write(160, 130, 60, 280);
		// On y = 160 the second stroke, from (160, 130) to (60, 280), passes x = 160 − 100 × 30 /
		// 150 = 140, and the first passes x = 80, which stays blue.
		assertEquals(Color.GREEN, pad.getPixel(140, 160));
		assertEquals(Color.BLUE, pad.getPixel(80, 160));
	}

	@Test
	public void doneSavesTheNoteAndLeavesEditModeAndEditEntersItAgain() {
		newNoteWithTimerDialogClosed();
		editor.click(R.id.finish_edit_button);
		// Leaving edit mode with nothing written gives the note no name.
		assertEquals(null, editor.notes().mName);
		editor.click(R.id.start_edit_button);

		// Writing, appending and leaving edit mode produces both the note file and its picture.
		String name = editor.writeAndSave();
		assertTrue(exists(name, ".jnt"));
		assertTrue(exists(name, ".png"));
		assertEquals(View.INVISIBLE, editor.view(R.id.input_pad_cover).getVisibility());
		assertEquals(View.INVISIBLE, editor.view(R.id.tool_bar).getVisibility());
		assertEquals(View.INVISIBLE, editor.view(R.id.finish_edit_button).getVisibility());
		assertEquals(View.VISIBLE, editor.view(R.id.start_edit_button).getVisibility());

		editor.click(R.id.start_edit_button);
		assertEquals(View.VISIBLE, editor.view(R.id.input_pad_cover).getVisibility());
		assertEquals(View.VISIBLE, editor.view(R.id.tool_bar).getVisibility());
		assertEquals(View.VISIBLE, editor.view(R.id.finish_edit_button).getVisibility());
		assertEquals(View.INVISIBLE, editor.view(R.id.start_edit_button).getVisibility());
	}

	@Test
	public void savingWithoutStorageSaysSoAndWritesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		newNoteWithTimerDialogClosed();
		editor.writeAndSave();
		// The toast must match the app's message character for character.
		assertEquals("Failed to save. Please check if SD card is avaialbe.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(ImageManager.PAINTJOY_IMAGE_FOLDER_NAME).listFiles().length);
	}

	@Test
	public void optionsMenuOffersEachModeItsOwnItems() {
		newNoteWithTimerDialogClosed();
		assertEquals("Edit Done, Timer Auto Input", editor.menuTitles());
		editor.menu("Timer Auto Input");
		assertTrue(editor.latestDialog().isShowing());
		editor.pressOk();
		editor.write(60, 130, 160, 280);
		editor.click(R.id.append_char_button);
		editor.menu("Edit Done");
		assertEquals(View.INVISIBLE, editor.view(R.id.input_pad_cover).getVisibility());
		assertTrue(exists(editor.notes().mName, ".jnt"));

		assertEquals("New, Edit, Save, Share, Theme, About", editor.menuTitles());
		editor.menu("About");
		assertEquals("MyLetter", shadowOf(editor.latestDialog()).getTitle().toString());
		editor.menu("Edit");
		assertEquals(View.VISIBLE, editor.view(R.id.input_pad_cover).getVisibility());
	}

	@Test
	public void shareSendsTheNoteAsAPngThroughTheChooser() throws Exception {
		newNoteWithTimerDialogClosed();
		editor.writeAndSave();
		editor.menu("Share");
		Intent chooser = null;
		// Polls up to 5 s of real time, idling the main looper each round, until the activity
		// records a started intent.
		for (int wait = 0; wait < 100 && chooser == null; wait++) {
			Thread.sleep(50);
			EditNoteDriver.idle();
			chooser = shadowOf(editor.activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent as EXTRA_INTENT, and the shared picture is
		// written as share.png in the notes folder.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertTrue(exists("share", ".png"));
	}

	/** The colour as the note's 16-bit bitmap holds it. */
	private static int onNote(int color) {
		// A 1×1 RGB_565 bitmap drops the same low colour bits the note's bitmap does, so exact
		// pixel comparisons can match.
		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		pixel.eraseColor(color);
		return pixel.getPixel(0, 0);
	}

	private void selectTheme(int item) {
		editor.menu("Theme");
		shadowOf(editor.latestDialog()).clickOnItem(item);
		EditNoteDriver.idle();
	}

	@Test
	public void themeDrawsThePaperIsRememberedForNewNotesAndASavedNoteKeepsItsOwnUntilSaved() {
		newNoteWithTimerDialogClosed();
		// Saved before any theme is chosen, so the file keeps the maple paper checked further
		// down.
		String name = editor.writeAndSave();
		selectTheme(2);
		Notes notes = editor.notes();
		assertEquals(Theme.THEME_PEGION_PAPER, notes.mTheme.mStyle);
		assertEquals(onNote(0xFF9BD3EA), notes.getBitmap().getPixel(200, 5));
		selectTheme(1);
		assertEquals(onNote(Color.argb(0xff, 0xfe, 0xf5, 0xb0)), notes.getBitmap().getPixel(200, 5));
		editor.close();

		newNoteWithTimerDialogClosed();
		// A new note takes the last theme chosen, yellow.
		assertEquals(Theme.THEME_YELLOW_PAPER, editor.notes().mTheme.mStyle);
		editor.close();
		editor = EditNoteDriver.open(name);
		// A saved note opens with the theme it was saved with, ignoring the newer choice.
		assertEquals(Theme.THEME_MAPLE_PAPER, editor.notes().mTheme.mStyle);

		selectTheme(2);
		editor.menu("Save");
		editor.close();
		editor = EditNoteDriver.open(name);
		assertEquals(Theme.THEME_PEGION_PAPER, editor.notes().mTheme.mStyle);
	}

	@Test
	public void rotatingSwitchesTheLayoutAndKeepsTheNote() {
		newNoteWithTimerDialogClosed();
		editor.write(60, 130, 160, 280);
		editor.click(R.id.append_char_button);
		View portraitPad = editor.view(R.id.input_pad_cover);

		// Switches the resource qualifiers to landscape; the configuration change rebuilds the
		// layout, and the new note-pad surface has to be created by hand again.
		RuntimeEnvironment.setQualifiers("+land");
		editor.controller.configurationChange();
		editor.createSurface();
		Notes notes = editor.notes();
		assertNotSame(portraitPad, editor.view(R.id.input_pad_cover));
		// The page is now wider than tall, and the note bitmap is resized to match while keeping
		// the appended character drawn.
		assertTrue(notes.mPageWidth > notes.mPageHeight);
		assertEquals(notes.mPageWidth, notes.getBitmap().getWidth());
		assertEquals(1, notes.mCharList.size());
		assertTrue(EditNoteDriver.countPixels(notes.getBitmap(), Color.RED) > 0);
		editor.write(60, 40, 160, 120);
		editor.click(R.id.append_char_button);
		assertEquals(2, notes.mCharList.size());
	}

	@Test
	public void clickingAReceivedAdHidesTheAdBarAndNewShowsItAgain() {
		newNoteWithTimerDialogClosed();
		View ad = editor.view(R.id.ad);
		View myAds = editor.view(R.id.my_ads);
		int barHeight = (int) (48 * editor.activity.getResources().getDisplayMetrics().scaledDensity);
		editor.click(R.id.ad);
		// Clicking the ad collapses it to 1 px and hides the second bar at 0 px; New restores both
		// to 48 scaled pixels.
		assertEquals(1, ad.getLayoutParams().height);
		assertEquals(0, myAds.getLayoutParams().height);

		editor.click(R.id.finish_edit_button);
		editor.menu("New");
		assertEquals(barHeight, ad.getLayoutParams().height);
		assertEquals(barHeight, myAds.getLayoutParams().height);
	}
}
