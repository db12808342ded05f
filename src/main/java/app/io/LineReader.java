package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/** Supports reading {@code \n}- or {@code \r\n}-terminated lines from a {@link InputStream}. */
public final class LineReader implements Closeable {
    /**
     * The constructor accepts only a FileInputStream, but the field is held as a plain
     * InputStream; it also serves as the lock for close and readLine.
     */
    public final InputStream input;
    public final Charset charset;

    /**
     * Null once closed; readLine and close both test this to detect the closed state.
     */
    public byte[] buf;
    /**
     * Bytes from pos up to end are buffered and not yet returned. end is -1 after a refill failed
     * mid-line.
     */
    public int pos;
    public int end;

    /**
     * Reads {@code \n}- or {@code \r\n}-terminated lines from {@code inputStream}, decoding the bytes
     * using {@code charset}.
     *
     * @param inputStream the {@link InputStream} to read data from.
     * @param charset the encoding used to decode the bytes from {@code inputStream} into characters.
     * @throws NullPointerException if {@code charset} is null.
     * @throws IllegalArgumentException if the specified charset is not the supported one.
     */
    public LineReader(FileInputStream inputStream, Charset charset) {
        // Throwing null raises a NullPointerException.
        if (charset == null) throw null;
        if (!charset.equals(CharsetHolder.supported)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.input = inputStream;
        this.charset = charset;
        this.buf = new byte[8192];
    }

    @Override
    public final void close() throws IOException {
        synchronized (input) {
            // Closing twice is harmless; only the first call closes the stream.
            if (buf != null) {
                buf = null;
                input.close();
            }
        }
    }

    /**
     * Returns the next line in the file (not including the line-termination
     * characters).
     *
     * @throws EOFException if the end of the file has been reached.
     * @throws IOException if the reader has been closed, or if an I/O error
     *         occurs.
     */
    public final String readLine() throws IOException {
        synchronized (input) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // This also holds when end was left at -1, so a line interrupted by a failed read is
            // dropped and reading resumes with fresh data.
            if (pos >= end) {
                // Read more data from the file.
                int read = input.read(buf, 0, buf.length);
                if (read == -1) {
                    throw new EOFException();
                }
                pos = 0;
                end = read;
            }

            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // A CR is stripped only if it sits in this chunk just before the LF. For
                    // example, bytes "ab\r\n" give "ab".
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out =
                    new ByteArrayOutputStream(end - pos + 80) {
                        @Override public final String toString() {
                            // Inside this class, buf and count are the output stream's own fields.
                            // A trailing CR is dropped here because the CR and LF may have been
                            // split across two reads.
                            int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                            try {
                                return new String(buf, 0, length, charset.name());
                            } catch (UnsupportedEncodingException e) {
                                throw new AssertionError(e); // Since we control the charset this will never happen.
                            }
                        }
                    };

            while (true) {
                // Save the unterminated tail before the refill overwrites buf.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case the read throws EOFException or IOException.
                end = -1;
                // Read more data from the file.
                end = input.read(buf, 0, buf.length);
                // At end of stream, the partial line gathered so far is discarded.
                if (end == -1) {
                    throw new EOFException();
                }
                pos = 0;
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // If LF is the first byte of the new chunk, there is nothing to append.
                        // Any CR before the LF is removed by toString.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

}
