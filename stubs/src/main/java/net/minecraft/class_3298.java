package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for Minecraft's Resource (class_3298): a file of a resource pack. method_14480 is its
 * pack id, method_14482 opens it.
 */
public record class_3298(String method_14480, Path file) {
    public InputStream method_14482() throws IOException {
        return Files.newInputStream(file);
    }
}
