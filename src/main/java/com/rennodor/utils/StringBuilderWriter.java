/*
 * Writer that collects all output in an in-memory StringBuilder, which toString returns. close and
 * flush do nothing, so writing can continue after close and the text stays readable.
 */
package com.rennodor.utils;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {

    private static final long serialVersionUID = -146927496096066153L;

    private final StringBuilder builder;

    public StringBuilderWriter() {
        builder = new StringBuilder();
    }

    @Override
    public Writer append(char value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        builder.append(value, start, end);
        return this;
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    @Override
    public void write(String value) {
        // Null input is ignored; offsets outside the array make StringBuilder throw.
        if (value != null) {
            builder.append(value);
        }
    }

    @Override
    public void write(char[] value, int offset, int count) {
        if (value != null) {
            builder.append(value, offset, count);
        }
    }

}
