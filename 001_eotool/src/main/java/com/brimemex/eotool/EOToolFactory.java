package com.brimemex.eotool;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.eoapplication.EOComponentController;
import com.brimemex.eoapplication.EOController;
import com.brimemex.eoapplication.EODocument;
import com.brimemex.eoapplication.EOUserInterfaceParameters;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.eogeneration.EOControllerFactory;
import com.brimemex.eogeneration._EOFileXMLProvider;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;

import java.io.File;

/**
 * Factory for controllers that create, open and connect documents.  This class is a subclass of {@link EOControllerFactory}.
 * For more information on factories, refer to the class description for <code>EOControllerFactory</code>.
 <p>
 Specification information used by <code>EOToolFactory</code>:
 <ul>
 <li><code>defaultConnections</code> - the question <code>EOToolFactory</code> uses to determine the document types, if any, to which
 a connection is required at startup.  For each of these types a Connect dialog is shown until a connection can be made.
 </ul>

 <p><b>Controller specification delegate methods:</b>
 <p>
 The controller specification delegate methods listed below are invoked, if the delegate implements them, when EOToolFactory
 builds a specification for a file tool or a connect tool.  The delegate method is passed the default specification and
 returns the specification to use instead.
 <ul>
 <li><code>controllerFactoryWillUseSpecificationForFileToolController(EOControllerFactory aFactory, NSDictionary specification, String documentType, boolean isFolderDocument)</code>
 <li><code>controllerFactoryWillUseSpecificationForConnectToolController(EOControllerFactory aFactory, NSDictionary specification, String documentType)</code>
 </ul>
 */
public class EOToolFactory extends EOControllerFactory {
    /**
     * Question used by EOToolFactory to look up the document types needing a default connection.
     */
    public final static String DefaultConnecctionsQuestion
            = "defaultConnections";

    /**
     * @see {@link #_fileToolSpecificationWithParameters _fileToolSpecificationWithParameters}.
     */
    public final static String DocumentTypeSpecification = "documentType";

    /**
     * @see {@link #_fileToolSpecificationWithParameters _fileToolSpecificationWithParameters}.
     */
    public final static String IsFolderDocumentTypeSpecification = "isFolderDocument";

    /**
     * Spec key that carries a file name; EOToolFactory itself never writes it into a
     * specification.
     */
    public final static String _FilenameSpecification = "_filename";

    /**
     * Argument passed to controller factory delegate methods.
     */
    public final static String DocumentTypeParameter = "documentType";

    /**
     * Argument passed to controller factory delegate methods.
     */
    public final static String IsFolderDocumentParameter
            = "isFolderDocument";

    /**
     * Methods that can be implemented by the delegate.
     */
    private final static String controllerFactoryWillUseSpecificationForFileToolController =
            "controllerFactoryWillUseSpecificationForFileToolController";
    /**
     * Delegate selectors are looked up by name through respondsTo and perform, so these strings
     * must match the ExtendedDelegate method names exactly.
     */
    private final static String controllerFactoryWillUseSpecificationForConnectToolController =
            "controllerFactoryWillUseSpecificationForConnectToolController";

    static {
        // The two arrays are parallel: the tag at index i maps to the class name at index i, and
        // each class name is completed by the "com.brimemex." prefix passed below.
        String[] tagNames = {"FILEDOCUMENTCONTROLLER", "URLDOCUMENTCONTROLLER", "TOOLCREATEACTION",
                             "TOOLOPENACTION", "TOOLCONNECTACTION"
                            };
        String[] classNames = {"eotool.EOFileDocument", "eotool.EOURLDocument",
                               "eotool.EOToolAction$_ToolCreate", "eotool.EOToolAction$_ToolOpen",
                               "eotool.EOToolAction$_ToolConnect"
                              };
        EOXMLUnarchiver._useTagToClassNameMapTable(tagNames, classNames,
                "com.brimemex.");
        // These interface settings are global and are applied once, when the class loads, before
        // any factory exists. With save-only-if-edited off, canSubmit ignores the edited state.
        EOUserInterfaceParameters.setOptimizeMenuAccelerators(false);
        EOUserInterfaceParameters.setEnableSaveOnlyIfEdited(false);
        // Controller XML comes from the file-based provider for every factory created after this
        // point.
        EOControllerFactory._setXMLProvider(new _EOFileXMLProvider());
    }

