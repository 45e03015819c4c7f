// Stand-in for the host framework's EOTemporaryGlobalID: the ID of an object not stored yet.
package com.brimemex.eocontrol;

public class EOTemporaryGlobalID extends EOGlobalID {
    public boolean isTemporary() {
        return true;
    }
}
