package net.minecraft;

/**
 * Stand-in for Minecraft's Registries (class_7923): the sound-event registry, which holds the
 * game's own menu music from the start.
 */
public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        class_2960 menu = new class_2960("minecraft", "music.menu");
        class_2378.method_10230(field_41172, menu, class_3414.method_47908(menu));
    }

    private class_7923() {}
}
