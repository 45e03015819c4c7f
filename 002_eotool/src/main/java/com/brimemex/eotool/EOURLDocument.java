/*
 * Abstract document bound to a URL instead of a file. connect() clears the document, stores the
 * URL global ID and document type, then calls loadDocument(), which checks the ID and hands the
 * URL string to the subclass's loadDocument(String). submit() follows the same route: it ends
 * editing, checks canSubmit() and validateSubmit(), then _submit() passes the URL to
 * submitDocument(String). runConnectDialog() prompts for a URL, prefilled with the one last
 * remembered in the application defaults for that document type, and changeConnection() repoints
 * the document at a new URL. Failures are logged at debug level and reported in error dialogs.
 */
package com.brimemex.eotool;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.eoapplication.EODefaults;
import com.brimemex.eoapplication.EODialogs;
import com.brimemex.eoapplication.EOUserInterfaceParameters;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.foundation.NSLog;

import java.net.InetAddress;

public abstract class EOURLDocument extends EOToolDocument implements EOToolFactory.ToolConnect {

    /**
     * Callers treat a null result as cancellation; EOToolFactory quits the application on it when
     * "Quit" is passed as anotherTerm.
     */
    static public String runConnectDialog(String documentType, String aMessage, String aTerm, String anotherTerm) {
        // Obtain the defaults, which may hold the last URL used for this document type
        EODefaults defaults = EOApplication.sharedApplication().defaults();
        
        String lastItem = null;
        if (defaults != null) {
            // The key includes the document type, so a type named "Store" reads
            // "_EOLastItem_Store" and each type remembers its own URL.
            lastItem = (String)defaults.valueForKey("_EOLastItem_" + documentType);
        }

        // No URL remembered yet for this document type
        if (lastItem == null) {
            // Any Throwable is swallowed here, so a failed host lookup only leaves lastItem null
            // and never stops the dialog.
            try {
                // Give the user a generic starting point based on the local host.
                InetAddress localHost = InetAddress.getLocalHost();

                if (localHost != null)
                    lastItem = "http://" + localHost.getHostName();
            } catch (Throwable t) {
                // Leave the field empty if the host name is unavailable.
            }
        }

        // aTerm serves as both the dialog title and the confirm button label.
        if (aTerm == null)
            aTerm = EOUserInterfaceParameters.localizedString("Connect");

        lastItem = EODialogs.runStringInputDialog(aTerm,
                                                  aMessage != null ? aMessage : EOUserInterfaceParameters.localizedString("Please enter a URL") + EOUserInterfaceParameters._localizedColon(),
                                                  aTerm,
                                                  (anotherTerm != null) ? anotherTerm : EOUserInterfaceParameters.localizedString("Cancel"),
                                                  256,
                                                  lastItem,
                                                  documentType,
                                                  false,
                                                  0);
        // Only a non-null answer is stored, so cancelling keeps the previously remembered URL for
        // the type.
        if (lastItem != null && defaults != null)
            defaults.setPersistentValueForKey(lastItem, "_EOLastItem_" + documentType);

        return lastItem;
    }

    /**
     * Uses the default message, the "Connect" confirm label and the "Cancel" label.
     */
    static public String runConnectDialog(String documentType) {
        return runConnectDialog(documentType, null, null, null);
    }
    
    /**
     * Subclasses do the actual reading and writing for the URL; exceptions thrown from loading are
     * caught by connect().
     */
    protected abstract void loadDocument(String urlString) throws IllegalStateException;
    protected abstract void saveDocument(String urlString) throws IllegalStateException;
    /**
     * Empty by default, so a subclass that does not override it submits successfully without
     * sending anything.
     */
    protected void submitDocument(String urlString) throws IllegalStateException {
    }

    /**
     * Public constructor.
     */
    public EOURLDocument() {
        super();
    }

    /**
     * Public constructor, called during deserialization.
     * The EOURLDocument created does nothing more than
     * call <code>super</code>'s public constructor.
     */
    public EOURLDocument(EOXMLUnarchiver unarchiver) {
        super(unarchiver);
    }
    
    /**
     * Rejects a missing global ID and an empty URL before delegating; connect() catches these
     * exceptions and reports them as a failed connection.
     */
    protected boolean loadDocument() throws IllegalStateException {
        EOURLGlobalID urlGlobalID = (EOURLGlobalID)globalID();
        if (urlGlobalID == null)
            throw new IllegalStateException("No URL global ID specified");
        String urlString = urlGlobalID.url();
        if (urlString.length() == 0)
            throw new IllegalStateException("Empty URL specified");
        loadDocument(urlString);
        return true;
    }

    /**
     * Unlike loadDocument(), an empty URL is not rejected here.
     */
    protected boolean saveDocument() throws IllegalStateException {
        EOURLGlobalID urlGlobalID = (EOURLGlobalID)globalID();
        if (urlGlobalID == null)
            throw new IllegalStateException("No URL global ID specified");
        saveDocument(urlGlobalID.url());
        return true;
    }
    
    /**
     * The dialog reads "Connect failed: <exception message>" with localized punctuation, and is
     * shown only when shouldPrompt is set.
     */
    protected void connectFailed(Exception e, boolean shouldPrompt) {
        if (shouldPrompt) {
            String connectError = EOUserInterfaceParameters.localizedString("Connect failed") + EOUserInterfaceParameters._localizedColon() + " " + e.getMessage() + EOUserInterfaceParameters._localizedBang();
            EODialogs.runErrorDialog(EOUserInterfaceParameters.localizedString("Connect"), connectError);
        }
    }
    
