package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

/** Stand-in for a game registry: maps each registered value to its id. */
public class Registry<T> {
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public T register(Identifier id, T value) {
        ids.put(value, id);
        return value;
    }

    public Identifier method_10221(T value) {
        return ids.get(value);
    }
}
