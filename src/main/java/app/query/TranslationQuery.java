package app.query;

import org.greenrobot.greendao.query.Query;

/**
 * A translation lookup with two parameters: 0 is the source text, 1 the target language. Like the
 * greenDAO query it wraps, it belongs to the thread that made it.
 */
public class TranslationQuery<T> {
    private final Query<T> query;

    public TranslationQuery(Query<T> query) {
        this.query = query;
    }

    public void bind(int index, String value) {
        query.setParameter(index, value);
    }

    /** Returns the entry, or null when there is none. */
    public T query() {
        return query.unique();
    }
}
