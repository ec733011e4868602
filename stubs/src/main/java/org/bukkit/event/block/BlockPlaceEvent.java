package org.bukkit.event.block;

import org.bukkit.block.Block;

/**
 * Stand-in for the server API: fired once a block stands in its place.
 */
public class BlockPlaceEvent extends BlockEvent {
    public BlockPlaceEvent(Block placed) {
        super(placed);
    }

    public Block getBlockPlaced() {
        return getBlock();
    }
}
