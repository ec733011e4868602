package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for the server API: fired before a hopper picks up an item lying on it.
 */
public class InventoryPickupItemEvent extends Event {
    private final Inventory inventory;

    public InventoryPickupItemEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
