// Stand-in for the host framework's NSPathUtilities: path string helpers.
package com.brimemex.foundation;

import java.io.File;

public class NSPathUtilities {
    public static String lastPathComponent(String path) {
        return new File(path).getName();
    }

    /** The text after the last dot of the last path component, or "" when it has none. */
    public static String pathExtension(String path) {
        String name = lastPathComponent(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
