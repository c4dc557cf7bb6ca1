// Stand-in for the web application layer (not available): working replacement, only the members this library calls.
package com.ralrerix.web.platform;

import java.io.IOException;
import java.io.OutputStream;

/**
 * What the hosting container offers this library: the stream the response body is written to.
 */
public interface ContainerServices {

    OutputStream getOutputStream() throws IOException;
}
