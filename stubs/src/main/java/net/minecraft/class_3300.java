package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's ResourceManager (class_3300): serves assets/<namespace>/<path> from the
 * pack folders in <game dir>/resourcepacks, each folder a pack named after it. The folders are read
 * at each call, so a pack put in or taken out is seen as after the game reloads its resources.
 */
public class class_3300 {
    private final Path packsDir;

    public class_3300(Path packsDir) {
        this.packsDir = packsDir;
    }

    /** The resource from the first pack, in folder name order, that holds it. */
    public Optional<class_3298> method_14486(class_2960 id) throws IOException {
        if (!Files.isDirectory(packsDir)) return Optional.empty();
        try (Stream<Path> packs = Files.list(packsDir)) {
            // Picks by folder name, unlike Minecraft, which takes the highest-priority enabled
            // pack.
            return packs.filter(Files::isDirectory).sorted()
                    .map(pack -> new class_3298(pack.getFileName().toString(),
                            pack.resolve("assets").resolve(id.method_12836()).resolve(id.method_12832())))
                    .filter(resource -> Files.isRegularFile(resource.file()))
                    .findFirst();
        }
    }
}
