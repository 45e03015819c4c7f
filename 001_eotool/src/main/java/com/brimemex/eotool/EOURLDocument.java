package com.brimemex.eotool;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.eoapplication.EODefaults;
import com.brimemex.eoapplication.EODialogs;
import com.brimemex.eoapplication.EOUserInterfaceParameters;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.foundation.NSLog;

import java.net.InetAddress;

/**
 * Abstract superclass for document objects located at a URL.  An instance of this class is identified by
 * an {@link EOURLGlobalID} and is {@link #connect connect}ed to or {@link #submit submit}ted
 * using the URL in the global ID.
 * <p>
 * The URL shown in the connect dialog defaults to the defaults value <code>_EOLastItem_&lt;aDocumentType&gt;</code>,
 * where <code>&lt;aDocumentType&gt;</code> is the document type of the document being connected.
 *
 * @see EOToolDocument
 * @see EOToolFactory
 */
public abstract class EOURLDocument extends EOToolDocument implements EOToolFactory.ToolConnect {
    /**
     * Runs a modal dialog in which the URL at which the document resides is entered by the user.
     * The user enters a URL and presses the value passed by <code>operation</code> (Connect).  This URL is returned as the value of this method.
     * <p>
     * The URL entered last for the document type is offered first, or else the local host.
     *
     * @param documentType The document type associated with the URL with which this dialog is to be used.
     */
    public static String runConnectDialog(String documentType, String message, String value, String cancel) {
        // Precedence for the suggested URL: the last URL stored for this type, then the local
        // host, then nothing.
        String documentName = null;
        // Try the URL last used for this document type
        EODefaults defaults = EOApplication.sharedApplication().defaults();
        if (defaults != null) {
            // The key is per document type; for example, type "Model" is read from
            // "_EOLastItem_Model".
            documentName = (String)defaults.valueForKey("_EOLastItem_" + documentType);
        }
        // Failing that, try using local host
        if (documentName == null) {
            // Any failure while resolving the local host is swallowed, which leaves the field
            // empty.
            try {
                InetAddress address = InetAddress.getLocalHost();
                if (address != null)
                    documentName = "http://" + address.getHostName();
            } catch (Throwable e) {}
        }
        // Fall back to default
        if (value == null)
            value = EOUserInterfaceParameters.localizedString("Connect");
        // 256 is passed as a limit to the input dialog; the other trailing arguments are passed
        // through unchanged.
        documentName = EODialogs.runStringInputDialog(value,message != null ? message : EOUserInterfaceParameters.
                                 localizedString("Please enter a URL") +
                                 EOUserInterfaceParameters._localizedColon(),
                                 value,cancel != null ? cancel : EOUserInterfaceParameters.localizedString("Cancel"),
                                 256,documentName,documentType,
                                 false,0);
        // A URL is stored only when the user confirms, so the next dialog for this type offers it
        // first.
        if (documentName != null && defaults != null) {
            defaults.setPersistentValueForKey(documentName,
                                              "_EOLastItem_" + documentType);
        }
        return documentName;
    }

    /**
     * Runs a modal dialog in which the URL at which the document resides is entered by the user.
     *
     * @param documentType The document type associated with the URL with which this dialog is to be used.
     */
    public static String runConnectDialog(String documentType) {
        return runConnectDialog(documentType,null,null,null);
    }

    /**
     * Creates an <code>EOURLDocument</code>.
     */
    public EOURLDocument() {}

    public EOURLDocument(EOXMLUnarchiver unarchiver) {
        super(unarchiver);
    }

    /**
     * Loads the document from the given URL.
     * This method is invoked by {@link #loadDocument() loadDocument()} with the URL stored in the global ID.
     * <p>
     * Subclasses must implement this method.
     *
     * @param url The address from which the document is loaded.
     */
    abstract protected void loadDocument(String url) throws IllegalStateException;

    /**
     * Saves the document to the given URL.
     * This method is invoked by {@link #saveDocument() saveDocument()} with the URL stored in the global ID.
     * <p>
     * Subclasses must implement this method.
     *
     * @param url The address to which the document should be saved.
     * @exception IllegalStateException Raised if a problem occurs during saving.
     */
    abstract protected void saveDocument(String url) throws IllegalStateException;

