package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;

/**
 * Stand-in for the server API: a 16 × 16 column of a world, at chunk coordinates x and z.
 */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Entity[] getEntities() {
        return world.getEntities().stream()
            .filter(entity -> entity.getLocation().getChunk().getX() == x && entity.getLocation().getChunk().getZ() == z)
            .toArray(Entity[]::new);
    }

    /**
     * The states of the container blocks in this chunk.
     */
    public BlockState[] getTileEntities() {
        return world.blocks().stream()
            .filter(block -> block.getX() >> 4 == x && block.getZ() >> 4 == z)
            .map(block -> block.getState())
            .filter(state -> state instanceof Container)
            .toArray(BlockState[]::new);
    }
}
