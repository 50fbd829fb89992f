/*
 * Static helpers for camera screens: snapping sensor orientation to right angles, picking a bitmap
 * decode sample size, and computing display rotation from the camera info held by CameraHolder.
 * Others check external storage and open a captured image for review. openReviewActivity first
 * checks its uri with canOpenUri, and getAvailableStorage relies on isSdCardMounted; the other
 * helpers stand alone.
 */
package com.belmelia.plugin.capture;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.view.OrientationEventListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class CameraUtils {

    /**
     * Snaps a sensor angle to 0, 90, 180 or 270, with hysteresis: the previous result is kept
     * unless the new angle is at least 50 degrees from it, measured the short way round the
     * circle. Example: with history 0, an angle of 320 is 40 away, so 0 is kept. An angle of 60 is
     * 60 away and gives (60 + 45) / 90 * 90 = 90, and 330 gives 375 / 90 * 90 % 360 = 0.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min( dist, 360 - dist );
            changeOrientation = ( dist >= 45 + 5 );
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        } else {
            return orientationHistory;
        }
    }

    /**
     * Reads only outWidth and outHeight from options and returns 1 when the image already fits
     * both requested sizes. Example: a 4000x3000 image for a 1000x1000 request has ratios 4 and 3,
     * so 3 is chosen; 12,000,000 / 9 is about 1,333,333, within the 2,000,000 cap, so 3 is
     * returned.
     */
    public static int computeInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the device.
            // The sample size is increased until the sampled pixel count is
            // no more than twice the requested pixel count.
            final float totalPixels = width * height;
            // This makes sure that we don't use too much memory.
            int memoryLimit = reqWidth * reqHeight * 2;
            final float totalReqPixelsCap = memoryLimit;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Looks up the status bar service by its string name and calls its collapse method by
     * reflection: collapse on API 16 and below, collapsePanels above. Any failure, such as a
     * missing method, is printed and ignored.
     */
    public static void collapseStatusBar(Context ctx) {
        try {
            Object statusBarService = ctx.getSystemService("statusbar");
            Method method = null;
            if (Build.VERSION.SDK_INT <= 16) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static String getDeviceManufacturer() {
        String manu = Build.MANUFACTURER;
        return manu;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Does nothing unless the uri can be opened for reading. If the camera review action has no
     * handler, it falls back to the HTC photo action on htc devices or to a plain view action
     * elsewhere, and it gives up silently if that also fails. The flags start the viewer as a
     * fresh, cleared task kept out of history.
     */
    public static void openReviewActivity(Uri uri, Context context) {
        if (!canOpenUri(uri, context.getContentResolver()))
            return;
        try {
            context.startActivity(
                    new Intent("com.android.camera.action.REVIEW", uri).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (ActivityNotFoundException ex) {
            try {
                String m = getDeviceManufacturer().toLowerCase();
                if ("htc".equals(m)) {
                    context.startActivity(
                            new Intent("com.htc.album.action.VIEW_PHOTO_FROM_CAMERA", uri).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_NO_HISTORY
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    context.startActivity(
                            new Intent(Intent.ACTION_VIEW, uri).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_NO_HISTORY
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            } catch (ActivityNotFoundException e) {
            }
        }
    }
    
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Probes by opening a read-only descriptor and closing it at once; a null uri, a null
     * descriptor or an IOException gives false.
     */
    public static boolean canOpenUri(Uri source, ContentResolver r) {
        if (source != null) {
            try {
                ParcelFileDescriptor pfdInput = r.openFileDescriptor(source, "r");
                if (pfdInput == null)
                    return false;
                pfdInput.close();
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * rotation is the display rotation in degrees, and -1 short-circuits to 0; cameraId must index
     * CameraHolder's info array. Example: a back camera mounted at 90 with rotation 270 gives (90
     * + 270) % 360 = 0. A front camera at 270 with rotation 90 gives (270 - 90 + 360) % 360 = 180;
     * the added 360 keeps the front case non-negative.
     */
    public static int getDisplayOrientation(int cameraId, int rotation) {
        if (rotation == -1) {
            return 0;
        }
        Camera.CameraInfo[] infos = CameraHolder.getInstance().getCameraInfos();
        Camera.CameraInfo info = infos[cameraId];
        int degrees = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation - rotation + 360) % 360;
        } else {
            degrees = (info.orientation + rotation) % 360;
        }

        return degrees;

    }

    /**
     * Free bytes are available blocks times block size; the result is -1 when storage is not
     * mounted or StatFs throws.
     */
    public static long getAvailableStorage() {
        long storage = -1L;
        if(isSdCardMounted()){
            try {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long availCount = sf.getAvailableBlocks();
                storage = availCount * blockSize;
            } catch (Exception e) {
                return -1L;
            }
        }
        return storage;
    }
}
