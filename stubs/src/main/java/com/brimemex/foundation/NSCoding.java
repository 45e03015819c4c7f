// Stand-in for the host framework's NSCoding: an object that writes itself to an NSCoder.
package com.brimemex.foundation;

public interface NSCoding {
    void encodeWithCoder(NSCoder coder);

    Class classForCoder();
}