    /**
     * Creates a new <code>EOToolFactory</code>.
     */
    public EOToolFactory() {
        // The recent-documents handler is installed only when none is set, so a handler that is
        // already in place is kept.
        EOApplication application = EOApplication.sharedApplication();
        if (application._recentDocumentsMenuHandler() == null) {
            application._setRecentDocumentsMenuHandler(new _EOToolRecentDocumentHandler());
        }
    }

    /**
     * Activates the default controllers.  Then, for each document type returned by the <code>defaultConnections</code>
     * question, a Connect dialog is run until a visible document has been connected.  Choosing Quit in the dialog
     * quits the application.
     */
    protected void _activateDefaultControllers() {
        super._activateDefaultControllers();

        // A non-null answer is expected to be an NSArray of document-type strings; anything else
        // makes the cast below throw ClassCastException.
        Object defaultConnections = evaluateRules(_specificationWithParameters(DefaultConnecctionsQuestion, null, null));
        if (defaultConnections != null) {
            NSArray documentTypes = (NSArray)defaultConnections;
            int count = documentTypes.count();

            // The splash screen is closed before any Connect dialog opens.
            EOApplication._finishSplash();
            // Each type that can connect gets a Connect dialog until one of its connections yields
            // a visible controller; types that cannot connect are skipped. The only other way out
            // is Quit in the dialog.
            for (int i = 0;i < count;i++) {
                String documentType = (String)documentTypes.
                        objectAtIndex(i);
                if (canConnectToolWithDocumentType(documentType)) {
                    for (boolean keepChecking = true;keepChecking;) {
                        // Passing "Quit" as the cancel label makes cancelling the dialog end the
                        // application, not skip this type.
                        String url = EOURLDocument.runConnectDialog(documentType,null,null,EOUserInterfaceParameters.localizedString("Quit"));
                        if (url == null) {
                            // quit() is expected not to return; if it does, the null url reaches
                            // the EOURLGlobalID constructor and throws IllegalArgumentException.
                            EOApplication.sharedApplication().quit();
                        }
                        EOComponentController documentController = (EOComponentController)connectToURLWithDocumentType(documentType,new EOURLGlobalID(url));
                        if (documentController != null && documentController.
                                isVisible()) {
                            keepChecking = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the specification used to create file documents or the controllers that use them.
     * The specification holds the document type under <code>documentType</code>, <code>"true"</code> or <code>"false"</code>
     * under <code>isFolderDocument</code> and the question name under <code>question</code>.
     *
     * @param questionName The question name of the specification.
     * @param documentType The document type to associate with the controller to be specified by the returned
     *   specification.
     * @param isFolderDocument Indicates whether the document is a folder document or not.
     */
    public NSDictionary _fileToolSpecificationWithParameters(String questionName, String documentType, boolean isFolderDocument) {
        // The folder flag is stored as the string "true" or "false", not a Boolean, so rules
        // compare it against string values.
        NSMutableDictionary dictionary = new NSMutableDictionary(3);
        dictionary.setObjectForKey(documentType,DocumentTypeSpecification);
        dictionary.setObjectForKey(isFolderDocument ? "true" : "false",
                IsFolderDocumentTypeSpecification);
        dictionary.setObjectForKey(questionName,"question");
        return dictionary;
    }

    private NSDictionary _specificationForFileToolWindow(String documentType, boolean isFolderDocument) {
        NSDictionary dictionary = _fileToolSpecificationWithParameters("window",documentType,isFolderDocument);
        // The delegate may replace the whole specification; whatever it returns is used without
        // any check and may be null.
        if (_delegate.respondsTo(controllerFactoryWillUseSpecificationForFileToolController))
            dictionary = (NSDictionary)_delegate.perform(controllerFactoryWillUseSpecificationForFileToolController,
                    new Object[] {this,dictionary,documentType,isFolderDocument ? Boolean.TRUE : Boolean.FALSE});
        return dictionary;
    }

    /**
     * Creates file global IDs for an array of File objects.  Returns null if <code>files</code> is null.
     */
    private NSArray _fileGlobalIDsForFiles(NSArray files) {
        // A null list gives null, but an empty list gives an empty array. Every element must be a
        // java.io.File, or the cast throws.
        if (files != null) {
            int count=files.count();
            NSMutableArray globalIDs = new NSMutableArray(count);
            for (int i=0;i<count;i++) {
                globalIDs.addObject(new EOFileGlobalID((File)files.objectAtIndex(i)));
            }
            return globalIDs;
        } else {
            return null;
        }
    }

    /**
     * Returns the specification used to create <code>EOURLDocument</code> objects or the controllers that use these
     * objects.  The specification holds the document type under <code>documentType</code> and the question name
     * under <code>question</code>.
     *
     * @param questionName The question name of the specification.
     * @param documentType The document type to associate with the controller to be specified by the returned
     *   specification.
     */
    public NSDictionary _connectToolSpecificationWithParameters(String questionName, String documentType) {
        NSMutableDictionary dictionary = new NSMutableDictionary(2);
        dictionary.setObjectForKey(documentType,DocumentTypeSpecification);
        dictionary.setObjectForKey(questionName,"question");
        return dictionary;
    }

    private NSDictionary _specificationForConnectToolWindow(String documentType) {
        NSDictionary dictionary = _connectToolSpecificationWithParameters("window",documentType);
        // As with file tools, the delegate result replaces the default specification outright.
        if (_delegate.respondsTo(controllerFactoryWillUseSpecificationForConnectToolController))
            dictionary = (NSDictionary)_delegate.perform(controllerFactoryWillUseSpecificationForConnectToolController,
                    new Object[] {this, dictionary,documentType});
        return dictionary;
    }

    /**
     * Returns the first controller below <code>rootController</code> that implements <code>controllerInterface</code>
     * and whose <code>documentType</code> value equals <code>documentType</code>.  Returns null if no such controller is found.
     *
     * @param rootController The controller to begin searching from.
     * @param controllerInterface The interface that the controller to be returned must implement.
     * @param documentType The document type associated with the controller to be returned.
     * @return The controller specified by <code>documentType</code> and <code>controllerInterface</code> or null.
     */
    public EOController controllerWithDocumentType(EOController rootController, Class controllerInterface, String documentType) {
        // The enumeration is consulted only when documentType is non-null, so a null type always
        // returns null. Only the first match is returned.
        EOController.Enumeration e = rootController.controllerEnumeration(0,controllerInterface);
        String controllerDocumentType;

        if (documentType != null && e != null) {
            for (;e.hasMoreElements();) {
                EOController controller = e.nextController();
                controllerDocumentType = (String)controller.valueForKey(DocumentTypeSpecification);
                // Comparing in this order tolerates controllers that have no documentType value.
                if (controllerDocumentType != null && documentType.equals(controllerDocumentType)) {
                    return controller;
                }
            }
        }
        return null;
    }

    /**
     * Returns true if a controller exists for the file tool specification of the specified document type and folder
     * document status.
     *
     * @param documentType The document type of the new document
     * @param isFolderDocument Indicates whether the created document becomes a folder document or not.
     * @return true if this tool can create documents of the specified type
     */
    public boolean canCreateToolWithDocumentType(String documentType, boolean isFolderDocument) {
        // The answer does not depend on how the document will be used, so this check and
        // canOpenToolWithDocumentType always give the same result.
        return hasControllerWithSpecification(_specificationForFileToolWindow(documentType,isFolderDocument),false);
    }

    /**
     * Implemented by the object called by {@link #createToolWithDocumentType createToolWithDocumentType}.
     */
    public interface ToolCreate extends EODocument {
        /**
         * Sets up the document as a new document of type <code>documentType</code>.
         */
        boolean create(String documentType, boolean isFolderDocument);
    }

    /**
     * Creates a new document of the specified document type and folder document status.  Returns the controller
     * of the new document, or null if no suitable controller is available.
     *
     * @param documentType The document type of the documents to be created.
     * @param isFolderDocument Indicates whether the created document becomes a folder document or not.
     */
    public ToolCreate createToolWithDocumentType(String documentType, boolean isFolderDocument) {
        if (canCreateToolWithDocumentType(documentType,isFolderDocument)) {
            NSDictionary specification = _specificationForFileToolWindow(documentType,isFolderDocument);
            // Null means no reusable top-level controller to exclude; an existing window may be
            // chosen.
            EOController rootController = _controllerWithSpecificationAndNonReusableControllers(specification,null,false);
            EOController controller = rootController != null ? controllerWithDocumentType(rootController,ToolCreate.class,documentType) : null;
            if (controller != null) {
                // The task runs through performTaskWithController, and the controller is returned
                // whether create succeeded or not.
                performTaskWithController(controller,
                        new ControllerTaskAdaptor() {
                            public boolean performTask(EOController controller, Object[] parameters) {
                                return ((ToolCreate)controller).
                        create((String)parameters[0],(Boolean)parameters[1]);}
                        },new Object[] {documentType,new Boolean(isFolderDocument)});

                return (ToolCreate)controller;
            }
        }
        return null;
    }

    /**
     * Returns true if a controller exists for the file tool specification of the specified document type and folder
     * document status.
     *
     * @param documentType The document type of the document to open
     * @param isFolderDocument Indicates whether the opened document will become a folder document or not.
     * @return true if this tool can open documents of the specified type and folder document status
     */
    public boolean canOpenToolWithDocumentType(String documentType, boolean isFolderDocument) {
        return hasControllerWithSpecification(_specificationForFileToolWindow(documentType,isFolderDocument),false);
    }

    /**
     * Implemented by the object called by {@link #openFileGlobalIDWithDocumentType openFileGlobalIDWithDocumentType}.
     */
    public interface ToolOpen extends EODocument {
        /**
         * Associates the document with the file identified by <code>globalID</code> and loads it.
         */
        boolean open(EOFileGlobalID globalID, String documentType, boolean isFolderDocument);
    }

    /**
     * Opens a document of the specified document type and folder document status given by the <code>EOFileGlobalID</code> <code>globalID</code>.
     * Returns the controller representing this document if it was able to open the document, and <code>null</code>
     * otherwise.  If <code>nonReusableTopLevelControllers</code> isn't <code>null</code> the top level
     * controller used to display the document is added to it, so that it is not reused when several documents are opened at once.
     * <p>
     * If a document for the global ID is already open it is made visible and null is returned.  A successfully opened
     * document is added to the recent documents menus.
     *
     * @param documentType The document type of the document to be opened.
     * @param isFolderDocument Indicates whether the opened document becomes a folder document or not.
     * @param globalID The global ID identifying the document to be opened.
     * @param nonReusableTopLevelControllers Top level controllers that must not be reused.
     */
    protected ToolOpen _openFileGlobalIDWithDocumentType(String documentType, boolean isFolderDocument, EOFileGlobalID globalID, NSMutableArray nonReusableTopLevelControllers) {
        // When the document is already open, this only brings it forward and returns null, so a
        // null result does not always mean failure.
        if (documentType != null && globalID != null && !_makeDocumentsWithGlobalIDVisible(documentType,globalID)) {
            NSDictionary specification = _specificationForFileToolWindow(documentType,isFolderDocument);
            // Top-level controllers listed in nonReusableTopLevelControllers are excluded, so two
            // files opened in one batch do not land in the same window.
            EOController rootController = _controllerWithSpecificationAndNonReusableControllers(specification,nonReusableTopLevelControllers,false);
            EOController controller = rootController != null ? controllerWithDocumentType(rootController,ToolOpen.class,documentType) : null;
            if (controller != null) {
                performTaskWithController(controller,
                        new ControllerTaskAdaptor() {
                            public boolean performTask(EOController controller, Object[] parameters) {
                                EOFileGlobalID globalID = (EOFileGlobalID)parameters[0];
                                String documentType = (String)parameters[1];
                                boolean isFolderDocument = ((Boolean)parameters[2]).booleanValue();
                                boolean success = ((ToolOpen)controller).open(globalID,documentType,isFolderDocument);
                                if (success) {
                                    // The path is added to the recent-documents menus only when
                                    // open succeeds.
                                    _EOToolRecentDocumentHandler._addPathToRecentDocumentsMenus(documentType,isFolderDocument,globalID);
                                }
                                return success;
                            }
                        },new Object[] {globalID,documentType,new Boolean(isFolderDocument)});

                // Once a root controller has been used it is recorded as non-reusable, so the next
                // document in the batch gets a different window.
                if (nonReusableTopLevelControllers != null)
                    nonReusableTopLevelControllers.addObject(rootController);
                // The controller is returned even when open reported failure, because the task
                // result is not checked here.
                return (ToolOpen)controller;
            }
        }
        return null;

    }

    /**
     * Opens a document of the specified document type and folder document status given by the <code>EOFileGlobalID</code> <code>globalID</code>.
     * Returns the controller representing this document if it was able to open the document, and <code>null</code>
     * otherwise.
     * <p>
     * In this method a call is made to <code>_openFileGlobalIDWithDocumentType</code> with its <code>nonReusableTopLevelControllers</code> parameter
     * set to <code>null</code>.
     *
     * @param documentType The document type of the document to be opened.
     * @param isFolderDocument Indicates whether the opened document becomes a folder document or not.
     * @param globalID The global ID identifying the document to be opened.
     */
    public ToolOpen openFileGlobalIDWithDocumentType(String documentType, boolean isFolderDocument, EOFileGlobalID globalID) {
        return _openFileGlobalIDWithDocumentType(documentType,isFolderDocument,globalID,null);
    }

    /**
     * Opens the documents of the specified document type and folder document status given by the <code>EOFileGlobalID</code>s <code>globalIDs</code>.
     * Returns an <code>NSArray</code> containing the controllers of the opened documents, or an empty array if
     * <code>documentType</code> or <code>globalIDs</code> is null.
     * <p>
     * The documents already open for the global IDs are collected first, and this list is passed to
     * <code>_openFileGlobalIDWithDocumentType</code> so their controllers are not reused for the other documents.
     *
     * @param documentType The document type of the document to be opened.
     * @param isFolderDocument Indicates whether the opened document becomes a folder document or not.
     * @param globalIDs The global IDs identifying the documents to be opened.
     */
    public NSArray openFileGlobalIDsWithDocumentType(String documentType, boolean isFolderDocument, NSArray globalIDs) {
        if (documentType != null && globalIDs != null) {
            ToolOpen controller;
            EOApplication application = EOApplication.sharedApplication();
            NSMutableArray controllers, nonReusableTopLevelControllers = new NSMutableArray();
            int count=globalIDs.count();
            for (int i=0;i<count;i++)
                nonReusableTopLevelControllers.addObjectsFromArray(application.documentsForGlobalID((EOFileGlobalID)globalIDs.objectAtIndex(i),documentType));
            controllers = new NSMutableArray(count);
            for (int i=0;i<count;i++) {
                controller = _openFileGlobalIDWithDocumentType(documentType,isFolderDocument,(EOFileGlobalID)globalIDs.objectAtIndex(i),nonReusableTopLevelControllers);
                // Documents that were already open, or could not be matched to a controller, are
                // left out, so the result can be shorter than globalIDs.
                if (controller != null)
                    controllers.addObject(controller);
            }
            return controllers;
        }
        return NSArray.EmptyArray;
    }

    /**
     * Runs an Open dialog for the specified document type and folder document status and opens the chosen files.
     * Returns the controllers of the opened documents, or an empty array if nothing was opened.
     *
     * @param documentType The document type of the document to be opened.
     * @param isFolderDocument Indicates whether the opened document becomes a folder document or not.
     */
    public NSArray openToolWithDocumentType(String documentType, boolean isFolderDocument) {
        if (canOpenToolWithDocumentType(documentType,isFolderDocument)) {
            // The final true is passed through to the Open dialog without further use here. A
            // cancelled dialog, or an empty selection, yields an empty array.
            NSArray files = EOFileDocument.runOpenDialog(documentType,isFolderDocument,true);
            if (files != null && files.count() > 0) {
                return openFileGlobalIDsWithDocumentType(documentType,isFolderDocument,_fileGlobalIDsForFiles(files));
            }
        }
        return NSArray.EmptyArray;
    }

    /**
     * Returns true if a controller exists for the connect tool specification of the specified document type.
     *
     * @param documentType The document type of the document to connect to
     * @return true if this tool can connect to URLs pointing to a document of the specified type
     */
    public boolean canConnectToolWithDocumentType(String documentType) {
        return hasControllerWithSpecification(_specificationForConnectToolWindow(documentType),false);
    }

    /**
     * Implemented by the object called by {@link #connectToURLWithDocumentType connectToURLWithDocumentType}.
     */
    public interface ToolConnect extends EODocument {
        /**
         * Associates the document with the URL identified by <code>globalID</code> and loads it.
         */
        boolean connect(EOURLGlobalID globalID, String documentType);
    }

    /**
     * Connects to a document of the specified document type given by the <code>EOURLGlobalID</code> <code>globalID</code>.  Returns the controller
     * representing this document if it was able to connect to the document, and <code>null</code> otherwise.
     * <p>
     * If a document for the global ID is already open it is made visible and null is returned.  A successfully connected
     * document is added to the recent documents menus.
     *
     * @param documentType The document type of the document to connect to
     * @param globalID The URL of the document
     */
    public ToolConnect connectToURLWithDocumentType(String documentType, EOURLGlobalID globalID) {
        if (documentType != null && globalID != null && !_makeDocumentsWithGlobalIDVisible(documentType,globalID)) {
            NSDictionary specification = _specificationForConnectToolWindow(documentType);
            // Connect windows never exclude reusable controllers; only the file-open batch path
            // does that.
            EOController rootController = _controllerWithSpecificationAndNonReusableControllers(specification,null,false);
            EOController controller = rootController != null ? controllerWithDocumentType(rootController,ToolConnect.class,documentType) : null;
            if (controller != null) {
                performTaskWithController(controller,
                        new ControllerTaskAdaptor() {
                            public boolean performTask(EOController controller, Object[] parameters) {
                                EOURLGlobalID globalID = (EOURLGlobalID)parameters[0];
                                String documentType = (String)parameters[1];
                                boolean success = ((ToolConnect)controller).connect(globalID,documentType);
                                if (success) {
                                    // The URL is added to the recent-documents menus only when
                                    // connect succeeds.
                                    _EOToolRecentDocumentHandler._addURLToRecentDocumentsMenus(documentType,globalID);
                                }
                                return success;
                            }
                        },new Object[] {globalID,documentType});
                // The controller is returned even when connect failed; _activateDefaultControllers
                // depends on isVisible() to tell the two apart.
                return (ToolConnect)controller;
            }
        }
        return null;
    }

    /**
     * Presents a Connect dialog in which the user enters a URL, and connects to the document of the specified document type
     * at that URL.  Returns the controller representing the document if it was able to connect to
     * the document, and <code>null</code> otherwise.
     *
     * @param documentType The document type of the document to connect to
     * @return a connected document controller.
     */
    public ToolConnect connectToolWithDocumentType(String documentType) {
        if (canConnectToolWithDocumentType(documentType)) {
            // The single-argument dialog uses the default "Cancel" button, so cancelling returns
            // null here and does not quit the application.
            String url = EOURLDocument.runConnectDialog(documentType);
            if (url != null) {
                return connectToURLWithDocumentType(documentType,new EOURLGlobalID(url));
            }
        }
        return null;
    }

    /**
     * EOToolFactory delegate method interface.
     */
    public static interface ExtendedDelegate extends
    EOControllerFactory.Delegate {
        public NSDictionary
                controllerFactoryWillUseSpecificationForFileToolController(EOControllerFactory controllerFactory,
                        NSDictionary specification,
                        String documentType,
                        boolean isFolderDocument);
        public NSDictionary
                controllerFactoryWillUseSpecificationForConnectToolController(EOControllerFactory controllerFactory,
                        NSDictionary specification,
                        String documentType);
    }

}
