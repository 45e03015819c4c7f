package com.brimemex.eotool;

import com.brimemex.eoapplication.EOAction;
import com.brimemex.eoapplication.EOArchiveController;
import com.brimemex.eoapplication.EOComponentController;
import com.brimemex.eoapplication.EOController;
import com.brimemex.eoapplication.EODialogs;
import com.brimemex.eoapplication.EODocument;
import com.brimemex.eoapplication.EOUserInterfaceParameters;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.eocontrol.EOGlobalID;
import com.brimemex.eointerface.EODisplayGroup;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSNotification;
import com.brimemex.foundation.NSNotificationCenter;
import com.brimemex.foundation.NSSelector;
import com.brimemex.foundation._NSUtilities;

/**
* Abstract superclass of tool document controllers.<br>
* <p>
* Keeps track of the document type, the global ID and the edited state,
* and provides save and revert support.
*/
public abstract class EOToolDocument extends EOArchiveController implements EODocument {
	private String _documentType = null;
	private EOGlobalID _globalID = null;
	private boolean _isEdited = false;
	private boolean _controllerDisplayGroupIsEdited = false;

	boolean _documentIsInitialized = false;

	/**
	 * Sets the label on the given controller and clears labels on the supercontrollers it
	 * enumerates, so they derive theirs again, then tells them the edited state may have changed.
	 */
	static public void _resetLabel(EOComponentController subcontroller, String superLabel) {
		subcontroller.setLabel(superLabel);
		for (EOController.Enumeration e = subcontroller.controllerEnumeration(2,EOComponentController._CLASS); e.hasMoreElements(); ) {
			EOComponentController supercontroller;
			supercontroller = (EOComponentController)e.nextController();
			supercontroller.setLabel(null);
		}
		// Invoked in the same direction as the enumeration above, so the controllers whose labels
		// were cleared also refresh their edited display.
		subcontroller.invokeMethod(2,null,"subcontrollerEditedDidChange",new Class[] {EOController._CLASS},new Object[] { subcontroller });
	}
/**
* Creates an unconfigured tool controller.
*/
	public EOToolDocument() {}
	/**
	 * The type is read before any subclass code runs, so subclass constructors can already use
	 * documentType().
	 */
	public EOToolDocument(EOXMLUnarchiver xmlUnarchiver) {
		super(xmlUnarchiver);
		setDocumentType(xmlUnarchiver.decodeStringForKey("documentType"));
	}
	public NSMutableDictionary _xmlParameters() {
		NSMutableDictionary result=super._xmlParameters();
		if (_documentType!=null && _documentType.length()>0) result.setObjectForKey(_documentType,"documentType");
		return result;
	}
	public void dispose() {
		super.dispose();
		// Runs after super.dispose(), so clearDocument in subclasses must cope with a controller
		// that is already disposed.
		_clearDocument();
	}
	public void prepareForNewTask(boolean forNestedTask) {
		super.prepareForNewTask(forNestedTask);
		// The global ID is dropped too, so the reused controller counts as a newly created
		// document.
		_clearDocument();
		_globalID = null;
	}
/**
* Returns the default actions for the receiver, which are
* the standard save action and the standard revert action
* if <code>EOUserInterfaceParameters._showDefaultDocumentActionsInWindows</code> is true
* and the receiver is the root document controller,
* merged with the default actions of the superclass.
*/
	protected NSArray defaultActions() {
		NSMutableArray actions=null;
		if (EOUserInterfaceParameters._showDefaultDocumentActionsInWindows && isRootDocumentController()) {
			actions=new NSMutableArray(2);
			actions.addObject(EOAction.standardSaveActionForControllerHierarchy());
			actions.addObject(EOAction.standardRevertActionForControllerHierarchy());
		}
		return EOAction.mergedActions(actions,super.defaultActions());
	}
/**
* For enabled actions, answers "save" with <code>canSave()</code> and
* "revert" with <code>canRevert()</code>; other actions are passed to
* the superclass.
*/
	public boolean canPerformActionNamed(String name) {
		if (isActionNamedEnabled(name)) {
			// Named actions other than save and revert are answered by the superclass, but only
			// once they pass the enabled check.
			if (name.equals("save")) return canSave();
			else if (name.equals("revert")) return canRevert();
			else return super.canPerformActionNamed(name);
		} else return false;
	}

