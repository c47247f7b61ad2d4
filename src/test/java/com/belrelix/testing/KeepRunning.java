/*
 * Installs, once per JVM, a security manager that allows every permission check and refuses only
 * those exits whose call stack passes through a class named LogoutUtils. Every other System.exit
 * still ends the process.
 */
package com.belrelix.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.security.Permission;

/**
 * The app's crash handler (installed JVM-wide by AppApplication) ends the process on any uncaught
 * exception, which in a test run would end every later test with it. Its exit is refused here: the
 * handler has printed the trace, and the test that caused it fails on its own checks.
 */
public class KeepRunning implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Any manager already in place is left alone, so later tests in the same JVM do not
        // install another one.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    // The exit is matched by its caller. The whole current stack is walked, and
                    // any frame whose class name ends in .LogoutUtils makes checkExit throw
                    // instead of letting the JVM end.
                    for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                        if (e.getClassName().endsWith(".LogoutUtils")) {
                            throw new SecurityException("the crash handler's exit is refused in tests");
                        }
                    }
                }
            });
        }
    }
}
