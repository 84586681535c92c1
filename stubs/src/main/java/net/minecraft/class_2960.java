package net.minecraft;

import java.util.Objects;

/**
 * Stand-in for Minecraft's Identifier (class_2960): a namespace and a path, written "ns:path".
 */
public final class class_2960 {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "ns:path", or "path" in the minecraft namespace; null when the id is invalid. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        try {
            // Unlike Minecraft, which parses ":path" into the minecraft namespace and accepts an
            // empty path, this stub gives null for both.
            return colon < 0 ? new class_2960("minecraft", id)
                    : new class_2960(id.substring(0, colon), id.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
