/*
 * Checks that joining a world stops the mod's file music and clears its last pick, and that after
 * method_18099 a SINGLE selection starts again on the next tick instead of waiting.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LevelChangeTest {
    @TempDir
    static Path gameDir;

    @Test
    void joiningStopsTheMusicAndDisconnectingBringsTheSelectedTrackBackAtOnce() throws Exception {
        Path ogg = Path.of(LevelChangeTest.class.getResource("/tone2s.ogg").toURI());
        // A built-in track is enabled too, so the pick after the return shows the selection wins
        // over the first enabled track.
        class_310 client = TestGame.start(gameDir, "{\"defaultTracksMigrated\": true, \"playMode\": \"SINGLE\","
                + " \"selectedTrack\": \"menutunes:custom/tone\", \"enabledTracks\": [\"menutunes:mutation\", \"menutunes:custom/tone\"],"
                + " \"customTracks\": [{\"id\": \"menutunes:custom/tone\", \"filePath\": \"" + ogg.toString().replace("\\", "\\\\") + "\"}]}");
        TestGame.tick(client, 1);
        assertTrue(FileMusicPlayer.isPlaying());
        assertEquals("menutunes:silence", TestGame.nowPlaying(client));

        client.joinWorld();
        // Ten ticks is half a second, well inside the two-second tone, so the stop comes from the
        // join and not from the file's end.
        TestGame.tick(client, 10);
        assertFalse(FileMusicPlayer.isPlaying());
        assertNull(TestGame.nowPlaying(client));
        assertNull(MusicPicker.getLastPicked());

        client.method_18099();
        TestGame.tick(client, 1);
        assertTrue(FileMusicPlayer.isPlaying());
        // One tick after the return the file plays again, so no gap was waited out.
        assertEquals("menutunes:custom/tone", MusicPicker.getLastPicked().toString());
    }
}
