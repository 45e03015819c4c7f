/*
 * Exercises the modal dialogs that file and URL documents show. These cover error alerts when open
 * or connect fails, the multi-file open chooser, saving with the added extension and the replace
 * confirmation, revert confirmation, the prompt for changes on close and quit, the connect dialog
 * with its remembered last URL, submit, change connection, and default connections. Each test arms
 * DialogAnswers before the call that shows a dialog and then reads texts() to wait and inspect it.
 * The test documents from ToolTestSupport fail on marked input: URLs containing unreachable fail
 * to load, readonly URLs refuse a submit, and text starting with unwritable fails to save.
 */
package com.brimemex.eotool;

import static com.brimemex.eotool.DialogAnswers.answer;
import static com.brimemex.eotool.DialogAnswers.choose;
import static com.brimemex.eotool.DialogAnswers.enter;
import static com.brimemex.eotool.DialogAnswers.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.eoapplication.EODefaults;
import com.brimemex.foundation.NSArray;

import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.junit.Test;

public class DocumentDialogsTest extends ToolTestSupport {
    private TestFileDocument open(File file) {
        // The factory still returns a document when opening fails; the tests then check that it is
        // not visible.
        return (TestFileDocument) factory.openFileGlobalIDWithDocumentType("test", false, new EOFileGlobalID(file));
    }

    private TestURLDocument connect(String url) {
        return (TestURLDocument) factory.connectToURLWithDocumentType("testurl", new EOURLGlobalID(url));
    }

    @Test
    public void openAndConnectErrorsShowADialogAndNoWindow() throws Throwable {
        File missing = new File(folder.getRoot(), "missing.test");
        DialogAnswers answers = answer(press("OK"));
        assertFalse(open(missing).isVisible());
        // Element 0 is the text of the first dialog shown, here the error alert.
        assertTrue(answers.texts().get(0).contains("Open failed: The file " + missing.getPath() + " does not exist!"));

        answers = answer(press("OK"));
        assertFalse(connect("http://localhost/unreachable").isVisible());
        assertTrue(answers.texts().get(0).contains("Connect failed: no answer from http://localhost/unreachable!"));
        assertTrue(visibleFrameTitles().isEmpty());
    }

    @Test
    public void openDialogOpensEachChosenFileOfTheTypeAndCancelOpensNothing() throws Throwable {
        File first = newFile("first.test", "one");
        File second = newFile("second.test", "two");
        // Checks made inside a step run on the event dispatch thread; a failed check is caught by
        // the worker and rethrown by texts().
        DialogAnswers answers = answer(dialog -> {
            JFileChooser chooser = DialogAnswers.find(dialog, JFileChooser.class, null);
            assertTrue(chooser.isMultiSelectionEnabled());
            assertTrue(chooser.getFileFilter().accept(first));
            // The chooser's filter must accept .test files and reject files with other extensions.
            assertFalse(chooser.getFileFilter().accept(new File(folder.getRoot(), "notes.txt")));
            choose(first, second).accept(dialog);
        });
        // One document is expected for each chosen file, and a window titled with each file's
        // path.
        assertEquals(2, factory.openToolWithDocumentType("test", false).count());
        answers.texts();
        assertTrue(visibleFrameTitles().containsAll(List.of(first.getPath(), second.getPath())));

        answers = answer(press("Cancel"));
        // Cancelling the chooser opens nothing and returns an empty array.
        assertEquals(0, factory.openToolWithDocumentType("test", false).count());
        answers.texts();

        // Types the path into the chooser's first text field, which is its file-name field, and
        // presses Open.
        answers = answer(enter(second.getPath(), "Open"));
        NSArray files = EOFileDocument.runOpenDialog("test", false, false);
        answers.texts();
        assertEquals(1, files.count());
        // The chosen file is expected back in canonical form.
        assertEquals(second.getCanonicalFile(), files.objectAtIndex(0));
    }

    @Test
    public void saveItemBacksUpTheOpenedFileAndWritesTheNewText() throws Exception {
        File file = newFile("notes.test", "old");
        TestFileDocument document = open(file);
        document.edit("new");
        // The frame is found by its title, which is the path of the opened file.
        menuItem(visibleFrame(file.getPath()), "Save").doClick();
        assertEquals("new", Files.readString(file.toPath()));
        // The previous content is kept in a backup whose name is the path followed by ~.
        assertEquals("old", Files.readString(new File(file.getPath() + "~").toPath()));
        assertFalse(document.isEdited());
    }

