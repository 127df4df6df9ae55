/*
 * Robolectric tests of the note list and its hand-offs to the editor. Notes are made by driving a
 * real EditNoteActivity through EditNoteDriver, so the list reads the same files the editor saves.
 * Intents the list starts are taken from the shadow activity and fed to a new driver. Tests pause
 * and stop the list while an editor works, then bring it back through restart and resume, which is
 * when the shown rows update.
 */
package com.syvanex.mobile.notelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvanex.mobile.file.ImageManager;
import com.syvanex.mobile.myletter.EditNoteActivity;
import com.syvanex.mobile.myletter.EditNoteDriver;
import com.syvanex.myletter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {
	private ActivityController<NoteListActivity> controller;
	private NoteListActivity list;

	@Before
	public void setUp() {
		// Storage is mounted and the notes folder emptied, so the list starts with no saved notes.
		EditNoteDriver.mountEmptyStorage();
	}

	private ListView startList() {
		controller = Robolectric.buildActivity(NoteListActivity.class).setup();
		list = controller.get();
		return (ListView) list.findViewById(R.id.note_list);
	}

	private static String saveNote() {
		EditNoteDriver editor = EditNoteDriver.newNote();
		// Dismisses the timer dialog a new note opens with, before writing.
		editor.pressOk();
		String name = editor.writeAndSave();
		editor.close();
		return name;
	}

	private View row(ListView rows, int position) {
		// Builds a fresh row view from the adapter rather than reading a laid-out child.
		return rows.getAdapter().getView(position, null, rows);
	}

	private static Bitmap header(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.note_header)).getDrawable()).getBitmap();
	}

	private Intent nextStarted() {
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void listShowsSavedNotesPaddedToTenRowsAndRefreshesOnReturn() throws Exception {
		ListView rows = startList();
		assertEquals(10, rows.getAdapter().getCount());
		// With no notes the list still shows ten rows, each with a null item.
		assertNull(rows.getAdapter().getItem(0));

		controller.pause().stop();
		String name = saveNote();
		// Coming back to the list shows the note saved meanwhile in row 0, while the rest stay
		// padding.
		controller.restart().resume();
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals(name, rows.getAdapter().getItem(0));
		assertNull(rows.getAdapter().getItem(1));
		View first = row(rows, 0);
		assertFalse(((TextView) first.findViewById(R.id.note_time)).getText().toString().isEmpty());
		assertNotNull(header(first));
		// An empty row's drawable holds no header bitmap.
		assertNull(header(row(rows, 1)));

		for (int i = 0; i < 11; i++) {
			new File(ImageManager.PAINTJOY_IMAGE_FOLDER_NAME + "empty" + i + ".jnt").createNewFile();
		}
		controller.pause().stop().restart().resume();
		// Eleven empty note files plus the saved note make twelve, more than ten, so no padding is
		// added and the count is the note count.
		assertEquals(12, rows.getAdapter().getCount());
	}

	@Test
	public void addButtonOpensTheEditorOnANewNoteInEditMode() {
		startList();
		list.findViewById(R.id.add_button).performClick();
		Intent intent = nextStarted();
		assertEquals(EditNoteActivity.class.getName(), intent.getComponent().getClassName());
		// The intent the add button started drives a real editor.
		EditNoteDriver editor = new EditNoteDriver(intent);
		assertTrue(editor.notes().isEmpty());
		assertEquals(View.VISIBLE, editor.view(R.id.input_pad_cover).getVisibility());
		assertEquals(View.VISIBLE, editor.view(R.id.finish_edit_button).getVisibility());
		editor.close();
	}

	@Test
	public void rowOpensTheNoteInViewModeWithItsCharacters() {
		EditNoteDriver writer = EditNoteDriver.newNote();
		writer.pressOk();
		String name = writer.writeAndSave();
		com.syvanex.mobile.mychar.HandWritingCharacter written = writer.notes().mCharList.get(0);
		writer.close();

		ListView rows = startList();
		// A row click starts the editor with the note's name as the "name" extra.
		shadowOf(rows).performItemClick(0);
		Intent intent = nextStarted();
		assertEquals(name, intent.getStringExtra("name"));
		EditNoteDriver editor = new EditNoteDriver(intent);
		assertEquals(name, editor.notes().mName);
		assertEquals(View.INVISIBLE, editor.view(R.id.input_pad_cover).getVisibility());
		assertEquals(View.VISIBLE, editor.view(R.id.start_edit_button).getVisibility());
		assertEquals(1, editor.notes().mCharList.size());
		com.syvanex.mobile.mychar.HandWritingCharacter loaded = editor.notes().mCharList.get(0);
		assertEquals(written.getBound(), loaded.getBound());
		assertEquals(written.getHeight(), loaded.getHeight(), 0);
		// Comparing the fourth segment's end point checks that coordinates survive saving and
		// loading.
		assertEquals(written.getStrokeList().get(0).mQuadToPaths.size(), loaded.getStrokeList().get(0).mQuadToPaths.size());
		assertEquals(written.getStrokeList().get(0).mQuadToPaths.get(3).p2, loaded.getStrokeList().get(0).mQuadToPaths.get(3).p2);
		// The brush colour is restored too, and the loaded note draws its red strokes.
		assertEquals(written.getStrokeList().get(0).getBrush().getColor(), loaded.getStrokeList().get(0).getBrush().getColor());
		assertTrue(EditNoteDriver.countPixels(editor.notes().getBitmap(), Color.RED) > 0);
		editor.close();
	}

	/** Holds a finger on a row past the long-press timeout, then lifts it. */
	private void longPress(ListView rows, int position) {
		// Child index equals adapter position only while the list sits at the top.
		View row = rows.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2;
		long down = android.os.SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 50, y, 0));
		// Advances the looper's clock 200 ms past the long-press timeout, so the long-press
		// handler fires before the finger lifts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
		long up = android.os.SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, 50, y, 0));
		EditNoteDriver.idle();
	}

	@Test
	public void longPressDeletesTheNoteOnDeleteAndKeepsItOnCancel() {
		String name = saveNote();
		ListView rows = startList();
		longPress(rows, 0);
		// A long press opens a dialog and starts no activity.
		assertNull(nextStarted());
		// The negative button cancels: the row and the .jnt file remain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		EditNoteDriver.idle();
		assertEquals(name, rows.getAdapter().getItem(0));
		assertTrue(new File(ImageManager.PAINTJOY_IMAGE_FOLDER_NAME + name + ".jnt").exists());

		longPress(rows, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EditNoteDriver.idle();
		assertNull(rows.getAdapter().getItem(0));
		// Delete removes the row without re-padding, so the count drops from ten to nine, and both
		// files of the note go.
		assertEquals(9, rows.getAdapter().getCount());
		assertFalse(new File(ImageManager.PAINTJOY_IMAGE_FOLDER_NAME + name + ".jnt").exists());
		assertFalse(new File(ImageManager.PAINTJOY_IMAGE_FOLDER_NAME + name + ".png").exists());

		longPress(rows, 1);
		// Row 1 holds no note, so a long press there opens no new dialog and the latest is still
		// the delete dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backFromTheEditorReturnsToTheListShowingTheSavedNote() {
		ListView rows = startList();
		list.findViewById(R.id.add_button).performClick();
		EditNoteDriver editor = new EditNoteDriver(nextStarted());
		controller.pause().stop();
		editor.pressOk();
		String name = editor.writeAndSave();
		// Back is sent as a down and an up key event, after which the editor is finishing.
		editor.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		EditNoteDriver.idle();
		assertTrue(editor.activity.isFinishing());
		editor.close();

		controller.restart().resume();
		assertEquals(name, rows.getAdapter().getItem(0));
	}

	/** Saved notes are named by the second, on the real clock. */
	private static void waitForNextFileName(String name) throws InterruptedException {
		// Sleeps in 50 ms steps until a freshly generated name differs, so the next save gets a
		// file of its own rather than reusing the earlier one's name.
		while (ImageManager.generateFileName().equals(name)) {
			Thread.sleep(50);
		}
	}

	@Test
	public void newAndTheAddButtonInTheEditorStartNotesOfTheirOwn() throws Exception {
		String first = saveNote();
		ListView rows = startList();
		shadowOf(rows).performItemClick(0);
		EditNoteDriver editor = new EditNoteDriver(nextStarted());
		controller.pause().stop();
		editor.pressOk();
		// New from the menu, and later add_memo, each clear the note, and each gets a new file
		// when saved.
		editor.menu("New");
		assertTrue(editor.notes().isEmpty());
		waitForNextFileName(first);
		String second = editor.writeAndSave();
		editor.click(R.id.add_memo);
		assertTrue(editor.notes().isEmpty());
		assertEquals(View.VISIBLE, editor.view(R.id.input_pad_cover).getVisibility());
		waitForNextFileName(second);
		String third = editor.writeAndSave();
		editor.close();

		controller.restart().resume();
		ArrayList<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < 3; i++) {
			shown.add(rows.getAdapter().getItem(i));
			assertNotNull(header(row(rows, i)));
		}
		// All three notes show with a header, in any order, and row 3 is padding.
		assertTrue(shown.containsAll(Arrays.asList(first, second, third)));
		assertNull(rows.getAdapter().getItem(3));
	}
}
