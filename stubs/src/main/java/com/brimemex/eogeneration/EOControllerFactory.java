// Stand-in for the host framework's EOControllerFactory: makes controllers from the XML descriptions that its provider
// finds for a specification, reuses hidden windows made earlier, and runs tasks with controllers.
package com.brimemex.eogeneration;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.eoapplication.EOComponentController;
import com.brimemex.eoapplication.EOController;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.eocontrol.EOGlobalID;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDelegate;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableDictionary;

import java.util.LinkedHashMap;
import java.util.Map;

public class EOControllerFactory {
    private static EOControllerFactory _sharedControllerFactory;
    private static _EOFileXMLProvider _xmlProvider;

    protected NSDelegate _delegate = new NSDelegate(null);

    /** The top-level controllers this factory made, with the specification each was made for. */
    private final Map<EOComponentController, NSDictionary> _controllers = new LinkedHashMap<>();

    public interface Delegate {
    }

    public static abstract class ControllerTaskAdaptor {
        public abstract boolean performTask(EOController controller, Object[] parameters);
    }

    public EOControllerFactory() {
        _sharedControllerFactory = this;
    }

    public static EOControllerFactory sharedControllerFactory() {
        return _sharedControllerFactory;
    }

    public static void _setXMLProvider(_EOFileXMLProvider provider) {
        _xmlProvider = provider;
    }

    public void setDelegate(Object delegate) {
        _delegate = new NSDelegate(delegate);
    }

    public NSDictionary _specificationWithParameters(String question, String task, String entityName) {
        NSMutableDictionary specification = new NSMutableDictionary();
        specification.setObjectForKey(question, "question");
        if (task != null) {
            specification.setObjectForKey(task, "task");
        }
        if (entityName != null) {
            specification.setObjectForKey(entityName, "entityName");
        }
        return specification;
    }

    /** The provider's description for the specification, unarchived, or null when it has none. */
    public Object evaluateRules(NSDictionary specification) {
        String description = _xmlProvider != null ? _xmlProvider.xmlDescriptionForSpecification(specification) : null;
        return description != null ? EOXMLUnarchiver.objectWithXMLString(description) : null;
    }

    /** The flag is not used by this stand-in. */
    public boolean hasControllerWithSpecification(NSDictionary specification, boolean flag) {
        return _xmlProvider != null && _xmlProvider.xmlDescriptionForSpecification(specification) != null;
    }

    /**
     * A hidden top-level controller made earlier for an equal specification and not listed, else a new one; the flag
     * is not used by this stand-in.
     */
    public EOController _controllerWithSpecificationAndNonReusableControllers(NSDictionary specification, NSArray nonReusableControllers, boolean flag) {
        for (Map.Entry<EOComponentController, NSDictionary> entry : _controllers.entrySet()) {
            EOComponentController controller = entry.getKey();
            if (entry.getValue().equals(specification) && !controller.isVisible() && !_contains(nonReusableControllers, controller)) {
                return controller;
            }
        }
        EOComponentController controller = (EOComponentController) evaluateRules(specification);
        if (controller != null) {
            _controllers.put(controller, specification);
        }
        return controller;
    }

    private static boolean _contains(NSArray array, Object object) {
        for (int i = 0; array != null && i < array.count(); i++) {
            if (array.objectAtIndex(i) == object) {
                return true;
            }
        }
        return false;
    }

    /** Prepares the controller, runs the task and, when it succeeds, shows the controller. */
    public boolean performTaskWithController(EOController controller, ControllerTaskAdaptor task, Object[] parameters) {
        controller.prepareForNewTask(false);
        boolean success = task.performTask(controller, parameters);
        if (success && controller instanceof EOComponentController) {
            ((EOComponentController) controller).makeVisible();
        }
        return success;
    }

    /** Brings the visible documents for the global ID forward; false when there are none. */
    public boolean _makeDocumentsWithGlobalIDVisible(String documentType, EOGlobalID globalID) {
        NSArray documents = EOApplication.sharedApplication().documentsForGlobalID(globalID, documentType);
        for (int i = 0; i < documents.count(); i++) {
            ((EOComponentController) documents.objectAtIndex(i)).makeVisible();
        }
        return documents.count() > 0;
    }

    /** Shows the controller described for the question defaultControllers, if any. */
    protected void _activateDefaultControllers() {
        Object controller = evaluateRules(_specificationWithParameters("defaultControllers", null, null));
        if (controller != null) {
            ((EOComponentController) controller).makeVisible();
        }
    }
}
