/*
 * Holds objects by long identifier in a plain HashMap and never lets one instance replace another.
 */
package app.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps instances under their identifiers.
 */
public final class InstanceRegistry {
    private final Map<Long, Object> instances = new HashMap<>();

    /** Keeps the instance under its identifier; an identifier already in use is refused. */
    public void add(long identifier, Object instance) {
        // The check runs before the put, so a duplicate leaves the stored instance untouched; for
        // 7 the message ends in ": 7".
        if (this.instances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier is already in use: " + identifier);
        }
        this.instances.put(identifier, instance);
    }
}
