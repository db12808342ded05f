// Stand-in for gomobile's go.Seq, which can't be had: the real class loads the Go runtime
// (libgojni.so); the stand-in xray core below needs no context, so setContext does nothing.
package go;

public final class Seq {
    private Seq() {
    }

    public static void setContext(Object context) {
    }
}
