/*
 * Identifies a document by its URL string: two IDs are equal when their URL strings are equal, and
 * the hash is the URL's hash, cached at construction. Encoding writes only the URL, and decoding
 * rebuilds through the constructor, so the null check and the cached hash also apply to decoded
 * IDs.
 */
package com.brimemex.eotool;

import com.brimemex.eocontrol.EOGlobalID;
import com.brimemex.foundation.NSCoder;
import com.brimemex.foundation.NSCoding;
import com.brimemex.foundation._NSUtilities;

public class EOURLGlobalID extends EOGlobalID implements NSCoding {
    private String _url = null;
    /**
     * Not serialized; the constructor recomputes it from the URL, so it always matches _url.
     */
    private transient int _hash = 0;

    public EOURLGlobalID(String url) {
        if (url == null)
            throw new IllegalArgumentException("URL cannot be null");
        _url = url;
        _hash = url.hashCode();
    }

    public Object clone() {
        return new EOURLGlobalID(url());
    }

    public int hashCode() {
        return _hash;
    }
    
    public boolean equals(Object anObject) {
        if (anObject == this)
            return true;
        if (!(anObject instanceof EOURLGlobalID))
            return false;
        String myUrl = url();
        String otherUrl = ((EOURLGlobalID)anObject).url();
        return myUrl == otherUrl || myUrl.equals(otherUrl);
    }

    public static Object decodeObject(NSCoder coder) {
        String url = (String)coder.decodeObject();
        return new EOURLGlobalID(url);
    }

    public void encodeWithCoder(NSCoder coder) {
        coder.encodeObject(url());
    }

    public Class classForCoder() {
        return getClass();
    }

    public String url() {
        return _url;
    }

    public String toString() {
        return "[" + _NSUtilities.shortClassName(this) + ": " + url() + "]";
    }
}
