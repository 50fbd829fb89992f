/*
 * Declares what a device compatibility handler provides: screen capture, storage path lookup,
 * folder preparation and a score for ordering, where -1 means not compatible and 0 and 100 mark
 * the default and top scores.
 */
package com.dalrivo.framework.compat;

import android.content.Context;

public abstract interface CompatibilityHandler extends Comparable<CompatibilityHandler>
{
    public static final int NON_COMPATIBILITY = -1;
    public static final int DFT_COMPATIBILITY = 0;
    public static final int MAX_COMPATIBILITY = 100;
    
    public abstract int captureScreen(final String fileName);
    public abstract void fixCompatibility(final Context context);
    public abstract int getCompatibility();
    public abstract String getExternalStoragePath();
    public abstract String getGalleryPath();
    public abstract String getScreenshotsPath();
}
