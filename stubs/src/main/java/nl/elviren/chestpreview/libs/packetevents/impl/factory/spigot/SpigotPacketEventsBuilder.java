package nl.elviren.chestpreview.libs.packetevents.impl.factory.spigot;

import nl.elviren.chestpreview.libs.packetevents.api.PacketEventsAPI;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for PacketEvents (relocated): builds the API for a plug-in, once, until the cache is cleared.
 */
public final class SpigotPacketEventsBuilder {
    private static PacketEventsAPI cached;

    private SpigotPacketEventsBuilder() {
    }

    public static PacketEventsAPI build(JavaPlugin plugin) {
        if (cached == null) {
            cached = new PacketEventsAPI();
        }
        return cached;
    }

    public static void clearBuildCache() {
        cached = null;
    }
}
