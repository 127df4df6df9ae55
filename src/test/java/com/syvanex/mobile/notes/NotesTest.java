/*
 * Checks that Notes puts its cursor where its layout puts the characters. Each test builds a
 * blank-paper Notes and sets its page width directly. It then appends stroke-less characters of
 * chosen widths, touches or appends, and reads the cursor fields through assertCursor.
 */
package com.syvanex.mobile.notes;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.syvanex.mobile.mychar.HandWritingCharacter;
import com.syvanex.mobile.stroke.Stroker;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/**
	 * The bound alone gives the character its width. The height of 100 matches the line height, so
	 * one character fills a line.
	 */
	private static HandWritingCharacter written(int width) {
		HandWritingCharacter ch = HandWritingCharacter.createChar(new ArrayList<Stroker>(), 100, 0);
		ch.setBound(new Rect(0, 0, width, 100));
		return ch;
	}

	/**
	 * Reads the package-visible cursor fields directly, which needs this test to stay in Notes'
	 * package.
	 */
	private static void assertCursor(Notes notes, int index, int x, int y) {
		assertEquals(index, notes.mCursorCharIndex);
		assertEquals(x, notes.mCursorX);
		assertEquals(y, notes.mCursorY);
	}

	@Test
	public void touchPlacesTheCursorWhereTheLayoutPutsTheCharacters() {
		// Blank paper: margins 15 left and right, 40 at the top; lines 100 high, words 3 apart.
		Notes notes = new Notes(RuntimeEnvironment.getApplication(), Theme.THEME_BLANK_PAPER);
		// The right margin then sits at 305. The first line holds 15 to 65 and 68 to 118 with
		// 3-pixel gaps, the space at 121, and a 60-wide character ending at 191. The 200-wide one
		// would end past 305, so it wraps to start the line at y 140.
		notes.mPageWidth = 320;
		Rect dirty = new Rect();
		notes.appendChar(written(50), dirty);
		notes.appendChar(written(50), dirty);
		notes.appendChar(HandWritingCharacter.createSpaceChar(), dirty);
		notes.appendChar(written(60), dirty);
		notes.appendChar(written(200), dirty);

		// A touch above the top margin or left of the first character lands before index 0.
		notes.moveCursorTo(100, 10);
		assertCursor(notes, 0, 15, 40);
		notes.moveCursorTo(5, 60);
		assertCursor(notes, 0, 15, 40);
		// x 75 lies in the second character (68 to 118), nearer its left edge, so the cursor goes
		// before it.
		notes.moveCursorTo(75, 60);
		assertCursor(notes, 1, 68, 40);
		notes.moveCursorTo(110, 60);
		assertCursor(notes, 2, 121, 40);
		// Past the first line's end, the cursor stops at 194, before the wrapped character, not
		// after it.
		notes.moveCursorTo(300, 60);
		assertCursor(notes, 4, 194, 40);
		notes.moveCursorTo(300, 160);
		assertCursor(notes, 5, 218, 140);
		notes.calibrateCursorPosition();
		assertCursor(notes, 5, 218, 140);

		notes.moveCursorTo(110, 60);
		// The cursor moves from 2 to 1 and the count drops from 5 to 4. So the character before
		// the cursor goes, not the last one appended.
		notes.removeLastChar(dirty);
		assertCursor(notes, 1, 68, 40);
		assertEquals(4, notes.getCharCount());
	}

	@Test
	public void appendingAtTheRightMarginWrapsAsTheLayoutDoes() {
		Notes notes = new Notes(RuntimeEnvironment.getApplication(), Theme.THEME_BLANK_PAPER);
		notes.mPageWidth = 320;
		Rect dirty = new Rect();
		notes.appendChar(written(50), dirty);
		notes.appendChar(written(50), dirty);
		// Ends at 304, inside the margin at 305, though its padding would cross it.
		notes.appendChar(written(183), dirty);
		// The dirty rectangle starts 2 above the top margin of 40.
		assertEquals(38, dirty.top);
		assertCursor(notes, 3, 307, 40);
		// A space appended at the margin sends the cursor to the next line.
		notes.appendChar(HandWritingCharacter.createSpaceChar(), dirty);
		assertCursor(notes, 4, 15, 140);
	}
}
