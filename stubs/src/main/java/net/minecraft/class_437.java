package net.minecraft;

/**
 * Stand-in for Minecraft's Screen (class_437): an open screen.
 */
public class class_437 {
}
