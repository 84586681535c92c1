/*
 * Injects at the head of two class_310 methods to stop menu playback around world changes.
 * method_1574 compares field_1724 with the static wasInWorld and acts only on the tick where it
 * becomes non-null. method_18099 always stops playback, clears MusicPicker, requests immediate
 * play and resets the flag.
 */
package com.example.menutunes.mixin;

import com.example.menutunes.FileMusicPlayer;
import com.example.menutunes.MusicPicker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 进入/退出存档时中断播放。
 *
 * <p>在客户端 tick 中检测世界状态变化：进入世界时停止播放、清空选歌器并停止音乐管理器；
 * 断开连接时停止播放、停止音乐管理器、清空选歌器并请求立即播放菜单音乐。</p>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class LevelChangeMixin {

    /**
     * Static, so the previous state is shared by every instance of the mixin target.
     */
    private static boolean wasInWorld = false;

    @Inject(method = "method_1574", at = @At("HEAD"))
    private void onClientTick(CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        boolean inWorld = client.field_1724 != null;
        // Fires once per entry, on the false-to-true edge; later ticks while field_1724 stays
        // non-null do nothing.
        if (inWorld && !wasInWorld) {
            FileMusicPlayer.stop();
            MusicPicker.clear();
            client.method_1538().method_4859();
        }
        wasInWorld = inWorld;
    }

    @Inject(method = "method_18099", at = @At("HEAD"))
    private void onDisconnect(CallbackInfo ci) {
        FileMusicPlayer.stop();
        class_310 client = (class_310) (Object) this;
        client.method_1538().method_4859();
        MusicPicker.clear();
        MusicPicker.requestImmediatePlay();
        // Resetting here lets the next entry be detected even if no tick sees field_1724 as null
        // in between.
        wasInWorld = false;
    }
}
