/*
 * Wraps a Robolectric ActivityController for EditNoteActivity and offers user-level actions. Every
 * action that can post work ends by idling the main looper, so assertions see its effects. Touches
 * are given relative to a view and offset by its screen position before dispatch. The constructor
 * creates the note pad's surface after setup, and createSurface must run again whenever the
 * activity rebuilds its views.
 */
package com.syvanex.mobile.myletter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.syvanex.mobile.file.ImageManager;
import com.syvanex.mobile.notes.Notes;
import com.syvanex.myletter.R;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Drives EditNoteActivity as a user does, and creates the note pad's surface as the platform does
 * once the window shows.
 */
public class EditNoteDriver {
	public final ActivityController<EditNoteActivity> controller;
	public final EditNoteActivity activity;

	/** Mounts external storage and empties the notes folder, which outlives a single test. */
	public static void mountEmptyStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] files = new File(ImageManager.PAINTJOY_IMAGE_FOLDER_NAME).listFiles();
		// listFiles gives null when the folder does not exist yet, which the loop treats as empty.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	public static EditNoteDriver newNote() {
		// "new" set to true opens an empty note; open passes false and the saved note's name
		// instead.
		return new EditNoteDriver(new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class)
				.putExtra("new", true));
	}

	public static EditNoteDriver open(String name) {
		return new EditNoteDriver(new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class)
				.putExtra("new", false).putExtra("name", name));
	}

	public EditNoteDriver(Intent intent) {
		controller = Robolectric.buildActivity(EditNoteActivity.class, intent).setup();
		activity = controller.get();
		createSurface();
	}

	public void createSurface() {
		// Calls surfaceCreated on every callback registered with the fake holder, as a shown
		// window would.
		for (SurfaceHolder.Callback callback : shadowOf(activity.mNotePadView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(activity.mNotePadView.getHolder());
		}
		idle();
	}

	public static void idle() {
		// Runs what is queued on the main looper, so clicks, dialogs and posted redraws finish
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public void pressOk() {
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static int countPixels(Bitmap bitmap, int color) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Only exact ARGB matches count, so blended edge pixels of a stroke are left out.
				if (bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}

	public Notes notes() {
		return activity.mNotePadView.getNotes();
	}

	public View view(int id) {
		return activity.findViewById(id);
	}

	public void click(int id) {
		view(id).performClick();
		idle();
	}

	/** Opens the options menu and returns the titles of its items. */
	public String menuTitles() {
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			// A separator goes before every title but the first, e.g. "Edit Done, Timer Auto
			// Input".
			titles.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
		}
		return titles.toString();
	}

	public void menu(String title) {
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				// Performs every item whose title matches exactly; an unknown title does nothing.
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			}
		}
		idle();
	}

	public void touch(int id, int action, float x, float y) {
		View v = view(id);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		MotionEvent event = MotionEvent.obtain(0, 0, action, x + location[0], y + location[1], 0);
		v.dispatchTouchEvent(event);
		// The event is recycled after dispatch, so handlers must not keep it.
		event.recycle();
	}

	/** Writes a straight stroke on the input pad, in view coordinates. */
	public void write(float fromX, float fromY, float toX, float toY) {
		touch(R.id.input_pad_cover, MotionEvent.ACTION_DOWN, fromX, fromY);
		// Nine moves at 10 % steps between the ends: for (60, 130) to (160, 280) the first is (70,
		// 145) and the last (150, 265).
		for (int step = 1; step < 10; step++) {
			touch(R.id.input_pad_cover, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
		}
		touch(R.id.input_pad_cover, MotionEvent.ACTION_UP, toX, toY);
		idle();
	}

	/** Writes a character, appends it and leaves edit mode, which saves the note. */
	public String writeAndSave() {
		write(60, 130, 160, 280);
		click(R.id.append_char_button);
		click(R.id.finish_edit_button);
		return notes().mName;
	}

	public void close() {
		// Runs the activity through pause, stop and destroy, in that order.
		controller.pause().stop().destroy();
	}
}
