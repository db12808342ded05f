package app.io;

import java.nio.charset.Charset;

/** The one charset LineReader accepts. */
final class CharsetHolder {
    static final Charset supported = Charset.forName("US-ASCII");

    private CharsetHolder() {
    }
}
