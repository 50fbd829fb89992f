/*
 * Installs itself as the process-wide handler for uncaught exceptions on construction, lets the
 * subclass handle the crash first, then passes the same exception to whichever handler was
 * installed before.
 */
package com.dalrivo.framework.error;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 未捕获异常处理抽象类
 */
public abstract class CrashHandler implements UncaughtExceptionHandler
{
    private final UncaughtExceptionHandler defaultHandler;
    
    public CrashHandler()
    {
        // The old handler must be read before replacing it; otherwise this field would point to
        // this object.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    protected abstract void handleUncaught(Thread thread, Throwable ex);
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        handleUncaught(thread, ex);
        
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
