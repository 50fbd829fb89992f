/*
 * Resolves resource ids at run time by reflecting on the app package's R inner classes, by type
 * and field name. Ids that are found go into a shared concurrent cache. A failed lookup returns 0
 * and is logged, and in debuggable builds it also shows a toast.
 */
package com.dalrivo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源寻址器
 * 
 */
public class ResourceLookup {

    private static final SmartLogger LOG = LoggerFactory2.getLogger(ResourceLookup.class);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Keys are the full reflected name, such as com.example.R$drawable.icon, and entries are only
     * ever added.
     */
    private static final Map<String, Integer> CACHE = new ConcurrentHashMap<String, Integer>();

    public static int getAnim(String name) {
        return lookupResource("anim", name);
    }

    private static int lookupResource(String type, String name) {
        final Context context = SmartKey.getInstance();
        final String pkgname = context.getPackageName();
        String r = pkgname + ".R$" + type + "." + name;
        // Failures are not cached, so a missing name is reflected again, and toasted again, on
        // each call.
        if (CACHE.containsKey(r)) {
            try {
                return CACHE.get(r);
            } catch (Exception e) {
                LOG.logThrowableLine(e);
            }
        }
        final String fullName = r;
        try {
            Class<?> clss = Class.forName(pkgname + ".R$" + type);
            Field field = clss.getDeclaredField(name);
            // The field is static, so the object passed to getInt is ignored.
            int resourceId = field.getInt(clss);
            CACHE.put(r, resourceId);
            return resourceId;
        } catch (Exception e) {
            if (DebugCheck.isDebuggable()) {
                // A toast needs a looper thread, so it is posted to the main thread whatever
                // thread the lookup runs on.
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ":( Resource " + fullName + " not found",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            LOG.logThrowableLine(e);
        }
        // Zero is the fallback for a missing class or field or any other reflection failure.
        return 0;
    }

    public static int getColor(String name) {
        return lookupResource("color", name);
    }

    public static int getDimen(String name) {
        return lookupResource("dimen", name);
    }

    public static int getDrawable(String name) {
        return lookupResource("drawable", name);
    }

    public static int getString(String name) {
        return lookupResource("string", name);
    }

    public static int getXml(String name) {
        return lookupResource("xml", name);
    }
}
