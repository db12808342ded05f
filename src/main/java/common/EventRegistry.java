package common;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments the activity has shown (changeFragment adds each once) and how many are on record,
 * which is the depth of the fragment back stack: at depth 1 BACK leaves the app.
 */
public final class EventRegistry {
    public static EventRegistry instance;

    public List<Object> stack = new ArrayList<>();
    public int depth;

    public static synchronized EventRegistry getInstance() {
        if (instance == null) {
            instance = new EventRegistry();
        }
        return instance;
    }

    /** A destroyed fragment leaves the record. */
    public void unregister(Object fragment) {
        if (stack != null && stack.remove(fragment)) {
            depth--;
        }
    }
}
