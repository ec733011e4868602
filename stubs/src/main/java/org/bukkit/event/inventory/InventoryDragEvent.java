package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for the server API: fired on a drag across an open inventory view, before it takes effect.
 */
public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(InventoryView view) {
        super(view);
    }
}
