// Stand-in for the host framework's NSNotification: a name and the object that posted it.
package com.brimemex.foundation;

public class NSNotification {
    private final String _name;
    private final Object _object;

    public NSNotification(String name, Object object) {
        _name = name;
        _object = object;
    }

    public String name() {
        return _name;
    }

    public Object object() {
        return _object;
    }
}
