package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the server API: a player, who keeps the messages and the packets it was sent.
 */
public class Player extends Entity implements CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final List<Object> packets = new ArrayList<>();

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * The player's connection: packets sent to it, in order, as PacketEvents handed them on.
     */
    public List<Object> getPackets() {
        return packets;
    }
}
