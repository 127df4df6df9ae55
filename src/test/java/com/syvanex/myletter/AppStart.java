/*
 * Launches MyLetter under Robolectric, opens the note list with the intent it fired, and saves a
 * PNG of the drawn screen.
 */
package com.syvanex.myletter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.syvanex.mobile.notelist.NoteListActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app under Robolectric, its host here: launches MyLetter with external storage
 * mounted, follows the intent it starts to the note list, and writes a PNG of that screen to the
 * file named by -Dscreen (note_list.png by default). Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyLetter launcher = Robolectric.buildActivity(MyLetter.class).setup().get();
		// This gives null if MyLetter started nothing, and then the next line fails.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// Building with the captured intent hands the note list the same extras MyLetter sent.
		Activity noteList = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
		View decor = noteList.getWindow().getDecorView();
		// createBitmap throws if the decor view was not laid out and has zero width or height.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// A relative name resolves against the working directory the run starts in.
		File file = new File(System.getProperty("screen", "note_list.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// The quality argument has no effect on PNG, which is lossless.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("MyLetter started: " + noteList.getClass().getSimpleName() + ", screen written to " + file);
	}
}
