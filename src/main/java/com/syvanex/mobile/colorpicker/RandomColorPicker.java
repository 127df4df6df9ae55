package com.syvanex.mobile.colorpicker;

/**
 * Picks the colours of a brush in random colour mode. Brush only keeps a reference to one.
 */
public class RandomColorPicker {
}
