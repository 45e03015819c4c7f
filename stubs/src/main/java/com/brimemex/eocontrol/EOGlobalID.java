// Stand-in for the host framework's EOGlobalID: identifies a document; not temporary by default.
package com.brimemex.eocontrol;

public abstract class EOGlobalID {
    public boolean isTemporary() {
        return false;
    }
}
