// Stand-in for the host framework's EOXMLUnarchiver: makes objects from an XML description. Each element becomes an
// object of the class named by its className attribute, else by its tag through the tag map, made through its
// (EOXMLUnarchiver) constructor; child controllers become subcontrollers and child actions the controller's actions.
// An ARRAY element becomes an NSArray of the texts of its STRING children.
package com.brimemex.eoapplication;

import com.brimemex.foundation.NSMutableArray;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class EOXMLUnarchiver {
    private static final Map<String, String> _classNamesByTag = new HashMap<>();

    private final Element _element;

    private EOXMLUnarchiver(Element element) {
        _element = element;
    }

    public static void _useTagToClassNameMapTable(String[] tagNames, String[] classNames, String classNamePrefix) {
        for (int i = 0; i < tagNames.length; i++) {
            _classNamesByTag.put(tagNames[i], classNamePrefix + classNames[i]);
        }
    }

    public String decodeStringForKey(String key) {
        return _element.hasAttribute(key) ? _element.getAttribute(key) : null;
    }

    public boolean decodeBooleanForKey(String key) {
        return Boolean.parseBoolean(decodeStringForKey(key));
    }

    public static Object objectWithXMLString(String xml) {
        try {
            return _objectForElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot unarchive XML: " + e.getMessage(), e);
        }
    }

    private static Object _objectForElement(Element element) throws ReflectiveOperationException {
        if (element.getTagName().equals("ARRAY")) {
            NSMutableArray array = new NSMutableArray();
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element && ((Element) child).getTagName().equals("STRING")) {
                    array.addObject(child.getTextContent().trim());
                }
            }
            return array;
        }
        String className = element.hasAttribute("className") ? element.getAttribute("className") : _classNamesByTag.get(element.getTagName());
        if (className == null) {
            throw new ClassNotFoundException("No class for the tag " + element.getTagName());
        }
        Object object = Class.forName(className).getConstructor(EOXMLUnarchiver.class).newInstance(new EOXMLUnarchiver(element));
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && object instanceof EOController) {
                ((EOController) object)._addArchivedChild(_objectForElement((Element) child));
            }
        }
        return object;
    }
}
