/*
 * Reads US-ASCII text from a stream line by line through an 8192-byte buffer, where pos to limit
 * marks the unread bytes. readLine scans the buffer for a line feed and refills it through
 * fillBuffer when it runs out. It drops the terminator together with a carriage return just before
 * it. readLine and close both lock the stream, and a null buffer marks the reader closed.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class LineReader implements Closeable {
    public final InputStream stream;
    public final Charset charset;
    public byte[] buffer;
    public int pos;
    public int limit;

    public LineReader(InputStream stream, Charset charset) {
        if (charset == null) {
            // A null charset reaches throw null, which raises NullPointerException.
            throw null;
        }
        // Only US-ASCII is accepted.
        if (!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.stream = stream;
        this.charset = charset;
        this.buffer = new byte[8192];
    }

    /**
     * Refills the whole buffer from its start. End of stream raises EOFException and leaves pos
     * and limit unchanged.
     */
    public final void fillBuffer() throws IOException {
        InputStream in = this.stream;
        byte[] buf = this.buffer;
        int read = in.read(buf, 0, buf.length);
        if (read == -1) {
            throw new EOFException();
        }
        this.pos = 0;
        this.limit = read;
    }

    @Override
    public final void close() throws IOException {
        // Close can be repeated: once the buffer is null, later calls do nothing.
        synchronized (this.stream) {
            if (this.buffer != null) {
                this.buffer = null;
                this.stream.close();
            }
        }
    }

    public final String readLine() throws IOException {
        synchronized (this.stream) {
            if (this.buffer == null) {
                throw new IOException("LineReader is closed");
            }
            if (this.pos >= this.limit) {
                fillBuffer();
            }
            // 10 is '\n', 13 is '\r'
            for (int i = this.pos; i != this.limit; i++) {
                byte[] buf = this.buffer;
                if (buf[i] == 10) {
                    int cr = this.pos;
                    // Example: bytes a, b, CR, LF from pos 0 put the LF at 3 and the CR at 2,
                    // giving length 2 and the line ab. The i == cr test keeps an empty line from
                    // reading the byte before pos.
                    String res = new String(buf, cr, (i == cr || buf[i - 1] != 13) ? i - cr : (i - 1) - cr, this.charset.name());
                    this.pos = i + 1;
                    return res;
                }
            }
            // No line feed is left in the buffer, so the rest is gathered in a growable stream
            // across refills.
            ByteArrayOutputStream separator = new ByteArrayOutputStream((this.limit - this.pos) + 80) {
                @Override
                public final String toString() {
                    byte[] buf = this.buf;
                    int count = this.count;
                    // Drops a CR that ended one buffer fill when its LF began the next.
                    if (count > 0 && buf[count - 1] == 13) {
                        count--;
                    }
                    try {
                        return new String(buf, 0, count, LineReader.this.charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            while (true) {
                separator.write(this.buffer, this.pos, this.limit - this.pos);
                // Marks the window empty first, so if fillBuffer throws EOFException the next call
                // refills instead of re-reading old bytes. The bytes gathered so far are not
                // returned.
                this.limit = -1;
                fillBuffer();
                for (int j = this.pos; j != this.limit; j++) {
                    byte[] buf2 = this.buffer;
                    if (buf2[j] == 10) {
                        int cr2 = this.pos;
                        // An LF at the very start of the new fill adds nothing more to the line.
                        if (j != cr2) {
                            separator.write(buf2, cr2, j - cr2);
                        }
                        this.pos = j + 1;
                        return separator.toString();
                    }
                }
            }
        }
    }
}
