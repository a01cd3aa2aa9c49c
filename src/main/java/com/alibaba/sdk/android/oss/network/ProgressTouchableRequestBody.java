/*
 * Streams a request body from an InputStream to OkHttp in pieces of at most 2 KiB, flushing after
 * each piece and passing the running byte count to the progress callback taken from the
 * ExecutionContext. The declared content length caps what is read, so bytes past it in the stream
 * are never sent, and an early end of stream simply stops the upload short.
 */
package com.alibaba.sdk.android.oss.network;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressTouchableRequestBody<T extends OSSRequest> extends RequestBody {

    private OSSProgressCallback callback;
    private T request;
    private InputStream inputStream;
    private String contentType;
    private long contentLength;

    /**
     * Upper bound for each read; smaller pieces mean more flushes and more progress callbacks.
     */
    private static final int SEGMENT_SIZE = 2 * 1024;

    public ProgressTouchableRequestBody(InputStream inputStream, long contentLength, String contentType, ExecutionContext executionContext) {
        this.inputStream = inputStream;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.callback = executionContext.getProgressCallback();
        // Unchecked cast; the request is only handed back as the first argument of onProgress.
        this.request = (T) executionContext.getRequest();
    }

    @Override
    public long contentLength() throws IOException{
        return this.contentLength;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(this.contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = 0;
        long read = 0;
        long remaining = this.contentLength;
        Source source = Okio.source(inputStream);
        long toRead = 0;
        while (total < remaining) {
            // Asks for the rest of the declared length, capped at SEGMENT_SIZE; for 5000 bytes
            // this gives requests of 2048, 2048 and 904 when each read fills its request.
            toRead = (remaining - total) > SEGMENT_SIZE ? SEGMENT_SIZE : remaining - total;
            read = source.read(sink.buffer(), toRead);
            if (read == -1) {
                // to indicate EOF
                break;
            } else {
                total += read;
                // Flushing each piece pushes it out before its progress is reported, so the count
                // tracks bytes handed to the sink.
                sink.flush();
                if (callback != null && total != 0) {
                    callback.onProgress(request, total, this.contentLength);
                }
            }
        }
        if (source != null)
            source.close();
    }
}
