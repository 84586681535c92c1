package net.minecraft;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLaunch;

/**
 * Stand-in for Minecraft's client (class_310): a window, a sound manager, the resource packs of
 * the game dir and a music tracker; it starts on the title screen, and a world can be entered and
 * left. It has no world to render: being in one is having a player.
 */
public class class_310 {
    private static class_310 instance;
    public class_746 field_1724;
    public class_437 field_1755;
    private final class_1041 window;
    private final class_1144 soundManager;
    private final class_3300 resourceManager;
    private final class_1142 musicTracker;

    public class_310(Path gameDir) {
        instance = this;
        window = new class_1041();
        soundManager = new class_1144();
        resourceManager = new class_3300(gameDir.resolve("resourcepacks"));
        musicTracker = new class_1142(this);
        FabricLaunch.invokeClientEntrypoints();
        field_1755 = new class_442();
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** No overlay: resources never reload here. */
    public class_4071 method_18506() {
        return null;
    }

    public class_1142 method_1538() {
        return musicTracker;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public void method_1574() {
        // Only the music tracker ticks here; Minecraft's tick also runs screens, the world and
        // sounds.
        musicTracker.method_18669();
    }

    public void joinWorld() {
        field_1724 = new class_746();
        field_1755 = null;
    }

    public void method_18099() {
        field_1724 = null;
        field_1755 = new class_442();
    }

    public void close() {
        musicTracker.method_4859();
        soundManager.close();
        window.close();
    }
}
