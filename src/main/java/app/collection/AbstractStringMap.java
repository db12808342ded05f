package app.collection;

import java.util.HashMap;

/**
 * A map keyed by strings.
 */
public abstract class AbstractStringMap<V> extends HashMap<String, V> {
}
