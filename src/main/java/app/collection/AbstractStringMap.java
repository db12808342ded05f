package app.collection;

import androidx.collection.ArrayMap;

/**
 * A map keyed by strings.
 */
public abstract class AbstractStringMap<V> extends ArrayMap<String, V> {
}
