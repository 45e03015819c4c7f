// Stand-in for the host framework's NSDictionary: a thin wrapper over a java.util map, equal by contents.
package com.brimemex.foundation;

import java.util.HashMap;
import java.util.Map;

public class NSDictionary {
    final Map<Object, Object> _map = new HashMap<>();

    public Object objectForKey(Object key) {
        return _map.get(key);
    }

    public boolean equals(Object other) {
        return other instanceof NSDictionary && _map.equals(((NSDictionary) other)._map);
    }

    public int hashCode() {
        return _map.hashCode();
    }
}
