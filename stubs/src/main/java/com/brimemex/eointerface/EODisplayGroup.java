// Stand-in for the host framework's EODisplayGroup: tracks the association being edited and posts a notification when
// that changes.
package com.brimemex.eointerface;

import com.brimemex.foundation.NSNotificationCenter;

public class EODisplayGroup {
    private Object _editingAssociation;

    public Object editingAssociation() {
        return _editingAssociation;
    }

    public void associationDidBeginEditing(Object association) {
        _editingAssociation = association;
        NSNotificationCenter.defaultCenter().postNotification("_EODisplayGroupAssociationHasChangesNotification", this);
    }

    public void associationDidEndEditing(Object association) {
        _editingAssociation = null;
        NSNotificationCenter.defaultCenter().postNotification("_EODisplayGroupAssociationHasChangesNotification", this);
    }
}
