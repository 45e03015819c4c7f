// Stand-in for the host framework's _NSUtilities.
package com.brimemex.foundation;

public class _NSUtilities {
    public static final Class[] _NotificationClassArray = {NSNotification.class};

    public static String shortClassName(Object object) {
        String name = object.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
