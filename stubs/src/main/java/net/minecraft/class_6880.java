package net.minecraft;

/**
 * Stand-in for Minecraft's RegistryEntry (class_6880): a registry's value, and its Reference
 * (class_6883) that also knows its key.
 */
public interface class_6880<T> {
    T comp_349();

    record class_6883<T>(class_5321<T> key, T comp_349) implements class_6880<T> {
    }
}
