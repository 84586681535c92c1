/*
 * Keeps the config's resource-pack track list in step with whether a loaded resource pack replaces
 * the vanilla menu music. ensureSynced runs at most once every 2 s. It looks up the pack name
 * through reflection on the client's method_1478 result, first checking sounds.json for a
 * non-empty music.menu sound list and then probing four menu OGG paths. When the result disagrees
 * with the config, syncConfig rewrites resourcePackTracks, enabledTracks and selectedTrack and
 * saves the config. The other public methods map dynamic track ids to display names and sound
 * event ids, and lastSyncAt and missCount carry state between calls.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ResourcePackTrackSync {
    /**
     * The single synthetic track id that stands for a pack's menu music, played through the
     * minecraft:music.menu event.
     */
    private static final String MENU_TRACK_ID = "menutunes:rp/minecraft_music_menu";
    private static final String MENU_SOUND_EVENT_ID = "minecraft:music.menu";
    /**
     * lastSyncAt throttles ensureSynced, and missCount counts consecutive failed lookups while a
     * menu pack is tracked.
     */
    private static long lastSyncAt = 0L;
    private static boolean lastMenuOverridden = false;
    private static int missCount = 0;

    private ResourcePackTrackSync() {}

    public static void ensureSynced() {
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        class_310 client = class_310.method_1551();
        if (config == null || client == null) return;

        long now = System.currentTimeMillis();
        // A call within 2000 ms of the last check does nothing; for example, a call at 1500 ms
        // after a check at 0 returns here.
        if (now - lastSyncAt < 2000L) return;

        String sourcePackName = findMenuMusicSourcePack(client);
        boolean menuOverridden = sourcePackName != null;
        // Tolerate a few failed lookups before dropping an already tracked menu pack
        if (menuOverridden || !hasTrackedMenuPack(config) || missCount >= 3) {
            // missCount is reset only when the lookup succeeds.
            missCount = menuOverridden ? 0 : missCount;
            // Checking isSynced first avoids rewriting and saving the config when nothing differs.
            if (isSynced(config, sourcePackName)) {
                lastMenuOverridden = menuOverridden;
                lastSyncAt = now;
                return;
            }
            lastMenuOverridden = menuOverridden;
            lastSyncAt = now;
            syncConfig(config, sourcePackName);
        } else {
            missCount++;
            lastSyncAt = now;
        }
    }

    public static List<String> getDynamicTrackIds(MenuTunesConfig config) {
        // The LinkedHashSet keeps first-seen order and drops duplicates, listing pack tracks
        // before the extra ids.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && track.id != null && !track.id.isEmpty()) {
                    ids.add(track.id);
                }
            }
        }
        if (config.extraResourceTrackIds != null) {
            for (String id : config.extraResourceTrackIds) {
                if (id != null && !id.isEmpty()) ids.add(id);
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Returns null for ids that are not pack tracks; id must be non-null because it is
     * dereferenced.
     */
    public static String getDisplayName(MenuTunesConfig config, String id) {
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && id.equals(track.id)) {
                    return track.displayName;
                }
            }
        }
        return null;
    }

    /**
     * Ordinary ids pass through unchanged; pack tracks map to their stored sound event when one is
     * set.
     */
    public static String resolveSoundEventId(MenuTunesConfig config, String id) {
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && id.equals(track.id)) {
                    if (track.soundEventId != null && !track.soundEventId.isEmpty()) {
                        return track.soundEventId;
                    }
                }
            }
        }
        return id;
    }

    private static boolean isSynced(MenuTunesConfig config, String sourcePackName) {
        if (sourcePackName == null) {
            // With no pack found, the config is synced only if no pack tracks remain and the menu
            // id is neither selected nor enabled.
            return (config.resourcePackTracks == null || config.resourcePackTracks.isEmpty())
                    && (config.selectedTrack == null || !MENU_TRACK_ID.equals(config.selectedTrack))
                    && (config.enabledTracks == null || !config.enabledTracks.contains(MENU_TRACK_ID));
        }
        // With a pack found, the config is synced only if it holds exactly one pack track: the
        // menu track, with the same event, the same pack name, and enabled.
        if (config.resourcePackTracks == null || config.resourcePackTracks.size() != 1) return false;
        MenuTunesConfig.ResourcePackTrack track = config.resourcePackTracks.get(0);
        return track != null
                && MENU_TRACK_ID.equals(track.id)
                && MENU_SOUND_EVENT_ID.equals(track.soundEventId)
                && Objects.equals(sourcePackName, track.sourcePackId)
                && config.enabledTracks != null
                && config.enabledTracks.contains(MENU_TRACK_ID);
    }

    private static boolean hasTrackedMenuPack(MenuTunesConfig config) {
        if (config == null || config.resourcePackTracks == null) return false;
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track != null && MENU_TRACK_ID.equals(track.id)) return true;
        }
        return false;
    }

    private static void syncConfig(MenuTunesConfig config, String sourcePackName) {
        // discovered holds the tracks that should exist afterwards: the menu track when a pack was
        // found, otherwise nothing.
        Map<String, MenuTunesConfig.ResourcePackTrack> discovered = new LinkedHashMap<>();
        if (sourcePackName != null) {
            // The display name embeds the pack name, so a pack named MyPack gives "[MyPack] Menu
            // Music".
            MenuTunesConfig.ResourcePackTrack menuTrack = new MenuTunesConfig.ResourcePackTrack(
                    MENU_TRACK_ID,
                    "[" + sourcePackName + "] Menu Music",
                    MENU_SOUND_EVENT_ID,
                    sourcePackName,
                    true
            );
            discovered.put(MENU_TRACK_ID, menuTrack);
        }

        Set<String> oldIds = new LinkedHashSet<>();
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && track.id != null) oldIds.add(track.id);
            }
        }
        Set<String> newIds = discovered.keySet();

        // The old list is replaced outright, not merged.
        config.resourcePackTracks = new ArrayList<>(discovered.values());
        // Only ids that were not tracked before are auto-enabled, so a previously tracked id that
        // is disabled stays disabled.
        for (String id : newIds) {
            if (!oldIds.contains(id) && !config.enabledTracks.contains(id)) {
                config.enabledTracks.add(id);
            }
        }
        // Ids that were tracked but no longer exist are removed from enabledTracks, and a
        // selection pointing at one is cleared; enabledTracks and selectedTrack must be non-null
        // here.
        config.enabledTracks.removeIf(id -> oldIds.contains(id) && !newIds.contains(id));
        if (!config.selectedTrack.isEmpty()
                && oldIds.contains(config.selectedTrack)
                && !newIds.contains(config.selectedTrack)) {
            config.selectedTrack = "";
        }
        config.save();
    }

    private static String findMenuMusicSourcePack(class_310 client) {
        try {
            Object resourceManager = client.method_1478();
            // method_14486 is resolved by name on the resource manager's runtime class; its result
            // may be an Optional or the resource itself, and both forms are handled.
            Method getResource = resourceManager.getClass().getMethod("method_14486", class_2960.class);
            // A match in sounds.json takes precedence over the file probes below.
            String soundsJsonPack = findMenuEventPack(getResource, resourceManager, new class_2960("minecraft", "sounds.json"));
            if (soundsJsonPack != null) return soundsJsonPack;

            // Fallback: the first probed OGG whose resource reports a non-default pack name wins.
            class_2960[] probes = new class_2960[] {
                    new class_2960("minecraft", "sounds/music/menu/menu1.ogg"),
                    new class_2960("minecraft", "sounds/music/menu/menu2.ogg"),
                    new class_2960("minecraft", "sounds/music/menu/menu3.ogg"),
                    new class_2960("minecraft", "sounds/music/menu/menu4.ogg")
            };
            for (class_2960 id : probes) {
                Object result = getResource.invoke(resourceManager, id);
                if (result == null) continue;
                Object resource = result instanceof Optional<?> optional ? optional.orElse(null) : result;
                if (resource == null) continue;
                String pack = extractPackName(resource);
                if (pack != null) return pack;
            }
            return null;
        } catch (Exception e) {
            // Any reflection or lookup failure counts as no override.
            return null;
        }
    }

    private static String extractPackName(Object resource) {
        // Three accessor names are tried in order. The first trimmed name that is not blank,
        // "vanilla" or "Default" is returned, so " MyPack " gives "MyPack".
        for (String methodName : new String[] {"method_14480", "getResourcePackName", "getPackName"}) {
            try {
                Method m = resource.getClass().getMethod(methodName);
                Object value = m.invoke(resource);
                if (value instanceof String pack) {
                    String normalized = pack.trim();
                    if (!normalized.isEmpty()
                            && !normalized.equals("vanilla")
                            && !normalized.equals("Default")) {
                        return normalized;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static String findMenuEventPack(Method getResource, Object resourceManager, class_2960 soundsJsonId) {
        try {
            Object result = getResource.invoke(resourceManager, soundsJsonId);
            if (result == null) return null;
            Object resource = result instanceof Optional<?> optional ? optional.orElse(null) : result;
            if (resource == null) return null;
            String pack = extractPackName(resource);
            // A default-pack sounds.json is rejected before its contents are read.
            if (pack == null) return null;

            Method getInputStream = resource.getClass().getMethod("method_14482");
            // The stream comes from method_14482 and both it and the reader are closed by
            // try-with-resources; the reader uses the platform default charset.
            try (InputStream stream = (InputStream) getInputStream.invoke(resource);
                 InputStreamReader reader = new InputStreamReader(stream)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (!root.isJsonObject()) return null;
                JsonObject object = root.getAsJsonObject();
                // Each shape check returns null, so a pack whose sounds.json lacks music.menu or
                // has an empty sounds array does not count as overriding the menu music.
                if (!object.has("music.menu")) return null;
                JsonElement menu = object.get("music.menu");
                if (!menu.isJsonObject()) return null;
                JsonObject menuObject = menu.getAsJsonObject();
                if (!menuObject.has("sounds") || !menuObject.get("sounds").isJsonArray()) return null;
                if (menuObject.getAsJsonArray("sounds").isEmpty()) return null;
                return pack;
            }
        } catch (Exception ignored) {
            return null;
        }
    }
}
