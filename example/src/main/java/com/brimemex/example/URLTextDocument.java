/*
 * Shows the text found at a URL in a text area built by the same edit-reporting helper as
 * TextDocument. Loading reads the whole resource and decodes it as UTF-8. Saving accepts only
 * file: URLs and writes through EOFileDocument's static helper. A Change Connection... entry is
 * appended to the inherited default actions.
 */
package com.brimemex.example;

import com.brimemex.eoapplication.EOAction;
import com.brimemex.eoapplication.EOXMLUnarchiver;
import com.brimemex.eotool.EOFileDocument;
import com.brimemex.eotool.EOURLDocument;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The text at a URL, shown in a text area; it can be saved back to file: URLs only.
 */
public class URLTextDocument extends EOURLDocument {
    private final JTextArea _textArea = TextDocument.textAreaReportingEditsTo(this);

    public URLTextDocument(EOXMLUnarchiver unarchiver) {
        super(unarchiver);
    }

    /** Adds Change Connection... to the Document menu, after Save and Revert. */
    protected NSArray defaultActions() {
        NSMutableArray actions = new NSMutableArray(1);
        actions.addObject(new EOAction("changeConnection", "Document/Change Connection...", "Change Connection...", null, null, null, 100, 220));
        return EOAction.mergedActions(super.defaultActions(), actions);
    }

    public JComponent component() {
        return new JScrollPane(_textArea);
    }

    protected void clearDocument() {
        _textArea.setText("");
    }

    protected void loadDocument(String url) {
        // An unknown protocol makes new URL throw MalformedURLException, which is an IOException,
        // so it ends in the same catch; the stream is closed even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            _textArea.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    protected void saveDocument(String url) {
        if (!url.startsWith("file:")) {
            throw new IllegalStateException("Only file: URLs can be saved, not " + url);
        }
        try {
            EOFileDocument.writeStringToFile(new File(URI.create(url)), _textArea.getText(), null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
