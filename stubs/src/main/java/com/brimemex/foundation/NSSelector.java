// Stand-in for the host framework's NSSelector: a public method named with its parameter types, invoked by reflection.
package com.brimemex.foundation;

import java.lang.reflect.InvocationTargetException;

public class NSSelector {
    private final String _name;
    private final Class[] _parameterTypes;

    public NSSelector(String name, Class[] parameterTypes) {
        _name = name;
        _parameterTypes = parameterTypes;
    }

    public boolean implementedByObject(Object target) {
        try {
            target.getClass().getMethod(_name, _parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public Object invoke(Object target, Object[] arguments) {
        try {
            return target.getClass().getMethod(_name, _parameterTypes).invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot invoke " + _name + " on " + target, e);
        }
    }
}
