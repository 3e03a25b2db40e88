// Stand-in for Minecraft 26.3's Registry: the key of each registered value.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    /** Registers a value under namespace:path. */
    public <V extends T> V register(String id, V value) {
        int colon = id.indexOf(':');
        keys.put(value, new Identifier(id.substring(0, colon), id.substring(colon + 1)));
        return value;
    }

    public Identifier getKey(T value) {
        // An unregistered value gives null here; Minecraft's block and item registries give their
        // default key.
        return keys.get(value);
    }
}
