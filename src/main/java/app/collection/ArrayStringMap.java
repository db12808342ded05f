package app.collection;

/**
 * The array-backed string map (translations, request headers).
 */
public class ArrayStringMap<V> extends AbstractStringMap<V> {
}
