/*
 * Tests EOToolFactory through the application start-up and through direct calls. Start-up shows
 * the default controllers, whose New, Open and Connect menu items are enabled only for types with
 * a window description. New shows a created document. Open shows one window per file and refuses a
 * second window for a file already open. Connect shows a window titled with the loaded URL.
 */
package com.brimemex.eotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class EOToolFactoryTest extends ToolTestSupport {
    @Test
    public void startShowsDefaultControllersWithToolActionsEnabledByDescriptions() throws Exception {
        writeXML("defaultControllers.xml", "<CONTROLLER className=\"com.brimemex.eoapplication.EOArchiveController\" label=\"Tools\">"
                + "<TOOLCREATEACTION documentType=\"test\"/><TOOLOPENACTION documentType=\"test\"/><TOOLCONNECTACTION documentType=\"nowindow\"/></CONTROLLER>");
        // Set before main so that start-up uses the tool factory.
        System.setProperty("EOControllerFactoryClass", EOToolFactory.class.getName());
        EOApplication.main(new String[0]);

        JFrame frame = visibleFrame("Tools");
        assertTrue(menuItem(frame, "New").isEnabled());
        assertTrue(menuItem(frame, "Open...").isEnabled());
        // Connect is disabled because its type, nowindow, has no window description.
        assertFalse(menuItem(frame, "Connect...").isEnabled());

        menuItem(frame, "New").doClick();
        assertTrue(visibleFrameTitles().contains("<NEW DOCUMENT>"));
    }

    @Test
    public void newShowsCreatedDocumentOnlyWhenTheTypeHasADescription() {
        TestFileDocument document = (TestFileDocument) factory.createToolWithDocumentType("test", false);
        assertTrue(document.created);
        assertTrue(document.isVisible());
        // A new document's window is titled <NEW DOCUMENT>, and createDocument has run on it.
        assertEquals(List.of("<NEW DOCUMENT>"), visibleFrameTitles());

        // "other" has no window description, so nothing is created and no window is added.
        assertNull(factory.createToolWithDocumentType("other", false));
        assertEquals(1, visibleFrameTitles().size());
    }

    @Test
    public void openShowsOneWindowPerFileAndBringsAnOpenFileForward() throws Exception {
        File first = newFile("first.test", "one");
        File second = newFile("second.test", "two");
        NSMutableArray globalIDs = new NSMutableArray();
        globalIDs.addObject(new EOFileGlobalID(first));
        globalIDs.addObject(new EOFileGlobalID(second));

        NSArray documents = factory.openFileGlobalIDsWithDocumentType("test", false, globalIDs);
        assertEquals(2, documents.count());
        assertEquals("one", ((TestFileDocument) documents.objectAtIndex(0)).text);
        assertEquals("two", ((TestFileDocument) documents.objectAtIndex(1)).text);
        assertTrue(visibleFrameTitles().containsAll(Arrays.asList(first.getPath(), second.getPath())));

        // The same path given as a string matches the open file, so null comes back and the window
        // count stays at two.
        assertNull(factory.openFileGlobalIDWithDocumentType("test", false, new EOFileGlobalID(first.getPath())));
        assertEquals(2, visibleFrameTitles().size());
    }

    @Test
    public void connectShowsWindowTitledByTheURLItLoaded() {
        TestURLDocument document = (TestURLDocument) factory.connectToURLWithDocumentType("testurl", new EOURLGlobalID("http://localhost/notes"));
        // The text is what TestURLDocument.loadDocument builds from the URL.
        assertEquals("text of http://localhost/notes", document.text);
        assertTrue(document.isVisible());
        assertEquals(List.of("http://localhost/notes"), visibleFrameTitles());
    }
}
