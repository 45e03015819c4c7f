/*
 * Checks that tool actions and file documents archive their document type and folder flag as XML
 * parameters, and that rebuilding from those parameters gives equal ones. It also checks that file
 * and URL global IDs compare by path or URL and come back equal after an NSCoder round trip, and
 * that text written to a file reads back in a named or the default encoding. The factory and the
 * temporary folder come from ToolTestSupport.
 */
package com.brimemex.eotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.foundation.NSCoder;
import com.brimemex.foundation.NSDictionary;

import java.io.File;

import org.junit.Test;

public class ArchivingTest extends ToolTestSupport {
    /** Rebuilds an object from its tag, with its archived parameters as the element's attributes. */
    private static NSDictionary rebuiltParameters(String tag, NSDictionary parameters) {
        String xml = "<" + tag;
        for (String key : new String[] {"className", "documentType", "isFolderDocument"}) {
            // A key with no value gets no attribute, so _ToolOpen's missing folder flag stays
            // missing after rebuilding. Tags starting with TOOL never get className. For the
            // create parameters the string becomes <TOOLCREATEACTION documentType="test"
            // isFolderDocument="true"/>, with the Boolean written as true.
            if (parameters.objectForKey(key) != null && !(tag.startsWith("TOOL") && key.equals("className"))) {
                xml += " " + key + "=\"" + parameters.objectForKey(key) + "\"";
            }
        }
        Object object = EOXMLUnarchiver.objectWithXMLString(xml + "/>");
        // The unarchived object must be a tool action or a tool document; anything else makes the
        // cast throw ClassCastException.
        return object instanceof EOToolAction ? ((EOToolAction) object)._xmlParameters() : ((EOToolDocument) object)._xmlParameters();
    }

    @Test
    public void documentsAndToolActionsAreRebuiltWithTheirTypeAndFolderFlag() throws Exception {
        NSDictionary create = new EOToolAction._ToolCreate("test", true)._xmlParameters();
        assertEquals("test", create.objectForKey("documentType"));
        assertEquals(Boolean.TRUE, create.objectForKey("isFolderDocument"));
        assertEquals(create, rebuiltParameters("TOOLCREATEACTION", create));

        NSDictionary open = new EOToolAction._ToolOpen("test", false)._xmlParameters();
        // A false folder flag is expected to be left out of the parameters rather than stored as
        // FALSE.
        assertNull(open.objectForKey("isFolderDocument"));
        assertEquals(open, rebuiltParameters("TOOLOPENACTION", open));

        NSDictionary connect = new EOToolAction._ToolConnect("testurl")._xmlParameters();
        assertEquals("testurl", connect.objectForKey("documentType"));
        assertEquals(connect, rebuiltParameters("TOOLCONNECTACTION", connect));

        // The factory builds a TestFileDocument because the "test" window description written by
        // ToolTestSupport names that class.
        TestFileDocument document = (TestFileDocument) factory.createToolWithDocumentType("test", false);
        // The flag is changed after creation, so the parameters must show the current flag and not
        // the false one passed to the factory.
        document.setIsFolderDocument(true);
        NSDictionary parameters = document._xmlParameters();
        assertEquals("test", parameters.objectForKey("documentType"));
        assertEquals(Boolean.TRUE, parameters.objectForKey("isFolderDocument"));
        assertEquals(parameters, rebuiltParameters("FILEDOCUMENTCONTROLLER", parameters));
    }

    @Test
    public void globalIDsAreEqualByPathOrURLAndSurviveCoding() {
        EOFileGlobalID file = new EOFileGlobalID(new File("/data/notes.test"));
        // A File and a path string for the same path must give equal IDs with equal hash codes.
        assertEquals(file, new EOFileGlobalID("/data/notes.test"));
        assertEquals(file.hashCode(), new EOFileGlobalID("/data/notes.test").hashCode());
        assertNotEquals(file, new EOFileGlobalID("/data/other.test"));
        EOURLGlobalID url = new EOURLGlobalID("http://localhost/notes");
        assertEquals(url, new EOURLGlobalID("http://localhost/notes"));
        assertEquals(url.hashCode(), new EOURLGlobalID("http://localhost/notes").hashCode());
        assertNotEquals(url, new EOURLGlobalID("http://localhost/other"));

        NSCoder coder = new NSCoder();
        coder.encodeObject(file);
        coder.encodeObject(url);
        // Objects are decoded in the order they were encoded.
        assertEquals(file, coder.decodeObject());
        assertEquals(url, coder.decodeObject());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aNullURLIsRefused() {
        new EOURLGlobalID(null);
    }

    @Test
    public void textWrittenToAFileReadsBackWithANamedOrTheDefaultEncoding() throws Exception {
        File file = new File(folder.getRoot(), "text.test");
        EOFileDocument.writeStringToFile(file, "caf\u00e9 \u2014 ok", "UTF-16");
        assertEquals("caf\u00e9 \u2014 ok", EOFileDocument.readStringFromFile(file, "UTF-16"));
        // A null encoding means the default encoding, both for writing and for reading.
        EOFileDocument.writeStringToFile(file, "na\u00efve", null);
        assertEquals("na\u00efve", EOFileDocument.readStringFromFile(file, null));
        // A file that does not exist reads as null rather than throwing.
        assertNull(EOFileDocument.readStringFromFile(new File(folder.getRoot(), "missing.test"), null));
    }
}
