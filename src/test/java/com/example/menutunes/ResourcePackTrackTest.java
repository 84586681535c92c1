/*
 * Builds a resource pack named CalmMenu that replaces minecraft's music.menu event before the game
 * starts, then checks that the mod offers that music as an enabled track of its own, plays it
 * through music.menu, and drops it once the pack is gone. The tests share one client and config
 * and are ordered, because the second deletes the pack the first uses.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResourcePackTrackTest {
    /**
     * The track id is built from the replaced event, minecraft:music.menu.
     */
    private static final String TRACK = "menutunes:rp/minecraft_music_menu";

    @TempDir
    static Path gameDir;
    static class_310 client;

    @BeforeAll
    static void start() throws Exception {
        Path pack = gameDir.resolve("resourcepacks/CalmMenu/assets/minecraft");
        Files.createDirectories(pack);
        // With replace true, the pack's sounds take the place of the game's menu music instead of
        // adding to it.
        Files.writeString(pack.resolve("sounds.json"),
                "{\"music.menu\": {\"replace\": true, \"sounds\": [{\"name\": \"music/menu/calm\", \"stream\": true}]}}");
        client = TestGame.start(gameDir, null);
    }

    @Test
    @Order(1)
    void packMenuMusicBecomesAnEnabledTrackThatPlaysThroughMusicMenu() throws Exception {
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        // The display name is the pack folder's name in brackets followed by Menu Music, and it is
        // saved to the config file.
        assertEquals("[CalmMenu] Menu Music", ResourcePackTrackSync.getDisplayName(config, TRACK));
        assertTrue(config.enabledTracks.contains(TRACK));
        assertTrue(Files.readString(gameDir.resolve("config/menutunes.json")).contains("[CalmMenu] Menu Music"));

        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        config.selectedTrack = TRACK;
        TestGame.tick(client, 2);
        // The pack track plays under the game's own event id, not under its menutunes id.
        assertEquals("minecraft:music.menu", TestGame.nowPlaying(client));
    }

    @Test
    @Order(2)
    void removedPackIsDroppedAfterThreeMissedLookups() throws Exception {
        try (Stream<Path> files = Files.walk(gameDir.resolve("resourcepacks/CalmMenu"))) {
            // Paths are deleted deepest first so that each directory is empty when it is removed.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // After 60 ticks, about three seconds, the missing track is still kept.
        TestGame.tick(client, 60);
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        assertTrue(config.enabledTracks.contains(TRACK), "kept while lookups miss");

        // After 140 more ticks, ten seconds in all, the track is gone from the pack list and the
        // enabled list, and the selection that named it is cleared.
        TestGame.tick(client, 140);
        assertTrue(config.resourcePackTracks.isEmpty());
        assertFalse(config.enabledTracks.contains(TRACK));
        assertEquals("", config.selectedTrack);
    }
}
