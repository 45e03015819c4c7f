// Stand-in for the host framework's EOController: a node in a tree of controllers, with its display group and actions.
package com.brimemex.eoapplication;

import com.brimemex.eointerface.EODisplayGroup;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSSelector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EOController {
    public static final Class _CLASS = EOController.class;

    private EOController _supercontroller;
    private final NSMutableArray _subcontrollers = new NSMutableArray();
    private final NSMutableArray _archivedActions = new NSMutableArray();
    private EODisplayGroup _controllerDisplayGroup;
    private boolean _isConnected;

    public static class Enumeration {
        private final Iterator<EOController> _controllers;

        Enumeration(Iterator<EOController> controllers) {
            _controllers = controllers;
        }

        public boolean hasMoreElements() {
            return _controllers.hasNext();
        }

        public EOController nextController() {
            return _controllers.next();
        }
    }

    /** Direction 0: the receiver and all controllers below it, depth first; 2: its supercontrollers, nearest first. */
    public Enumeration controllerEnumeration(int direction, Class controllerClass) {
        List<EOController> controllers = new ArrayList<>();
        if (direction == 2) {
            for (EOController controller = _supercontroller; controller != null; controller = controller._supercontroller) {
                controllers.add(controller);
            }
        } else {
            _addControllersDepthFirst(controllers);
        }
        controllers.removeIf(controller -> controllerClass != null && !controllerClass.isInstance(controller));
        return new Enumeration(controllers.iterator());
    }

    private void _addControllersDepthFirst(List<EOController> controllers) {
        controllers.add(this);
        for (int i = 0; i < _subcontrollers.count(); i++) {
            ((EOController) _subcontrollers.objectAtIndex(i))._addControllersDepthFirst(controllers);
        }
    }

    /** Calls the method on each enumerated controller that has it. */
    public void invokeMethod(int direction, Class controllerClass, String name, Class[] types, Object[] arguments) {
        NSSelector selector = new NSSelector(name, types);
        for (Enumeration e = controllerEnumeration(direction, controllerClass); e.hasMoreElements(); ) {
            EOController controller = e.nextController();
            if (selector.implementedByObject(controller)) {
                selector.invoke(controller, arguments);
            }
        }
    }

    public EOController supercontroller() {
        return _supercontroller;
    }

    public EOController supercontroller(Class controllerClass) {
        Enumeration e = controllerEnumeration(2, controllerClass);
        return e.hasMoreElements() ? e.nextController() : null;
    }

    public NSArray subcontrollers() {
        return _subcontrollers;
    }

    /** Adds what the XML unarchiver made from a child element: a subcontroller or an action. */
    void _addArchivedChild(Object child) {
        if (child instanceof EOController) {
            ((EOController) child)._supercontroller = this;
            _subcontrollers.addObject(child);
        } else if (child instanceof EOAction) {
            _archivedActions.addObject(child);
        }
    }

    /** Calls the public no-argument method named by the key. */
    public Object valueForKey(String key) {
        NSSelector selector = new NSSelector(key, new Class[0]);
        return selector.implementedByObject(this) ? selector.invoke(this, new Object[0]) : null;
    }

    public EODisplayGroup controllerDisplayGroup() {
        if (_controllerDisplayGroup == null) {
            _controllerDisplayGroup = new EODisplayGroup();
        }
        return _controllerDisplayGroup;
    }

    /** Done for each controller of a window the first time the window is shown. */
    void _establishConnection() {
        if (!_isConnected) {
            _isConnected = true;
            _startListeningToControllerDisplayGroup();
            connectionWasEstablished();
        }
    }

    protected void _startListeningToControllerDisplayGroup() {
    }

    protected void _stopListeningToControllerDisplayGroup() {
    }

    protected void connectionWasEstablished() {
    }

    public void dispose() {
        for (int i = 0; i < _subcontrollers.count(); i++) {
            ((EOController) _subcontrollers.objectAtIndex(i)).dispose();
        }
        if (_isConnected) {
            _isConnected = false;
            _stopListeningToControllerDisplayGroup();
        }
    }

    protected NSArray defaultActions() {
        return null;
    }

    /** The default actions followed by the actions read from XML. */
    NSArray _actions() {
        return EOAction.mergedActions(defaultActions(), _archivedActions);
    }

    public boolean isActionNamedEnabled(String name) {
        return true;
    }

    public boolean canPerformActionNamed(String name) {
        return new NSSelector(name, new Class[0]).implementedByObject(this) && isActionNamedEnabled(name);
    }

    /** This stand-in has no editors with pending edits; there is nothing to end. */
    public boolean endEditing() {
        return true;
    }

    public void prepareForNewTask(boolean forNestedTask) {
    }

    public void objectWillChange(Object subject) {
    }

    public NSMutableDictionary _xmlParameters() {
        NSMutableDictionary parameters = new NSMutableDictionary();
        parameters.setObjectForKey(getClass().getName(), "className");
        return parameters;
    }
}
