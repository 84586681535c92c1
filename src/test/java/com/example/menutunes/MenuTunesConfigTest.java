package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuTunesConfigTest {
    @TempDir
    static Path gameDir;
    static Path file;

    @BeforeAll
    static void gameDir() throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        file = gameDir.resolve("config/menutunes.json");
        Files.createDirectories(file.getParent());
    }

    @Test
    void outOfRangeValuesAndNullsAreClampedAndRewritten() throws Exception {
        // Each value breaks a rule: volume above its range, a zero gap, a negative index, null
        // fields, and blank and null list entries.
        Files.writeString(file, "{\"volume\": 150, \"gapSec\": 0, \"currentIndex\": -3, \"playMode\": null,"
                + " \"selectedTrack\": null, \"enabledTracks\": [\"a:b\", \"\", null], \"customTracks\": null,"
                + " \"defaultTracksMigrated\": true}");
        MenuTunesConfig.load();
        MenuTunesConfig c = MenuTunesConfig.getInstance();
        // Volume 150 clamps down to 100 and gap 0 up to 1, the index becomes 0, a null mode
        // becomes RANDOM, a null selection becomes "", and the blank and null ids are dropped.
        assertEquals(100, c.volume);
        assertEquals(1, c.gapSec);
        assertEquals(0, c.currentIndex);
        assertEquals(MenuTunesConfig.PlayMode.RANDOM, c.playMode);
        assertEquals("", c.selectedTrack);
        assertEquals(List.of("a:b"), c.enabledTracks);
        assertTrue(c.customTracks.isEmpty());
        // Loading corrected values also writes them back to the file.
        assertTrue(Files.readString(file).contains("\"volume\": 100"));

        // The other bounds go through save and load: gap 900 falls to 600 and volume -5 rises to
        // 0.
        c.gapSec = 900;
        c.volume = -5;
        c.save();
        MenuTunesConfig.load();
        assertEquals(600, MenuTunesConfig.getInstance().gapSec);
        assertEquals(0, MenuTunesConfig.getInstance().volume);
    }

    @Test
    void malformedFileFallsBackToDefaultsAndIsOverwritten() throws Exception {
        Files.writeString(file, "{\"volume\": ");
        MenuTunesConfig.load();
        // Truncated JSON yields the defaults, including volume 80 and all built-in tracks.
        assertEquals(80, MenuTunesConfig.getInstance().volume);
        assertEquals(BuiltinTracks.getDefaultEnabled(), MenuTunesConfig.getInstance().enabledTracks);
        // The defaults are saved over the broken file with the migration flag set.
        assertTrue(Files.readString(file).contains("\"defaultTracksMigrated\": true"));
    }

    @Test
    void defaultTracksReplaceTheEnabledListOnlyOnce() throws Exception {
        // Without defaultTracksMigrated, the list a:b is replaced by the built-in defaults.
        Files.writeString(file, "{\"enabledTracks\": [\"a:b\"]}");
        MenuTunesConfig.load();
        assertEquals(BuiltinTracks.getDefaultEnabled(), MenuTunesConfig.getInstance().enabledTracks);

        // Once the flag is saved, a user's own list survives the next load.
        MenuTunesConfig.getInstance().enabledTracks = new ArrayList<>(List.of("a:b"));
        MenuTunesConfig.getInstance().save();
        MenuTunesConfig.load();
        assertEquals(List.of("a:b"), MenuTunesConfig.getInstance().enabledTracks);
    }
}
