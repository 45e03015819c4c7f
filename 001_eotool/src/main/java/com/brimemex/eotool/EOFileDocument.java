/*
 * Base class for tool documents backed by a file or a folder on disk. Subclasses supply
 * createDocument, loadDocument(File) and saveDocument(File), and this class handles everything
 * around those calls. Creating a document assigns a temporary global ID, and opening one records
 * an EOFileGlobalID before loading. Both mark the document initialized and unedited only on
 * success, and clear it on failure. Saving asks for a target through a shared Swing chooser when
 * there is no file yet or on Save As, moves any existing file aside to a "~" backup, writes, and
 * then points the global ID at the new file.
 */
package com.brimemex.eotool;

import com.brimemex.eoapplication.EODialogs;
import com.brimemex.eoapplication.EOUserInterfaceParameters;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.eocontrol.EOTemporaryGlobalID;
import com.brimemex.eointerface.swing.EOSwingUtilities;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;
import com.brimemex.foundation._NSStringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public abstract class EOFileDocument extends EOToolDocument implements EOToolFactory.ToolCreate, EOToolFactory.ToolOpen {

	/**
	 * Whether the document is a directory rather than a single file. It switches the chooser to
	 * directories-only mode and is passed to the recent-documents menus.
	 */
	private boolean _isFolderDocument;

	/**
	 * Shared by every document and created lazily on the first dialog. Because it is reused, its
	 * current directory and selection persist between dialogs.
	 */
	private static JFileChooser _fileChooser;

	public EOFileDocument() {
		_isFolderDocument = false;
	}

	public EOFileDocument(EOXMLUnarchiver unarchiver) {
		super(unarchiver);
		setIsFolderDocument(unarchiver.decodeBooleanForKey("isFolderDocument"));
	}

	public NSMutableDictionary _xmlParameters() {
		NSMutableDictionary result = super._xmlParameters();
		// The key is written only when the flag is true, so archives of plain file documents carry
		// no such key.
		if (_isFolderDocument) {
			result.setObjectForKey(_isFolderDocument ? Boolean.TRUE : Boolean.FALSE, "isFolderDocument");
		}
		return result;
	}

	protected void connectionWasEstablished() {
		super.connectionWasEstablished();
		// A document that was neither opened nor created by the time the connection comes up gets
		// a fresh, empty one here.
		if (!_documentIsInitialized) {
			_create();
		}
	}

	public boolean canPerformActionNamed(String actionName) {
		if (isActionNamedEnabled(actionName)) {
			// Save As is allowed exactly when a plain save is, bypassing the superclass check. A
			// disabled action returns false before either check runs.
			if (actionName.equals("saveAs")) {
				return canSave();
			}
			return super.canPerformActionNamed(actionName);
		}
		return false;
	}

	protected abstract void createDocument() throws IllegalStateException;

	protected abstract void loadDocument(File file) throws IllegalStateException;

	protected abstract void saveDocument(File file) throws IllegalStateException;

	/**
	 * Precondition: the current global ID must be an EOFileGlobalID, since it is cast before its
	 * file is handed to the subclass loader.
	 */
	protected boolean loadDocument() throws IllegalStateException {
		EOFileGlobalID globalID = (EOFileGlobalID) globalID();
		if (globalID == null) {
			throw new IllegalStateException("No file global ID specified");
		}
		loadDocument(globalID.file());
		return true;
	}

	/**
	 * Shared by save and Save As. A cancelled dialog returns false. Failures while backing up or
	 * writing propagate as IllegalStateException or whatever saveDocument throws. The global ID
	 * changes only after saveDocument returns.
	 */
	private boolean _save(boolean saveAs, String displayName) {
		EOFileGlobalID newGlobalID = null;
		File currentFile = file();
		File file = currentFile;
		// file() is null for a newly created document, so its first plain save behaves like Save
		// As.
		if (saveAs || (file == null)) {
			file = runSaveDialog(documentType(), isFolderDocument(), file, displayName != null ? displayName : EOUserInterfaceParameters.localizedString("Save"));
			if (file == null) {
				return false;
			}
			newGlobalID = new EOFileGlobalID(file);
		}

		// Handle backing up the file.
		File backupFile = backupFileForFile(file);
		if (backupFile.exists()) {
			if (!backupFile.delete()) {
				String s = _NSStringUtilities.replaceAllInstancesOfString(EOUserInterfaceParameters.localizedString("Cannot create backup file for #"), "#", file.getPath());
				throw new IllegalStateException(s);
			}
		}
		if (file.exists()) {
			if (!file.renameTo(backupFile)) {
				String s = _NSStringUtilities.replaceAllInstancesOfString(EOUserInterfaceParameters.localizedString("Cannot backup file #"), "#", file.getPath());
				throw new IllegalStateException(s);
			}
		}

		// Save self out to the file
		saveDocument(file);

		// ... and set the global ID to point to the new file
		if (newGlobalID != null) {
			setGlobalID(newGlobalID);
			_EOToolRecentDocumentHandler._addPathToRecentDocumentsMenus(documentType(), isFolderDocument(), newGlobalID);
		}

		if (NSLog.debugLoggingAllowedForLevelAndGroups(2, 8192L)) {
			NSLog.debug.appendln("Saved document to file " + file);
		}
		return true;
	}

	/**
	 * Requires some global ID, then does a plain save, which still prompts if the document has no
	 * file yet.
	 */
	protected boolean saveDocument() throws IllegalStateException {
		com.brimemex.eocontrol.EOGlobalID globalID = globalID();
		if (globalID == null) {
			throw new IllegalStateException("No file global ID specified");
		}
		return _save(false, null);
	}

	/**
	 * Any exception from createDocument is logged when debug logging allows and then swallowed.
	 * The document is cleared again and left uninitialized, and the method returns false.
	 */
	private boolean _create() {
		_clearDocument();
		setGlobalID(new EOTemporaryGlobalID());
		try {
			createDocument();
			_documentIsInitialized = true;
			setEdited(false);
		} catch (Exception e) {
			if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
				NSLog.debug.appendln("Creation error: " + e.getMessage());
				NSLog.debug.appendln(e);
			}
			_clearDocument();
			return false;
		}
		return true;
	}

	/**
	 * Type and folder flag are set first so they are in place when createDocument runs.
	 */
	public boolean create(String type, boolean isFolder) {
		setDocumentType(type);
		_isFolderDocument = isFolder;
		return _create();
	}

	/**
	 * Only reports the failure; callers clear the document themselves. The message is built as
	 * "Open failed", a localized colon, the exception message and a localized exclamation mark.
	 */
	protected void openFailed(Exception ex, boolean showErrorDialog) {
		if (showErrorDialog) {
			String m = EOUserInterfaceParameters.localizedString("Open failed") + EOUserInterfaceParameters._localizedColon() + " " + ex.getMessage() + EOUserInterfaceParameters._localizedBang();
			EODialogs.runErrorDialog(EOUserInterfaceParameters.localizedString("Open"), m);
		}
	}

	/**
	 * A null ID falls back to creating a new document. Otherwise the ID, type and folder flag are
	 * recorded before loading. A missing file and a loading exception both show an error dialog,
	 * clear the document and return false.
	 */
	public boolean open(EOFileGlobalID gid, String type, boolean isFolder) {
		_clearDocument();
		if (gid == null) {
			return create(type, isFolder);
		}
		setGlobalID(gid);
		setDocumentType(type);
		_isFolderDocument = isFolder;

		// Now, look for the file.
		File file = gid.file();
		// Checking existence up front gives a missing file its own message naming the path.
		if (file.exists()) {
			try {
				loadDocument(file);
				_documentIsInitialized = true;
				setEdited(false);
				if (NSLog.debugLoggingAllowedForLevelAndGroups(2, 8192L)) {
					NSLog.debug.appendln("Opened document from file " + file);
				}
			} catch (Exception e) {
				if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
					NSLog.debug.appendln("Open error: " + e.getMessage());
					NSLog.debug.appendln(e);
				}
				openFailed(e, true);
				_clearDocument();
				return false;
			}
		} else {
			String s = _NSStringUtilities.replaceAllInstancesOfString(EOUserInterfaceParameters.localizedString("The file # does not exist"), "#", file.getPath());
			openFailed(new IllegalStateException(s), true);
			_clearDocument();
			return false;
		}
		return true;
	}

	protected File backupFileForFile(File file) {
		return new File(file.getPath() + "~");
	}

	/**
	 * Returns false when saving is not allowed or the dialog is cancelled. Exceptions are logged,
	 * passed to saveFailed with its dialog flag set, and also yield false.
	 */
	public boolean saveAs() {
		endEditing();
		boolean result = true;
		if (canSave()) {
			result = false;
			String displayName = EOUserInterfaceParameters.localizedString("Save As");
			try {
				result = _save(true, displayName);
			} catch (Exception e) {
				if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
					NSLog.debug.appendln("Save error: " + e.getMessage());
					NSLog.debug.appendln(e);
				}
				saveFailed(e, true, displayName);
				result = false;
			}
			return result;
		}
		return false;
	}

	/**
	 * Resolves a relative path and any "." or ".." segments. This can throw IOException.
	 */
	public static File _absoluteFileForFile(File file) throws IOException {
		return file.getCanonicalFile();
	}

	/**
	 * On reuse, the old type filter is dropped before the new settings are applied. The accept-all
	 * filter stays available, and a type filter becomes the current one when a type is given. A
	 * null initialFile leaves the previous selection in place.
	 */
	private static JFileChooser _fileChooser(String documentType, boolean isFolder, boolean multiple, String title, File initialFile) {
		// A single chooser is reused; its filter is reset before each use.
		if (_fileChooser == null) {
			_fileChooser = new JFileChooser();
		} else {
			_fileChooser.setFileFilter(null);
		}
		_fileChooser.setDialogTitle(title);
		_fileChooser.setMultiSelectionEnabled(multiple);
		if (isFolder) {
			_fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			_fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		if (initialFile != null) {
			_fileChooser.setSelectedFile(initialFile);
		}
		_fileChooser.setAcceptAllFileFilterUsed(true);
		if (documentType != null) {
			_fileChooser.setFileFilter(new _DocumentFileFilter(documentType));
		}
		return _fileChooser;
	}

	/**
	 * Returns canonical Files, or null on cancel or when no path could be resolved. Files whose
	 * canonical path fails are logged and skipped.
	 */
	public static NSArray runSwingOpenDialog(String documentType, boolean isFolder, boolean multiple) {
		String title = EOUserInterfaceParameters.localizedString("Open");
		JFileChooser fc = _fileChooser(documentType, isFolder, multiple, title, null);
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			// A single-selection chooser keeps its choice only as the selected file, so it is read
			// as a one-element array; an empty result falls through to null.
			File files[] = multiple ? fc.getSelectedFiles() : new File[] {fc.getSelectedFile()};
			if (files != null && files.length > 0) {
				NSMutableArray array = new NSMutableArray(files.length);
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					try {
						file = _absoluteFileForFile(file);
						array.addObject(file);
					} catch (IOException e) {
						if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
							NSLog.debug.appendln("Can't determine absolute path for " + file);
							NSLog.debug.appendln(e);
						}
					}
				}
				if (array.count() > 0) {
					return array;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null on cancel, on an empty selection, on a canonical-path failure or when
	 * replacement is declined. A differing extension is appended: with type "eomodel",
	 * "/tmp/model" becomes "/tmp/model.eomodel" and "/tmp/a.txt" becomes "/tmp/a.txt.eomodel".
	 */
	public static File runSwingSaveDialog(String documentType, boolean isFolder, File initialFile, String title) {
		if (title == null) {
			title = EOUserInterfaceParameters.localizedString("Save");
		}
		JFileChooser fc = _fileChooser(documentType, isFolder, false, title, initialFile);
		if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			if (file != null) {
				try {
					file = _absoluteFileForFile(file);
				} catch (IOException e) {
					if (NSLog.debugLoggingAllowedForLevelAndGroups(1, 8192L)) {
						NSLog.debug.appendln("Can't determine absolute path for " + file);
						NSLog.debug.appendln(e);
					}
					return null;
				}
				if (documentType != null) {
					String filename = file.getPath();
					String ext = NSPathUtilities.pathExtension(filename);
					// A null extension covers names that have none.
					if (ext == null || !ext.equals(documentType)) {
						filename = filename + "." + documentType;
						file = new File(filename);
					}
				}
				// The replace check runs on the final name after any extension is appended, so it
				// concerns the file that will actually be written.
				if (file.exists()) {
					String s = EOUserInterfaceParameters.localizedString("The file # already exists");
					s = _NSStringUtilities.replaceAllInstancesOfString(s, "#", file.getPath());
					s += EOUserInterfaceParameters._localizedDot() + " " + EOUserInterfaceParameters.localizedString("Replace it") + EOUserInterfaceParameters._localizedQuestionMark();
					if (EODialogs.runConfirmOperationDialog(title, s, EOUserInterfaceParameters.localizedString("Replace"))) {
						return file;
					} else {
						return null;
					}
				} else {
					return file;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static File runSaveDialog(String documentType, boolean isFolder, File initialFile, String title) {
		return runSwingSaveDialog(documentType, isFolder, initialFile, title);
	}

	public static NSArray runOpenDialog(String documentType, boolean isFolder, boolean multiple) {
		return runSwingOpenDialog(documentType, isFolder, multiple);
	}

	/**
	 * Returns null for a null or missing file. A null encoding means "UTF8", and an unsupported
	 * one throws UnsupportedEncodingException, which is an IOException.
	 */
	public static String readStringFromFile(File file, String encoding) throws IOException {
		if (file != null && file.exists()) {
			StringBuffer buffer = new StringBuffer();
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				InputStreamReader reader = new InputStreamReader(in, encoding != null ? encoding : "UTF8");
				char[] chars = new char[8192];
				int count;
				do {
					// Reads in chunks of up to 8192 chars. The loop ends when read returns -1 at
					// end of stream.
					count = reader.read(chars, 0, chars.length);
					if (count > 0) {
						buffer.append(chars, 0, count);
					}
				} while (count > 0);
				reader.close();
				in.close();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			return new String(buffer);
		}
		return null;
	}

	/**
	 * A null file does nothing. An existing file is truncated and overwritten, and the encoding
	 * defaults to "UTF8" as when reading.
	 */
	public static void writeStringToFile(File file, String string, String encoding) throws IOException {
		if (file != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				OutputStreamWriter writer = new OutputStreamWriter(out, encoding != null ? encoding : "UTF8");
				writer.write(string);
				writer.flush();
				out.flush();
				writer.close();
				out.close();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Null for a newly created document. Otherwise the global ID must be an EOFileGlobalID.
	 */
	public File file() {
		return isNewlyCreatedDocument() ? null : ((EOFileGlobalID) globalID()).file();
	}

	public void setIsFolderDocument(boolean isFolderDocument) {
		_isFolderDocument = isFolderDocument;
	}

	public boolean isFolderDocument() {
		return _isFolderDocument;
	}

	/**
	 * Falls back to the path when the superclass gives no label. On Mac only the last component is
	 * used, so "/Users/x/a.eomodel" shows as "a.eomodel"; elsewhere the full path is shown.
	 */
	protected String _derivedLabel() {
		String result = super._derivedLabel();
		if (result == null) {
			EOFileGlobalID gid = (EOFileGlobalID) globalID();
			String path = gid.path();
			if (EOSwingUtilities._isRunningOnMacPlatform()) {
				result = NSPathUtilities.lastPathComponent(path);
			} else {
				result = path;
			}
		}
		return result;
	}

	/**
	 * Accepts only entries that exist and whose extension equals the type exactly, so directories
	 * without that extension are rejected.
	 */
	private static class _DocumentFilenameFilter implements FilenameFilter {
		private String _documentType;

		public _DocumentFilenameFilter(String type) {
			_documentType = type;
		}

		public boolean accept(File dir, String name) {
			File file = new File(dir.getPath() + File.separator + name);
			if (file.exists()) {
				String path = file.getPath();
				if (path != null) {
					String ext = NSPathUtilities.pathExtension(path);
					if (ext != null) {
						return ext.equals(_documentType);
					}
				}
			}
			return false;
		}

		public String getDescription() {
			return " Document files (" + _documentType + ")";
		}
	}

	/**
	 * Chooser filter that always accepts directories so the user can navigate. Files pass only
	 * when their extension matches the type exactly, which is case-sensitive through
	 * String.equals.
	 */
	private static class _DocumentFileFilter extends FileFilter {
		private String _documentType;

		public _DocumentFileFilter(String type) {
			_documentType = type;
		}

		/** Whether the given file is accepted by this filter. */
		public boolean accept(File file) {
			if (file.isDirectory())
				return true;

			String path = file.getPath();
			if (path != null) {
				String ext = NSPathUtilities.pathExtension(path);
				if (ext != null) {
					return ext.equals(_documentType);
				}
			}

			return false;
		}

		public String getDescription() {
			return " Document files (" + _documentType + ")";
		}
	}

};
