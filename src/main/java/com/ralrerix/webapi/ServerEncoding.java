package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;

import java.nio.charset.Charset;

/**
 * Maps the encoding code carried in byte 3 of the message user data to a Java charset name and back.
 * Code 0 is UTF-16LE without byte order mark, the protocol default; code 1 is UTF-8.
 */
class ServerEncoding
{
    private static final String CLASSNAME = "com.ralrerix.webapi.ServerEncoding";

    static final int ENCODING_UTF16LE = 0;
    static final int ENCODING_UTF8 = 1;

    static final String DEFAULT_ENCODING = "UnicodeLittleUnmarked";

    /**
     * Charset names by code; the index is the user data encoding code.
     */
    private static final String[] ENCODINGS = { DEFAULT_ENCODING, "UTF-8" };

    private ServerEncoding()
    {
    }

    /**
     * Returns the charset name for a user data encoding code. Unknown codes give the default, never null.
     */
    static String getEncoding(int userDataEncoding)
    {
        if (userDataEncoding >= 0 && userDataEncoding < ENCODINGS.length)
            return ENCODINGS[userDataEncoding];
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getEncoding", "Unknown encoding code, using default", String.valueOf(userDataEncoding));
        return DEFAULT_ENCODING;
    }

    /**
     * Returns the charset name to use for requests to a server. Every server starts with the default; a
     * different encoding is taken over from the server's reply.
     */
    static String getEncoding(String serverName, int port)
    {
        return DEFAULT_ENCODING;
    }

    /**
     * Returns the user data code for a charset name. A null or unknown name gives code 0.
     */
    static int getUserDataEncoding(String encoding)
    {
        if (encoding == null)
            return ENCODING_UTF16LE;
        Charset charset;
        try {
            charset = Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getUserDataEncoding", "Unknown encoding, using default", encoding);
            return ENCODING_UTF16LE;
        }
        for (int i = 0; i < ENCODINGS.length; i++) {
            if (Charset.forName(ENCODINGS[i]).equals(charset))
                return i;
        }
        return ENCODING_UTF16LE;
    }

    /**
     * Returns the user data code for the encoding of a server.
     */
    static int getUserDataEncoding(String serverName, int port)
    {
        return getUserDataEncoding(getEncoding(serverName, port));
    }

    /**
     * Estimates how many characters byteCount bytes decode to in the given encoding (a capacity hint).
     */
    static int estimateCharacters(String encoding, int byteCount)
    {
        float charsPerByte = 1.0f;
        try {
            charsPerByte = Charset.forName(encoding != null ? encoding : DEFAULT_ENCODING).newDecoder().averageCharsPerByte();
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            // keep one character per byte
        }
        return (int) Math.ceil(byteCount * (double) charsPerByte);
    }
}
