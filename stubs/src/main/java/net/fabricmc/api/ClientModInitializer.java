package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint type: a mod's "client" entrypoint, called once
 * while the client starts.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
