package org.bukkit.command;

/**
 * Stand-in for the server API: a command that a plug-in declares in its plugin.yml.
 */
public record Command(String name) {
}
