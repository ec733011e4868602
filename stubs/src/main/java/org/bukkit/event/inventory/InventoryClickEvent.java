package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for the server API: fired on a click in an open inventory view, before it takes effect.
 */
public class InventoryClickEvent extends InventoryEvent {
    public InventoryClickEvent(InventoryView view) {
        super(view);
    }
}
