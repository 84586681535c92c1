/*
 * Decides which track id plays next and keeps a separate now-playing display state. pick enforces
 * a wait until the current track (plus 3 s) has ended. It then chooses by a forced selection, a
 * shuffle bag (RANDOM), a fixed order (SEQUENTIAL) or the selected track (SINGLE). The display
 * state can be scheduled for a future start time; the getters promote it lazily once that time is
 * reached. One-shot flags are raised here and read-and-reset by the consume methods. Most fields
 * are volatile, while the shuffle bag, its hash and hasEverPlayed are plain fields with no
 * locking.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2960;

public class MusicPicker {
    private static final Random RANDOM = new Random();
    /**
     * lastPicked and lastPickTime drive the wait in pick; a lastPickTime of 0 disables the wait.
     */
    private static volatile class_2960 lastPicked = null;
    private static volatile class_2960 displayPicked = null;
    private static volatile int displayDurationSec = 0;
    private static volatile long displayStartTime = 0;
    /**
     * A track scheduled to start later; promotePendingDisplay copies these values into the display
     * fields once the clock passes pendingDisplayStartTime.
     */
    private static volatile class_2960 pendingDisplayPicked = null;
    private static volatile int pendingDisplayDurationSec = 0;
    private static volatile long pendingDisplayStartTime = 0;
    private static volatile long lastPickTime = 0;
    private static volatile boolean forceImmediatePlay = false;
    private static volatile boolean immediateNext = false;
    private static volatile boolean bagJustRefilled = false;
    private static volatile boolean justPicked = false;
    /**
     * Ids left in the current RANDOM round, drawn from the end; shuffleBagHash is the hashCode of
     * the enabled list the bag was filled from, so any change to that list forces a refill.
     */
    private static final List<String> shuffleBag = new ArrayList<>();
    private static int shuffleBagHash = 0;
    /**
     * Set on the first successful pick and never reset, so initialPick is raised at most once.
     */
    private static boolean hasEverPlayed = false;
    /**
     * Not touched by clear, so sequential order continues across skips; only resetSequential drops
     * it.
     */
    private static volatile String lastSequentialId = null;
    private static volatile boolean initialPick = false;

    public static void setLastPicked(class_2960 id) {
        // A null id acts as a stop and wipes all pick and display state.
        if (id == null) {
            clear();
            return;
        }
        lastPicked = id;
        lastPickTime = System.currentTimeMillis();
        int sec = BuiltinTracks.getTrackDurationSec(id.toString());
        // Ids that are not built-in keep the duration already on display, such as one set by
        // FileMusicPlayer, or else get 300 s.
        if (sec <= 0) {
            sec = displayDurationSec > 0 ? displayDurationSec : 300;
        }
        setDisplayNow(id, sec, lastPickTime);
    }

    public static void clear() {
        lastPicked = null;
        displayPicked = null;
        displayDurationSec = 0;
        displayStartTime = 0L;
        pendingDisplayPicked = null;
        pendingDisplayDurationSec = 0;
        pendingDisplayStartTime = 0L;
        lastPickTime = 0;
    }

    public static void resetSequential() {
        lastSequentialId = null;
    }

    public static class_2960 getLastPicked() { return lastPicked; }

    public static class_2960 getDisplayPicked() {
        // Promoting inside each getter lets a scheduled track appear once its start time passes,
        // with no separate timer.
        promotePendingDisplay();
        return displayPicked;
    }

    public static int getDisplayDurationSec() {
        promotePendingDisplay();
        return displayDurationSec > 0 ? displayDurationSec : 300;
    }

    public static long getDisplayStartTime() {
        promotePendingDisplay();
        return displayStartTime;
    }

    public static void setDisplayDurationSec(int sec) {
        if (sec <= 0) return;
        promotePendingDisplay();
        // The duration goes to the shown track if there is one, otherwise to the pending one.
        // Failing both, it is stored alone, where setLastPicked later reuses it as a fallback.
        if (displayPicked != null) {
            displayDurationSec = sec;
        } else if (pendingDisplayPicked != null) {
            pendingDisplayDurationSec = sec;
        } else {
            displayDurationSec = sec;
        }
    }

    public static long getLastPickTime() { return lastPickTime; }

    public static void scheduleDisplay(class_2960 id, long startTimeMs) {
        if (id == null) return;
        int sec = getTrackDurationSec(id.toString());
        // Start times now or in the past show at once. A future start replaces any pending
        // schedule.
        if (startTimeMs <= System.currentTimeMillis()) {
            setDisplayNow(id, sec, startTimeMs);
        } else {
            pendingDisplayPicked = id;
            pendingDisplayDurationSec = sec;
            pendingDisplayStartTime = startTimeMs;
        }
    }

    public static int getTrackDurationSec(String id) {
        int sec = BuiltinTracks.getTrackDurationSec(id);
        // Tracks unknown to BuiltinTracks are assumed to run 300 s.
        return sec > 0 ? sec : 300;
    }

    public static void requestImmediatePlay() {
        forceImmediatePlay = true;
        // Clearing zeroes lastPickTime, so the next pick skips the wait.
        clear();
    }

    public static boolean consumeForceImmediate() {
        // Each consume method returns the flag once and resets it, so a second call returns false
        // until the flag is raised again.
        boolean v = forceImmediatePlay;
        forceImmediatePlay = false;
        return v;
    }

    public static boolean consumeImmediateNext() {
        boolean v = immediateNext;
        immediateNext = false;
        return v;
    }

    public static boolean hasForceImmediate() {
        return forceImmediatePlay;
    }

    public static boolean hasImmediateNext() {
        return immediateNext;
    }

    public static boolean consumeBagRefilled() {
        boolean v = bagJustRefilled;
        bagJustRefilled = false;
        return v;
    }

    public static boolean consumeJustPicked() {
        boolean v = justPicked;
        justPicked = false;
        return v;
    }

    public static boolean consumeInitial() {
        boolean v = initialPick;
        initialPick = false;
        return v;
    }

    public static void resetShuffleBag() {
        shuffleBag.clear();
        // An empty bag with hash 0 makes the next RANDOM pick refill.
        shuffleBagHash = 0;
        bagJustRefilled = false;
    }

    public static int getShuffleBagRemaining() {
        return shuffleBag.size();
    }

    public static void skipToNext(MenuTunesConfig c) {
        clear();
        // In SINGLE mode a skip replays the selected track by forcing it; other modes raise
        // immediateNext. Both paths clear state, so pick does not wait.
        if (c != null && c.playMode == MenuTunesConfig.PlayMode.SINGLE) {
            forceImmediatePlay = true;
        } else {
            immediateNext = true;
        }
    }

    public static class_2960 pick(MenuTunesConfig config) {
        if (config == null || !config.enabled) return null;
        List<String> available = config.enabledTracks;
        if (available == null || available.isEmpty()) return null;

        // While a track is current, pick returns null until it may be replaced.
        if (lastPicked != null && lastPickTime > 0) {
            if (!available.contains(lastPicked.toString())) {
                // The current track has been disabled, so state is dropped and a new track is
                // chosen right away.
                clear();
            } else if (isDynamicResourceTrack(config, lastPicked.toString())) {
                // Resource-pack tracks have no known length, so pick never replaces one by itself;
                // only a clear (from skipToNext, requestImmediatePlay or setLastPicked(null)) lets
                // it continue.
                return null;
            } else {
                // Wait until the current track (plus a short gap) has finished
                long elapsed = System.currentTimeMillis() - lastPickTime;
                int durSec = getTrackDurationSec(lastPicked.toString());
                // For a 180 s track the next pick is allowed once 183,000 ms have elapsed.
                if (elapsed < (durSec + 3) * 1000L) return null;
                clear();
            }
        }

        final boolean isFirst = !hasEverPlayed;
        final String chosen;
        // forceImmediatePlay is not reset here; consumeForceImmediate does that.
        if (forceImmediatePlay) {
            String sel = config.selectedTrack;
            if (sel != null && !sel.isEmpty() && available.contains(sel)) {
                chosen = sel;
            } else {
                chosen = available.get(0);
            }
            // Removing the forced track from the bag keeps it from coming up again in the current
            // RANDOM round.
            shuffleBag.remove(chosen);
        } else switch (config.playMode) {
            case RANDOM -> {
                int hash = available.hashCode();
                // With three enabled ids, the bag is filled with all three in shuffled order;
                // three picks drain it and the fourth refills it, so the last id of one round can
                // also open the next.
                if (shuffleBag.isEmpty() || hash != shuffleBagHash) {
                    shuffleBag.clear();
                    shuffleBag.addAll(available);
                    Collections.shuffle(shuffleBag, RANDOM);
                    shuffleBagHash = hash;
                    bagJustRefilled = true;
                }
                chosen = shuffleBag.remove(shuffleBag.size() - 1);
            }
            case SEQUENTIAL -> {
                // Order is built-in tracks in their declared order, then custom tracks in config
                // order, then any remaining enabled ids in list order.
                List<String> ordered = new ArrayList<>();
                for (BuiltinTracks.TrackInfo t : BuiltinTracks.ALL_TRACKS) {
                    if (available.contains(t.id)) ordered.add(t.id);
                }
                for (MenuTunesConfig.CustomTrack ct : config.customTracks) {
                    if (available.contains(ct.id)) ordered.add(ct.id);
                }
                for (String id : available) {
                    if (!ordered.contains(id)) ordered.add(id);
                }
                if (ordered.isEmpty()) {
                    chosen = available.get(0);
                    lastSequentialId = chosen;
                } else {
                    int idx = 0;
                    // The track after the last one played is chosen, wrapping around: with [a, b,
                    // c] and last c, idx = (2 + 1) % 3 = 0, giving a. An unknown or missing last
                    // id starts at index 0.
                    if (lastSequentialId != null) {
                        int found = ordered.indexOf(lastSequentialId);
                        if (found >= 0) {
                            idx = (found + 1) % ordered.size();
                        }
                    }
                    chosen = ordered.get(idx);
                    lastSequentialId = chosen;
                }
            }
            case SINGLE -> {
                String sel = config.selectedTrack;
                // A missing, empty or disabled selection falls back to the first enabled id.
                if (sel == null || sel.isEmpty() || !available.contains(sel)) {
                    sel = available.get(0);
                }
                chosen = sel;
            }
            default -> {
                chosen = null;
            }
        }

        class_2960 result = chosen != null ? class_2960.method_12829(chosen) : null;
        // Only a successful pick records the time and raises justPicked, and initialPick is raised
        // only on the first one ever.
        if (result != null) {
            lastPicked = result;
            lastPickTime = System.currentTimeMillis();
            justPicked = true;
            if (isFirst) initialPick = true;
            hasEverPlayed = true;
        }
        return result;
    }

    private static void setDisplayNow(class_2960 id, int durationSec, long startTimeMs) {
        displayPicked = id;
        // Non-positive durations are stored as 300. Setting a track directly also cancels any
        // pending schedule.
        displayDurationSec = durationSec > 0 ? durationSec : 300;
        displayStartTime = startTimeMs;
        pendingDisplayPicked = null;
        pendingDisplayDurationSec = 0;
        pendingDisplayStartTime = 0L;
    }

    private static void promotePendingDisplay() {
        if (pendingDisplayPicked == null) return;
        if (System.currentTimeMillis() < pendingDisplayStartTime) return;
        setDisplayNow(pendingDisplayPicked, pendingDisplayDurationSec, pendingDisplayStartTime);
    }

    private static boolean isDynamicResourceTrack(MenuTunesConfig config, String id) {
        // A track counts as dynamic when its id appears in config.resourcePackTracks.
        if (config == null || config.resourcePackTracks == null || id == null) return false;
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track != null && id.equals(track.id)) return true;
        }
        return false;
    }
}
