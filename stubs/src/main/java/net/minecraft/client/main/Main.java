package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Stand-in for Minecraft's main: starts the client for --gameDir (else the working directory) on
 * its title screen with the mods loaded, and ticks it 20 times a second. Lines on stdin do what a
 * player does: join, disconnect, unfocus, focus; quit, or the end of stdin, closes the client.
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        int at = List.of(args).indexOf("--gameDir");
        class_310 client = start(Path.of(at >= 0 && at + 1 < args.length ? args[at + 1] : ""));
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // Reading commands from stdin is this stub's own; Minecraft's main takes no such input.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line.trim());
            } catch (IOException ignored) {
            }
            commands.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String command; (command = commands.poll()) != null; ) {
                switch (command) {
                    case "quit" -> {
                        client.close();
                        System.exit(0);
                    }
                    case "join" -> client.joinWorld();
                    case "disconnect" -> client.method_18099();
                    case "unfocus" -> client.method_22683().setFocused(false);
                    case "focus" -> client.method_22683().setFocused(true);
                    default -> System.out.println("Unknown command: " + command);
                }
            }
            client.method_1574();
            Thread.sleep(50L);
        }
    }

    /** Starts the client on its title screen, with the mods' entrypoints called. */
    public static class_310 start(Path gameDir) {
        FabricLoader.getInstance().setGameDir(gameDir);
        return new class_310(FabricLoader.getInstance().getGameDir());
    }
}
