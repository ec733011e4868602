package org.bukkit.block;

import org.bukkit.util.Vector;

/**
 * Stand-in for the server API: the four horizontal faces of a block.
 */
public enum BlockFace {
    NORTH(0, -1),
    EAST(1, 0),
    SOUTH(0, 1),
    WEST(-1, 0);

    private final int modX;
    private final int modZ;

    BlockFace(int modX, int modZ) {
        this.modX = modX;
        this.modZ = modZ;
    }

    public Vector getDirection() {
        return new Vector(modX, 0, modZ);
    }
}
