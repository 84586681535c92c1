package net.minecraft;

/**
 * Stand-in for Minecraft's Overlay (class_4071): what covers the screen while resources reload.
 */
public class class_4071 {
}
