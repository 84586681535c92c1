package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's Window (class_1041): a real GLFW window on GLFW's null platform, which
 * needs no display and has a real focus.
 */
public class class_1041 {
    private final long handle;

    public class_1041() {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("Failed to initialize GLFW");
        GLFW.glfwDefaultWindowHints();
        // No GL context here; Minecraft's window creates an OpenGL one.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(854, 480, "Minecraft", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("Failed to create the GLFW window");
    }

    public long method_4490() {
        return handle;
    }

    /** What the player does by switching to another window. */
    public void setFocused(boolean focused) {
        if (focused) {
            GLFW.glfwRestoreWindow(handle);
            GLFW.glfwFocusWindow(handle);
        } else {
            GLFW.glfwIconifyWindow(handle);
        }
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
