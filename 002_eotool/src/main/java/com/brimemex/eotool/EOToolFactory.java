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
 * Controller factory for document tools. Specifications are built per document type and passed
 * through the delegate, and the matching controller is then found by its "documentType" key.
 */
public class EOToolFactory extends EOControllerFactory {
    
    /** Question name for default connections specification. Returns an NSArray of documentTypes to connect. */
    public final static String DefaultConnecctionsQuestion = "defaultConnections";
    /**
     * Specification keys. The Parameter constants alias these strings, so both names produce the
     * same dictionary key.
     */
    public final static String DocumentTypeSpecification = "documentType";
    public final static String IsFolderDocumentTypeSpecification = "isFolderDocument";
    public final static String _FilenameSpecification = "_filename";

    public final static String DocumentTypeParameter = DocumentTypeSpecification;
    public final static String IsFolderDocumentParameter = IsFolderDocumentTypeSpecification;

    /**
     * Extended delegate interface.
     */
    public static interface ExtendedDelegate extends Delegate {
        /**
         * The delegate may replace the specification. Its return value is used as given, so
         * returning null replaces the specification with null.
         */
        public NSDictionary controllerFactoryWillUseSpecificationForFileToolController(EOControllerFactory factory, NSDictionary spec, String documentType, boolean isFolderDocument);
        public NSDictionary controllerFactoryWillUseSpecificationForConnectToolController(EOControllerFactory factory, NSDictionary spec, String documentType);
    }

    /**
     * Extended delegate method names.
     */
    private static final String controllerFactoryWillUseSpecificationForFileToolController = "controllerFactoryWillUseSpecificationForFileToolController";
    private static final String controllerFactoryWillUseSpecificationForConnectToolController = "controllerFactoryWillUseSpecificationForConnectToolController";

    /**
     * Static initialization. Registers the tag name/class name map for the tool documents and tool actions.
     */
    static {
        // Tags and classes are parallel arrays: the entry at each index in one must match the
        // entry at the same index in the other. The class names are relative to the
        // "com.brimemex." prefix passed below, and "$" marks a nested class.
        String [] tags = {"FILEDOCUMENTCONTROLLER", "URLDOCUMENTCONTROLLER", "TOOLCREATEACTION", "TOOLOPENACTION", "TOOLCONNECTACTION"};
        String [] classes = {"eotool.EOFileDocument", "eotool.EOURLDocument", "eotool.EOToolAction$_ToolCreate",
                             "eotool.EOToolAction$_ToolOpen", "eotool.EOToolAction$_ToolConnect"};
        
        EOXMLUnarchiver._useTagToClassNameMapTable(tags, classes, "com.brimemex.");

        // We do not want menu accelerators to be optimized.
        EOUserInterfaceParameters.setOptimizeMenuAccelerators(false);
        
        // The save item stays enabled even if the document is not edited.
        EOUserInterfaceParameters.setEnableSaveOnlyIfEdited(false);
        
        // Now set the XML provider for EOControllerFactory to use.
        EOControllerFactory._setXMLProvider(new _EOFileXMLProvider());
    }

    /**
     * Public constructor.
     */
    public EOToolFactory() {
        // A handler that is already installed is kept, so creating several factories does not
        // replace it.
        EOApplication app = EOApplication.sharedApplication();
        if (app._recentDocumentsMenuHandler() == null) {
            app._setRecentDocumentsMenuHandler(new _EOToolRecentDocumentHandler());
        }
    }

