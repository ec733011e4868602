package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

/**
 * Stand-in for the server API: fired before a block's explosion destroys the listed blocks.
 */
public class BlockExplodeEvent extends BlockEvent {
    private final List<Block> blocks;

    public BlockExplodeEvent(Block block, List<Block> blocks) {
        super(block);
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
    }
}
