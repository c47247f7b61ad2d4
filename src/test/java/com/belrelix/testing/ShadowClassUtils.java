/*
 * Replaces ClassUtils.getFileNameByPackageName. It asks the class loader for every directory
 * resource named after the package and returns the fully qualified names of the .class files found
 * directly inside them.
 */
package com.belrelix.testing;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's side of ARouter under Robolectric: there are no dex files for ARouter to scan for its
 * generated route classes, so they are listed from the class path instead.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> names = new HashSet<>();
        // Dots become slashes to form the resource path, so a.b.c becomes a/b/c. Each class path
        // entry that holds that directory yields one URL.
        Enumeration<URL> dirs = ShadowClassUtils.class.getClassLoader().getResources(packageName.replace('.', '/'));
        while (dirs.hasMoreElements()) {
            File[] files = toFile(dirs.nextElement()).listFiles();
            // listFiles gives null for anything that is not a directory, including the empty path
            // toFile returns for non-file URLs, so those entries add nothing. Subdirectories are
            // not searched.
            for (File file : files == null ? new File[0] : files) {
                if (file.getName().endsWith(".class")) {
                    // For example, Foo.class in package a.b gives a.b.Foo.
                    names.add(packageName + "." + file.getName().replace(".class", ""));
                }
            }
        }
        return names;
    }

    private static File toFile(URL url) throws URISyntaxException {
        // Only file: URLs can be listed. Other URLs, such as entries inside a jar, map to an empty
        // path.
        return "file".equals(url.getProtocol()) ? new File(url.toURI()) : new File("");
    }
}
