// Stand-in for the host framework's NSNotificationCenter: calls each matching observer's selector with the notification.
package com.brimemex.foundation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSNotificationCenter {
    private static final NSNotificationCenter _defaultCenter = new NSNotificationCenter();

    /** A null name or object in a registration matches any notification name or sender. */
    private record _Observation(Object observer, NSSelector selector, String name, Object object) {
        boolean matches(String notificationName, Object sender) {
            return (name == null || name.equals(notificationName)) && (object == null || object == sender);
        }
    }

    private final List<_Observation> _observations = new CopyOnWriteArrayList<>();

    public static NSNotificationCenter defaultCenter() {
        return _defaultCenter;
    }

    public void addObserver(Object observer, NSSelector selector, String name, Object object) {
        _observations.add(new _Observation(observer, selector, name, object));
    }

    public void removeObserver(Object observer, String name, Object object) {
        _observations.removeIf(o -> o.observer() == observer && (name == null || name.equals(o.name())) && (object == null || object == o.object()));
    }

    public void postNotification(String name, Object object) {
        NSNotification notification = new NSNotification(name, object);
        for (_Observation observation : _observations) {
            if (observation.matches(name, object)) {
                observation.selector().invoke(observation.observer(), new Object[] {notification});
            }
        }
    }
}
