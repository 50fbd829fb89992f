/*
 * Keeps one process-wide list of compatibility handlers and forwards screen capture and path
 * lookups to the first handler in it. fixCompatibility must run before those lookups: it adds the
 * default handler, copies a jar named after the manufacturer out of the app's assets, loads a
 * handler class from that jar when one is present, sorts the list, then asks each compatible
 * handler to prepare its folders. Until then the static lookups return -1 or null.
 */
package com.dalrivo.framework.compat;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

public final class CompatibilityManager
{
    private static final CompatibilityManager instance = new CompatibilityManager();
    
    public static int captureScreen(final String fileName)
    {
        // The first element is the best scorer once loadHandler has sorted the list; without a jar
        // it is the default handler, since that is added first.
        return !instance.handlers.isEmpty() ? instance.handlers.firstElement().captureScreen(fileName) : -1;
    }
    
    public static File getGalleryDirectory()
    {
        return new File(getGalleryPath());
    }
    
    public static String getGalleryPath()
    {
        return !instance.handlers.isEmpty() ? instance.handlers.firstElement().getGalleryPath() : null;
    }
    
    public static CompatibilityManager getInstance()
    {
        return instance;
    }
    
    public static File getScreenshotsDirectory()
    {
        return new File(getScreenshotsPath());
    }
    
    public static String getScreenshotsPath()
    {
        return !instance.handlers.isEmpty() ? instance.handlers.firstElement().getScreenshotsPath() : null;
    }
    
    private static File extractCompatJar(Context context)
    {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        final byte[] buffer = new byte[4096];
        final Locale locale = Locale.getDefault();
        final AssetManager assetManager = context.getAssets();
        // For example, manufacturer "Xyz" gives "xyz.jar", read from assets/compat/xyz.jar and
        // written under the same name in the app's private files directory.
        final String jar = Build.MANUFACTURER.toLowerCase(locale) + ".jar";
        try
        {
            inputStream = assetManager.open("compat" + File.separator + jar);
            // MODE_PRIVATE replaces any copy left by an earlier call.
            fileOutputStream = context.openFileOutput(jar, Context.MODE_PRIVATE);
            int bytesReaded = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((bytesReaded = inputStream.read(buffer)) > 0)
                fileOutputStream.write(buffer, 0, bytesReaded);
            fileOutputStream.flush();
        }
        catch (IOException e)
        {
            // A device with no matching asset lands here, so the caller skips loading; the finally
            // block still closes whichever streams were opened.
            return null;
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException e)
                {
                }
            }
            
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        
        // This is the file openFileOutput wrote, so the caller can check exists() on it.
        return new File(context.getFilesDir(), jar);
    }
    
    /**
     * After a sort, this is ordered by descending score, and the static lookups read only its
     * first element.
     */
    private final Vector<CompatibilityHandler> handlers;
    
    private CompatibilityManager()
    {
        this.handlers = new Vector<CompatibilityHandler>();
    }
    
    private void loadHandler(Context context, File compatJar)
    {
        final Locale locale = Locale.getDefault();
        final String dexOutputPath = compatJar.getAbsolutePath();
        // Optimized dex output goes to the parent of the files directory, which is the app's data
        // directory.
        final String optimizedDirectory = context.getFilesDir().getParent();
        final ClassLoader parentClassLoader = context.getClassLoader();
        
        String sdkName = Build.MANUFACTURER;
        // For example, "XYZ" becomes "Xyz", which forms the class-name prefix.
        sdkName = Character.toUpperCase(sdkName.charAt(0)) + sdkName.substring(1).toLowerCase(locale);
        final DexClassLoader mDexClassLoader = new DexClassLoader(dexOutputPath, optimizedDirectory, null, parentClassLoader);
        
        // For example, com.dalrivo.framework.compat.xyz.XyzCompatibilityHandler. The class needs
        // a public constructor taking a Context.
        final String className = getClass().getPackage().getName() + "." + Build.MANUFACTURER.toLowerCase(locale) + "." + sdkName + "CompatibilityHandler";
        try
        {
            final Class<?> c = mDexClassLoader.loadClass(className);
            final Constructor<?> constructor = c.getConstructor(Context.class);
            this.handlers.add((CompatibilityHandler) constructor.newInstance(context));
        }
        catch (Exception e)
        {
            // A missing class, a missing Context constructor or a failed cast leaves the list
            // without the handler but does not stop the caller.
            e.printStackTrace();
        }
        
        // The sort uses compareTo and runs even when loading failed.
        Collections.sort(this.handlers);
    }
    
    public void fixCompatibility(Context context)
    {
        // Adding the default handler first means the list is never empty after this call.
        this.handlers.add(new DefaultCompatibilityHandler(context));
        
        final File compatJar = extractCompatJar(context);
        if ((compatJar != null) && compatJar.exists())
            loadHandler(context, compatJar);
        
        for (final CompatibilityHandler handler : this.handlers)
        {
            // Handlers scoring NON_COMPATIBILITY (-1) do not get to create folders.
            if (handler.getCompatibility() > CompatibilityHandler.NON_COMPATIBILITY)
                handler.fixCompatibility(context);
        }
    }
}
