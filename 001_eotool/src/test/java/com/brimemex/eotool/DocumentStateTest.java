/*
 * Tests that the Open Recent menu lists files and URLs newest first and reopens them, that edits
 * in a nested subcontroller mark the root document as edited, and that a new global ID retitles
 * the window. It also tests that a factory delegate can replace the window description used for
 * file and URL tools. Menus are read from visible frames found by title, and documents are made
 * through the factory from ToolTestSupport.
 */
package com.brimemex.eotool;

import static com.brimemex.eotool.DialogAnswers.answer;
import static com.brimemex.eotool.DialogAnswers.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.eogeneration.EOControllerFactory;
import com.brimemex.foundation.NSDictionary;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

public class DocumentStateTest extends ToolTestSupport {
    private static JMenu openRecentMenu(JFrame frame) {
        // Selecting and then deselecting the menu fires its selected and deselected events, so any
        // listener that fills the items runs before they are read.
        JMenu menu = (JMenu) menuItem(frame, "Open Recent");
        menu.setSelected(true);
        menu.setSelected(false);
        return menu;
    }

    private static List<String> titles(JMenu menu) {
        List<String> titles = new ArrayList<>();
        for (Component item : menu.getMenuComponents()) {
            titles.add(((JMenuItem) item).getText());
        }
        return titles;
    }

    private static void close(JFrame frame) {
        // Sends the close event directly, as a click on the window's close button would.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }

    @Test
    public void openRecentListsNewestFirstAndReopensFilesAndURLs() throws Throwable {
        File first = newFile("first.test", "one");
        factory.openFileGlobalIDWithDocumentType("test", false, new EOFileGlobalID(first));
        factory.connectToURLWithDocumentType("testurl", new EOURLGlobalID("http://localhost/recent"));
        File copy = new File(folder.getRoot(), "copy.test");
        DialogAnswers answers = answer(choose(copy));
        ((TestFileDocument) factory.createToolWithDocumentType("test", false)).saveAs();
        answers.texts();

        JFrame frame = visibleFrame(copy.getCanonicalPath());
        JMenu menu = openRecentMenu(frame);
        // Newest first: the copy saved last, then the URL, then the first file opened. File
        // entries show only the file name, and URL entries show the whole URL.
        assertEquals(List.of("copy.test", "http://localhost/recent", "first.test"), titles(menu).subList(0, 3));

        close(visibleFrame(first.getPath()));
        close(visibleFrame("http://localhost/recent"));
        ((JMenuItem) menu.getMenuComponent(2)).doClick();
        ((JMenuItem) menu.getMenuComponent(1)).doClick();
        // The menu is not rebuilt between the two clicks, so index 2 is still first.test and index
        // 1 is still the URL.
        assertTrue(visibleFrameTitles().containsAll(List.of(first.getPath(), "http://localhost/recent")));
        // Each reopened entry moves to the front, so the URL, clicked last, now comes first and
        // copy.test drops to third.
        assertEquals(List.of("http://localhost/recent", "first.test", "copy.test"), titles(openRecentMenu(frame)).subList(0, 3));

        EOApplication application = EOApplication.sharedApplication();
        EOApplication._RecentDocumentsMenuHandler handler = application._recentDocumentsMenuHandler();
        new EOToolFactory();
        // A second factory must reuse the shared application's existing recent-documents handler
        // instead of replacing it.
        assertSame(handler, application._recentDocumentsMenuHandler());
    }

    @Test
    public void editsMarkTheRootDocumentAndANewGlobalIDRelabelsTheWindow() throws Exception {
        // The root "nest" description holds a nested "part" controller, which the root exposes as
        // its first subcontroller.
        writeXML("window.nest.false.xml", "<FILEDOCUMENTCONTROLLER className=\"" + TestFileDocument.class.getName() + "\" documentType=\"nest\">"
                + "<FILEDOCUMENTCONTROLLER className=\"" + TestFileDocument.class.getName() + "\" documentType=\"part\"/></FILEDOCUMENTCONTROLLER>");
        TestFileDocument root = (TestFileDocument) factory.createToolWithDocumentType("nest", false);
        TestFileDocument part = (TestFileDocument) root.subcontrollers().objectAtIndex(0);
        assertFalse(root.isEdited());

        Object association = new Object();
        // Editing that begins in any association marks the root as edited until the same
        // association ends editing.
        root.controllerDisplayGroup().associationDidBeginEditing(association);
        assertTrue(root.isEdited());
        root.controllerDisplayGroup().associationDidEndEditing(association);
        assertFalse(root.isEdited());

        part.edit("nested change");
        assertTrue(root.isEdited());
        // A change made in the part is expected to mark only the root as edited.
        assertFalse(part.isEdited());

        File file = newFile("nest.nest", "");
        // Setting a file global ID retitles the root's window with that file's path.
        root.setGlobalID(new EOFileGlobalID(file));
        visibleFrame(file.getPath());
    }

    /**
     * Records the arguments of each call in arguments, and answers with a specification built from
     * the "alternative" descriptions instead of the default one.
     */
    public static class AlternativeWindows implements EOToolFactory.ExtendedDelegate {
        List<Object> arguments = new ArrayList<>();

        public NSDictionary controllerFactoryWillUseSpecificationForFileToolController(EOControllerFactory controllerFactory, NSDictionary specification, String documentType, boolean isFolderDocument) {
            arguments.add(documentType + " " + isFolderDocument);
            // Answers the description that the test writes as alternative.test.false.xml, which
            // has one nested controller.
            return ((EOToolFactory) controllerFactory)._fileToolSpecificationWithParameters("alternative", documentType, isFolderDocument);
        }

        public NSDictionary controllerFactoryWillUseSpecificationForConnectToolController(EOControllerFactory controllerFactory, NSDictionary specification, String documentType) {
            arguments.add(documentType);
            return ((EOToolFactory) controllerFactory)._connectToolSpecificationWithParameters("alternative", documentType);
        }
    }

    @Test
    public void specificationDelegateChoosesTheWindowDescriptions() throws Exception {
        String file = TestFileDocument.class.getName();
        String url = TestURLDocument.class.getName();
        writeXML("alternative.test.false.xml", "<FILEDOCUMENTCONTROLLER className=\"" + file + "\" documentType=\"test\"><FILEDOCUMENTCONTROLLER className=\"" + file + "\"/></FILEDOCUMENTCONTROLLER>");
        writeXML("alternative.testurl.xml", "<URLDOCUMENTCONTROLLER className=\"" + url + "\" documentType=\"testurl\"><URLDOCUMENTCONTROLLER className=\"" + url + "\"/></URLDOCUMENTCONTROLLER>");
        // Without a delegate the default descriptions are used, and they have no nested
        // controllers.
        assertEquals(0, ((TestFileDocument) factory.createToolWithDocumentType("test", false)).subcontrollers().count());
        assertEquals(0, ((TestURLDocument) factory.connectToURLWithDocumentType("testurl", new EOURLGlobalID("http://localhost/a"))).subcontrollers().count());

        AlternativeWindows delegate = new AlternativeWindows();
        factory.setDelegate(delegate);
        assertEquals(1, ((TestFileDocument) factory.createToolWithDocumentType("test", false)).subcontrollers().count());
        assertEquals(1, ((TestURLDocument) factory.connectToURLWithDocumentType("testurl", new EOURLGlobalID("http://localhost/b"))).subcontrollers().count());
        // File tools record the type followed by the folder flag; URL tools record only the type.
        assertTrue(delegate.arguments.containsAll(List.of("test false", "testurl")));
    }
}
