package net.minecraft;

/**
 * Stand-in for Minecraft's SoundInstance (class_1113): one playing of a sound event.
 */
public class class_1113 {
    private final class_2960 id;

    public class_1113(class_2960 id) {
        this.id = id;
    }

    public class_2960 method_4775() {
        return id;
    }
}
