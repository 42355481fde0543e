/*
 * A Writer that appends everything into one StringBuilder, so text written through any
 * Writer-based API can be read back with toString or getBuilder. close and flush do nothing, which
 * leaves the buffer usable after closing.
 */
package com.galtator.exsocket.sample.rom;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {

    public final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(final int capacity) {
        this.builder = new StringBuilder(capacity);
    }

    public StringBuilderWriter(final StringBuilder builder) {
        // A null argument is replaced with a fresh builder, so builder is never null.
        this.builder = builder != null ? builder : new StringBuilder();
    }

    @Override public Writer append(final char value) {
        builder.append(value);
        return this;
    }

    @Override public Writer append(final CharSequence value) {
        builder.append(value);
        return this;
    }

    @Override public Writer append(final CharSequence value, final int start, final int end) {
        builder.append(value, start, end);
        return this;
    }

    @Override public void close() {
    }

    @Override public void flush() {
    }

    public StringBuilder getBuilder() {
        return builder;
    }

    @Override public String toString() {
        return builder.toString();
    }

    /**
     * A null string is ignored instead of throwing.
     */
    @Override public void write(final String value) {
        if (value != null) {
            builder.append(value);
        }
    }

    /**
     * A null array is ignored; bad offset or length values still throw from StringBuilder.
     */
    @Override public void write(final char[] value, final int offset, final int length) {
        if (value != null) {
            builder.append(value, offset, length);
        }
    }
}
