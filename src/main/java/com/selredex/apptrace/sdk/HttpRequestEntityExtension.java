/*
 * Wraps an Apache HttpClient request entity so the bytes it sends are recorded on a
 * TransactionState. Metadata calls pass straight to the delegate. getContent and writeTo insert
 * counting streams only while the transaction is not yet marked sent. A completed stream stores
 * its byte count as bytesSent. Stream errors and I/O failures go through finishTransaction, which
 * records the error and ends the transaction if it is still open.
 */
package com.selredex.apptrace.sdk;

import com.selredex.apptrace.sdk.utils.TransactionStateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class HttpRequestEntityExtension implements HttpEntity, StreamCompleteListener {
    private HttpEntity delegate;
    private TransactionState transaction;

    HttpRequestEntityExtension(HttpEntity delegate, TransactionState transaction) {
        this.delegate = delegate;
        this.transaction = transaction;
    }

    @Override
    public boolean isRepeatable() {
        return this.delegate.isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return this.delegate.isChunked();
    }

    @Override
    public boolean isStreaming() {
        return this.delegate.isStreaming();
    }

    @Override
    public long getContentLength() {
        return this.delegate.getContentLength();
    }

    @Override
    public void onStreamComplete(StreamCompleteEvent e) {
        StreamCompleteListenerSource source = (StreamCompleteListenerSource) e.getSource();
        // Detach before recording so further events from this stream no longer reach this entity.
        source.removeStreamCompleteListener(this);
        this.transaction.setBytesSent(e.getBytes());
    }

    @Override
    public void onStreamError(StreamCompleteEvent e) {
        // Unlike completion, a stream error also ends the transaction, passing along however many
        // bytes were counted before the failure.
        StreamCompleteListenerSource source = (StreamCompleteListenerSource) e.getSource();
        source.removeStreamCompleteListener(this);
        this.finishTransaction(e.getException(), e.getBytes());
    }

    @Override
    public void consumeContent() throws IOException {
        try {
            this.delegate.consumeContent();
        } catch (IOException ex) {
            this.recordError(ex);
            throw ex;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        try {
            // Only an unsent body is wrapped for counting; after isSent() the raw delegate stream
            // is returned and nothing more is recorded.
            if (!this.transaction.isSent()) {
                CountingInputStream is = new CountingInputStream(this.delegate.getContent());
                is.addStreamCompleteListener(this);
                return is;
            } else {
                return this.delegate.getContent();
            }
        } catch (IllegalStateException ex) {
            this.recordError(ex);
            throw ex;
        } catch (IOException ex) {
            this.recordError(ex);
            throw ex;
        }
    }

    @Override
    public Header getContentType() {
        return this.delegate.getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return this.delegate.getContentEncoding();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        try {
            if (!this.transaction.isSent()) {
                CountingOutputStream os = new CountingOutputStream(outstream);
                this.delegate.writeTo(os);
                // The count is read only after writeTo returns normally, so a mid-write
                // IOException skips this and goes to recordError without a byte count.
                this.transaction.setBytesSent(os.getCount());
            } else {
                this.delegate.writeTo(outstream);
            }

        } catch (IOException ex) {
            this.recordError(ex);
            throw ex;
        }
    }

    private void recordError(Exception ex) {
        // A null byte count makes finishTransaction keep whatever bytesSent already holds.
        this.finishTransaction(ex, null);
    }

    /**
     * The error message is set every time, but the byte count and end() apply only while
     * isComplete() is false, so a transaction that is already complete keeps its recorded values.
     */
    private void finishTransaction(Exception ex, Long bytesReceived) {
        TransactionStateUtil.setErrorMessage(this.transaction, ex);
        if (!this.transaction.isComplete()) {
            if (bytesReceived != null) {
                this.transaction.setBytesSent(bytesReceived);
            }
            this.transaction.end();
        }
    }

}
