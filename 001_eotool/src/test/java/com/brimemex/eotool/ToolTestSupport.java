/*
 * Before each test, writes the "test" and "testurl" window descriptions into a new xml folder
 * inside the temporary folder, points EOXMLDirectory at it and builds a new factory. After each
 * test, disposes every window and clears the property. The nested test documents keep their
 * content in a text field and throw on marked input, so tests can drive the error dialogs. The
 * helper methods find a visible frame or a menu item by its exact text, or fail with
 * AssertionError.
 */
package com.brimemex.eotool;

import com.brimemex.eoapplication.EOXMLUnarchiver;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Runs each test against a new EOToolFactory whose XML descriptions are in a temporary folder: "test" file documents
 * and "testurl" URL documents have window descriptions.
 */
public abstract class ToolTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    protected File xmlDirectory;
    protected EOToolFactory factory;

    public static class TestFileDocument extends EOFileDocument {
        public String text;
        public boolean created;

        public TestFileDocument(EOXMLUnarchiver unarchiver) {
            super(unarchiver);
        }

        public void edit(String newText) {
            text = newText;
            // Reports the change; the tests expect this call to make the document show as edited.
            objectWillChange(this);
        }

        protected void clearDocument() {
            text = null;
            created = false;
        }

        protected void createDocument() {
            text = "";
            created = true;
        }

        protected void loadDocument(File file) {
            try {
                // A missing file reads as null, so text becomes null rather than an error being
                // thrown.
                text = readStringFromFile(file, null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        protected void saveDocument(File file) {
            // Text starting with unwritable fails, with a message of "cannot write" followed by
            // the file.
            if (text.startsWith("unwritable")) {
                throw new IllegalStateException("cannot write " + file);
            }
            try {
                writeStringToFile(file, text, null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static class TestURLDocument extends EOURLDocument {
        public String text;
        public String submittedURL;

        public TestURLDocument(EOXMLUnarchiver unarchiver) {
            super(unarchiver);
        }

        protected void clearDocument() {
            text = null;
        }

        protected void loadDocument(String url) {
            // A URL containing unreachable fails with "no answer from" followed by the URL, which
            // the error dialogs quote.
            if (url.contains("unreachable")) {
                throw new IllegalStateException("no answer from " + url);
            }
            text = "text of " + url;
        }

        /**
         * Does nothing, so a save to a URL always succeeds.
         */
        protected void saveDocument(String url) {
        }

        protected void submitDocument(String url) {
            // A URL containing readonly refuses the submit; any other URL is recorded in
            // submittedURL.
            if (url.contains("readonly")) {
                throw new IllegalStateException("refused by " + url);
            }
            submittedURL = url;
        }
    }

    @Before
    public void setUpTool() throws IOException {
        xmlDirectory = folder.newFolder("xml");
        // Set before the factory is built, so the factory reads the descriptions in this folder.
        System.setProperty("EOXMLDirectory", xmlDirectory.getPath());
        // File descriptions are named window.<type>.<folder flag>.xml; URL descriptions leave out
        // the flag.
        writeXML("window.test.false.xml", "<FILEDOCUMENTCONTROLLER className=\"" + TestFileDocument.class.getName() + "\" documentType=\"test\"/>");
        writeXML("window.testurl.xml", "<URLDOCUMENTCONTROLLER className=\"" + TestURLDocument.class.getName() + "\" documentType=\"testurl\"/>");
        factory = new EOToolFactory();
    }

    @After
    public void closeWindows() {
        for (Window window : Window.getWindows()) {
            // Disposes every window, dialogs included, so no window from this test is found by the
            // next one.
            window.dispose();
        }
        System.clearProperty("EOXMLDirectory");
    }

    protected void writeXML(String name, String xml) throws IOException {
        Files.writeString(new File(xmlDirectory, name).toPath(), xml);
    }

    protected File newFile(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.writeString(file.toPath(), content);
        return file;
    }

    protected static JFrame visibleFrame(String title) {
        for (Frame frame : Frame.getFrames()) {
            // Returns the first visible frame whose title matches exactly.
            if (frame.isVisible() && title.equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        throw new AssertionError("no window " + title);
    }

    protected static JMenuItem menuItem(JFrame frame, String text) {
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
            JMenu menu = frame.getJMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                // JMenu.getItem returns null for entries that are not menu items, such as
                // separators. Only top-level entries are searched, so a submenu like Open Recent
                // is found but the items inside it are not.
                if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                    return menu.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    protected static List<String> visibleFrameTitles() {
        List<String> titles = new ArrayList<>();
        for (Frame frame : Frame.getFrames()) {
            // Titles come in Frame.getFrames order, and only visible frames are counted.
            if (frame.isVisible()) {
                titles.add(frame.getTitle());
            }
        }
        return titles;
    }
}
