/*
 * Describes one container as the blocks it occupies (one, or two for a double chest), its
 * inventory, its facing and a key. fromBlock resolves either half of a double chest to the same
 * target by sorting the blocks by BlockKey and keying on the first. displayLocation averages the
 * centres of the blocks and moves that point forward and sideways relative to the facing, with a
 * yaw that matches the facing.
 */
package nl.elviren.chestpreview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.util.Vector;

final class ContainerTarget {
    private final BlockKey key;
    private final List<Block> blocks;
    private final Inventory inventory;
    private final BlockFace facing;

    private ContainerTarget(BlockKey key, List<Block> blocks, Inventory inventory, BlockFace facing) {
        this.key = key;
        this.blocks = blocks;
        this.inventory = inventory;
        this.facing = facing;
    }

    /**
     * Returns null when the block's state is not a Container; for other blocks the result holds at
     * least one block.
     */
    static ContainerTarget fromBlock(Block block) {
        if (!(block.getState() instanceof Container container)) {
            return null;
        }
        Inventory inventory = container.getInventory();
        ArrayList<Block> blocks = new ArrayList<>();
        if (inventory instanceof DoubleChestInventory doubleInventory) {
            ContainerTarget.addHolderBlock(blocks, doubleInventory.getLeftSide().getHolder());
            ContainerTarget.addHolderBlock(blocks, doubleInventory.getRightSide().getHolder());
        } else {
            InventoryHolder holder = inventory.getHolder();
            if (holder instanceof DoubleChest doubleChest) {
                ContainerTarget.addHolderBlock(blocks, doubleChest.getLeftSide());
                ContainerTarget.addHolderBlock(blocks, doubleChest.getRightSide());
            } else {
                blocks.add(block);
            }
        }
        // If neither holder was a block state, the given block is used, so the list is never empty
        // and getFirst below is sound.
        if (blocks.isEmpty()) {
            blocks.add(block);
        }
        // Sorting makes both halves yield the same key and the same first block, whichever half
        // was passed in.
        blocks.sort(Comparator.comparing(BlockKey::of));
        // SOUTH is used when the first block's data has no facing.
        BlockFace facing = BlockFace.SOUTH;
        if (blocks.getFirst().getBlockData() instanceof Directional directional) {
            facing = directional.getFacing();
        }
        return new ContainerTarget(BlockKey.of(blocks.getFirst()), List.copyOf(blocks), inventory, facing);
    }

    private static void addHolderBlock(List<Block> blocks, InventoryHolder holder) {
        if (holder instanceof BlockState state) {
            blocks.add(state.getBlock());
        }
    }

    BlockKey key() {
        return this.key;
    }

    Inventory inventory() {
        return this.inventory;
    }

    /**
     * The result is the mean of the block centres. For a double chest at x 10 and 11, x becomes
     * (10.5 + 11.5) / 2 = 11.0, the seam between the halves. verticalOffset is added for each
     * block and then averaged, so it simply adds once to the mean y.
     */
    Location displayLocation(double forwardOffset, double verticalOffset, double sidewaysOffset, double yawOffset, double pitch) {
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        for (Block block : this.blocks) {
            x += block.getX() + 0.5;
            y += block.getY() + verticalOffset;
            z += block.getZ() + 0.5;
        }
        int count = this.blocks.size();
        Vector direction = this.facing.getDirection().normalize();
        Vector forward = direction.clone().multiply(forwardOffset);
        // Perpendicular to the facing, independent of the forward offset
        Vector sideways = new Vector(-direction.getZ(), 0.0, direction.getX());
        // For UP or DOWN the perpendicular is the zero vector, and normalising it would give NaN,
        // so the sideways shift stays zero.
        if (sideways.lengthSquared() > 0.0) {
            sideways.normalize().multiply(sidewaysOffset);
        }
        return new Location(this.blocks.getFirst().getWorld(), x / count + forward.getX() + sideways.getX(), y / count, z / count + forward.getZ() + sideways.getZ(), ContainerTarget.yaw(this.facing) + (float)yawOffset, (float)pitch);
    }

    /**
     * Minecraft yaw is 0 for south, 180 for north, -90 for east and 90 for west; any other face
     * falls back to 0.
     */
    private static float yaw(BlockFace face) {
        return switch (face) {
            case NORTH -> 180.0f;
            case EAST -> -90.0f;
            case WEST -> 90.0f;
            default -> 0.0f;
        };
    }
}
