package org.bukkit;

/**
 * Stand-in for the server API: chat colours, which print as the section sign and their code.
 */
public enum ChatColor {
    GREEN('a'),
    RED('c'),
    YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00a7" + code;
    }
}
