package org.bukkit.inventory;

import org.bukkit.block.Block;

/**
 * Stand-in for the server API: a furnace's slots, 0 smelting, 1 fuel and 2 result.
 */
public class FurnaceInventory extends Inventory {
    public FurnaceInventory(Block block) {
        super(block, 3);
    }

    public ItemStack getSmelting() {
        return getItem(0);
    }

    public ItemStack getResult() {
        return getItem(2);
    }
}
