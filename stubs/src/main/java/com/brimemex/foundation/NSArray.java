// Stand-in for the host framework's NSArray: a thin wrapper over a java.util list.
package com.brimemex.foundation;

import java.util.ArrayList;
import java.util.List;

public class NSArray {
    public static final NSArray EmptyArray = new NSArray();

    final List<Object> _objects = new ArrayList<>();

    public int count() {
        return _objects.size();
    }

    public Object objectAtIndex(int index) {
        return _objects.get(index);
    }
}
