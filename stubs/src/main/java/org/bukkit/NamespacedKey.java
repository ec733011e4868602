package org.bukkit;

/**
 * Stand-in for the server API: a key such as chestpreview:managed.
 */
public record NamespacedKey(String namespace, String key) {
}
