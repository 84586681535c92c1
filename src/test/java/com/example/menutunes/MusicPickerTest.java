/*
 * Unit tests of the picker's choice rules in RANDOM, SEQUENTIAL and SINGLE modes and of when a new
 * pick is allowed, using a fresh config object that is never loaded or saved and no running game.
 * Before each test the picker's last pick, shuffle bag, sequential position and both one-shot
 * flags are reset, so no test inherits them from another.
 */
package com.example.menutunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.menutunes.config.MenuTunesConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MusicPickerTest {
    private final MenuTunesConfig config = new MenuTunesConfig();

    @BeforeEach
    void freshPicker() {
        MusicPicker.clear();
        MusicPicker.resetShuffleBag();
        MusicPicker.resetSequential();
        MusicPicker.consumeForceImmediate();
        MusicPicker.consumeImmediateNext();
    }

    /**
     * The last pick is cleared before each call because, as the last test shows, pick returns null
     * while a previous track is still counted as playing.
     */
    private List<String> picks(int count) {
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MusicPicker.clear();
            picked.add(MusicPicker.pick(config).toString());
        }
        return picked;
    }

    @Test
    void randomPlaysEachEnabledTrackOnceBeforeRepeating() {
        config.enabledTracks = new ArrayList<>(List.of("menutunes:mutation", "menutunes:moog_city_2", "a:one", "a:two"));
        // In each of five rounds of four picks, all four enabled tracks appear, so none repeats
        // within a round.
        for (int round = 0; round < 5; round++) {
            assertEquals(Set.copyOf(config.enabledTracks), new HashSet<>(picks(4)));
        }
    }

    @Test
    void sequentialGoesBuiltinThenCustomThenOtherIdsAndWraps() {
        config.playMode = MenuTunesConfig.PlayMode.SEQUENTIAL;
        // The enabled order is scrambled on purpose: the expected order puts built-in tracks in
        // ALL_TRACKS order, then custom tracks, then other ids, and the fifth pick wraps back to
        // mutation.
        config.enabledTracks = new ArrayList<>(List.of("other:z", "custom:b", "menutunes:floating_trees", "menutunes:mutation"));
        config.customTracks.add(new MenuTunesConfig.CustomTrack("custom:b", "B", "/b.ogg"));
        assertEquals(List.of("menutunes:mutation", "menutunes:floating_trees", "custom:b", "other:z", "menutunes:mutation"),
                picks(5));
    }

    @Test
    void singlePlaysTheSelectedTrackElseTheFirstEnabled() {
        config.playMode = MenuTunesConfig.PlayMode.SINGLE;
        config.enabledTracks = new ArrayList<>(List.of("a:one", "a:two"));
        config.selectedTrack = "a:two";
        assertEquals(List.of("a:two", "a:two"), picks(2));
        // A selection that is not enabled falls back to the first enabled track, a:one.
        config.selectedTrack = "a:gone";
        assertEquals(List.of("a:one"), picks(1));
    }

    @Test
    void pickWaitsForTheLastTrackButSkipAndImmediatePlayDoNot() {
        config.enabledTracks = new ArrayList<>(List.of("menutunes:mutation", "a:one"));
        assertNotNull(MusicPicker.pick(config));
        // Without clear, a second pick returns null.
        assertNull(MusicPicker.pick(config));

        // skipToNext lets exactly one more pick through.
        MusicPicker.skipToNext(config);
        assertNotNull(MusicPicker.pick(config));
        assertNull(MusicPicker.pick(config));

        config.selectedTrack = "a:one";
        // An immediate-play request also lets a pick through, and in RANDOM mode it returns the
        // selected track.
        MusicPicker.requestImmediatePlay();
        assertEquals("a:one", MusicPicker.pick(config).toString());
    }
}