    @Test
    public void savingANewDocumentAsksForAFileAddsTheExtensionAndConfirmsReplacing() throws Throwable {
        TestFileDocument document = (TestFileDocument) factory.createToolWithDocumentType("test", false);
        document.edit("fresh");
        File existing = newFile("existing.test", "kept");
        // Two dialogs are expected: the chooser picks an existing file, then the replace question
        // is cancelled, so element 1 is that question.
        DialogAnswers answers = answer(choose(existing), press("Cancel"));
        document.save();
        assertTrue(answers.texts().get(1).contains("The file " + existing.getCanonicalPath() + " already exists. Replace it?"));
        assertEquals("kept", Files.readString(existing.toPath()));
        assertTrue(document.isEdited());

        // Cancelling the chooser of an unsaved new document leaves it new.
        answers = answer(press("Cancel"));
        document.save();
        answers.texts();
        assertTrue(document.isNewlyCreatedDocument());

        File chosen = new File(folder.getRoot(), "fresh");
        answers = answer(choose(chosen));
        document.save();
        answers.texts();
        // A name chosen without an extension gets .test added, and the window takes that path as
        // its title.
        File saved = new File(chosen.getCanonicalPath() + ".test");
        assertEquals("fresh", Files.readString(saved.toPath()));
        assertEquals(saved.getPath(), visibleFrame(saved.getPath()).getTitle());
        assertFalse(document.isEdited());
    }

    @Test
    public void failedSaveShowsSaveFailedAndLeavesTheDocumentEdited() throws Throwable {
        TestFileDocument document = open(newFile("notes.test", "old"));
        document.edit("unwritable text");
        // The dialog's title is read after OK is pressed, still inside the step on the event
        // dispatch thread.
        DialogAnswers answers = answer(dialog -> {
            press("OK").accept(dialog);
            assertEquals("Save", dialog.getTitle());
        });
        assertFalse(document.save());
        // The words after "Save failed:" are the message of the exception thrown by
        // TestFileDocument.saveDocument.
        assertTrue(answers.texts().get(0).contains("Save failed: cannot write"));
        assertTrue(document.isEdited());
    }

    @Test
    public void saveAsAlwaysAsksAndRetitlesTheWindow() throws Throwable {
        TestFileDocument document = open(newFile("notes.test", "old"));
        File copy = new File(folder.getRoot(), "copy.test");
        DialogAnswers answers = answer(choose(copy));
        // Save As asks for a file even though the document already has one, and writes the current
        // text to the new file.
        assertTrue(document.saveAs());
        answers.texts();
        assertEquals("old", Files.readString(copy.toPath()));
        visibleFrame(copy.getCanonicalPath());
    }

    @Test
    public void revertReloadsOnlyWhenConfirmed() throws Throwable {
        File file = newFile("notes.test", "saved");
        TestFileDocument document = open(file);
        document.edit("changed");
        DialogAnswers answers = answer(press("Revert"));
        // The Revert menu item asks before reloading; pressing Revert reloads the saved text and
        // clears the edited state.
        menuItem(visibleFrame(file.getPath()), "Revert").doClick();
        answers.texts();
        assertEquals("saved", document.text);
        assertFalse(document.isEdited());

        document.edit("changed again");
        answers = answer(press("Cancel"));
        // When revert is cancelled it returns false and keeps the unsaved text.
        assertFalse(document.revert());
        answers.texts();
        assertEquals("changed again", document.text);
        assertTrue(document.isEdited());
    }

    @Test
    public void closingOrQuittingWithAnEditedDocumentAsksAndCancelKeepsTheWindow() throws Throwable {
        File file = newFile("notes.test", "old");
        open(file).edit("new");
        JFrame frame = visibleFrame(file.getPath());
        DialogAnswers answers = answer(press("Cancel"));
        // Sends the close event directly, as if the user closed the window.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertTrue(answers.texts().get(0).contains("Save changes?"));
        assertTrue(frame.isVisible());

        answers = answer(press("Cancel"));
        // Quitting asks the same question, and Cancel stops the quit.
        EOApplication.sharedApplication().quit();
        answers.texts();
        assertTrue(frame.isVisible());

        // Save writes the file and then closes the window.
        answers = answer(press("Save"));
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        answers.texts();
        assertFalse(frame.isVisible());
        assertEquals("new", Files.readString(file.toPath()));

        ((TestFileDocument) factory.createToolWithDocumentType("test", false)).edit("unsaved");
        JFrame newFrame = visibleFrame("<NEW DOCUMENT>");
        // For a document that was never saved, Save opens a chooser; cancelling that chooser keeps
        // the window open.
        answers = answer(press("Save"), press("Cancel"));
        newFrame.dispatchEvent(new WindowEvent(newFrame, WindowEvent.WINDOW_CLOSING));
        answers.texts();
        assertTrue(newFrame.isVisible());
    }

