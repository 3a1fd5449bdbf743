/*
 * Holds one shared, mutable color value as static state, initially blue.
 */
package com.priratix.filemanager;

import android.graphics.Color;

public class Theme {
    public static int color = Color.BLUE;
}
