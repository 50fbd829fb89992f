package com.dalrivo.framework.compat;

import android.content.Context;

/**
 * The handler for devices without a handler of their own: the standard folders, at the default
 * score.
 */
public class DefaultCompatibilityHandler extends AbstractCompatibilityHandler
{
    public DefaultCompatibilityHandler(Context context)
    {
        super(context);
    }
    
    @Override
    public int getCompatibility()
    {
        return CompatibilityHandler.DFT_COMPATIBILITY;
    }
}
