/*
 * Holds the shared default text color, RGB 51, 51, 51, as a mutable static.
 */
package com.belmelia.plugin.search.config;

import android.graphics.Color;

public class ColorConfig {
    public static int defaultTextColor = Color.rgb(51, 51, 51);
}
