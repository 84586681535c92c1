/*
 * Starts the game with no config file and checks that startup writes one enabling the four
 * built-in tracks and that the tracker then plays one of them instead of the game's menu music.
 * Turning the mod off in the file hands the menu back to minecraft:music.menu.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTunesStartTest {
    @TempDir
    static Path gameDir;

    @Test
    void startWritesConfigAndPlaysBuiltinTrackInsteadOfVanilla() throws Exception {
        class_310 client = TestGame.start(gameDir, null);

        JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/menutunes.json"))).getAsJsonObject();
        // Four is the number of entries in BuiltinTracks.ALL_TRACKS.
        assertEquals(4, saved.getAsJsonArray("enabledTracks").size());
        assertEquals(BuiltinTracks.getDefaultEnabled(), MenuTunesConfig.getInstance().enabledTracks);

        TestGame.tick(client, 5);
        // The second argument puts the id actually playing into the failure message.
        assertTrue(BuiltinTracks.getDefaultEnabled().contains(TestGame.nowPlaying(client)), TestGame.nowPlaying(client));

        // Turned off in the file, the mod leaves the menu to the game's own music.
        Files.writeString(gameDir.resolve("config/menutunes.json"), "{\"enabled\": false, \"defaultTracksMigrated\": true}");
        MenuTunesConfig.load();
        // The current music is stopped so the next tick must choose again under the reloaded
        // config.
        client.method_1538().method_4859();
        TestGame.tick(client, 1);
        assertEquals("minecraft:music.menu", TestGame.nowPlaying(client));
    }
}
