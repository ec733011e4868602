package org.bukkit.event;

/**
 * Stand-in for the server API: handlers run in this order, MONITOR last.
 */
public enum EventPriority {
    NORMAL,
    MONITOR
}
