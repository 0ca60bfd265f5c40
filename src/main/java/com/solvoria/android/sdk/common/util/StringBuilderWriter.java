package com.solvoria.android.sdk.common.util;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} implementation that outputs to a {@link StringBuilder}.
 *
 * <p>Note: This implementation, as an alternative to {@link java.io.StringWriter} doesn't need to be synchronized.</p>
 *
 */
public class StringBuilderWriter extends Writer implements Serializable {

    /**
     * Not synchronized; one instance must not be shared across threads without outside locking.
     */
    private final StringBuilder buffer;

    public StringBuilderWriter() {
        this.buffer = new StringBuilder();
    }

    @Override
    public Writer append(char c) {
        buffer.append(c);
        return this;
    }

    @Override
    public Writer append(CharSequence csq) {
        buffer.append(csq);
        return this;
    }

    @Override
    public Writer append(CharSequence csq, int start, int end) {
        buffer.append(csq, start, end);
        return this;
    }

    /**
     * close and flush do nothing, so the buffer stays readable after close.
     */
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }


   // コールメソッド. 注意:null文字列は has no effect.
    @Override
    public void write(String str) {
        if (str != null) {
            buffer.append(str);
        }
    }

   // コールメソッド. 注意:null配列は has no effect.
    @Override
    public void write(char[] cbuf, int off, int len) {
        if (cbuf != null) {
            // Bounds are not checked here; a bad off or len throws from StringBuilder.
            buffer.append(cbuf, off, len);
        }
    }


   // Buffer string
    @Override
    public String toString() {
        return buffer.toString();
    }

}
