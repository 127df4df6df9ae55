package com.syvanex.mobile.notelist;

/**
 * Empty class. The adapter in use is NoteListActivity's inner NoteListAdapter.
 */
public class NoteListAdapater {
}
