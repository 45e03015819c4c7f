// Stand-in for the host framework's NSLog: debug output to stderr, filtered by the NSDebugLevel and NSDebugGroups properties.
package com.brimemex.foundation;

public class NSLog {
    public static final Logger debug = new Logger();

    public static class Logger {
        public void appendln(Object value) {
            if (value instanceof Throwable) {
                ((Throwable) value).printStackTrace();
            } else {
                System.err.println(value);
            }
        }
    }

    public static boolean debugLoggingAllowedForLevelAndGroups(int level, long groups) {
        return level <= Integer.getInteger("NSDebugLevel", 0) && (groups & Long.getLong("NSDebugGroups", -1L)) != 0;
    }
}