    /**
     * Overriden superclass method to handle default connections.
     * 
     */
    protected void _activateDefaultControllers() {
        super._activateDefaultControllers();
        // The rule result is cast to NSArray of String document types. A null result skips the
        // connect loop entirely.
        Object defaultDocumentTypes = evaluateRules(_specificationWithParameters(DefaultConnecctionsQuestion, null, null));
        if (defaultDocumentTypes != null) {
            NSArray docTypes = (NSArray)defaultDocumentTypes;
            int i, c = docTypes.count();
            EOApplication._finishSplash();
            
            // Each type that can connect gets a Connect dialog until one of its connections yields
            // a visible controller; types that cannot connect are skipped. Quit is offered as the
            // cancel choice, so the user always has a way out.
            for (i = 0; i < c; i ++) {
                String docType = (String)docTypes.objectAtIndex(i);
                if (canConnectToolWithDocumentType(docType)) {
                    boolean visibleController = false;
                    while (!visibleController) {
                        String urlString = EOURLDocument.runConnectDialog(docType, null, null, EOUserInterfaceParameters.localizedString("Quit"));
                        if (urlString == null)
                            EOApplication.sharedApplication().quit();
                        // If quit returns, urlString is still null here, and the EOURLGlobalID
                        // constructor then throws IllegalArgumentException.
                        EOComponentController controller = (EOComponentController)connectToURLWithDocumentType(docType, new EOURLGlobalID(urlString));
                        if ((controller != null) && controller.isVisible())
                            visibleController = true;
                    }
                }
            }
        }
    }

    /*************************************************************************/
    //  FILES

    /**
     * Constructs a new specification dictionary for file tools, including
     * parameters like DocumentTypeParameter and IsFolderDocumentParameter.
     */
    public NSDictionary _fileToolSpecificationWithParameters(String question, String documentType, boolean isFolderDocument) {
        // The specification holds three keys. The folder flag is stored as the string "true" or
        // "false", not as a Boolean, so rules must compare it as a string.
        NSMutableDictionary spec = new NSMutableDictionary(3);
        
        spec.setObjectForKey(documentType, DocumentTypeParameter);
        spec.setObjectForKey(isFolderDocument ? "true" : "false", IsFolderDocumentParameter);
        spec.setObjectForKey(question, "question");
        return spec;
    }

    /**
     * Passes a specification through the delegate, by passing
     * the controller factory itself as the object to receive
     * the delegate message and the document type and isFolderDocument
     * as the extra args.  If the delegate does not respond to
     * <code>controllerFactoryWillUseSpecificationForFileToolController</code>,
     * <code>spec</code> is simply returned.
     */
    private NSDictionary _specificationForFileToolWindow(String documentType, boolean isFolderDocument) {
        NSDictionary spec = _fileToolSpecificationWithParameters("window", documentType, isFolderDocument);
        if (_delegate.respondsTo(controllerFactoryWillUseSpecificationForFileToolController)) {
            // The flag is boxed because perform takes an Object array. The argument order must
            // match the ExtendedDelegate signature: factory, spec, type, flag.
            spec = (NSDictionary) _delegate.perform(controllerFactoryWillUseSpecificationForFileToolController,
                    new Object[] { this, spec, documentType, isFolderDocument ? Boolean.TRUE : Boolean.FALSE });
        }
        return spec;
    }

    /**
     * Converts an NSArray of File objects to an NSArray of EOFileGlobalIDs.
     */
    private NSArray _fileGlobalIDsForFiles(NSArray files) {
        // A null list gives null, not an empty array. Each element must be a File, or the cast
        // throws.
        if (files != null) {
            int i, c = files.count();
            NSMutableArray array = new NSMutableArray(c);
            
            for (i = 0; i < c; i ++) {
                array.addObject(new EOFileGlobalID((File)files.objectAtIndex(i)));
            }
            return array;
        }
        return null;
    }

    /*************************************************************************/
    //  URL's

    /**
     * Constructs a new specification dictionary for connect tools, including
     * the DocumentTypeParameter.
     */
    public NSDictionary _connectToolSpecificationWithParameters(String question, String documentType) {
        // Same as the file specification but without the folder flag, so connect rules cannot
        // depend on it.
        NSMutableDictionary spec = new NSMutableDictionary(2);
        
        spec.setObjectForKey(documentType, DocumentTypeParameter);
        spec.setObjectForKey(question, "question");
        return spec;
    }

