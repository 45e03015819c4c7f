/*
 * Defines menu actions that connect, create or open a tool document of a given document type
 * through the shared controller factory, cast to EOToolFactory. When each concrete action is
 * constructed, it asks the factory whether it may run and sets its enabled state from the answer.
 * Its performAction passes the stored document type, and for create and open the folder flag, back
 * to the same factory. An action can be built from explicit parameters, from a document type with
 * localized defaults, or from an XML unarchiver. The _xmlParameters overrides write the keys that
 * the unarchiving constructors read back.
 */
package com.brimemex.eotool;

import com.brimemex.eoapplication.EOAction;
import com.brimemex.eoapplication.EOUserInterfaceParameters;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.eogeneration.EOControllerFactory;
import com.brimemex.foundation.NSMutableDictionary;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 Tool-level functionality <code>EOAction</code> class.
 */
public abstract class EOToolAction extends EOAction {
	/**
	 * Adds the folder-document flag shared by the create and open actions, on top of the document
	 * type kept by EOToolAction.
	 */
	static abstract class _File extends EOToolAction {
		boolean _isFolderDocument=false;
		
		public _File(String descriptionPath, String shortDescription, Icon icon, Icon smallIcon, KeyStroke menuAccelerator, int categoryPriority, int actionPriority, String documentType, boolean isFolderDocument) {
			super(descriptionPath,shortDescription,icon,smallIcon,menuAccelerator,categoryPriority,actionPriority,documentType);
			_isFolderDocument=isFolderDocument;
		}
		public NSMutableDictionary _xmlParameters() {
			NSMutableDictionary result=super._xmlParameters();
			// Only a true flag is written, so the "isFolderDocument" key is absent from the
			// parameters when the flag is false.
			if (_isFolderDocument) result.setObjectForKey(_isFolderDocument ? Boolean.TRUE : Boolean.FALSE, "isFolderDocument");
			return result;
		}
	}
	public static  class _ToolConnect extends EOToolAction {
		public _ToolConnect(String descriptionPath,String shortDescription,Icon icon,Icon smallIcon,KeyStroke preferredMenuAccelerator,int categoryPriority,int actionPriority,String documentType) {
			super(descriptionPath,shortDescription,icon,smallIcon,preferredMenuAccelerator,categoryPriority,actionPriority,documentType);
			// The enabled state is decided once, here, from the factory's answer. The cast
			// requires the shared controller factory to be an EOToolFactory; any other factory
			// fails with a ClassCastException.
			setEnabled(((EOToolFactory)EOControllerFactory.sharedControllerFactory()).canConnectToolWithDocumentType(documentType));
		}
		public _ToolConnect(String documentType) {
			// The defaults are the menu path "Document/Connect" with localized dots, the connect
			// icons, the O accelerator, category priority 100 and action priority 110. These are
			// the same accelerator and priorities that _ToolOpen uses.
			this(EOUserInterfaceParameters.localizedString("Document")+"/"+EOUserInterfaceParameters.localizedString("Connect")+EOUserInterfaceParameters._localizedDots(),EOUserInterfaceParameters.localizedString("Connect")+EOUserInterfaceParameters._localizedDots(),EOUserInterfaceParameters.standardActionIcon("connect"),EOUserInterfaceParameters.standardSmallActionIcon("connect"),EOAction.keyStrokeWithKeyCode(KeyEvent.VK_O),100,110,documentType);
		}
		public _ToolConnect(EOXMLUnarchiver unarchiver) {
			// The tool tip is applied after delegating, because the this() call must be the first
			// statement of the constructor.
			this(unarchiver.decodeStringForKey("documentType"));
			setToolTip(unarchiver.decodeStringForKey("toolTip"));
		}
		protected void performAction() {
			((EOToolFactory)EOControllerFactory.sharedControllerFactory()).connectToolWithDocumentType(_documentType);
		}
	}
	
	
	public static  class _ToolCreate extends EOToolAction._File {
		public _ToolCreate(String descriptionPath,String shortDescription,Icon icon,Icon smallIcon,KeyStroke preferredMenuAccelerator,int categoryPriority,int actionPriority,String documentType,boolean isFolderDocument) {
			super(descriptionPath,shortDescription,icon,smallIcon,preferredMenuAccelerator,categoryPriority,actionPriority,documentType,isFolderDocument);
			setEnabled(((EOToolFactory)EOControllerFactory.sharedControllerFactory()).canCreateToolWithDocumentType(documentType,isFolderDocument));
		}
		public _ToolCreate(String documentType,boolean isFolderDocument) {
			// New takes the N accelerator and action priority 100, while Open and Connect both use
			// O and 110 within the same category 100.
			this(EOUserInterfaceParameters.localizedString("Document")+"/"+EOUserInterfaceParameters.localizedString("New"),EOUserInterfaceParameters.localizedString("New"),EOUserInterfaceParameters.standardActionIcon("insert"),EOUserInterfaceParameters.standardSmallActionIcon("insert"),EOAction.keyStrokeWithKeyCode(KeyEvent.VK_N),100,100,documentType,isFolderDocument);
		}
		
