package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;

/**
 * Stand-in for the server API: fired before a furnace finishes smelting an item.
 */
public class FurnaceSmeltEvent extends BlockEvent {
    public FurnaceSmeltEvent(Block furnace) {
        super(furnace);
    }
}
