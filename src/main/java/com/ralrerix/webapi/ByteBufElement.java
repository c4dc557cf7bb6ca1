package com.ralrerix.webapi;

/**
 * Buffer element holding raw bytes: a 4-byte length in opposite byte order, then the bytes, no terminator
 * (the layout MSIMsgBuf.UnPackBinary reads).
 */
class ByteBufElement implements BufferElement {

    /**
     * content byte buffer
     */
    private final byte[] mBytes;

    /**
     * Construct an instance of ByteBufElement; a null array is written as length 0.
     */
    ByteBufElement(byte[] buf) {
        mBytes = buf != null ? buf : new byte[0];
    }

    /**
     * fill in the given byte array at given offset, return the offset after the element
     */
    public int FillBuf(byte[] buf, int offset) throws MSTRWebAPIException {
        // Same convention as StringBufElement: a null buf writes nothing and returns 0.
        if (buf == null) {
            return 0;
        }
        System.arraycopy(EndianLib.intToOppositeEndianBytes(mBytes.length), 0, buf, offset, 4);
        System.arraycopy(mBytes, 0, buf, offset + 4, mBytes.length);
        return offset + 4 + mBytes.length;
    }

    /**
     * return byte array size required to fill this buffer
     */
    public int Size() {
        return mBytes.length + 4;
    }
}
