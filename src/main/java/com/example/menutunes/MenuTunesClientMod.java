/*
 * Client entry point: it loads the config, registers a sound event for each built-in track and for
 * menutunes:silence, then runs the first resource-pack sync, which reads the config that was just
 * loaded.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class MenuTunesClientMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MenuTunesConfig.load();
        // The built-in tracks and the silent placeholder are sound events of the mod's own.
        for (BuiltinTracks.TrackInfo track : BuiltinTracks.ALL_TRACKS) registerSound(track.id);
        registerSound("menutunes:silence");
        ResourcePackTrackSync.ensureSynced();
    }

    /**
     * Parses the id with method_12829 and registers a sound event under that same key in
     * class_7923.field_41172.
     */
    private static void registerSound(String id) {
        class_2960 key = class_2960.method_12829(id);
        class_2378.method_10230(class_7923.field_41172, key, class_3414.method_47908(key));
    }
}
