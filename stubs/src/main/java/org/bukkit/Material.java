package org.bukkit;

/**
 * Stand-in for the server API: the block and item types that the plug-in and the example use.
 */
public enum Material {
    AIR(true),
    APPLE(false),
    BARREL(true),
    BLAST_FURNACE(true),
    CHEST(true),
    COAL(false),
    DIAMOND(false),
    FURNACE(true),
    IRON_INGOT(false),
    OAK_STAIRS(true),
    RAW_IRON(false),
    SMOKER(true),
    STONE(true),
    TRAPPED_CHEST(true);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }
}
