package com.brimemex.eotool;

import com.brimemex.eocontrol.EOGlobalID;
import com.brimemex.foundation.NSCoder;
import com.brimemex.foundation.NSCoding;
import com.brimemex.foundation._NSUtilities;

/**
 * Global ID for a URL.
 *
 */
public class EOURLGlobalID extends EOGlobalID implements NSCoding {
    private String _url = null;
    /**
     * The hash is cached at construction because _url never changes afterwards. It is transient,
     * but decodeObject goes through the constructor, so decoded IDs get their hash again.
     */
    private transient int _hash = 0;

    /**
     * Creates an EOURLGlobalID object that represents the global identifier for the URL <code>
     * url</code>.
     *
     * @param url The URL that uniquely identifies the current global
     *		ID.
     */
    public EOURLGlobalID(String url) {
        if (url == null)
            throw new IllegalArgumentException("URL cannot be null");
        _url = url;
        _hash = url.hashCode();
    }

    /**
     * Creates an EOURLGlobalID object that represents the global identifier
     * for the same URL object
     */
    public Object clone() {
        // A new instance is built through the constructor instead of copying fields, so the hash
        // is computed again.
        return new EOURLGlobalID(url());
    }

    /**
     * Returns the cached hash value for this object, the hash of the URL.
     *
     * @see java.lang.Object#hashCode
     */
    public int hashCode() {
        return _hash;
    }

    /**
     * Returns true if <code>anObject</code> is an EOURLGlobalID that has
     * the same URL as the current EOURLGlobalID or false if it is anything
     * else.
     */
    public boolean equals(Object anObject) {
        if (anObject == this) return true;

        if (!(anObject instanceof EOURLGlobalID)) return false;

        String url1 = url();
        String url2 = ((EOURLGlobalID)anObject).url();

        return (url1 == url2 || url1.equals(url2));
    }

    public static Object decodeObject(NSCoder coder) {
        String url = (String)coder.decodeObject();
        // Decoding a null URL throws IllegalArgumentException.
        return new EOURLGlobalID(url);
    }

    public void encodeWithCoder(NSCoder coder) {
        coder.encodeObject(url());
    }

    public Class classForCoder() {
        return getClass();
    }

    /**
     * Returns the URL that uniquely identifies the object
     * represented by the current global ID. Never returns null.
     *
     * @return URL identifying the object
     */
    public String url() {
        return _url;
    }

    public String toString() {
        return "[" + _NSUtilities.shortClassName(this) + ": " + url() + "]";
    }
}
