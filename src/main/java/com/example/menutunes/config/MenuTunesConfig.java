/*
 * Holds the MenuTunes settings as one shared instance that is stored as JSON in the Fabric config
 * directory. load() reads the file through Gson, or falls back to a default object when the file
 * is missing, unreadable or empty. On first use it replaces the enabled list with the built-in
 * defaults and sets a flag so this happens only once. validate() clamps numbers and drops null or
 * empty entries, and save() runs it before every write.
 */
package com.example.menutunes.config;

import com.example.menutunes.BuiltinTracks;
import com.example.menutunes.MenuTunesLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * MenuTunes 本地配置持久化。
 *
 * <p>存储在配置目录下的 {@code menutunes.json}，包含：播放模式、音量、
 * 间隔时间、已启用的曲目列表、自定义文件曲目、资源包曲目及额外发现曲目 ID 等。
 * 通过 Gson 序列化/反序列化，{@link #load()} 读取，{@link #save()} 写回。</p>
 */
public class MenuTunesConfig {

    /**
     * Pretty printing writes indented JSON, and the same instance is used by both load() and
     * save().
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // 延迟解析配置路径，首次使用时才调用 getConfigDir()
    private static Path CONFIG_PATH;

    /**
     * The path is resolved on the first call and cached, so later calls return the same Path
     * without asking FabricLoader again.
     */
    private static Path getConfigPath() {
        if (CONFIG_PATH == null) {
            CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("menutunes.json");
        }
        return CONFIG_PATH;
    }
    /**
     * Stays null until load() runs, so getInstance() returns null before then, which
     * MenuMusicMixin checks for.
     */
    private static MenuTunesConfig INSTANCE;

    public enum PlayMode {
        RANDOM,     // 随机播放
        SEQUENTIAL, // 顺序播放
        SINGLE      // 单曲播放
    }

    /**
     * The id is matched against enabledTracks and picked ids, and a non-empty filePath sends the
     * track to FileMusicPlayer instead of the vanilla sound path.
     */
    public static class CustomTrack {
        public String id;
        public String displayName;
        public String filePath;

        /**
         * Gson uses this no-arg constructor when it reads entries from JSON, and the two-argument
         * constructor leaves filePath null.
         */
        public CustomTrack() {}

        public CustomTrack(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public CustomTrack(String id, String displayName, String filePath) {
            this.id = id;
            this.displayName = displayName;
            this.filePath = filePath;
        }
    }

    /**
     * validate() discards any entry whose id or soundEventId is null or empty.
     */
    public static class ResourcePackTrack {
        public String id;
        public String displayName;
        public String soundEventId;
        public String sourcePackId;   // 来源资源包 ID
        public boolean autoDiscovered; // true = 自动发现

        public ResourcePackTrack() {}

        public ResourcePackTrack(String id, String displayName, String soundEventId, String sourcePackId, boolean autoDiscovered) {
            this.id = id;
            this.displayName = displayName;
            this.soundEventId = soundEventId;
            this.sourcePackId = sourcePackId;
            this.autoDiscovered = autoDiscovered;
        }
    }

    /**
     * Gson builds the object through the implicit no-arg constructor, so these initializers act as
     * defaults for keys missing from the JSON.
     */
    public boolean enabled = true;
    public PlayMode playMode = PlayMode.RANDOM;
    /**
     * Percentage from 0 to 100, enforced by validate(); MenuMusicMixin divides it by 100, so the
     * default 80 becomes a gain of 0.8.
     */
    public int volume = 80;
    /**
     * Seconds between tracks, from 1 to 600; at the default of 10 it becomes 200 ticks in
     * MenuMusicMixin.
     */
    public int gapSec = 10;
    public int currentIndex = 0;
    public String selectedTrack = "";
    public List<String> enabledTracks = new ArrayList<>();
    public List<CustomTrack> customTracks = new ArrayList<>();
    public List<ResourcePackTrack> resourcePackTracks = new ArrayList<>();
    public List<String> extraResourceTrackIds = new ArrayList<>();
    /**
     * Persisted so the reset of enabledTracks in load() runs only on the first load that finds
     * this flag false.
     */
    public boolean defaultTracksMigrated = false;

    public static MenuTunesConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before getInstance() returns a usable object; every path ends with a non-null,
     * validated INSTANCE that has been written back to disk.
     */
    public static void load() {
        Path path = getConfigPath();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                INSTANCE = GSON.fromJson(reader, MenuTunesConfig.class);
            } catch (Exception e) {
                MenuTunesLog.error("Failed to load config", e);
                INSTANCE = new MenuTunesConfig();
            }
        } else {
            INSTANCE = new MenuTunesConfig();
        }
        // 空文件时 Gson 返回 null
        if (INSTANCE == null) INSTANCE = new MenuTunesConfig();
        // 首次启动或升级：重置启用列表为默认值
        if (!INSTANCE.defaultTracksMigrated) {
            // Copying into a new ArrayList means later removeIf calls and edits act on the
            // config's own list and not on the one that was returned.
            INSTANCE.enabledTracks = new ArrayList<>(BuiltinTracks.getDefaultEnabled());
            INSTANCE.defaultTracksMigrated = true;
        }
        INSTANCE.validate();
        // Writes back the normalized values and the migration flag, so a file that was missing,
        // broken or partial is replaced with a complete one.
        INSTANCE.save();
    }

    /**
     * Validates before writing, so out-of-range values never reach the file; an IOException is
     * logged and not rethrown, and createDirectories handles a config directory that does not
     * exist yet.
     */
    public void save() {
        validate();
        Path path = getConfigPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            MenuTunesLog.error("Failed to save config", e);
        }
    }

    /**
     * Replaces null lists and mode with defaults, then clamps numbers: volume 150 becomes 100,
     * gapSec 0 becomes 1, gapSec 900 becomes 600, and currentIndex -3 becomes 0. currentIndex has
     * no upper bound here.
     */
    public void validate() {
        if (enabledTracks == null) enabledTracks = new ArrayList<>();
        if (customTracks == null) customTracks = new ArrayList<>();
        if (resourcePackTracks == null) resourcePackTracks = new ArrayList<>();
        if (extraResourceTrackIds == null) extraResourceTrackIds = new ArrayList<>();
        if (playMode == null) playMode = PlayMode.RANDOM;
        if (volume < 0) volume = 0;
        if (volume > 100) volume = 100;
        if (gapSec < 1) gapSec = 1;
        if (gapSec > 600) gapSec = 600;
        if (currentIndex < 0) currentIndex = 0;
        if (selectedTrack == null) selectedTrack = "";
        enabledTracks.removeIf(id -> id == null || id.isEmpty());
        customTracks.removeIf(ct -> ct == null || ct.id == null || ct.id.isEmpty());
        // A resource pack track needs both an id and a sound event id, because MenuMusicMixin
        // resolves playback through the sound event.
        resourcePackTracks.removeIf(track -> track == null || track.id == null || track.id.isEmpty() || track.soundEventId == null || track.soundEventId.isEmpty());
        extraResourceTrackIds.removeIf(id -> id == null || id.isEmpty());
    }
}
