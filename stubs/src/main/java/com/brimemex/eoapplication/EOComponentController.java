// Stand-in for the host framework's EOComponentController: a top-level one is a JFrame titled by its label, holding
// its component and a menu bar built from the actions of its controller hierarchy.
package com.brimemex.eoapplication;

import com.brimemex.foundation.NSArray;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class EOComponentController extends EOController {
    public static final Class _CLASS = EOComponentController.class;

    private String _label;
    private JFrame _frame;

    public void setLabel(String label) {
        _label = label;
        EOComponentController top = _topComponentController();
        if (top._frame != null) {
            top._frame.setTitle(top.label());
        }
    }

    public String label() {
        return _label != null ? _label : _derivedLabel();
    }

    protected String _derivedLabel() {
        return null;
    }

    public JComponent component() {
        return null;
    }

    private EOComponentController _topComponentController() {
        EOComponentController top = this;
        for (EOController.Enumeration e = controllerEnumeration(2, _CLASS); e.hasMoreElements(); ) {
            top = (EOComponentController) e.nextController();
        }
        return top;
    }

    public boolean isVisible() {
        EOComponentController top = _topComponentController();
        return top._frame != null && top._frame.isVisible();
    }

    public void makeVisible() {
        EOComponentController top = _topComponentController();
        if (top != this) {
            top.makeVisible();
            return;
        }
        for (EOController.Enumeration e = controllerEnumeration(0, null); e.hasMoreElements(); ) {
            e.nextController()._establishConnection();
        }
        if (_frame == null) {
            _frame = new JFrame();
            _frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            _frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    if (_saveDocumentsIfUserConfirms()) {
                        _frame.setVisible(false);
                    }
                }
            });
            if (component() != null) {
                _frame.getContentPane().add(component());
            }
            _frame.setJMenuBar(_menuBar());
            _frame.setMinimumSize(new Dimension(320, 120));
            _frame.pack();
            _frame.setLocationByPlatform(true);
            EOApplication.sharedApplication()._topLevelControllers.add(this);
        }
        _frame.setTitle(label());
        _frame.setVisible(true);
        _frame.toFront();
    }

    /** Asks each document of the window whether it may be closed; false as soon as one refuses. */
    boolean _saveDocumentsIfUserConfirms() {
        for (EOController.Enumeration e = controllerEnumeration(0, EODocument._CLASS); e.hasMoreElements(); ) {
            if (!((EODocument) e.nextController()).saveIfUserConfirms(null, null)) {
                return false;
            }
        }
        return true;
    }

    public void dispose() {
        super.dispose();
        if (_frame != null) {
            _frame.dispose();
            _frame = null;
            EOApplication.sharedApplication()._topLevelControllers.remove(this);
        }
    }

    /**
     * Each action of the hierarchy goes into the menu named by the first part of its description path, and is
     * performed with the controller that offers it as the event's source. Items are enabled when the menu opens.
     */
    private JMenuBar _menuBar() {
        Map<String, JMenu> menus = new LinkedHashMap<>();
        List<Runnable> updates = new ArrayList<>();
        for (EOController.Enumeration e = controllerEnumeration(0, null); e.hasMoreElements(); ) {
            EOController controller = e.nextController();
            NSArray actions = controller._actions();
            for (int i = 0; i < actions.count(); i++) {
                EOAction action = (EOAction) actions.objectAtIndex(i);
                JMenuItem item = new JMenuItem((String) action.getValue(EOAction.NAME));
                item.setAccelerator((KeyStroke) action.getValue(EOAction.ACCELERATOR_KEY));
                item.setToolTipText((String) action.getValue(EOAction.SHORT_DESCRIPTION));
                item.addActionListener(event -> action.actionPerformed(new ActionEvent(controller, ActionEvent.ACTION_PERFORMED, action.actionName())));
                updates.add(() -> item.setEnabled(action.isEnabled() && action.actionCanBePerformedInContextOfController(controller)));
                menus.computeIfAbsent(action.descriptionPath().split("/")[0], JMenu::new).add(item);
            }
        }
        JMenu documentMenu = menus.computeIfAbsent(EOUserInterfaceParameters.localizedString("Document"), JMenu::new);
        JMenu recentMenu = new JMenu(EOUserInterfaceParameters.localizedString("Open Recent"));
        recentMenu.addMenuListener(new _MenuUpdater(() -> EOApplication.sharedApplication()._fillRecentDocumentsMenu(recentMenu)));
        documentMenu.add(recentMenu);
        documentMenu.addSeparator();
        JMenuItem quitItem = new JMenuItem(EOUserInterfaceParameters.localizedString("Quit"));
        quitItem.addActionListener(event -> EOApplication.sharedApplication().quit());
        documentMenu.add(quitItem);

        JMenuBar menuBar = new JMenuBar();
        Runnable update = () -> updates.forEach(Runnable::run);
        update.run();
        for (JMenu menu : menus.values()) {
            menu.addMenuListener(new _MenuUpdater(update));
            menuBar.add(menu);
        }
        return menuBar;
    }

    private record _MenuUpdater(Runnable update) implements MenuListener {
        public void menuSelected(MenuEvent event) {
            update.run();
        }

        public void menuDeselected(MenuEvent event) {
        }

        public void menuCanceled(MenuEvent event) {
        }
    }
}
