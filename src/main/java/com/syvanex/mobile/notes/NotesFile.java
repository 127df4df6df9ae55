package com.syvanex.mobile.notes;

/**
 * Declares no fields or methods.
 */
public class NotesFile {}
