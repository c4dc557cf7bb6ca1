package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

import java.io.UnsupportedEncodingException;

/**
 * Buffer element holding content of string type. The buffer encoding is UnicodeLittleUnmarked by default.
 * 
 *  
 */
class StringBufElement implements BufferElement {
    private final static String CLASSNAME = "com.ralrerix.webapi.StringBufElement";

    /**
     * content byte buffer
     */
    private final byte[] mStrBytes;

    /**
     * Construct an instance of StringBufElement with a String
     */
    StringBufElement(String strContent, String strEncoding) {
        // A null encoding falls back to UnicodeLittleUnmarked. A null string becomes an empty byte
        // array, so FillBuf then writes only the length prefix and the terminator.
        if (strEncoding == null) {
            strEncoding = "UnicodeLittleUnmarked";
        }
        if (null != strContent) {
            try {
                mStrBytes = strContent.getBytes(strEncoding);
            } catch (UnsupportedEncodingException uee) {
                MSTRUncheckedException exception;
                exception = new MSTRUncheckedException(uee);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "<init>", "EXCEPTION",
                        uee);
                throw exception;
            }
        } else {
            mStrBytes = new byte[0];
        }
    }

    /**
     * fill in the given byte array at given offset
     */
    public int FillBuf(byte[] buf, int offset) throws MSTRWebAPIException {
        // buf must have room starting at offset. A null buf writes nothing and returns 0, not
        // offset.
        int bSkipFFFE = 0;

        if (buf == null) {
            return 0;
        }

        // check first 2 bytes whether FFFE
        if (mStrBytes.length > 1 && mStrBytes[0] == (byte) 0xff && mStrBytes[1] == (byte) 0xfe) {
            // Some encoders emit the FF FE byte order mark first. It is dropped so the length
            // prefix and the content cover only the characters.
            bSkipFFFE = 1;
        }

        // The layout is a 4-byte length in opposite byte order, then the bytes, then two zero
        // bytes. For example, "ab" in UnicodeLittleUnmarked is 4 bytes, so writing it at offset 0
        // takes 4+4+2 = 10 bytes and returns 10.
        if (bSkipFFFE == 0) {
            // fill in length of String (without trailing 0)
            System.arraycopy(EndianLib.intToOppositeEndianBytes(mStrBytes.length), 0, buf, offset,
                    4);
            // fill in content
            System.arraycopy(mStrBytes, 0, buf, offset + 4, mStrBytes.length);
            // append 2 0 bytes
            buf[offset + 4 + mStrBytes.length] = 0;
            buf[offset + 4 + mStrBytes.length + 1] = 0;
            return offset + 4 + mStrBytes.length + 2;
        }
        else {
            // fill in length of String (without trailing 0)
            System.arraycopy(EndianLib.intToOppositeEndianBytes(mStrBytes.length - 2), 0, buf, offset,
                    4);
            // fill in content
            System.arraycopy(mStrBytes, 2, buf, offset + 4, mStrBytes.length - 2);
            // append 2 0 bytes
            buf[offset + 4 + mStrBytes.length - 2] = 0;
            buf[offset + 4 + mStrBytes.length - 2 + 1] = 0;
            // This equals offset + 4 + (length - 2) + 2, the position just after the terminator.
            return offset + mStrBytes.length + 4;
        }
    }

    /**
     * return byte array size required to fill this buffer
     */
    public int Size() {
        // size to be returned is the content of the byte array plus
        // the size indicating the byte array (i.e. 4)
        // plus the 2 trailing zero bytes
        return mStrBytes.length + 6;
    }
}
