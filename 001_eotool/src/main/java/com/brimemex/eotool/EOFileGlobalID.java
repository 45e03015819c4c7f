/*
 * Identifies a document by its file path. Equality and hashing use only the path string, and only
 * the path is encoded, with the File rebuilt from it when decoded.
 */
package com.brimemex.eotool;

import com.brimemex.eocontrol.EOGlobalID;
import com.brimemex.foundation.NSCoder;
import com.brimemex.foundation.NSCoding;
import com.brimemex.foundation._NSUtilities;

import java.io.File;

public class EOFileGlobalID extends EOGlobalID implements NSCoding {

	private String _path;

	/**
	 * Not serialized. Each constructor sets it, and decoding goes through the String constructor.
	 */
	transient private File _file;

	/**
	 * Computed once from the path. The path is set only in the constructors, so the cached value
	 * stays consistent with equals.
	 */
	transient private int _hash;

	public EOFileGlobalID(File file) {
		_file = file;
		_path = _file.getPath();
		_hash = _path.hashCode();
	}

	public EOFileGlobalID(String path) {
		_path = path;
		_file = new File(_path);
		_hash = _path.hashCode();
	}

	/**
	 * Builds a fresh ID from the path instead of copying fields.
	 */
	public Object clone() {
		return new EOFileGlobalID(path());
	}

	public int hashCode() {
		return _hash;
	}

	public boolean equals(Object anObject) {
		if (anObject == this) {
			return true;
		}
		if (!(anObject instanceof EOFileGlobalID)) {
			return false;
		}
		String p1 = path();
		String p2 = ((EOFileGlobalID) anObject).path();
		// Paths compare as text, so "a/../b" and "b" are different IDs.
		return (p1 == p2) || p1.equals(p2);
	}

	public static Object decodeObject(NSCoder coder) {
		String path = (String) coder.decodeObject();
		return new EOFileGlobalID(path);
	}

	public void encodeWithCoder(NSCoder coder) {
		coder.encodeObject(path());
	}

	public Class classForCoder() {
		return this.getClass();
	}

	public String path() {
		return _path;
	}

	public File file() {
		return _file;
	}

	public String toString() {
		return "[" + _NSUtilities.shortClassName(this) + ": " + path() + "]";
	}

}
