// Stand-in for the host framework's EODefaults: persistent values kept with java.util.prefs, else system properties.
package com.brimemex.eoapplication;

import java.util.prefs.Preferences;

public class EODefaults {
    private final Preferences _persistentValues = Preferences.userNodeForPackage(EODefaults.class);

    public Object valueForKey(String key) {
        String value = _persistentValues.get(key, null);
        return value != null ? value : System.getProperty(key);
    }

    public void setPersistentValueForKey(Object value, String key) {
        _persistentValues.put(key, value.toString());
    }
}