    /**
     * Submits the document to the given URL.
     * This method is invoked by {@link #_submit _submit()} with the URL stored in the global ID.
     * The default implementation does nothing.
     *
     * @param url The address to which the document should be submitted
     * @exception IllegalStateException Raised if a problem occurs during submitting.
     * @see #canSubmit
     */
    protected void submitDocument(String url) throws IllegalStateException {}

    /**
     * Calls {@link #loadDocument(String) loadDocument()} after confirming the document has a non-empty {@link EOURLGlobalID} associated with it.
     */
    protected boolean loadDocument() throws IllegalStateException {
        EOURLGlobalID globalID = (EOURLGlobalID)globalID();
        if (globalID == null) {
            throw new IllegalStateException("No URL global ID specified");
        }
        String url = globalID.url();
        // The global ID guarantees a non-null URL; this check also rejects an empty one.
        if (url.length() == 0) {
            throw new IllegalStateException("Empty URL specified");
        }
        loadDocument(url);
        return true;
    }

    /**
     * Calls {@link #saveDocument(String) saveDocument()} after confirming the document has an {@link EOURLGlobalID} associated with it.
     */
    protected boolean saveDocument() throws IllegalStateException {
        EOURLGlobalID globalID = (EOURLGlobalID)globalID();
        if (globalID == null) {
            throw new IllegalStateException("No URL global ID specified");
        }
        saveDocument(globalID.url());
        return true;
    }

    /**
     * Called when <code>connect()</code> method is not able to complete successfully.
     * The default implementation calls {@link EODialogs#runErrorDialog runErrorDialog} if <code>showErrorDialog</code> is true.
     */
    protected void connectFailed(Exception ex, boolean showErrorDialog) {
        if (showErrorDialog)
            EODialogs.runErrorDialog(EOUserInterfaceParameters.localizedString("Connect"),
                                     EOUserInterfaceParameters.localizedString("Connect failed") +
                                     EOUserInterfaceParameters._localizedColon() + " " +
                                     ex.getMessage() +
                                     EOUserInterfaceParameters._localizedBang());
    }

    /**
     * Connects the document to the given global ID and loads it.  If any exceptions are thrown they are caught
     * and passed to {@link #connectFailed connectFailed()} with the parameter equal to <code>true</code>.
     *
     * @param globalID The global ID to connect the object to
     * @param documentType The document type of the document with which this connecting object is being associated
     */
    public boolean connect(EOURLGlobalID globalID, String documentType) {
        // State is cleared before loading, so even a failed connect drops the previous contents;
        // on error the document is cleared a second time.
        if (globalID == null)
            return false;
        _clearDocument();
        setGlobalID(globalID);
        setDocumentType(documentType);
        try {
            if (loadDocument()) {
                // _documentIsInitialized is set only after a load succeeds, and the edited flag is
                // reset so that freshly loaded data is not treated as unsaved.
                _documentIsInitialized = true;
                setEdited(false);
                return true;
            }
            return false;
        } catch (Exception e) {
            // Errors are written to the debug log only when level 1 with group mask 8192 is
            // enabled. The error dialog is always shown.
            if (NSLog.debugLoggingAllowedForLevelAndGroups(1,8192L)) {
                NSLog.debug.appendln("Connect error: " + e.getMessage());
                NSLog.debug.appendln(e);
            }
            connectFailed(e,true);
            _clearDocument();
            return false;
        }
    }

    /**
     * Returns true if
     * <ul>
     * <li>the document is not newly created, and</li>
     * <li>the document is edited (only if {@link EOUserInterfaceParameters#setEnableSaveOnlyIfEdited setEnableSaveOnlyIfEdited} is set to <code>true</code>), and</li>
     * <li>the document's controller is the root document controller.</li>
     * </ul>
     */
    public boolean canSubmit() {
        // The edited state matters only when save-only-if-edited is on; EOToolFactory turns it off
        // when it loads.
        return !isNewlyCreatedDocument() && (!EOUserInterfaceParameters._enableSaveOnlyIfEdited || isEdited()) && isRootDocumentController();
    }

    /**
     * Called when <code>submit()</code> method is not able to complete successfully.
     * The default implementation, if <code>showErrorDialog</code> is <code>true</code>, makes the document visible and calls {@link EODialogs#runErrorDialog runErrorDialog}.
     */
    protected void submitFailed(Exception ex, boolean showErrorDialog) {
        if (showErrorDialog) {
            makeVisible();
            EODialogs.runErrorDialog(EOUserInterfaceParameters.localizedString("Submit"),
                                     EOUserInterfaceParameters.localizedString("Submit failed") +
                                     EOUserInterfaceParameters._localizedColon() + " " +
                                     ex.getMessage() +
                                     EOUserInterfaceParameters._localizedBang());
        }
    }