	protected abstract void clearDocument();
	protected abstract boolean loadDocument() throws IllegalStateException;
	protected abstract boolean saveDocument() throws IllegalStateException;
	
	protected void _clearDocument() {
		clearDocument();
		_documentIsInitialized=false;
	}

	// ** Save support
/**
* Returns true if the document state should be saved to
* permanent storage. The default implementation returns true if
* the document is newly created, or if the document controller is for
* the root document in a component controller hierarchy and, if
* <code>EOUserInterfaceParameters._enableSaveOnlyIfEdited</code>
* is true, <code>isEdited()</code> is true.
*/
	public boolean canSave() {
		// A new document can always be saved, even when it is not the root and not edited.
		return isNewlyCreatedDocument() || ((!EOUserInterfaceParameters._enableSaveOnlyIfEdited || isEdited()) && isRootDocumentController());
	}
/**
* Displays a "Save failed" message to the user if <code>showErrorDialog</code>
* is true. The operation name is either that specified by <code>operationTitle</code> or save.
*/
	protected void saveFailed(Exception e, boolean showErrorDialog,String operationTitle) {
		if (showErrorDialog) {
			makeVisible();
			String title = operationTitle != null ? operationTitle : "Save";
			String msg = EOUserInterfaceParameters.localizedString(title + " failed") + EOUserInterfaceParameters._localizedColon() + " " + e.getMessage() + EOUserInterfaceParameters._localizedBang();
			EODialogs.runErrorDialog(EOUserInterfaceParameters.localizedString(title),msg);
		}
	}
	protected boolean _save() {
		return saveDocument();
	}
/**
* Override to return false to prevent saving.
*/
	protected boolean validateSave() {
		return true;
	}
	/**
	 * Pending edits are committed first so they are part of what gets saved.
	 */
	public boolean save() {
		endEditing();
		// Returns true when saving is not allowed; false when validateSave refuses, when _save
		// returns false, or when it throws (the exception is shown in a dialog).
		boolean result = true;
		if (canSave()) {
			if (result = validateSave()) {
				result = false;
				try {
					if (_save()) {
						// The edited flag is cleared only after a save that succeeds; a failed
						// save leaves the document marked as edited.
						_documentIsInitialized=true;
						setEdited(false);
						result = true;
					}
				} catch (Exception ex) {
					// Level 1 with group mask 8192 limits the stack trace logging to debug runs
					// that ask for it.
					if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
						NSLog.debug.appendln("Save error: " + ex.getMessage());
						NSLog.debug.appendln(ex);
					}
					saveFailed(ex,true,null);
				}
			}
		}
		return result;
	}

/**
* If <code>canSave()</code> and <code>isEdited()</code> are both true,
* a dialog box is displayed asking the user whether to save the changes.
* Returns the result of <code>save()</code> if the user chooses to save,
* true if the user chooses not to save, and false otherwise.
* Returns true if no dialog box is displayed.
*/
	public boolean saveIfUserConfirms(String operationTitle,String message) {
		endEditing();
		boolean result = true;
		if (canSave() && isEdited()) {
			makeVisible();
			int dialogStatus = EODialogs.runChooseOperationDialog(operationTitle != null ? operationTitle : EOUserInterfaceParameters.localizedString("Save"),message != null ? message : EOUserInterfaceParameters.localizedString("Save changes") + EOUserInterfaceParameters._localizedQuestionMark(),EOUserInterfaceParameters.localizedString("Save"),EOUserInterfaceParameters.localizedString("Don't Save"));
			// Status 0 means Save and 1 means Don't Save; any other value, such as cancel, stops
			// the calling operation.
			switch (dialogStatus) {
				case 0:
					result = save();
					break;
				case 1:
					result = true;
					break;
				default:
					result = false;
					break;
			}
		}
		return result;
	}
	// ** Revert support

