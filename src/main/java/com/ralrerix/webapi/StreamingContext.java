/*
 * Copies exactly the declared number of bytes from an input stream to the container's output
 * stream in chunks of at most 10240 bytes. A failure is recorded before it is rethrown, so callers
 * can query it afterwards. canRedirect reports whether any bytes have been written yet.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.platform.ContainerServices;

import java.io.InputStream;

/**
 * Content consumer that copies the report stream coming from CDSSXMLNativeWrapper
 * to the container's output stream.
 * 
 * 
 *  
 */
public class StreamingContext implements IContentConsumer {
    /**
     * Reset to null at the start of each consume call, so it reflects only the most recent call.
     */
    protected Exception _ex;

    protected static final int STREAMING_BUF_SIZE = 10240;

    protected ContainerServices _containerServices;

    /*
     * canRedirect() will be true if no content has been written by the streaming context.
     */
    protected boolean _canRedirect = true;

    protected int _contentLength;

    private final static String CLASS_NAME = "com.ralrerix.webapi.StreamingContext";

    public StreamingContext(ContainerServices containerServices) {
        _containerServices = containerServices;
    }

    public void consume(int length, InputStream is) throws Exception {
        consume("UnicodeLittleUnmarked", length, is);
    }

    /**
     * The encoding argument is not used; bytes are copied unchanged. A zero or negative length
     * skips the loop, writes nothing and leaves canRedirect true.
     */
    public void consume(String encoding, int length, InputStream is) throws Exception {
        try {
            _ex = null;
            _contentLength = length;
            byte[] buffer = new byte[STREAMING_BUF_SIZE];
            int nBytesToCopy = STREAMING_BUF_SIZE;
            int totalBytesToCopy = length;
            int bytesRead = 0;

            while (totalBytesToCopy > 0) {
                // The last pass shrinks to the remainder: length 25000 reads 10240, 10240, then
                // 4520, so no bytes past length are requested.
                if (totalBytesToCopy < STREAMING_BUF_SIZE) {
                    nBytesToCopy = totalBytesToCopy;
                }

                bytesRead = is.read(buffer, 0, nBytesToCopy);
                // A read of 0 or -1 before length bytes arrive means the stream ended early;
                // throwing avoids looping forever.
                if (bytesRead <= 0) {
                    String msg = "Failed to read data from the input stream";
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "consume", msg);
                    throw new MSTRCheckedException(msg);
                }
                _containerServices.getOutputStream().write(buffer, 0, bytesRead);
                // Once any output has been written, a redirect is no longer possible.
                _canRedirect = false;
                totalBytesToCopy -= bytesRead;
            }
        } catch (Exception e) {
            _ex = e;
            throw e;
        }
    }
    
    public Exception getException() {
        return _ex;
    }

    public boolean canRedirect() {
        return _canRedirect;
    }

    public int getContextLength() {
        return _contentLength;
    }

}
