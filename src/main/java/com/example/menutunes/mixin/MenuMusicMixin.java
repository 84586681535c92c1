/*
 * Runs at the head of every class_1142.method_18669 call and decides whether the original method
 * runs or is cancelled. It first drives FileMusicPlayer, then returns early unless field_1724 is
 * null, field_1755 is non-null and method_18506() is null. It also needs a loaded, enabled config
 * with enabled tracks. Waiting for the current track uses MusicPicker's last pick together with
 * its force and immediate flags. A track with a file path plays through FileMusicPlayer while a
 * silence placeholder goes to method_4858. Any other track is resolved to a registry entry and
 * wrapped in a class_5195.
 */
package com.example.menutunes.mixin;

import com.example.menutunes.FileMusicPlayer;
import com.example.menutunes.MenuTunesLog;
import com.example.menutunes.MusicPicker;
import com.example.menutunes.ResourcePackTrackSync;
import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1142;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_5195;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 菜单音乐调度核心。
 *
 * <p>通过 Mixin 注入 {@link class_1142} 的 {@code method_18669}（每 tick 调用），拦截原版菜单音乐以便自定义播放。</p>
 *
 * <p>核心流程如下：</p>
 * <ol>
 *   <li>委托 {@link FileMusicPlayer#tick(class_310)} 驱动文件播放</li>
 *   <li>若玩家已进入世界则停止文件播放并清空选歌器</li>
 *   <li>若没有打开界面或存在覆盖层则跳过</li>
 *   <li>若上一首尚未播完则取消原版音乐 tick</li>
 *   <li>从 {@link MusicPicker#pick(MenuTunesConfig)} 选取下一首歌</li>
 *   <li>找到匹配的 {@link MenuTunesConfig.CustomTrack} 且存在文件路径 → 由 {@link FileMusicPlayer} 播放，
 *       并向原版音乐管理器提交无声占位</li>
 *   <li>否则将解析出的声音事件包装为 {@link class_5195} 交给原版音乐管理器播放</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1142.class)
public class MenuMusicMixin {

    @Shadow @Final private class_310 field_5575;
    /**
     * Checked through method_1483().method_4877 to decide whether a resource pack track is still
     * going.
     */
    @Shadow private class_1113 field_5574;

    @Inject(method = "method_18669", at = @At("HEAD"), cancellable = true)
    private void onTick(CallbackInfo ci) {
        // An exception thrown before ci.cancel() is logged and lets the original method run on
        // this tick.
        try {
            // 驱动文件播放
            FileMusicPlayer.tick(field_5575);

            // 进入世界后停止所有播放
            if (field_5575.field_1724 != null) {
                FileMusicPlayer.stop();
                MusicPicker.clear();
                return;
            }

            // 只在打开界面且没有覆盖层时工作
            if (field_5575.field_1755 == null || field_5575.method_18506() != null) return;

            MenuTunesConfig config = MenuTunesConfig.getInstance();
            if (config == null || !config.enabled) return;

            // Syncing runs before the empty check, so newly synced tracks can count toward
            // enabledTracks on the same tick.
            ResourcePackTrackSync.ensureSynced();
            if (config.enabledTracks == null || config.enabledTracks.isEmpty()) return;

            // 若文件播放器仍在播放，取消原版音乐 tick 避免冲突
            if (FileMusicPlayer.isPlaying()) {
                ci.cancel();
                return;
            }

            // 上一首仍启用且没有立即播放请求时，等待其播完
            class_2960 last = MusicPicker.getLastPicked();
            // Waiting applies only if the last track is still enabled and neither immediate flag
            // is set; otherwise the code goes straight to picking.
            if (last != null && config.enabledTracks.contains(last.toString())
                    && !MusicPicker.hasForceImmediate() && !MusicPicker.hasImmediateNext()) {
                // 资源包曲目：原版音乐实例仍在播放时继续等待，否则清空选歌器
                boolean isDynamic = ResourcePackTrackSync.getDisplayName(config, last.toString()) != null;
                if (isDynamic) {
                    if (field_5574 != null && field_5575.method_1483().method_4877(field_5574)) {
                        ci.cancel();
                        return;
                    }
                    MusicPicker.clear();
                } else {
                    // Timed tracks wait for their length plus 3 seconds: with a 120 s track,
                    // totalDelay is 123000 ms, so at 60000 ms elapsed the tick is cancelled.
                    long elapsed = System.currentTimeMillis() - MusicPicker.getLastPickTime();
                    int trackDurSec = MusicPicker.getTrackDurationSec(last.toString());
                    long totalDelay = (trackDurSec + 3L) * 1000L;
                    if (elapsed < totalDelay) {
                        ci.cancel();
                        return;
                    }
                }
            }

            // 选择下一首
            class_2960 eventId = MusicPicker.pick(config);
            if (eventId == null) return;

            // When consumeJustPicked is false, the method returns without cancelling, so the
            // original method runs.
            if (!MusicPicker.consumeJustPicked()) return;
            ci.cancel();

            // The || short-circuits, so once one consume call returns true the later ones are not
            // made and their flags stay set for a later tick.
            boolean isImmediate = MusicPicker.consumeForceImmediate() || MusicPicker.consumeImmediateNext()
                    || MusicPicker.consumeBagRefilled() || MusicPicker.consumeInitial();

            MenuTunesConfig.CustomTrack ct = findCustomTrack(config, eventId.toString());
            // File-backed track: the current music is stopped through method_4859 before
            // FileMusicPlayer starts.
            if (ct != null && ct.filePath != null && !ct.filePath.isEmpty()) {
                field_5575.method_1538().method_4859();
                if (isImmediate) FileMusicPlayer.stop();
                // Without the immediate stop above, a file that is still playing makes play() be
                // skipped; setLastPicked runs only when play() returns true.
                if (!FileMusicPlayer.isPlaying() && FileMusicPlayer.play(Path.of(ct.filePath), config.volume / 100f)) {
                    MusicPicker.setLastPicked(eventId);
                }

                // 向原版音乐管理器提交无声占位音乐
                Optional<class_5321<class_3414>> silenceKey =
                        class_7923.field_41172.method_29113(class_7923.field_41172.method_10223(new class_2960("menutunes", "silence")));
                if (silenceKey.isPresent()) {
                    class_6880.class_6883<class_3414> entry = class_7923.field_41172.method_40290(silenceKey.get());
                    field_5575.method_1538().method_4858(
                            new class_5195(
                                    entry,
                                    isImmediate ? 0 : 600 * 20,
                                    24000,
                                    isImmediate
                            )
                    );
                }
                return;
            }

            // Non-file path: the custom id is mapped to a sound event id, and each lookup that
            // yields null or empty ends the tick after it has already been cancelled.
            if (isImmediate) FileMusicPlayer.stop();

            class_2960 soundEventId = class_2960.method_12829(ResourcePackTrackSync.resolveSoundEventId(config, eventId.toString()));
            class_3414 se = soundEventId != null ? class_7923.field_41172.method_10223(soundEventId) : null;
            if (se == null) return;
            Optional<class_5321<class_3414>> key = class_7923.field_41172.method_29113(se);
            if (key.isEmpty()) return;
            class_6880.class_6883<class_3414> entry = class_7923.field_41172.method_40290(key.get());
            // 延迟以 tick 计（秒 × 20）
            int delay = isImmediate ? 0 : config.gapSec * 20;
            // 在延迟结束时显示新曲目信息
            MusicPicker.scheduleDisplay(eventId, System.currentTimeMillis() + delay * 50L);
            class_5195 music = new class_5195(
                    entry,
                    delay, delay, isImmediate);
            field_5575.method_1538().method_4858(music);
        } catch (Exception e) {
            MenuTunesLog.error("Menu music tick failed", e);
        }
    }

    /**
     * Linear search that returns the first entry with an equal id, so with duplicate ids the
     * earliest entry wins; null entries are skipped.
     */
    private static MenuTunesConfig.CustomTrack findCustomTrack(MenuTunesConfig config, String id) {
        if (config.customTracks == null) return null;
        for (MenuTunesConfig.CustomTrack ct : config.customTracks) {
            if (ct != null && id.equals(ct.id)) return ct;
        }
        return null;
    }

}
