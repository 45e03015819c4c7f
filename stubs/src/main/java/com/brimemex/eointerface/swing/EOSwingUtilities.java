// Stand-in for the host framework's EOSwingUtilities.
package com.brimemex.eointerface.swing;

public class EOSwingUtilities {
    public static boolean _isRunningOnMacPlatform() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
