// Stand-in for the host framework's NSMutableDictionary: an NSDictionary that can be filled.
package com.brimemex.foundation;

public class NSMutableDictionary extends NSDictionary {
    public NSMutableDictionary() {
    }

    public NSMutableDictionary(int capacity) {
    }

    public void setObjectForKey(Object value, Object key) {
        _map.put(key, value);
    }
}
