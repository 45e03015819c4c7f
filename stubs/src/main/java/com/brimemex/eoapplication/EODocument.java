// Stand-in for the host framework's EODocument: what the application asks of a document controller.
package com.brimemex.eoapplication;

import com.brimemex.eocontrol.EOGlobalID;

public interface EODocument {
    Class _CLASS = EODocument.class;

    void setEdited(boolean edited);

    boolean isDocumentForGlobalID(EOGlobalID globalID, String documentType);

    boolean saveIfUserConfirms(String operationTitle, String message);
}
