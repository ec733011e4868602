package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.util.Vector;

/**
 * Stand-in for the server API: one block, with a type, an optional facing and, for containers,
 * its own inventory.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockFace facing;
    Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    /**
     * Host side: sets the block, with a new empty inventory for containers. Facing may be null.
     */
    public void setType(Material type, BlockFace facing) {
        this.type = type;
        this.facing = facing;
        this.inventory = switch (type) {
            case CHEST, TRAPPED_CHEST, BARREL -> new Inventory(this, 27);
            case FURNACE, BLAST_FURNACE, SMOKER -> new FurnaceInventory(this);
            default -> null;
        };
    }

    public BlockData getBlockData() {
        return facing == null ? new BlockData() : new Directional(facing);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    /**
     * A container's state holds the double chest's inventory when a partner chest stands beside
     * it, else its own.
     */
    public BlockState getState() {
        if (inventory == null) {
            return new BlockState(this);
        }
        if ((type == Material.CHEST || type == Material.TRAPPED_CHEST) && facing != null) {
            // As in the game, a left half has its partner on the clockwise side of its facing.
            Vector direction = facing.getDirection();
            for (int side : new int[]{1, -1}) {
                Block other = getRelative(side * (int) -direction.getZ(), 0, side * (int) direction.getX());
                if (other != this && other.type == type && other.facing == facing) {
                    return new Container(this, side == 1
                        ? new DoubleChestInventory(inventory, other.inventory)
                        : new DoubleChestInventory(other.inventory, inventory));
                }
            }
        }
        return new Container(this, inventory);
    }
}
