package net.minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's MusicTracker (class_1142): its tick plays the game's menu music when
 * nothing plays on the title screen; a music it is given starts at once in the sound manager.
 */
public class class_1142 {
    private static final Logger LOGGER = LoggerFactory.getLogger("MusicTracker");
    private final class_310 field_5575;
    private class_1113 field_5574;

    public class_1142(class_310 client) {
        this.field_5575 = client;
    }

    public void method_18669() {
        if (field_5575.field_1755 instanceof class_442
                && (field_5574 == null || !field_5575.method_1483().method_4877(field_5574))) {
            class_2378<class_3414> registry = class_7923.field_41172;
            class_3414 menu = registry.method_10223(new class_2960("minecraft", "music.menu"));
            // The delays are ignored here; Minecraft's tracker waits a random gap between songs.
            method_4858(new class_5195(registry.method_40290(registry.method_29113(menu).orElseThrow()), 20, 600, true));
        }
    }

    public void method_4858(class_5195 music) {
        method_4859();
        field_5574 = new class_1113(music.method_27279().comp_349().method_14833());
        field_5575.method_1483().method_4873(field_5574);
        LOGGER.info("Playing music {}", field_5574.method_4775());
    }

    public void method_4859() {
        if (field_5574 != null) {
            field_5575.method_1483().method_4870(field_5574);
            LOGGER.info("Stopped music {}", field_5574.method_4775());
            field_5574 = null;
        }
    }
}
