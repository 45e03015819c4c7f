// Stand-in for the host framework's NSDelegate: calls the delegate object's public methods by name, by reflection.
package com.brimemex.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSDelegate {
    private final Object _delegate;

    public NSDelegate(Object delegate) {
        _delegate = delegate;
    }

    private Method _method(String name, int argumentCount) {
        if (_delegate != null) {
            for (Method method : _delegate.getClass().getMethods()) {
                if (method.getName().equals(name) && (argumentCount < 0 || method.getParameterCount() == argumentCount)) {
                    return method;
                }
            }
        }
        return null;
    }

    public boolean respondsTo(String name) {
        return _method(name, -1) != null;
    }

    public Object perform(String name, Object[] arguments) {
        Method method = _method(name, arguments.length);
        if (method == null) {
            throw new IllegalArgumentException("The delegate does not implement " + name);
        }
        try {
            // The delegate's class may be non-public, such as an anonymous class.
            method.setAccessible(true);
            return method.invoke(_delegate, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