		public _ToolCreate(EOXMLUnarchiver unarchiver) {
			// Decodes the two keys written by the _xmlParameters overrides of EOToolAction and
			// _File, then restores the tool tip separately.
			this(unarchiver.decodeStringForKey("documentType"),unarchiver.decodeBooleanForKey("isFolderDocument"));
			setToolTip(unarchiver.decodeStringForKey("toolTip"));
		}
		protected void performAction()        {
			((EOToolFactory)EOControllerFactory.sharedControllerFactory()).createToolWithDocumentType(_documentType,_isFolderDocument);
		}
	}
	public static class _ToolOpen extends EOToolAction._File {
		public _ToolOpen(String descriptionPath,String shortDescription,Icon icon,Icon smallIcon,KeyStroke preferredMenuAccelerator,int categoryPriority,int actionPriority,String documentType,boolean isFolderDocument) {
			super(descriptionPath,shortDescription,icon,smallIcon,preferredMenuAccelerator,categoryPriority,actionPriority,documentType,isFolderDocument);
			setEnabled(((EOToolFactory)EOControllerFactory.sharedControllerFactory()).canOpenToolWithDocumentType(documentType,isFolderDocument));
		}
		public _ToolOpen(String documentType,boolean isFolderDocument) {
			this(EOUserInterfaceParameters.localizedString("Document")+"/"+EOUserInterfaceParameters.localizedString("Open")+EOUserInterfaceParameters._localizedDots(),EOUserInterfaceParameters.localizedString("Open")+EOUserInterfaceParameters._localizedDots(),EOUserInterfaceParameters.standardActionIcon("open"),EOUserInterfaceParameters.standardSmallActionIcon("open"),EOAction.keyStrokeWithKeyCode(KeyEvent.VK_O),100,110,documentType,isFolderDocument);
		}
		public _ToolOpen(EOXMLUnarchiver unarchiver) {
			this(unarchiver.decodeStringForKey("documentType"),unarchiver.decodeBooleanForKey("isFolderDocument"));
			setToolTip(unarchiver.decodeStringForKey("toolTip"));
		}
		protected void performAction()        {
			((EOToolFactory)EOControllerFactory.sharedControllerFactory()).openToolWithDocumentType(_documentType,_isFolderDocument);
		}
	}
	
	/**
	 * These factory methods build actions with the localized default labels, icons and
	 * accelerators for the given document type and folder flag.
	 */
	public static EOAction standardToolEnterActionForCreateWithDocumentType(String documentType, boolean isFolderDocument) {
		return new _ToolCreate(documentType,isFolderDocument);
	}
	public static EOAction standardToolEnterActionForOpenWithDocumentType(String documentType, boolean isFolderDocument) {
		return new _ToolOpen(documentType,isFolderDocument);
	}
	public static EOAction standardToolEnterActionForConnectWithDocumentType(String documentType) {
		return new _ToolConnect(documentType);
	}
	/**
	 * The document type is set only by the constructor and is handed unchanged to the factory,
	 * both when the enabled state is checked and in performAction.
	 */
	String _documentType=null;
	
	public EOToolAction(String descriptionPath, String shortDescription, Icon icon, Icon smallIcon, KeyStroke menuAccelerator, int categoryPriority, int actionPriority, String documentType) {
		super(null,descriptionPath,shortDescription,icon,smallIcon,menuAccelerator,categoryPriority,actionPriority);
		_documentType=documentType;
	}
	public NSMutableDictionary _xmlParameters() {
		NSMutableDictionary result=super._xmlParameters();
		// A null or empty type is not archived, so only a real document type reaches the
		// "documentType" key.
		if (_documentType!=null && _documentType.length()>0) result.setObjectForKey(_documentType,"documentType");
		return result;
	}
	protected abstract void performAction();
/**
* Performs the action if it can be performed without a controller
* context, then forwards the event to the superclass.
*/
	public void actionPerformed(ActionEvent actionEvent) {
		// Any factory call made by performAction happens before the superclass sees the event.
		// When the check fails, the event is still forwarded, but nothing is done here.
		if (actionCanBePerformedInContextOfController(null)) performAction();
		super.actionPerformed(actionEvent);
	}
}
