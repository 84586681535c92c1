package net.minecraft;

/**
 * Stand-in for Minecraft's TitleScreen (class_442).
 */
public class class_442 extends class_437 {
}
