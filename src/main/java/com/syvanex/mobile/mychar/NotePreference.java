/*
 * Declares an empty public class with no fields or methods.
 */
package com.syvanex.mobile.mychar;

public class NotePreference {
}
