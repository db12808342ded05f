package com.garnonix.db.interfaces;

import java.util.Map;

/**
 * A translator of texts whose lines are separated by a split key.
 */
public interface Translationer {
    /** Maps each source line to its translation, or null when nothing was translated. */
    Map<String, String> translation(String srcText, String srcLang, String dstTextlang, String splitKey);

    void release();
}
