/*
 * Items keep only type and amount; PacketEvents also converts an item's other data.
 */
package nl.elviren.chestpreview.libs.packetevents.impl.util;

import nl.elviren.chestpreview.libs.packetevents.api.protocol.item.ItemStack;
import nl.elviren.chestpreview.libs.packetevents.api.protocol.world.Location;
import nl.elviren.chestpreview.libs.packetevents.api.util.Vector3d;

/**
 * Stand-in for PacketEvents (relocated): turns server objects into their packet forms.
 */
public final class SpigotConversionUtil {
    private SpigotConversionUtil() {
    }

    public static Location fromBukkitLocation(org.bukkit.Location location) {
        return new Location(new Vector3d(location.getX(), location.getY(), location.getZ()),
            location.getYaw(), location.getPitch());
    }

    public static ItemStack fromBukkitItemStack(org.bukkit.inventory.ItemStack item) {
        return new ItemStack("minecraft:" + item.getType().name().toLowerCase(), item.getAmount());
    }
}
