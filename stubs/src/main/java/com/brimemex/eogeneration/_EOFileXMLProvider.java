// Stand-in for the host framework's XML provider: the description for a specification is the file named by its values
// for question, documentType and isFolderDocument (those present, in that order, joined by dots) plus ".xml", in the
// folder of the EOXMLDirectory default (the current folder when unset), read at each look-up.
package com.brimemex.eogeneration;

import com.brimemex.eoapplication.EOApplication;
import com.brimemex.foundation.NSDictionary;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.StringJoiner;

public class _EOFileXMLProvider {
    public String xmlDescriptionForSpecification(NSDictionary specification) {
        StringJoiner name = new StringJoiner(".", "", ".xml");
        for (String key : new String[] {"question", "documentType", "isFolderDocument"}) {
            Object value = specification.objectForKey(key);
            if (value != null) {
                name.add(value.toString());
            }
        }
        Object directory = EOApplication.sharedApplication().defaults().valueForKey("EOXMLDirectory");
        File file = new File(directory != null ? directory.toString() : ".", name.toString());
        try {
            return file.isFile() ? Files.readString(file.toPath()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
