package nl.elviren.chestpreview;

import java.util.Comparator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * A block's world and coordinates. Keys order by world, then x, y and z, so sorting the halves of
 * a double chest puts the same one first whichever half is asked.
 */
record BlockKey(UUID worldId, int x, int y, int z) implements Comparable<BlockKey> {
    private static final Comparator<BlockKey> ORDER = Comparator.comparing(BlockKey::worldId)
        .thenComparingInt(BlockKey::x)
        .thenComparingInt(BlockKey::y)
        .thenComparingInt(BlockKey::z);

    static BlockKey of(Block block) {
        return new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
    }

    /**
     * Returns null when the world is not loaded.
     */
    Block getBlock() {
        World world = Bukkit.getWorld(this.worldId);
        return world == null ? null : world.getBlockAt(this.x, this.y, this.z);
    }

    public int compareTo(BlockKey other) {
        return ORDER.compare(this, other);
    }
}
