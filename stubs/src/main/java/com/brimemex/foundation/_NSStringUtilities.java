// Stand-in for the host framework's _NSStringUtilities.
package com.brimemex.foundation;

public class _NSStringUtilities {
    public static String replaceAllInstancesOfString(String string, String target, String replacement) {
        return string.replace(target, replacement);
    }
}
