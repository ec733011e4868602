package org.bukkit.command;

/**
 * Stand-in for the server API: the server console, which prints what it is sent.
 */
public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) {
        System.out.println("[console] " + message);
    }
}
