package com.example.menutunes;

import java.util.ArrayList;
import java.util.List;

/**
 * The four vanilla menu songs, each a sound event of the mod's own (assets/menutunes/sounds.json)
 * so that each can be picked alone. The list order is the SEQUENTIAL order.
 */
public final class BuiltinTracks {
    public static final class TrackInfo {
        public final String id;
        public final int durationSec;

        TrackInfo(String id, int durationSec) {
            this.id = id;
            this.durationSec = durationSec;
        }
    }

    /**
     * Ids must match the sound events in the mod's sounds.json; this order is also the order of
     * the default enabled list.
     */
    public static final List<TrackInfo> ALL_TRACKS = List.of(
            new TrackInfo("menutunes:mutation", 185),       // minecraft:music/menu/menu1
            new TrackInfo("menutunes:moog_city_2", 180),    // menu2
            new TrackInfo("menutunes:beginning_2", 176),    // menu3
            new TrackInfo("menutunes:floating_trees", 244)  // menu4
    );

    private BuiltinTracks() {}

    /** All built-in tracks are enabled on first start. */
    public static List<String> getDefaultEnabled() {
        // A fresh mutable list on each call, so a caller can edit its copy without touching
        // ALL_TRACKS.
        List<String> ids = new ArrayList<>();
        for (TrackInfo t : ALL_TRACKS) ids.add(t.id);
        return ids;
    }

    /** The track's length in seconds; 0 when the id is not a built-in track. */
    public static int getTrackDurationSec(String id) {
        for (TrackInfo t : ALL_TRACKS) {
            if (t.id.equals(id)) return t.durationSec;
        }
        return 0;
    }
}
