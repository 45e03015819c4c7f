/*
 * Records opened documents in the shared application's recent-documents menus as info
 * dictionaries, and turns those dictionaries back into menu titles and reopened documents. The two
 * static methods build a dictionary holding either a file path (with document type and folder
 * flag) or a URL (with document type). The two instance methods read the same keys back. The path
 * key is checked before the URL key, so a dictionary holding both is treated as a file.
 */
package com.brimemex.eotool;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.eogeneration.EOControllerFactory;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSPathUtilities;

public class _EOToolRecentDocumentHandler implements EOApplication._RecentDocumentsMenuHandler {
    
    /**
     * These keys are shared by the writers and readers below; renaming one stops readers from
     * finding entries built under the old name.
     */
    private static final String _PathDocumentInfoKey = "path";
    private static final String _URLDocumentInfoKey = "url";
    private static final String _DocumentTypeDocumentInfoKey = "documentType";
    private static final String _IsFolderDocumentDocumentInfoKey = "isFolderDocument";
    
    public static void _addPathToRecentDocumentsMenus(String documentType, boolean isFolderDocument, EOFileGlobalID fileGlobalID) {
        // A null ID adds nothing to the menus and raises no error.
        if (fileGlobalID != null) {
            // Build the document information dictionary
            NSMutableDictionary infoDictionary = new NSMutableDictionary();
            infoDictionary.setObjectForKey(fileGlobalID.path(), _PathDocumentInfoKey);
            infoDictionary.setObjectForKey(documentType, _DocumentTypeDocumentInfoKey);
            // Stored as a Boolean object so the reader can test it with Boolean.TRUE.equals.
            infoDictionary.setObjectForKey(isFolderDocument ? Boolean.TRUE : Boolean.FALSE, _IsFolderDocumentDocumentInfoKey);
            
            // Register the document with the RecentDocumentsMenus
            EOApplication.sharedApplication()._addIdentifierToRecentDocumentsMenus(infoDictionary);
        }
    }
    
    public static void _addURLToRecentDocumentsMenus(String documentType, EOURLGlobalID urlGlobalID) {
        if (urlGlobalID != null) {
            // Build the document information dictionary
            NSMutableDictionary infoDictionary = new NSMutableDictionary();
            // URL entries carry no folder flag.
            infoDictionary.setObjectForKey(urlGlobalID.url(), _URLDocumentInfoKey);
            infoDictionary.setObjectForKey(documentType, _DocumentTypeDocumentInfoKey);
            
            // Register the document with the RecentDocumentsMenus
            EOApplication.sharedApplication()._addIdentifierToRecentDocumentsMenus(infoDictionary);
        }
    }
    
    public String _stringForDocumentIdentifier(Object identifier) {
        if (identifier != null) {
            // Throws ClassCastException if the identifier is not an NSDictionary.
            NSDictionary infoDictionary = (NSDictionary)identifier;
            String path = (String) infoDictionary.objectForKey(_PathDocumentInfoKey);
            if (path != null) {
                // Only the final path component is shown; for example, "/a/b/Model.eomodeld" gives
                // "Model.eomodeld".
                return NSPathUtilities.lastPathComponent(path);
            } else {
                String url = (String) infoDictionary.objectForKey(_URLDocumentInfoKey);
                if (url != null) {
                    // A URL is shown whole; an entry with neither key gets a null title.
                    return url;
                }
            }
        }
        return null;
    }
    
    public void _activateWithDocumentIdentifier(Object identifier) {
        if (identifier != null) {
            // Assumes the shared controller factory is an EOToolFactory; any other factory causes
            // a ClassCastException.
            EOToolFactory factory = (EOToolFactory)EOControllerFactory.sharedControllerFactory();
            NSDictionary infoDictionary = (NSDictionary)identifier;
            String documentType = (String) infoDictionary.objectForKey(_DocumentTypeDocumentInfoKey);
            String path = (String) infoDictionary.objectForKey(_PathDocumentInfoKey);
            if (path != null) {
                // A missing or non-Boolean flag counts as false.
                boolean isFolderDocument = Boolean.TRUE.equals(infoDictionary.objectForKey(_IsFolderDocumentDocumentInfoKey));
                factory.openFileGlobalIDWithDocumentType(documentType, isFolderDocument, new EOFileGlobalID(path));
            } else {
                String url = (String) infoDictionary.objectForKey(_URLDocumentInfoKey);
                if (url != null) {
                    // Entries with neither a path nor a URL open nothing.
                    factory.connectToURLWithDocumentType(documentType, new EOURLGlobalID(url));
                }
            }
        }
    }
}