    @Test
    public void connectDialogOffersTheLastURLOfTheTypeElseThisHost() throws Throwable {
        Preferences.userNodeForPackage(EODefaults.class).remove("_EOLastItem_testurl");
        DialogAnswers answers = answer(enter("http://localhost/first", "Connect"));
        TestURLDocument document = (TestURLDocument) factory.connectToolWithDocumentType("testurl");
        assertTrue(answers.texts().get(0).contains("http://" + InetAddress.getLocalHost().getHostName() + "\n"));
        assertEquals("text of http://localhost/first", document.text);

        answers = answer(press("Cancel"));
        // The second connect dialog offers the URL connected to last, and Cancel makes the factory
        // return null.
        assertNull(factory.connectToolWithDocumentType("testurl"));
        assertTrue(answers.texts().get(0).contains("http://localhost/first\n"));
    }

    @Test
    public void submitSendsTheDocumentAndReportsAFailure() throws Throwable {
        TestURLDocument document = connect("http://localhost/inbox");
        assertTrue(document.submit());
        assertEquals("http://localhost/inbox", document.submittedURL);

        document = connect("http://localhost/readonly");
        DialogAnswers answers = answer(press("OK"));
        assertFalse(document.submit());
        // The words after "Submit failed:" are the message thrown by
        // TestURLDocument.submitDocument.
        assertTrue(answers.texts().get(0).contains("Submit failed: refused by http://localhost/readonly!"));
    }

    @Test
    public void changeConnectionRevertsToTheNewURLOrKeepsTheData() throws Throwable {
        TestURLDocument document = connect("http://localhost/a");
        // The dialog starts with the current URL; Revert loads the document from the new URL.
        DialogAnswers answers = answer(enter("http://localhost/b", "Revert"));
        assertTrue(document.changeConnection());
        assertTrue(answers.texts().get(0).contains("http://localhost/a\n"));
        assertEquals("text of http://localhost/b", document.text);

        // Don't Revert changes the URL and the window title but keeps the data loaded earlier.
        answers = answer(enter("http://localhost/c", "Don't Revert"));
        document.changeConnection();
        answers.texts();
        assertEquals("http://localhost/c", document.url());
        assertEquals("text of http://localhost/b", document.text);
        visibleFrame("http://localhost/c");

        answers = answer(enter("http://localhost/unreachable", "Revert"), press("OK"));
        document.changeConnection();
        // A revert to a URL that cannot be loaded shows an error as the second dialog.
        assertTrue(answers.texts().get(1).contains("Revert failed: no answer from http://localhost/unreachable!"));
    }

    @Test
    public void defaultConnectionsAskForEachTypeThatCanConnectUntilItShowsAWindow() throws Throwable {
        // "nowindow" has no window description, so activating it shows neither a dialog nor a
        // window.
        writeXML("defaultConnections.xml", "<ARRAY><STRING>nowindow</STRING></ARRAY>");
        factory._activateDefaultControllers();
        assertTrue(visibleFrameTitles().isEmpty());

        writeXML("window.other.xml", "<URLDOCUMENTCONTROLLER className=\"" + TestURLDocument.class.getName() + "\" documentType=\"other\"/>");
        writeXML("defaultConnections.xml", "<ARRAY><STRING>testurl</STRING><STRING>nowindow</STRING><STRING>other</STRING></ARRAY>");
        // Four dialogs are expected in this order. The first connects to the start URL. The second
        // offers a Quit button and is given an unreachable URL. The third is the error alert,
        // answered with OK. The fourth connects to the other URL. Only the two successful
        // connections leave windows.
        DialogAnswers answers = answer(enter("http://localhost/start", "Connect"), dialog -> {
            assertNotNull(DialogAnswers.find(dialog, javax.swing.AbstractButton.class, "Quit"));
            enter("http://localhost/unreachable", "Connect").accept(dialog);
        }, press("OK"), enter("http://localhost/other", "Connect"));
        factory._activateDefaultControllers();
        answers.texts();
        assertEquals(List.of("http://localhost/start", "http://localhost/other"), visibleFrameTitles());
    }
}
