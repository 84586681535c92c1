package com.example.menutunes;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MenuTunesClientMod implements ClientModInitializer {
    /**
     * Runs the resource pack sync once at client start; later calls are throttled to one every two
     * seconds.
     */
    @Override
    public void onInitializeClient() {
        ResourcePackTrackSync.ensureSynced();
    }
}
