package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/**
 * Stand-in for the server API: the data of a block that faces one way.
 */
public class Directional extends BlockData {
    private final BlockFace facing;

    public Directional(BlockFace facing) {
        this.facing = facing;
    }

    public BlockFace getFacing() {
        return facing;
    }
}