    /**
     * Calls {@link #submitDocument submitDocument()} after confirming the document has an {@link EOURLGlobalID} associated with it.
     */
    protected boolean _submit() {
        EOURLGlobalID globalID = (EOURLGlobalID)globalID();
        if (globalID == null) {
            throw new IllegalStateException("No URL global ID specified");
        }
        submitDocument(globalID.url());
        return true;
    }

    /**
     * Hook called before submitting; returning false cancels the submit.  The default implementation returns true.
     */
    protected boolean validateSubmit() {
        return true;
    }

    /**
     * Ends editing and, if the document can be submitted and {@link #validateSubmit validateSubmit()} allows it,
     * submits the document to its URL.  Errors are passed to {@link #submitFailed submitFailed()}.
     *
     * @see #submitDocument
     * @see #canSubmit
     */
    public boolean submit() {
        boolean success;

        // Editing is ended first, so pending field edits are committed before canSubmit checks the
        // edited state.
        endEditing();
        // When submitting is not allowed, the method returns true without doing anything. Only a
        // veto or an error returns false.
        success = true;
        if (canSubmit()) {
            success = validateSubmit();
            if (success) {
                try {
                    success = _submit();
                } catch (Exception ex) {
                    if (NSLog.debugLoggingAllowedForLevelAndGroups(1,8192L)) {
                        NSLog.debug.appendln("Submit error: " + ex.getMessage());
                        NSLog.debug.appendln(ex);
                    }
                    submitFailed(ex,true);
                    return false;
                }
            }
        }
        return success;
    }

    /**
     * Asks the user for a new URL for the document and whether to revert to the data from the new connection.
     * The new URL is set as the document's global ID; when reverting, the document is cleared and reloaded.
     * <p>
     * The dialog asks
     * <blockquote>
     * Do you want to revert to the data from the new connection
     * <i>(all unsaved/unsubmitted changes would be lost)</i><code>?</code>
     * </blockquote>
     * where the bracketed part appears only if the document has been edited.
     * Returns false only if changing the connection failed.
     */
    public boolean changeConnection() {
        endEditing();
        String message = EOUserInterfaceParameters.
                localizedString("Do you want to revert to the data from the new connection");
        if (isEdited()) {
            message += " " + EOUserInterfaceParameters._localizedOpenBracket() +
                       EOUserInterfaceParameters.localizedString("all unsaved/unsubmitted changes would be lost") +
                       EOUserInterfaceParameters._localizedCloseBracket();
        }
        message += EOUserInterfaceParameters._localizedQuestionMark();
        EODialogs._InputData inputData = EODialogs._runChooseStringInputDialog(EOUserInterfaceParameters.localizedString("Change Connection"),message,"Revert","Don't Revert",256,url(),documentType(),
                                                                               false,0);
        boolean success;

        success = true;
        if (inputData != null) {
            // Operation 0 is the first button, "Revert"; any other value keeps the current data
            // but still switches the URL.
            boolean revert = inputData.operation() == 0;
            success = false;
            try {
                if (revert)
                    _clearDocument();
                setGlobalID(new EOURLGlobalID(inputData.value()));
                // If _revert returns false, the document stays cleared and uninitialized, yet the
                // method still reports success.
                if (revert && _revert()) {
                    _documentIsInitialized = true;
                    setEdited(false);
                }
                success = true;
            } catch (Exception ex) {
                if (NSLog.debugLoggingAllowedForLevelAndGroups(1,8192L)) {
                    NSLog.debug.appendln("Revert error: " + ex.getMessage());
                    NSLog.debug.appendln(ex);
                }
                revertFailed(ex,true);
            }
        }
        return success;
    }

    /**
      * Returns the URL of the document, or null if the document is newly created.
      */
    public String url() {
        // A global ID that is not an EOURLGlobalID causes ClassCastException here.
        return (isNewlyCreatedDocument() ? null : ((EOURLGlobalID)globalID()).url());
    }

    protected String _derivedLabel() {
        String title;

        title = super._derivedLabel();
        if (title == null)
            title = ((EOURLGlobalID)globalID()).url();
        return title;
    }


}
