// Stand-in for the host framework's NSCoder: values are decoded in the order they were encoded; an NSCoding object is
// written as its classForCoder() and what its encodeWithCoder writes, and read back through that class's static
// decodeObject(NSCoder).
package com.brimemex.foundation;

import java.util.LinkedList;

public class NSCoder {
    private record _CodedClass(Class coderClass) {
    }

    private final LinkedList<Object> _values = new LinkedList<>();

    public void encodeObject(Object object) {
        if (object instanceof NSCoding) {
            _values.add(new _CodedClass(((NSCoding) object).classForCoder()));
            ((NSCoding) object).encodeWithCoder(this);
        } else {
            _values.add(object);
        }
    }

    public Object decodeObject() {
        Object value = _values.removeFirst();
        if (value instanceof _CodedClass) {
            try {
                return ((_CodedClass) value).coderClass().getMethod("decodeObject", NSCoder.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot decode " + ((_CodedClass) value).coderClass(), e);
            }
        }
        return value;
    }
}