    /**
     * Passes a specification through the delegate, by passing
     * the controller factory itself as the object to receive
     * the delegate message and the document type
     * as the extra arg.  If the delegate does not respond to
     * <code>controllerFactoryWillUseSpecificationForConnectToolController</code>,
     * <code>spec</code> is simply returned.
     */
    private NSDictionary _specificationForConnectToolWindow(String documentType) {
        NSDictionary spec = _connectToolSpecificationWithParameters("window", documentType);
    
        if (_delegate.respondsTo(controllerFactoryWillUseSpecificationForConnectToolController)) {
            spec = (NSDictionary) _delegate.perform(controllerFactoryWillUseSpecificationForConnectToolController,
                    new Object[] { this, spec, documentType });
        }
        return spec;
    }


    /**
     * Public method that returns the controller in aController's
     * tree that is an instance of
     * controllerClass that returns documentType in
     * its "documentType" key.
     */
    public EOController controllerWithDocumentType(EOController aController, Class controllerClass, String documentType) {
        // Only the first controller of controllerClass whose "documentType" equals documentType is
        // returned. A null documentType always gives null.
        EOController.Enumeration enumerator = aController.controllerEnumeration(0, controllerClass);

        if (documentType != null && enumerator != null) {
            while (enumerator.hasMoreElements()) {
                EOController controller = enumerator.nextController();
                String currentDocumentType = (String)controller.valueForKey("documentType");
                if (currentDocumentType != null && documentType.equals(currentDocumentType)) {
                    return controller;	
                }
            }
        }
        return null;
    }

    /*************************************************************************/
    // Basic Tool operations
    
    /**
     * public method to determine if a tool can be created.  Returns true
     * if a controller exists for the specification obtained by calling
     * _fileToolSpecificationWithParameters with the tool specific arguments.
     */
    public boolean canCreateToolWithDocumentType(String documentType, boolean isFolderDocument) {
        // The specification goes through the delegate first, so a delegate can make a type
        // uncreatable.
        return hasControllerWithSpecification(_specificationForFileToolWindow(documentType, isFolderDocument), false);
    }

    /**
     * Creates (or reveals) a tool of type documentType.  If
     * a tool of type documentType already exist, that tool
     * is made key and revealed.  If no tool by that type exists,
     * a new tool is created and made key and returned. If no
     * description for documentType type exists, <code>null</code> is returned.
     */

    public ToolCreate createToolWithDocumentType(final String documentType, final boolean isFolderDocument) {
        if (canCreateToolWithDocumentType(documentType, isFolderDocument)) {
            NSDictionary spec = _specificationForFileToolWindow(documentType, isFolderDocument);
            EOController topLevel = _controllerWithSpecificationAndNonReusableControllers(spec, null, false);
            EOController toolCreate = topLevel != null ? controllerWithDocumentType(topLevel, ToolCreate.class, documentType) : null;
            
            if (toolCreate != null) {
                // Flags are passed boxed through args because the task sees them only as Objects.
                performTaskWithController(toolCreate, new ControllerTaskAdaptor(){
                    public boolean performTask(EOController controller, Object [] args) {
                        return ((ToolCreate)controller).create((String)args[0],
                                                               ((Boolean)args[1]).booleanValue());
                    }},
                    new Object[] { documentType, new Boolean(isFolderDocument)});
                
                return (ToolCreate)toolCreate;
            }
        }
        return null;
    }

    /**
     * Public method to determine if a tool can be opened.  Returns true
     * if a controller exists for the specification obtained by calling
     * _fileToolSpecificationWithParameters with the tool specific arguments.
     */
    public boolean canOpenToolWithDocumentType(String documentType, boolean isFolderDocument) {
        return hasControllerWithSpecification(_specificationForFileToolWindow(documentType, isFolderDocument), false);
    }

