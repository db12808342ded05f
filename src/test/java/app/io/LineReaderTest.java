/*
 * Checks LineReader on temporary US-ASCII files. Lines ended by LF or CRLF come back without their
 * terminators, and an empty line comes back as an empty string. A line longer than one read is
 * returned whole, and the end of input throws EOFException. A UTF-8 charset is refused when the
 * reader is built, and reading after close throws IOException.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class LineReaderTest {
    private static LineReader reader(String text) throws IOException {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        // Written as US-ASCII, the charset the reader is built with, so each character is one
        // byte.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return new LineReader(new FileInputStream(file), StandardCharsets.US_ASCII);
    }

    @Test
    public void readsLfAndCrlfLinesThenEndOfInput() throws IOException {
        try (LineReader reader = reader("first\nsecond\r\n\nlast")) {
            assertEquals("first", reader.readLine());
            assertEquals("second", reader.readLine());
            // The blank line between the CRLF and "last".
            assertEquals("", reader.readLine());
            // An unterminated last line is not returned.
            assertThrows(EOFException.class, reader::readLine);
        }
    }

    @Test
    public void joinsALineThatSpansBufferRefills() throws IOException {
        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 8190; i++) {
            longLine.append('x');
        }
        // The CR falls at the end of the first 8192-byte read and the LF at the start of the next.
        try (LineReader reader = reader("a\n" + longLine + "\r\nb\n")) {
            assertEquals("a", reader.readLine());
            assertEquals(longLine.toString(), reader.readLine());
            assertEquals("b", reader.readLine());
        }
    }

    @Test
    public void refusesOtherCharsetsAndReadsAfterClose() throws IOException {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        assertThrows(IllegalArgumentException.class,
                () -> new LineReader(new FileInputStream(file), StandardCharsets.UTF_8));
        LineReader reader = reader("x\n");
        reader.close();
        assertThrows(IOException.class, reader::readLine);
    }
}
