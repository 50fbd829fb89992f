/*
 * Supplies the shared behaviour of device compatibility handlers: folder paths under the DCIM
 * directory of external storage, creation of the gallery and screenshots folders, and screen
 * capture through a root shell. getGalleryPath and getScreenshotsPath both build on
 * getExternalStoragePath, so a subclass that overrides that one method moves both folders.
 * Handlers sort themselves by getCompatibility, highest score first, and this base class reports
 * NON_COMPATIBILITY unless a subclass overrides it.
 */
package com.dalrivo.framework.compat;

import android.content.Context;
import android.os.Environment;

import com.dalrivo.framework.util.ShellUtil;

import java.io.File;
import java.io.PrintWriter;

public abstract class AbstractCompatibilityHandler implements CompatibilityHandler
{
    private final Context context;
    
    protected static final String DCIM                   = File.separator + "DCIM";
    protected static final String CAMERA                 = File.separator + "Camera";
    protected static final String SCREENSHOTS            = File.separator + "Screenshots";
    
    public AbstractCompatibilityHandler(Context context)
    {
        this.context = context;
    }
    
    @Override
    public int captureScreen(String fileName)
    {
        // For example, fileName "a.png" gives "<external storage>/DCIM/Screenshots/a.png".
        final String filePath = getScreenshotsPath() + File.separator + fileName;
        
        int ret = -1;
        Process proc = null;
        
        try
        {
            // Commands are sent to the superuser shell through its standard input, not passed as
            // arguments.
            proc = ShellUtil.exec2("su");
            final PrintWriter printWriter = new PrintWriter(proc.getOutputStream());
            // screencap -p writes a PNG to filePath once a 0.7 second wait has passed.
            printWriter.println("sleep 0.7 && screencap -p " + filePath);
            printWriter.println("exit");
            printWriter.flush();
            printWriter.close();
            
            // Success needs both a zero exit code from the shell and the file existing afterwards;
            // any exception also yields -1.
            if (proc.waitFor() == 0)
            {
                ret = 0;
                final File file = new File(filePath);
                if (!file.exists())
                    ret = -1;
            }
        }
        catch (Exception e)
        {
            ret = -1;
        }
        finally
        {
            // The process is destroyed on every path, including after an exception.
            if (proc != null)
                proc.destroy();
        }
        
        return ret;
    }
    
    @Override
    public final int compareTo(CompatibilityHandler another)
    {
        // Reversed subtraction sorts in descending order: if this scores 0 and another 100, the
        // result is 100, so another comes first.
        return another.getCompatibility() - getCompatibility();
    }
    
    @Override
    public void fixCompatibility(Context context)
    {
        // When storage is not mounted, nothing is created and no error is reported.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            final File galleryDirectory = new File(getGalleryPath());
            if (!galleryDirectory.exists())
                galleryDirectory.mkdirs();
            
            final File screenshotsDirectory = new File(getScreenshotsPath());
            if (!screenshotsDirectory.exists())
                screenshotsDirectory.mkdirs();
        }
    }
    
    @Override
    public int getCompatibility()
    {
        return CompatibilityHandler.NON_COMPATIBILITY;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    @Override
    public String getExternalStoragePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    @Override
    public String getGalleryPath()
    {
        return getExternalStoragePath() + DCIM + CAMERA;
    }
    
    @Override
    public String getScreenshotsPath()
    {
        return getExternalStoragePath() + DCIM + SCREENSHOTS;
    }
}
