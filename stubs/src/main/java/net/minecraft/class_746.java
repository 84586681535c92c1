package net.minecraft;

/**
 * Stand-in for Minecraft's ClientPlayerEntity (class_746): the player, there while in a world.
 */
public class class_746 {
}
