package net.minecraft;

/**
 * Stand-in for Minecraft's MusicSound (class_5195): a music's sound event, the delay range before
 * it plays, and whether it replaces the music that plays now.
 */
public record class_5195(class_6880<class_3414> method_27279, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
}
