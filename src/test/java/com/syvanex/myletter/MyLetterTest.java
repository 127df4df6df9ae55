/*
 * Checks that launching MyLetter starts the note list and finishes the launcher, so it does not
 * stay on the back stack.
 */
package com.syvanex.myletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvanex.mobile.notelist.NoteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLetterTest {
	@Test
	public void launchOpensTheNoteListAndFinishes() {
		MyLetter launcher = Robolectric.buildActivity(MyLetter.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// Only the target class name is compared. The intent's extras and flags are not checked.
		assertEquals(NoteListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}
}
