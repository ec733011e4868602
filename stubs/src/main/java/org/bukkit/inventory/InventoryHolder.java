package org.bukkit.inventory;

/**
 * Stand-in for the server API: whatever owns an inventory.
 */
public interface InventoryHolder {
    Inventory getInventory();
}
