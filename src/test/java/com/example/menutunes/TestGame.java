package com.example.menutunes;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1113;
import net.minecraft.class_1142;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/**
 * Starts the stand-in game as its main does, in a test class's own JVM and game dir, and reads
 * what its music tracker plays.
 */
final class TestGame {
    private TestGame() {}

    /** Writes the config first when one is given, then starts the client on its title screen. */
    static class_310 start(Path gameDir, String configJson) throws IOException {
        if (configJson != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/menutunes.json"), configJson);
        }
        return Main.start(gameDir);
    }

    /** Ticks the client as its main loop does, 20 times a second. */
    static void tick(class_310 client, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            client.method_1574();
            // Sleeping 50 ms keeps the ticks in step with real time, which the OpenAL file
            // playback follows.
            Thread.sleep(50L);
        }
    }

    /** The id of the music the tracker plays now, or null. */
    static String nowPlaying(class_310 client) throws ReflectiveOperationException {
        // The tracker's current sound is private, so it is read by reflection.
        Field current = class_1142.class.getDeclaredField("field_5574");
        current.setAccessible(true);
        class_1113 sound = (class_1113) current.get(client.method_1538());
        // Also null when method_4877 is false for the sound, the same check the tracker's tick
        // makes.
        return sound != null && client.method_1483().method_4877(sound) ? sound.method_4775().toString() : null;
    }
}
