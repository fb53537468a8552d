package com.calbevel.workassure.ir.framework.model;

/**
 * A simple data structure. Every lookup element has a key and a value.
 */
public interface Lookup {
    /**
     * Given a key retrieve its corresponding value.
     *
     * @param key The key for which to retrieve value.
     * @return The value associated with the key.
     */
    String getValue(String key);

    /**
     * Identifier for the lookup element.
     *
     * @return The identifier
     */
    String getKey();
}
