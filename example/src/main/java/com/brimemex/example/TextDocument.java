/*
 * Shows a plain text file in a scrollable Swing text area and copies its text to and from disk
 * with the file helpers inherited from EOFileDocument. Each insertion or removal in the area calls
 * objectWillChange on the document, including those fired by setText when loading, clearing or
 * creating.
 */
package com.brimemex.example;

import com.brimemex.eoapplication.EOController;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.eotool.EOFileDocument;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A plain text file shown in a text area; edits are reported through objectWillChange.
 */
public class TextDocument extends EOFileDocument {
    private final JTextArea _textArea = textAreaReportingEditsTo(this);

    /** A text area whose edits are reported to the document through objectWillChange. */
    static JTextArea textAreaReportingEditsTo(EOController document) {
        JTextArea textArea = new JTextArea(20, 60);
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent event) {
                document.objectWillChange(textArea);
            }

            public void removeUpdate(DocumentEvent event) {
                document.objectWillChange(textArea);
            }

            // Attribute changes carry no text edit, so they are not reported.
            public void changedUpdate(DocumentEvent event) {
            }
        });
        return textArea;
    }

    public TextDocument(EOXMLUnarchiver unarchiver) {
        super(unarchiver);
    }

    public JComponent component() {
        // Each call wraps the same text area in a new scroll pane; a Swing component has one
        // parent, so an earlier pane loses the area.
        return new JScrollPane(_textArea);
    }

    protected void clearDocument() {
        _textArea.setText("");
    }

    protected void createDocument() {
        _textArea.setText("");
    }

    protected void loadDocument(File file) {
        try {
            // The method declares no checked exception, so a read failure is rethrown unchecked,
            // and the text area keeps its old text because setText is never reached.
            _textArea.setText(readStringFromFile(file, null));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected void saveDocument(File file) {
        try {
            writeStringToFile(file, _textArea.getText(), null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