/**
* Returns true if the document should be reverted: the document
* is not newly created, the receiver is the root document controller,
* and, if <code>EOUserInterfaceParameters._enableSaveOnlyIfEdited</code>
* is true, <code>isEdited()</code> is true.
*/
	public boolean canRevert() {
		return !isNewlyCreatedDocument() && isRootDocumentController() && (!EOUserInterfaceParameters._enableSaveOnlyIfEdited || isEdited());
	}
	protected void revertFailed(Exception e, boolean showErrorDialog) {
		if (showErrorDialog) {
			makeVisible();
			String msg = EOUserInterfaceParameters.localizedString("Revert failed") + EOUserInterfaceParameters._localizedColon() + " " + e.getMessage() + EOUserInterfaceParameters._localizedBang();
			EODialogs.runErrorDialog(EOUserInterfaceParameters.localizedString("Revert"),msg);
		}
	}
	protected boolean _revert() {
		return loadDocument();
	}
	public boolean revert() {
		endEditing();
		boolean result = true;
		if (canRevert()) {
			// Once revert is allowed, the result stays false unless the user confirms and the
			// reload succeeds; true comes back only when revert is not allowed.
			result = false;
			String revertString = EOUserInterfaceParameters.localizedString("Revert");
			if (EODialogs.runConfirmOperationDialog(revertString,EOUserInterfaceParameters.localizedString("Do you really want to revert to the saved version") + EOUserInterfaceParameters._localizedQuestionMark(),revertString)) {
				try {
					// The document is cleared before loading, so if the load fails or throws, the
					// document is left cleared and _documentIsInitialized is false.
					_clearDocument();
					if (_revert()) {
						_documentIsInitialized=true;
						setEdited(false);
						result = true;
					}
				} catch (Exception ex) {
					if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
						NSLog.debug.appendln("Revert error: " + ex.getMessage());
						NSLog.debug.appendln(ex);
					}
					revertFailed(ex,true);
				}
			}
		}
		return result;
	}
	// ** Basic information
/**
* Returns true if the document has no global ID or only
* a temporary one.
*/
	public boolean isNewlyCreatedDocument() {
		EOGlobalID globalID = globalID();
		// A temporary global ID counts as new, so documents that were never saved cannot be
		// reverted and may always be saved.
		return globalID == null || globalID.isTemporary();
	}
/**
* Sets the global ID for the document and resets the label.
*/
	public void setGlobalID(EOGlobalID globalID) {
		_globalID = globalID;
		// Passing null as the label makes the label derive again, since _derivedLabel depends on
		// the global ID.
		_resetLabel(this,null);
	}
/**
* Returns the global ID of the document, or null.
*/
	public EOGlobalID globalID() {
		return _globalID;
	}
	public void setDocumentType(String documentType) {
		_documentType = documentType;
	}
	public String documentType() {
		return _documentType;
	}

	protected String _derivedLabel() {
		String label=null;
		if (isNewlyCreatedDocument()) label=EOUserInterfaceParameters.localizedString("<NEW DOCUMENT>");
		return label;
	}

	// ** - EODocument implementation

/**
* Returns true if the receiver is a root document controller, that is,
* none of its supercontrollers implements the <code>EODocument</code> interface.
*/
	public boolean isRootDocumentController() {
		return supercontroller(EODocument._CLASS) == null;
	}
