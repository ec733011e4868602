package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Stand-in for the server API: the state of a chest, barrel or furnace.
 */
public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    Container(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    /**
     * The double chest's inventory for either half of one.
     */
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * This block's own inventory, even when it is half of a double chest.
     */
    public Inventory getBlockInventory() {
        return getBlock().inventory;
    }
}
