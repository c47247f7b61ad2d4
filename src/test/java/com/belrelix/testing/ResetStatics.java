/*
 * Runs before each test's application is created and uses reflection to write fresh values into
 * static fields of ARouter, _ARouter, Warehouse, SystemUtils and BroadCastUtils. Any missing
 * class, field or method becomes an IllegalStateException, so a renamed member stops the run at
 * once rather than leaving old state in place.
 */
package com.belrelix.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Statics that outlive a test, reset before each test's application is made:
 * ARouter is a static singleton: once initialised it skips init and keeps the first test's context
 * and routes, so its init flags and route tables are cleared and the application's ARouter.init runs
 * again; the fast-click guard keeps the last tap's time while each test's clock starts anew; the log
 * upload registers its connectivity receiver once, with the first test's application.
 */
public class ResetStatics implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // Classes are looked up through the loader that loaded this plugin, and initialised if
            // they have not been yet.
            ClassLoader loader = getClass().getClassLoader();
            setStatic(loader, "com.alibaba.android.arouter.launcher.ARouter", "hasInit", false);
            setStatic(loader, "com.alibaba.android.arouter.launcher._ARouter", "hasInit", false);
            setStatic(loader, "com.alibaba.android.arouter.launcher._ARouter", "interceptorService", null);
            // clear is called with a null target, which only works because it is static. It
            // empties the route tables ARouter filled for the previous test.
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse", true, loader)
                    .getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            setStatic(loader, "com.belrelix.commonlibrary.commonutil.SystemUtils", "lastClickTime", 0L);
            Constructor<?> receiverHolder = Class.forName("com.zallario.log.utils.BroadCastUtils", true, loader).getDeclaredConstructor();
            // A new instance from the no-argument constructor replaces the one held, so whatever
            // state the previous instance carried is dropped with it.
            setStatic(loader, "com.zallario.log.utils.BroadCastUtils", "instance", receiverHolder.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(ClassLoader loader, String className, String field, Object value)
            throws ReflectiveOperationException {
        // Passing true to forName runs the class's static initialisers before the write, so they
        // cannot later overwrite the value set here.
        Field f = Class.forName(className, true, loader).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
