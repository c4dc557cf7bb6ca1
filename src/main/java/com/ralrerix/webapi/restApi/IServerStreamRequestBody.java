/*
 * Adapts a caller's InputStream to an OkHttp request body: contentType reports the type given at
 * construction, and writeTo copies the stream into the sink.
 */
package com.ralrerix.webapi.restApi;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class IServerStreamRequestBody extends RequestBody {

    private final MediaType contentType;
    private final InputStream inputStream;

    public IServerStreamRequestBody(MediaType contentType, InputStream inputStream) {
        this.contentType = contentType;
        this.inputStream = inputStream;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The stream is closed after the copy, so this body can be written only once.
        try (InputStream is = inputStream) {
            is.transferTo(sink.outputStream());
        }
    }
}
