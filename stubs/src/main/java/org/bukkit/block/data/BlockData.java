package org.bukkit.block.data;

/**
 * Stand-in for the server API: the data of a block that has no facing.
 */
public class BlockData {
}