    /**
     * The ID and type must be set before loadDocument(), which reads globalID(). The first clear
     * drops any earlier content. The second clear, in the catch block, leaves the document empty
     * so it can be connected again after the error. On success, edits made while loading are
     * discarded by setEdited(false).
     */
    public boolean connect(EOURLGlobalID urlGlobalID, String documentType) {
        if (urlGlobalID == null)
            return false;
        _clearDocument();
        setGlobalID(urlGlobalID);
        setDocumentType(documentType);
        try {
            if (!loadDocument())
                return false;
            _documentIsInitialized = true;
            // In case the document manages state
            setEdited(false);
            return true;
        } catch (Exception e) {
            if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
                NSLog.debug.appendln("Connect error: " + e.getMessage());
                NSLog.debug.appendln(e);
            }
            connectFailed(e, true);
            // Clears out document for next use
            _clearDocument();
            return false;
        }
    }
    
    /**
     * The edited-state requirement applies only while the save-only-if-edited parameter is on; a
     * newly created document or one that is not the root controller can never submit.
     */
    public boolean canSubmit() {
        return (!isNewlyCreatedDocument() && 
                (!EOUserInterfaceParameters._enableSaveOnlyIfEdited || isEdited()) &&
                isRootDocumentController()); 
    }

    /**
     * Brings the document forward before showing the error so the message appears alongside it.
     */
    protected void submitFailed(Exception e, boolean shouldPrompt) {
        if (shouldPrompt) {
            makeVisible();
            String submitError = EOUserInterfaceParameters.localizedString("Submit failed") + EOUserInterfaceParameters._localizedColon() + " " + e.getMessage() + EOUserInterfaceParameters._localizedBang();
            EODialogs.runErrorDialog(EOUserInterfaceParameters.localizedString("Submit"), submitError);
        }
    }
    
    /**
     * A missing ID throws here and is caught by submit(), which then reports it through
     * submitFailed().
     */
    protected boolean _submit() {
        EOURLGlobalID urlGlobalID = (EOURLGlobalID)globalID();
        if (urlGlobalID == null)
            throw new IllegalStateException("No URL global ID specified");
        submitDocument(urlGlobalID.url());
        return true;
    }
    
    protected boolean validateSubmit() {
        return true;
    }
    
    /**
     * endEditing() comes first so that a pending edit is committed and counted by isEdited() in
     * canSubmit().
     */
    public boolean submit() {
        // Need to end editing in case it's waiting to end
        endEditing();
        boolean canSubmit = true;
        
        if (canSubmit()) {
            canSubmit = validateSubmit();
            if (canSubmit) {
                try {
                    return _submit();
                } catch (Exception e) {
                    canSubmit = false;
                    if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
                        NSLog.debug.appendln("Submit error: " + e.getMessage());
                        NSLog.debug.appendln(e);
                    }
                    submitFailed(e, true);
                }
            }
        }
        return canSubmit;
    }
    
    /**
     * Falls back to the URL when the superclass supplies no label; the cast assumes the global ID
     * is an EOURLGlobalID.
     */
    protected String _derivedLabel() {
        String url = super._derivedLabel();
        if (url == null)
            url = ((EOURLGlobalID)globalID()).url();
        return url;
    }
    
    /**
     * The current URL prefills the dialog. Operation 0 is treated as the revert choice: the
     * document is cleared, given the new ID, and reloaded by _revert(). Otherwise only the global
     * ID changes, so the current content stays and later submits go to the new URL. Any exception
     * is reported through submitFailed() and the method returns false.
     */
    public boolean changeConnection()  {
        endEditing();
        String promptMessage = EOUserInterfaceParameters.localizedString("Do you want to revert to the data from the new connection");
        // The warning about lost changes is added only when there are unsaved edits.
        if (isEdited()) {
            promptMessage += " " + EOUserInterfaceParameters._localizedOpenBracket() + EOUserInterfaceParameters.localizedString("all unsaved/unsubmitted changes would be lost") + EOUserInterfaceParameters._localizedCloseBracket();
        }
        promptMessage += EOUserInterfaceParameters._localizedQuestionMark();
        
        EODialogs._InputData inputData = EODialogs._runChooseStringInputDialog(EOUserInterfaceParameters.localizedString("Change Connection"),
                                                           promptMessage,
                                                           "Revert",
                                                           "Don't Revert",
                                                           256,
                                                           url(),
                                                           documentType(),
                                                           false,
                                                           0);
        boolean changed = true;
        if (inputData != null) {
            boolean shouldRevert = (inputData.operation() == 0);

            changed = false;
            try {
                if (shouldRevert)
                    _clearDocument();
                setGlobalID(new EOURLGlobalID(inputData.value()));
                if (shouldRevert && _revert()) {
                    _documentIsInitialized = true;
                    // In case the document manages state
                    setEdited(false);
                }
                changed = true;
            } catch (Exception e) {
                if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
                    NSLog.debug.appendln("Revert error: " + e.getMessage());
                    NSLog.debug.appendln(e);
                }
                submitFailed(e, true);
            }
        }
        return changed;
    }
    

    /**
     * Convenience method to provide the url.
     */
    public String url() {
        // A newly created document has no URL yet, so null is returned rather than casting its
        // global ID.
        return isNewlyCreatedDocument() ? null : ((EOURLGlobalID)globalID()).url();
    }
}
