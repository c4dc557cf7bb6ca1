package com.ralrerix.webapi;

/**
 * One element packed into a message buffer.
 */
interface BufferElement {

    /**
     * fill in the given byte array at given offset, return the offset after the element
     */
    public int FillBuf(byte[] buf, int offset) throws MSTRWebAPIException;

    /**
     * return byte array size required to fill this buffer
     */
    public int Size();
}
