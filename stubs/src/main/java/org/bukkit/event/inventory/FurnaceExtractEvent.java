package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockEvent;

/**
 * Stand-in for the server API: fired when a player takes the result out of a furnace.
 */
public class FurnaceExtractEvent extends BlockEvent {
    public FurnaceExtractEvent(Block furnace) {
        super(furnace);
    }
}