    /**
     * If a tool of type documentType already exist, that tool
     * is made key and revealed.  If no tool by that type exists,
     * a new tool is created and made key and returned. If no
     * description for documentType type exists, <code>null</code> is returned.
     * The provided EOFileGlobalID is used for the tool file.
     */
    protected ToolOpen _openFileGlobalIDWithDocumentType(String documentType, final boolean isFolderDocument, final EOFileGlobalID fileGlobalID, NSMutableArray nonReusableTopLevelControllers) {
        // If an open document for this global ID can be made visible, nothing new is created and
        // null is returned.
        if (documentType != null && fileGlobalID != null && !_makeDocumentsWithGlobalIDVisible(documentType, fileGlobalID)) {
            NSDictionary spec = _specificationForFileToolWindow(documentType, isFolderDocument);
            EOController topLevel = _controllerWithSpecificationAndNonReusableControllers(spec, nonReusableTopLevelControllers, false);
            EOController toolOpen = topLevel != null ? controllerWithDocumentType(topLevel, ToolOpen.class, documentType) : null;
                
            if (toolOpen != null) {
                performTaskWithController(toolOpen, new ControllerTaskAdaptor(){
                    public boolean performTask(EOController controller, Object [] args) {
                        EOFileGlobalID fgid = (EOFileGlobalID)args[0];
                        String docType = (String)args[1];
                        boolean isFolderDoc = ((Boolean)args[2]).booleanValue();
                        boolean opened = ((ToolOpen)controller).open(fgid, docType, isFolderDoc);
                        
                        if (opened)
                            _EOToolRecentDocumentHandler._addPathToRecentDocumentsMenus(docType, isFolderDoc, fgid);
                        return opened;
                    }},
                    new Object[] { fileGlobalID, documentType, new Boolean(isFolderDocument)});
                // The new top-level controller is recorded so the next ID in the same batch does
                // not reuse it.
                if (nonReusableTopLevelControllers != null)
                    nonReusableTopLevelControllers.addObject(topLevel);
                return (ToolOpen)toolOpen;
            }
        }
        return null;
    }

    /**
     * Single-ID form. Reuse of existing top-level controllers is not restricted.
     */
    public ToolOpen openFileGlobalIDWithDocumentType(String documentType, boolean isFolderDocument, EOFileGlobalID fileGlobalID) {
        return _openFileGlobalIDWithDocumentType(documentType, isFolderDocument, fileGlobalID, null);
    }

    /**
     * If a tool of type documentType already exist, that tool
     * is made key and revealed.  If no tool by that type exists,
     * a new tool is created and made key. The opened tools are
     * returned; if nothing can be opened, an empty array is returned.
     * The provided EOFileGlobalIDs is used for the tool file.
     */
    public NSArray openFileGlobalIDsWithDocumentType(String documentType, boolean isFolderDocument, NSArray fileGlobalIDs) {
        // A null type or list gives the shared empty array, not null.
        if (documentType != null && fileGlobalIDs != null) {
            EOApplication app = EOApplication.sharedApplication();
            int c = fileGlobalIDs.count();
            // Documents already open for any of the IDs are collected first, so opening one ID
            // never reuses another ID's window. For example, with IDs A and B where B is already
            // open, B's controllers are excluded before A is opened.
            NSMutableArray nonReusableTopLevelControllers = new NSMutableArray();
            int i;
            
            // Notes all current documents, so they don't interfere with multiple globalID processing
            for (i = 0; i < c; i ++)
                nonReusableTopLevelControllers.addObjectsFromArray(app.documentsForGlobalID((EOFileGlobalID)fileGlobalIDs.objectAtIndex(i), documentType));
                
            // Only the IDs that opened are returned, so the result may be shorter than
            // fileGlobalIDs.
            NSMutableArray controllers = new NSMutableArray(c);

            for (i = 0; i < c; i ++) {
                ToolOpen controller = _openFileGlobalIDWithDocumentType(documentType, isFolderDocument, (EOFileGlobalID)fileGlobalIDs.objectAtIndex(i), nonReusableTopLevelControllers);
                if (controller != null)
                    controllers.addObject(controller);
            }
            return controllers;
        }
        return NSArray.EmptyArray;
    }

