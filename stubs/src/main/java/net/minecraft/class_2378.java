package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for Minecraft's Registry (class_2378): values registered under identifiers.
 */
public class class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    /**
     * Unlike Minecraft's registry, which rejects duplicate ids and registration once frozen, this
     * stub silently overwrites any earlier entry.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    /** The value registered under the id, or null. */
    public T method_10223(class_2960 id) {
        return byId.get(id);
    }

    public Optional<class_5321<T>> method_29113(T entry) {
        return Optional.ofNullable(ids.get(entry)).map(class_5321::new);
    }

    public class_6880.class_6883<T> method_40290(class_5321<T> key) {
        T value = byId.get(key.method_29177());
        if (value == null) throw new IllegalStateException("Missing key in registry: " + key.method_29177());
        return new class_6880.class_6883<>(key, value);
    }
}
