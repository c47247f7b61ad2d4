/*
 * Loads retrofit2.Platform while java.vm.name reads Dalvik, then restores the real name, so only
 * that one class initialisation sees the changed property.
 */
package com.belrelix.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Retrofit picks its platform once, when retrofit2.Platform loads, from java.vm.name: on a phone ("Dalvik") its
 * callbacks run on the main thread, on the JVM on OkHttp's thread. Before the first test's application is made,
 * this loads Platform (in the test's class loader) with the name a phone gives, so the app's Retrofit callbacks
 * (the lock SDK's, which make Handlers) run on the main looper as on a phone.
 */
public class RetrofitOnMainThread implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // The true flag runs Platform's static initialiser now. If the class is already
            // initialised in this loader, nothing runs, and the platform stays as it was first
            // chosen.
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // The name is restored in finally, so a failed load does not leave later readers of
            // java.vm.name seeing Dalvik.
            System.setProperty("java.vm.name", vm);
        }
    }
}