    /**
     * If a tool of type documentType already exist, that tool
     * is made key and revealed.  If no tool by that type exists,
     * a new tool is created and made key. The opened tools are
     * returned; if nothing can be opened, an empty array is returned.
     * The user is prompted for the tool files to be used.
     */
    public NSArray openToolWithDocumentType(String documentType, boolean isFolderDocument) {
        if (canOpenToolWithDocumentType(documentType, isFolderDocument)) {
            // The third argument allows several files to be selected. A cancelled or empty
            // selection returns the empty array.
            NSArray files = EOFileDocument.runOpenDialog(documentType, isFolderDocument, true);

            if (files != null && files.count() > 0) {
                return openFileGlobalIDsWithDocumentType(documentType, isFolderDocument, _fileGlobalIDsForFiles(files));
            }
        }
        return NSArray.EmptyArray;
    }

    /**
     * Public method to determine if a tool can be connected.  Returns true
     * if a controller exists for the specification obtained by calling
     * _connectToolSpecificationWithParameters with the tool specific arguments.
     */
    public boolean canConnectToolWithDocumentType(String documentType) {
        return hasControllerWithSpecification(_specificationForConnectToolWindow(documentType), false);
    }
    
    /**
     * If a tool of type documentType already exist, that tool
     * is made key and revealed.  If no tool by that type exists,
     * a new tool is created and made key and returned. If no
     * description for documentType type exists, <code>null</code> is returned.
     * The provided URL is used for the tool file.
     */
    public ToolConnect connectToURLWithDocumentType(final String documentType, final EOURLGlobalID urlGlobalID) {
        // Mirrors the file open path, but without a non-reusable list, so only one URL is handled
        // per call.
        if (documentType != null && urlGlobalID != null && !_makeDocumentsWithGlobalIDVisible(documentType, urlGlobalID)) {
            NSDictionary spec = _specificationForConnectToolWindow(documentType);
            EOController topLevel = _controllerWithSpecificationAndNonReusableControllers(spec, null, false);
            EOController toolConnect = topLevel != null ? controllerWithDocumentType(topLevel, ToolConnect.class, documentType) : null;
                
            if (toolConnect != null) {
                performTaskWithController(toolConnect, new ControllerTaskAdaptor(){
                    public boolean performTask(EOController controller, Object [] args) {
                        EOURLGlobalID urlgid = (EOURLGlobalID)args[0];
                        String docType = (String)args[1];
                        boolean connected = ((ToolConnect)controller).connect(urlgid, docType);
                        
                        if (connected)
                            _EOToolRecentDocumentHandler._addURLToRecentDocumentsMenus(docType, urlgid);
                        return connected;
                    }},
                    new Object[] { urlGlobalID, documentType});
                return (ToolConnect)toolConnect;
            }
        }
        return null;
    }

    /**
     * If a tool of type documentType already exist, that tool
     * is made key and revealed.  If no tool by that type exists,
     * a new tool is created and made key and returned. If no
     * description for documentType type exists, <code>null</code> is returned.
     * The user is prompted for the URL to be used.
     */
    public ToolConnect connectToolWithDocumentType(String documentType) {
        if (canConnectToolWithDocumentType(documentType)) {
            // A null url means the dialog was cancelled.
            String url = EOURLDocument.runConnectDialog(documentType);
        
            if (url != null)
                return connectToURLWithDocumentType(documentType, new EOURLGlobalID(url));
        }
        return null;
    }
    /*************************************************************************/
    // EOTool controller methods interface
    public static interface ToolCreate extends EODocument {
        public boolean create(String documentType, boolean isFolderDocument);
    }

    public static interface ToolOpen extends EODocument {
        public boolean open(EOFileGlobalID fileGlobalID, String documentType, boolean isFolderDocument);
    }
    
    public static interface ToolConnect extends EODocument {
        public boolean connect(EOURLGlobalID urlGlobalID, String documentType);
    }
}
