/*
 * Tests LineReader over in-memory US-ASCII bytes. It covers both line endings, a line that spans
 * buffer refills, closing twice, and which charsets the constructor accepts.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LineReaderTest {
    private static LineReader reader(String text) {
        return new LineReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII);
    }

    @Test
    public void readsLinesEndingInNewlineOrCrNewlineUntilTheStreamEnds() throws IOException {
        LineReader reader = reader("first\r\nsecond\n\nlast\r\n");
        assertEquals("first", reader.readLine());
        assertEquals("second", reader.readLine());
        // The empty line between two "\n" comes back as an empty string, not as the end.
        assertEquals("", reader.readLine());
        assertEquals("last", reader.readLine());
        // Past the last line, readLine throws EOFException instead of returning null.
        assertThrows(EOFException.class, reader::readLine);
    }

    @Test
    public void joinsALineLongerThanTheBufferAcrossRefills() throws IOException {
        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 20000; i++) {
            longLine.append((char) ('a' + i % 26));
        }
        // The '\r' ends the first 8192-byte chunk and its '\n' starts the next.
        String split = longLine.substring(0, 8191);
        // The 20000-character line alone is longer than two 8192-byte chunks, so it must be joined
        // across several refills.
        LineReader reader = reader(split + "\r\n" + longLine + "\nnext\n");
        // The first line must come back without its '\r', even though the matching '\n' arrives in
        // the next chunk.
        assertEquals(split, reader.readLine());
        assertEquals(longLine.toString(), reader.readLine());
        assertEquals("next", reader.readLine());
    }

    @Test
    public void closesTheStreamOnceAndRefusesReadsAfterwards() throws IOException {
        // An array so the anonymous stream can count into it.
        int[] closes = {0};
        InputStream stream = new ByteArrayInputStream("x\n".getBytes(StandardCharsets.US_ASCII)) {
            @Override
            public void close() {
                closes[0]++;
            }
        };
        LineReader reader = new LineReader(stream, StandardCharsets.US_ASCII);
        reader.close();
        // A second close must not reach the stream again.
        reader.close();
        assertEquals(1, closes[0]);
        assertThrows(IOException.class, reader::readLine);
    }

    @Test
    public void takesOnlyTheSupportedCharset() {
        InputStream stream = new ByteArrayInputStream(new byte[0]);
        // UTF-16 is rejected with IllegalArgumentException, and a null charset with
        // NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> new LineReader(stream, StandardCharsets.UTF_16));
        assertThrows(NullPointerException.class, () -> new LineReader(stream, null));
    }
}
