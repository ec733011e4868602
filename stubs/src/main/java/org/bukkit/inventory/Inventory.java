package org.bukkit.inventory;

import org.bukkit.block.Block;

/**
 * Stand-in for the server API: the slots of a container block.
 */
public class Inventory {
    private final Block block;
    private final ItemStack[] contents;

    public Inventory(Block block, int size) {
        this.block = block;
        this.contents = new ItemStack[size];
    }

    /**
     * The block's state, or null once the block holds no inventory.
     */
    public InventoryHolder getHolder() {
        return block.getState() instanceof InventoryHolder holder ? holder : null;
    }

    public ItemStack[] getStorageContents() {
        return contents.clone();
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }
}
