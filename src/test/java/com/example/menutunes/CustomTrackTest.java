/*
 * Starts the game with one enabled custom track, a bundled two-second Ogg file, and checks how the
 * mod plays it: through its own file player while the game's tracker holds the menutunes:silence
 * event, and at an OpenAL gain that follows the config volume and window focus. Both tests share
 * one client and one loaded config, and method-name order makes the track-end test run first.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.lang.reflect.Field;
import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.openal.AL10;

// A playing file holds off the next pick, so the file's end is awaited before the gain test.
@TestMethodOrder(MethodOrderer.MethodName.class)
class CustomTrackTest {
    @TempDir
    static Path gameDir;
    static class_310 client;

    @BeforeAll
    static void start() throws Exception {
        Path ogg = Path.of(CustomTrackTest.class.getResource("/tone2s.ogg").toURI());
        // defaultTracksMigrated is true so the enabled list is kept as written, and backslashes
        // are doubled so a Windows path stays a valid JSON string.
        client = TestGame.start(gameDir, "{\"defaultTracksMigrated\": true, \"volume\": 60,"
                + " \"enabledTracks\": [\"menutunes:custom/tone\"], \"customTracks\": [{\"id\": \"menutunes:custom/tone\","
                + " \"displayName\": \"Tone\", \"filePath\": \"" + ogg.toString().replace("\\", "\\\\") + "\"}]}");
    }

    @Test
    void fileTrackPlaysAndItsEndStopsTheTracker() throws Exception {
        MusicPicker.skipToNext(MenuTunesConfig.getInstance());
        TestGame.tick(client, 1);
        assertTrue(FileMusicPlayer.isPlaying());
        assertEquals("menutunes:silence", TestGame.nowPlaying(client));
        // 2 is the file's own length, which the built-in duration table does not cover.
        assertEquals(2, MusicPicker.getDisplayDurationSec());

        // 50 ticks of 50 ms is about 2.5 seconds, past the two-second tone.
        TestGame.tick(client, 50);
        assertFalse(FileMusicPlayer.isPlaying());
        assertNull(TestGame.nowPlaying(client));
    }

    @Test
    void unfocusedWindowHalvesTheGain() throws Exception {
        MusicPicker.skipToNext(MenuTunesConfig.getInstance());
        TestGame.tick(client, 2);
        // The source id is private and static, so it is read by reflection.
        Field source = FileMusicPlayer.class.getDeclaredField("sourceId");
        source.setAccessible(true);
        int sourceId = source.getInt(null);
        // A volume of 60 gives a gain of 60 / 100 = 0.6.
        assertEquals(0.6f, AL10.alGetSourcef(sourceId, AL10.AL_GAIN), 1e-6);

        client.method_22683().setFocused(false);
        TestGame.tick(client, 1);
        // Unfocused, the gain is halved: 0.6 becomes 0.3.
        assertEquals(0.3f, AL10.alGetSourcef(sourceId, AL10.AL_GAIN), 1e-6);

        client.method_22683().setFocused(true);
        TestGame.tick(client, 1);
        assertEquals(0.6f, AL10.alGetSourcef(sourceId, AL10.AL_GAIN), 1e-6);
    }
}
