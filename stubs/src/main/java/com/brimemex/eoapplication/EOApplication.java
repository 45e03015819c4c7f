// Stand-in for the host framework's EOApplication: starts the controller factory named by the EOControllerFactoryClass
// default, keeps the top-level windows and the recent documents, and quits.
package com.brimemex.eoapplication;

import com.brimemex.eocontrol.EOGlobalID;
import com.brimemex.eogeneration.EOControllerFactory;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class EOApplication {
    private static EOApplication _sharedApplication;

    public interface _RecentDocumentsMenuHandler {
        String _stringForDocumentIdentifier(Object identifier);

        void _activateWithDocumentIdentifier(Object identifier);
    }

    private final EODefaults _defaults = new EODefaults();
    final List<EOComponentController> _topLevelControllers = new ArrayList<>();
    private final List<Object> _recentDocumentIdentifiers = new ArrayList<>();
    private _RecentDocumentsMenuHandler _recentDocumentsMenuHandler;

    public static synchronized EOApplication sharedApplication() {
        if (_sharedApplication == null) {
            _sharedApplication = new EOApplication();
        }
        return _sharedApplication;
    }

    /** Makes the factory named by the EOControllerFactoryClass default and has it activate its default controllers. */
    public static void main(String[] args) throws Exception {
        String factoryClassName = (String) sharedApplication().defaults().valueForKey("EOControllerFactoryClass");
        EOControllerFactory factory = (EOControllerFactory) Class.forName(factoryClassName).getConstructor().newInstance();
        Method activate = EOControllerFactory.class.getDeclaredMethod("_activateDefaultControllers");
        activate.setAccessible(true);
        activate.invoke(factory);
    }

    public EODefaults defaults() {
        return _defaults;
    }

    /** Asks each visible window's documents to save; if all agree, disposes the windows and exits. */
    public void quit() {
        for (EOComponentController controller : new ArrayList<>(_topLevelControllers)) {
            if (controller.isVisible() && !controller._saveDocumentsIfUserConfirms()) {
                return;
            }
        }
        for (EOComponentController controller : new ArrayList<>(_topLevelControllers)) {
            controller.dispose();
        }
        System.exit(0);
    }

    /** This stand-in shows no splash screen. */
    public static void _finishSplash() {
    }

    /** The documents of the visible windows that are documents for the global ID and type. */
    public NSArray documentsForGlobalID(EOGlobalID globalID, String documentType) {
        NSMutableArray documents = new NSMutableArray();
        for (EOComponentController controller : _topLevelControllers) {
            if (controller.isVisible()) {
                for (EOController.Enumeration e = controller.controllerEnumeration(0, EODocument._CLASS); e.hasMoreElements(); ) {
                    EOController document = e.nextController();
                    if (((EODocument) document).isDocumentForGlobalID(globalID, documentType)) {
                        documents.addObject(document);
                    }
                }
            }
        }
        return documents;
    }

    public _RecentDocumentsMenuHandler _recentDocumentsMenuHandler() {
        return _recentDocumentsMenuHandler;
    }

    public void _setRecentDocumentsMenuHandler(_RecentDocumentsMenuHandler handler) {
        _recentDocumentsMenuHandler = handler;
    }

    /** Newest first, without repeats. */
    public void _addIdentifierToRecentDocumentsMenus(Object identifier) {
        _recentDocumentIdentifiers.remove(identifier);
        _recentDocumentIdentifiers.add(0, identifier);
    }

    /** Lists the recent documents, titled and reopened through the handler. */
    void _fillRecentDocumentsMenu(JMenu menu) {
        menu.removeAll();
        if (_recentDocumentsMenuHandler != null) {
            for (Object identifier : _recentDocumentIdentifiers) {
                JMenuItem item = new JMenuItem(_recentDocumentsMenuHandler._stringForDocumentIdentifier(identifier));
                item.addActionListener(event -> _recentDocumentsMenuHandler._activateWithDocumentIdentifier(identifier));
                menu.add(item);
            }
        }
    }
}