/**
* Returns true if the receiver is the root document controller and the
* <code>globalID</code> and <code>documentType</code> parameters are equal
* (by value) to the global ID and document type returned
* by the <code>globalID()</code> and <code>documentType()</code> methods.
*/
	public boolean isDocumentForGlobalID(EOGlobalID globalID, String documentType) {
		if (globalID != null && isRootDocumentController()) {
			EOGlobalID compareGlobalID = globalID();
			String compareDocumentType = documentType();
			// The identity check covers a null stored ID only when the argument is also null, and
			// that case was ruled out above; types compare equal when both are null.
			if (globalID == compareGlobalID || globalID.equals(compareGlobalID)) {
				return documentType == compareDocumentType ? true : (documentType == null || compareDocumentType == null) ? false : documentType.equals(compareDocumentType);
			} else return false;
		} else return false;
	}
	public String entityName() {
		return documentType();
	}

	// ** Editing support

/**
* Sets <code>_controllerDisplayGroupIsEdited</code> to true and
* marks the document as edited.
*/
	public void objectWillChange(Object subject) {
		super.objectWillChange(subject);
		_controllerDisplayGroupIsEdited = true;
		setEdited(true);
	}
/** Called when the receiver's edited state has changed. Does nothing by default. */
	protected void wasEdited() {
	}
/**
* Marks the document as either edited or not edited.
* If a supercontroller implements EODocument, then
* the supercontroller's <code>setEdited</code> method is invoked
* instead.
*/
	public void setEdited(boolean isEdited) {
		// Setting the same value again does nothing, which avoids repeated notifications.
		if (_isEdited != isEdited) {
			EOController supercontroller = supercontroller(EODocument._CLASS);
			// A nested document passes the flag up and leaves its own _isEdited as it was, so
			// isEdited() on a nested document can stay false.
			if (supercontroller != null) ((EODocument)supercontroller).setEdited(isEdited);
			else {
				// Clearing the edited state also forgets edits made through the display group, so
				// later notifications do not mark the document again.
				if (!isEdited) _controllerDisplayGroupIsEdited = false;
				_isEdited = isEdited;
				wasEdited();
				invokeMethod(2,null,"subcontrollerEditedDidChange",new Class[] {EOController._CLASS},new Object[] { this });
			}
		}
	}
/**
* Returns true if the document has been marked as edited.
*/
	public boolean isEdited() {
		return _isEdited;
	}

	protected void _stopListeningToControllerDisplayGroup() {
		super._stopListeningToControllerDisplayGroup();
		EODisplayGroup displayGroup = controllerDisplayGroup();
		// Removes only the observer added in _startListeningToControllerDisplayGroup, so the two
		// calls must see the same display group.
		NSNotificationCenter.defaultCenter().removeObserver(
                                this,
                                "_EODisplayGroupAssociationHasChangesNotification",
                                displayGroup);
	}
	protected void _startListeningToControllerDisplayGroup() {
		super._startListeningToControllerDisplayGroup();
		EODisplayGroup displayGroup = controllerDisplayGroup();
		NSNotificationCenter.defaultCenter().addObserver(
                                this, _handleDisplayGroupNotificationSelector,
                                "_EODisplayGroupAssociationHasChangesNotification",
                                displayGroup);
	}
	static final private NSSelector _handleDisplayGroupNotificationSelector = new NSSelector("_handleDisplayGroupNotification",_NSUtilities._NotificationClassArray);

/**
* Called when the edited state of the controller display group changes.
* Marks the root document as edited if the controller display group
* has been edited or reports a non-null editingAssociation.
*/
	public void _handleDisplayGroupNotification(NSNotification notification) {
		if (isRootDocumentController()) {
			EODisplayGroup displayGroup = controllerDisplayGroup();
			// With no display group the document is marked as not edited; an association that is
			// still being edited counts as an edit before it is committed.
			setEdited(displayGroup != null ? (_controllerDisplayGroupIsEdited || displayGroup.editingAssociation() != null) : false);
		}
	}
}
