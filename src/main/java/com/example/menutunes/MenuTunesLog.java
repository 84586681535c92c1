package com.example.menutunes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's log, through the SLF4J logger that the game ships.
 */
public final class MenuTunesLog {
    /**
     * One logger named MenuTunes, not one per class, tags every line the mod writes.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("MenuTunes");

    private MenuTunesLog() {}

    public static void error(String message, Throwable t) {
        LOGGER.error(message, t);
    }
}
