package org.bukkit.event.block;

import org.bukkit.block.Block;

/**
 * Stand-in for the server API: fired before a block is broken.
 */
public class BlockBreakEvent extends BlockEvent {
    public BlockBreakEvent(Block block) {
        super(block);
    }
}
