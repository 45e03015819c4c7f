// Stand-in for the host framework's NSMutableArray: a growable NSArray.
package com.brimemex.foundation;

public class NSMutableArray extends NSArray {
    public NSMutableArray() {
    }

    public NSMutableArray(int capacity) {
    }

    public void addObject(Object object) {
        _objects.add(object);
    }

    public void addObjectsFromArray(NSArray array) {
        _objects.addAll(array._objects);
    }
}
