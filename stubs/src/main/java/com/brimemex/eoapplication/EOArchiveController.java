// Stand-in for the host framework's EOArchiveController: a component controller that can be made from an XML
// description.
package com.brimemex.eoapplication;

public class EOArchiveController extends EOComponentController {
    public EOArchiveController() {
    }

    public EOArchiveController(EOXMLUnarchiver unarchiver) {
        setLabel(unarchiver.decodeStringForKey("label"));
    }
}
