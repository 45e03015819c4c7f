// Stand-in for the host framework's EOAction: a Swing action shown in the menus of the windows whose controllers offer
// it; a named action calls the method of that name on the controller that is the event's source.
package com.brimemex.eoapplication;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSSelector;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class EOAction extends AbstractAction {
    private final String _actionName;
    private final String _descriptionPath;

    /** This stand-in keeps the actions in the order they come; the two priorities are not used. */
    public EOAction(String actionName, String descriptionPath, String shortDescription, Icon icon, Icon smallIcon, KeyStroke menuAccelerator, int categoryPriority, int actionPriority) {
        super(shortDescription, smallIcon);
        _actionName = actionName;
        _descriptionPath = descriptionPath;
        putValue(LARGE_ICON_KEY, icon);
        putValue(ACCELERATOR_KEY, menuAccelerator);
    }

    String actionName() {
        return _actionName;
    }

    String descriptionPath() {
        return _descriptionPath;
    }

    public static KeyStroke keyStrokeWithKeyCode(int keyCode) {
        return KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    }

    public static NSArray mergedActions(NSArray actions, NSArray otherActions) {
        NSMutableArray result = new NSMutableArray();
        if (actions != null) {
            result.addObjectsFromArray(actions);
        }
        if (otherActions != null) {
            result.addObjectsFromArray(otherActions);
        }
        return result;
    }

    public static EOAction standardSaveActionForControllerHierarchy() {
        String save = EOUserInterfaceParameters.localizedString("Save");
        return new EOAction("save", EOUserInterfaceParameters.localizedString("Document") + "/" + save, save, null, null, keyStrokeWithKeyCode(KeyEvent.VK_S), 100, 200);
    }

    public static EOAction standardRevertActionForControllerHierarchy() {
        String revert = EOUserInterfaceParameters.localizedString("Revert");
        return new EOAction("revert", EOUserInterfaceParameters.localizedString("Document") + "/" + revert, revert, null, null, null, 100, 210);
    }

    public void setToolTip(String toolTip) {
        putValue(SHORT_DESCRIPTION, toolTip);
    }

    public NSMutableDictionary _xmlParameters() {
        NSMutableDictionary parameters = new NSMutableDictionary();
        parameters.setObjectForKey(getClass().getName(), "className");
        return parameters;
    }

    /** An unnamed action needs no controller; a named one needs a controller that can perform it. */
    public boolean actionCanBePerformedInContextOfController(EOController controller) {
        return _actionName == null || (controller != null && controller.canPerformActionNamed(_actionName));
    }

    public void actionPerformed(ActionEvent event) {
        if (_actionName != null && event.getSource() instanceof EOController) {
            EOController controller = (EOController) event.getSource();
            if (actionCanBePerformedInContextOfController(controller)) {
                new NSSelector(_actionName, new Class[0]).invoke(controller, new Object[0]);
            }
        }
    }
}
